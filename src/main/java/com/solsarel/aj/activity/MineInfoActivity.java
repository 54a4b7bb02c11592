/*
 * Shows the signed-in user's profile, read from the application object, and lets rows open
 * ModifyInfoActivity for editing. initView looks up the views and fills them through setView.
 * onClick launches the editor with request code 66, passing the row's label as title and its
 * current text as content. onActivityResult handles two result codes: 70 replaces the whole
 * AccountBean and redraws, and 69 updates a single value chosen by its title. setView also writes
 * the bean back to the application, so the shared copy follows each full update.
 */
package com.solsarel.aj.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsarel.aj.R;
import com.solsarel.aj.application.LibApplication;
import com.solsarel.aj.response.AccountBean;

/**
 * 个人资料信息
 */
public class MineInfoActivity extends BaseActivity {
    private ImageButton    back_btn;
    private TextView       birthday_text, name_text, mobile_text, role_text, work_unit_text, email_text, city_text, title_text, right_text;
    private TextView       name_value_text, birthday_value_text, role_value_text, gender_value_text, work_unit_value_text, mobile_value_text,
                                   email_value_text, city_value_text, nike_name_value_text;
    private RelativeLayout name_layout, birthday_layout, head_layout, role_layout, work_unit_layout, mobile_layout, email_layout, city_layout;
    private View           line1, line2, line3, line4, line5, line6, line7, line8, line9, line10, line11, line12;
    /**
     * Request code for every edit launch; onActivityResult checks the same value as the literal
     * 66.
     */
    private final int      requestCode = 66;
    private AccountBean    bena;

    @Override
    protected void initView() {
        initWidget();
        title_text.setText(R.string.info);
        right_text.setVisibility(View.GONE);
        bena = ((LibApplication) getApplication()).getUserDetail();
        // Without a stored user detail, bena stays null and the fields keep their layout defaults.
        if (bena != null) {
            setView(bena);
        }
    }

    @Override
    public void addEvent() {
    }

    @Override
    public boolean loadScope(Bundle savedInstanceState) {
        return true;
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_mine_info;
    }

    private void initWidget() {
        head_layout = (RelativeLayout) findViewById(R.id.head_layout);

        title_text = (TextView) findViewById(R.id.title_text);
        back_btn = (ImageButton) findViewById(R.id.back_btn);
        // Only back_btn and right_text get this activity as their click listener here.
        back_btn.setOnClickListener(this);
        right_text = (TextView) findViewById(R.id.right_text);
        right_text.setOnClickListener(this);

        line1 = (View) findViewById(R.id.line1);
        line2 = (View) findViewById(R.id.line2);
        line3 = (View) findViewById(R.id.line3);
        line4 = (View) findViewById(R.id.line4);
        line5 = (View) findViewById(R.id.line5);
        line7 = (View) findViewById(R.id.line7);
        line6 = (View) findViewById(R.id.line6);
        line8 = (View) findViewById(R.id.line8);
        line9 = (View) findViewById(R.id.line9);
        line10 = (View) findViewById(R.id.line10);
        line11 = (View) findViewById(R.id.line11);
        line12 = (View) findViewById(R.id.line12);

        name_layout = (RelativeLayout) findViewById(R.id.name_layout);
        name_text = (TextView) findViewById(R.id.name_text);
        name_value_text = (TextView) findViewById(R.id.name_value_text);

        birthday_layout = (RelativeLayout) findViewById(R.id.birthday_layout);
        birthday_text = (TextView) findViewById(R.id.birthday_text);
        birthday_value_text = (TextView) findViewById(R.id.birthday_value_text);
        nike_name_value_text = (TextView) findViewById(R.id.nike_name_value_text);

        role_layout = (RelativeLayout) findViewById(R.id.role_layout);
        role_text = (TextView) findViewById(R.id.role_text);
        role_value_text = (TextView) findViewById(R.id.role_value_text);
        gender_value_text = (TextView) findViewById(R.id.gender_value_text);

        work_unit_layout = (RelativeLayout) findViewById(R.id.work_unit_layout);
        work_unit_text = (TextView) findViewById(R.id.work_unit_text);
        work_unit_value_text = (TextView) findViewById(R.id.work_unit_value_text);

        mobile_layout = (RelativeLayout) findViewById(R.id.mobile_layout);
        mobile_text = (TextView) findViewById(R.id.mobile_text);
        mobile_value_text = (TextView) findViewById(R.id.mobile_value_text);

        email_layout = (RelativeLayout) findViewById(R.id.email_layout);
        email_text = (TextView) findViewById(R.id.email_text);
        email_value_text = (TextView) findViewById(R.id.email_value_text);

        city_layout = (RelativeLayout) findViewById(R.id.city_layout);
        city_text = (TextView) findViewById(R.id.city_text);
        city_value_text = (TextView) findViewById(R.id.city_value_text);
    }

    /**
     * Only nickname, name, birthday, gender and area are filled; mobile, work unit, email and role
     * values are left untouched. The bean is then stored as the application's user detail.
     */
    private void setView(AccountBean bean) {

        nike_name_value_text.setText(bean.getNick_name());
        name_value_text.setText(bean.getName());
        birthday_value_text.setText(bean.getBirth());
        gender_value_text.setText(bean.getGender());
        city_value_text.setText(bean.getArea_name());
        getLibApplication().setUserDetail(bean);

    }

    /**
     * content must be non-null because it is trimmed before being placed on the clipboard. Uses
     * the older android.text ClipboardManager.
     */
    public static void copy(String content, Context context) {
        // 得到剪贴板管理器
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(content.trim());
    }

    @Override
    public void onClick(View v) {

        // One Intent is built per click; only the branches that start an activity use it.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            // Each editable row sends its label as title and its current value as content.
            // onActivityResult needs a code-69 reply that carries a title to know which row to
            // update.
            case R.id.name_layout:
                intent.setClass(this, ModifyInfoActivity.class);
                intent.putExtra("title", name_text.getText());
                intent.putExtra("content", name_value_text.getText());
                this.startActivityForResult(intent, requestCode);
                break;
            case R.id.mobile_layout:
                intent.setClass(this, ModifyInfoActivity.class);
                intent.putExtra("title", mobile_text.getText());
                intent.putExtra("content", mobile_value_text.getText());
                this.startActivityForResult(intent, requestCode);
                break;
            case R.id.work_unit_layout:
                intent.setClass(this, ModifyInfoActivity.class);
                intent.putExtra("title", work_unit_text.getText());
                intent.putExtra("content", work_unit_value_text.getText());
                this.startActivityForResult(intent, requestCode);
                break;
            case R.id.email_layout:
                intent.setClass(this, ModifyInfoActivity.class);
                intent.putExtra("title", email_text.getText());
                intent.putExtra("content", email_value_text.getText());
                this.startActivityForResult(intent, requestCode);
                break;
            case R.id.right_text:
                // The full-profile editor is started with bena and the same request code. A
                // code-70 reply is read from its info extra.
                goActivity(ModifyInfoActivity2.class, bena, requestCode);
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //请求码
        if (66 == requestCode) {
            //结果码
            if (resultCode == 70) {
                // For code 70, data must carry an AccountBean under info. It becomes the shown
                // profile and, through setView, the application's copy.
                bena = (AccountBean) data.getSerializableExtra("info");
                setView(bena);
            }
            if (resultCode == 69) {

                // For code 69, title must match one of the four label strings exactly; e.g. 邮箱
                // updates the email value. Any other title changes nothing.
                String title = data.getStringExtra("title");
                String value = data.getStringExtra("result");
                if ("姓名".equals(title)) {
                    name_value_text.setText(value);
                } else if ("手机号码".equals(title)) {
                    mobile_value_text.setText(value);
                } else if ("工作单位".equals(title)) {
                    work_unit_value_text.setText(value);
                } else if ("邮箱".equals(title)) {
                    email_value_text.setText(value);
                }
            }
        }
    }

}
