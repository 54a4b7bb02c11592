/*
 * Runs the settings screen: initView tints the status bar, binds the views, shows the user's uid
 * and name from GlobalStatic, and loads a stored avatar image through the content resolver. Each
 * bound view uses this activity as its click listener, and onClick either opens another activity
 * or shows a confirm dialog whose positive button calls logout. logout clears the login flag held
 * by LibApplication and then opens LoginActivity.
 */
package com.solsarel.aj.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsarel.aj.R;
import com.solsarel.aj.application.LibApplication;
import com.solsarel.aj.util.DialogUtils;
import com.solsarel.aj.util.GlobalStatic;
import com.solsarel.aj.util.StringUtils;
import com.solsarel.aj.view.CircleImageView;
import com.solsarel.aj.view.SystemBarTintManager;

import java.io.FileNotFoundException;

public class SetActivity extends BaseActivity{
	/**头部左侧返回按钮**/
	protected ImageButton back_btn;
	protected Button user_btn_quit;
	/**个人头像**/
	protected CircleImageView head_img;
	protected RelativeLayout rlayout_yszc;
	/**个人ID**/
	protected TextView uid_txt;
	/**个人昵称**/
	protected TextView name_text;
	/**关于爱集-layout**/
	protected RelativeLayout user_about_rl;
	/**分享爱集-layout**/
	protected LinearLayout share_layout;
	//注销,退出登录
	protected RelativeLayout log_out_yh;

	@Override
	protected void initView() {
		// 需要动态改变版本
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);

		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.pressBarBg);

		// On API 21 and above, that translucent bit is cleared again, and the window paints its
		// own status bar in the same colour. The layout flags still let content extend under the
		// bar.
		if (Build.VERSION.SDK_INT >= 21) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(R.color.pressBarBg));
		}else if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		// Order matters here: initWidget assigns head_img and name_text, and setHeadImageView and
		// the lines below dereference them.
		initWidget();
		setHeadImageView();
		GlobalStatic.getUserName(this);
		// trim is called on the returned name, so it must not be null here.
		String sellerName = GlobalStatic.getUserName(this).trim();
		name_text.setText(sellerName);
	}

	@Override
	public boolean loadScope(Bundle bundle) {
		return true;
	}

	@Override
	public int getContentViewId() {
		return R.layout.activity_set;
	}

	private void initWidget() {
		head_img = (CircleImageView) findViewById(R.id.head_img);
		head_img.setOnClickListener(this);
		uid_txt = (TextView) findViewById(R.id.uid_txt);
		// Appending "" turns whatever getUid returns into its text form, so a number shows as
		// digits.
		uid_txt.setText(GlobalStatic.getUid(this)+"");
		name_text = (TextView) findViewById(R.id.name_text);
		user_about_rl = (RelativeLayout) findViewById(R.id.user_about_rl);
		user_about_rl.setOnClickListener(this);
		user_btn_quit = (Button) findViewById(R.id.user_btn_quit);
		user_btn_quit.setOnClickListener(this);
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		
		log_out_yh = (RelativeLayout) findViewById(R.id.log_out_yh);
		log_out_yh.setOnClickListener(this);
		rlayout_yszc = (RelativeLayout) findViewById(R.id.rlayout_yszc);
		rlayout_yszc.setOnClickListener(this);
		
		share_layout = (LinearLayout) findViewById(R.id.share_layout);
		share_layout.setOnClickListener(this);
	}

	@Override
	public void addEvent() {
		
	}

	/**
	 * Changes only the translucent-status bit and keeps every other window flag. For example, on
	 * ORs the bit in, and off ANDs with its complement to clear it.
	 */
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}
	
	public void setHeadImageView() {
		// The stored string is looked up by uid and parsed as a Uri. If it is empty, or decoding
		// yields null, the layout's default image stays.
		String uroi = GlobalStatic.getfromFile(this, GlobalStatic.getUid(this));
		if (!StringUtils.isEmpty(uroi)) {
			Bitmap bit = decodeUriAsBitmap(Uri.parse(uroi));
			if(bit !=null){
				head_img.setImageBitmap(bit);
			}
		}
	}
	/**
	 * Returns null when the stream cannot be opened. decodeStream also returns null for
	 * undecodable data, which the caller checks for.
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeStream(getContentResolver()
					.openInputStream(uri));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}
	
	
	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id; an id not listed here does nothing.
		switch (v.getId()) {
		case R.id.back_btn:
			finish();//返回键的监听finish();
			break;
		// This case and log_out_yh both end in the same logout after confirmation; only the dialog
		// text differs.
		case R.id.user_btn_quit:
			DialogUtils.confirmDialog("是确定要退出登录吗？", SetActivity.this, new DialogUtils.DialogCallBack() {
				@Override
				public void onPositiveButton(Object t) {
					logout();
				}
			});
			break;
		case R.id.user_about_rl:
			Intent about = new Intent(this, AboutActivity.class);
			startActivity(about);
			break;
		case R.id.log_out_yh:
			DialogUtils.confirmDialog("是确定要注销账号吗？", SetActivity.this, new DialogUtils.DialogCallBack() {
				@Override
				public void onPositiveButton(Object t) {
					logout();
				}
			});
			break;
		case R.id.share_layout:
			Intent intent = new Intent(this, InviteNewActivity.class);
			startActivity(intent);
			break;
		case R.id.rlayout_yszc:
			// The page address, title and a close flag are passed to WebViewActivity as string
			// extras.
			Intent intent1 = new Intent(this, WebViewActivity.class);
			intent1.putExtra("url", "https://service.example/templates/about/ajfwxy.html");
			intent1.putExtra("title", "隐私政策");
			intent1.putExtra("flag", "close");
			startActivity(intent1);
			break;
		case R.id.head_img:
			goActivity(MineInfoActivity.class);
			break;
		}
	}
	/**
	 * Clears the application's login flag before opening LoginActivity. This activity is not
	 * finished here.
	 */
	public void logout(){
		setLogin(false);
		goActivity(LoginActivity.class, null, null);
	}
	/**
	 * Casts the Application to LibApplication, so the app must run with that class or a
	 * ClassCastException is thrown.
	 */
	public void setLogin(boolean b) {
		LibApplication c =(LibApplication)this.getApplication();
		c.setLogin(b);
		
	}
}
