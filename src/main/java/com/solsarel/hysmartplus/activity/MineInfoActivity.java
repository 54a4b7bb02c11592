/*
 * Shows the signed-in account's profile and sends edits to other screens. initView binds the views
 * and, when an AccountBean was passed in, fills the labels and also stores that bean on the
 * application as the user detail. The header's right item opens ModifyInfoActivity2 with the whole
 * bean; the name, mobile, work-unit and email row ids open ModifyInfoActivity with a title and the
 * current value. Both screens use requestCode 66, and onActivityResult tells their replies apart
 * by result code.
 */
package com.solsarel.hysmartplus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsarel.aj.R;
import com.solsarel.aj.base.BaseActivity;
import com.solsarel.hysmartplus.entity.AccountBean;

public class MineInfoActivity extends BaseActivity
{
	private TextView title_text;
	private TextView left_text;
	private TextView right_text;
	private RelativeLayout head_layout;
	private RelativeLayout name_layout;
	private TextView name_text;
	private TextView name_value_text;
	private View line1;
	private View line2;
	private View line3;
	private View line4;
	private View line5;
	private View line6;
	private View line7;
	private View line8;
	private View line9;
	private View line10;
	private View line11;
	private View line12;
	private TextView nike_name_value_text;
	private RelativeLayout role_layout;
	private TextView role_text;
	private TextView role_value_text;
	private RelativeLayout work_unit_layout;
	private TextView work_unit_text;
	private TextView work_unit_value_text;
	private RelativeLayout mobile_layout;
	private TextView mobile_text;
	private TextView mobile_value_text;
	private RelativeLayout email_layout;
	private TextView email_text;
	private TextView email_value_text;
	private RelativeLayout city_layout;
	private TextView city_text;
	private TextView city_value_text;
	private RelativeLayout birthday_layout;
	private TextView birthday_text;
	private TextView birthday_value_text;
	private TextView gender_value_text;
	/**
	 * The account being shown; it is replaced when an edit screen returns result 70.
	 */
	private AccountBean bena;
	/**
	 * Shared by both edit screens, so only the result code distinguishes their replies.
	 */
	private final int requestCode = 66;

	@Override
	public int getContentViewId()
	{
		return R.layout.activity_mine_info;
	}

	@Override
	protected void initView()
	{
		initWidget();
		title_text.setText(R.string.info);
		right_text.setText(R.string.info_modify);
		// Can be null when nothing was passed in; the labels then keep their layout defaults.
		bena = (AccountBean) getInActivitySerValue();
		if(bena != null)
		{
			setView(bena);
		}
	}

	private void initWidget()
	{
		head_layout = (RelativeLayout) findViewById(R.id.head_layout);
		title_text = (TextView) findViewById(R.id.title_text);
		left_text = (TextView) findViewById(R.id.left_text);
		left_text.setOnClickListener(this);
		right_text = (TextView) findViewById(R.id.right_text);
		right_text.setOnClickListener(this);
		line1 = findViewById(R.id.line1);
		line2 = findViewById(R.id.line2);
		line3 = findViewById(R.id.line3);
		line4 = findViewById(R.id.line4);
		line5 = findViewById(R.id.line5);
		line7 = findViewById(R.id.line7);
		line6 = findViewById(R.id.line6);
		line8 = findViewById(R.id.line8);
		line9 = findViewById(R.id.line9);
		line10 = findViewById(R.id.line10);
		line11 = findViewById(R.id.line11);
		line12 = findViewById(R.id.line12);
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
	 * Fills nickname, name, birthday, gender and area only; mobile, work unit and email are not
	 * set from the bean. The bean is also stored on the application, so other screens see the
	 * edited details.
	 */
	private void setView(AccountBean bena)
	{
		nike_name_value_text.setText(bena.getNick_name());
		name_value_text.setText(bena.getName());
		birthday_value_text.setText(bena.getBirth());
		gender_value_text.setText(bena.getGender());
		city_value_text.setText(bena.getArea_name());
		getLibApplication().setUserDetail(bena);
	}

	@Override
	public void addEvent()
	{

	}

	/**
	 * Trims content, which must not be null, and places it on the system clipboard through
	 * android.text.ClipboardManager.
	 */
	public static void copy(String content, Context context)
	{
		// 得到剪贴板管理器
		ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setText(content.trim());
	}

	@Override
	public void onClick(View v)
	{
		// A single Intent is built up front but is used only by the row cases.
		Intent intent = new Intent();
		switch(v.getId())
		{
			case R.id.left_text:
			{
				finish();
			}
			break;
			case R.id.right_text:
			{
				goActivity(ModifyInfoActivity2.class, bena, requestCode);
			}
			break;
			case R.id.mobile_layout:
			{
				// The row's label text goes out as "title" and comes back unchanged with result
				// 69. onActivityResult matches that title to pick the row to update.
				intent.setClass(this, ModifyInfoActivity.class);
				intent.putExtra("title", mobile_text.getText());
				intent.putExtra("content", mobile_value_text.getText());
				startActivityForResult(intent, requestCode);
			}
			break;
			case R.id.name_layout:
			{
				intent.setClass(this, ModifyInfoActivity.class);
				intent.putExtra("title", name_text.getText());
				intent.putExtra("content", name_value_text.getText());
				startActivityForResult(intent, requestCode);
			}
			break;
			case R.id.work_unit_layout:
			{
				intent.setClass(this, ModifyInfoActivity.class);
				intent.putExtra("title", work_unit_text.getText());
				intent.putExtra("content", work_unit_value_text.getText());
				startActivityForResult(intent, requestCode);
			}
			break;
			case R.id.email_layout:
			{
				intent.setClass(this, ModifyInfoActivity.class);
				intent.putExtra("title", email_text.getText());
				intent.putExtra("content", email_value_text.getText());
				startActivityForResult(intent, requestCode);
			}
			break;
			default:
				break;
		}
	}

	@Override
	public boolean loadScope(Bundle savedInstanceState)
	{
		return true;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == this.requestCode)
		{
			// Result 70 carries a whole AccountBean under "info" and redraws through setView.
			// Result 69 carries one field's title and new value.
			if(resultCode == 70)
			{
				bena = (AccountBean) data.getSerializableExtra("info");
				setView(bena);
			}
			if(resultCode == 69)
			{
				String title = data.getStringExtra("title");
				String result = data.getStringExtra("result");
				// Titles are matched against the row labels 姓名 (name), 手机号码 (mobile), 工作单位 (work
				// unit) and 邮箱 (email). Any other title is ignored, so these strings must stay
				// equal to the label texts sent out in onClick.
				if("姓名".equals(title))
				{
					name_value_text.setText(result);
				}
				else if("手机号码".equals(title))
				{
					mobile_value_text.setText(result);
				}
				else if("工作单位".equals(title))
				{
					work_unit_value_text.setText(result);
				}

				else if("邮箱".equals(title))
				{
					email_value_text.setText(result);
				}
			}
		}
	}
}
