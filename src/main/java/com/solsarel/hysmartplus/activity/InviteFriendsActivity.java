/*
 * Builds an invitation link, shows it as a QR code and shares it to QQ, QZone or WeChat through
 * ShareSDK. initView finds the widgets and reads the passed account. It then builds the link in
 * makeQR and the base share parameters from that link, so these steps must run in that order. Taps
 * reach appAddressShare, which picks a platform; QQ and QZone get new parameter sets copied from
 * the base one. The activity is its own share listener: each callback is forwarded through
 * UIHandler as a Message whose arg1 is 1 for success, 2 for error or 3 for cancel, and
 * handleMessage turns that into a toast.
 */
package com.solsarel.hysmartplus.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.solsarel.aj.R;
import com.solsarel.aj.base.BaseActivity;
import com.solsarel.hysmartplus.entity.AccountBean;
import com.solsarel.util.DisplayUtil;
import com.solsarel.util.EncodingHandler;
import com.solsarel.util.StringUtils;
import com.mob.tools.utils.UIHandler;

import java.util.HashMap;

public class InviteFriendsActivity extends BaseActivity implements
		PlatformActionListener, Handler.Callback {

	private RelativeLayout head_layout;
	private TextView title_text;
	private TextView left_text;
	private TextView right_text;
	private LinearLayout top_layout;
	private TextView hint_text;
	private LinearLayout middle_layout;
	private LinearLayout bottom_layout;
	/**
	 * Set only by makeQR and read by initShareParams, so makeQR has to run first.
	 */
	private String app_address;

	private ImageView qr_code_img;
	private LinearLayout qq_layout;
	private ImageView qq_img;
	private TextView qq_text;
	private LinearLayout qzone_layout;
	private ImageView qzone_img;
	private TextView qzone_text;
	private LinearLayout wechat_layout;
	private ImageView wechat_img;
	private TextView wechat_text;
	private LinearLayout friends_layout;
	private ImageView friends_img;
	private TextView friends_text;
	private LinearLayout collection_layout;
	private ImageView collection_img;
	private TextView collection_text;
	private LinearLayout weibo_layout;
	private ImageView weibo_img;
	private TextView weibo_text;

	/**
	 * Value returned by getInActivitySerValue; when it is null, makeQR falls back to the download
	 * link.
	 */
	private AccountBean bena;

	private Platform.ShareParams shareParams;
	/**
	 * Set to this in initView. The WeChat path checks it for null before attaching it, while qq
	 * and qzone attach it directly.
	 */
	private PlatformActionListener platformActionListener;

	public void setPlatformActionListener(
			PlatformActionListener platformActionListener) {
		this.platformActionListener = platformActionListener;
	}

	@Override
	public int getContentViewId() {
		return R.layout.activity_invite_friends;
	}

	@Override
	protected void initView() {
		initWidget();
		bena = (AccountBean) this.getInActivitySerValue();
		title_text.setText(R.string.invite);
		// Must run after bena is read and before initShareParams, which copies app_address into
		// the share URL.
		makeQR();
		initShareParams();

		// The SDK is initialised here; share calls only happen later, from click handlers.
		ShareSDK.initSDK(this);
		setPlatformActionListener(this);
	}

	private void initWidget() {
		head_layout = (RelativeLayout) findViewById(R.id.head_layout);
		title_text = (TextView) findViewById(R.id.title_text);
		left_text = (TextView) findViewById(R.id.left_text);
		// Clicks are handled in onClick; right_text has no case there, so tapping it does nothing.
		left_text.setOnClickListener(this);
		right_text = (TextView) findViewById(R.id.right_text);
		right_text.setOnClickListener(this);
		top_layout = (LinearLayout) findViewById(R.id.top_layout);
		hint_text = (TextView) findViewById(R.id.hint_text);
		middle_layout = (LinearLayout) findViewById(R.id.middle_layout);
		bottom_layout = (LinearLayout) findViewById(R.id.bottom_layout);
		qr_code_img = (ImageView) findViewById(R.id.qr_code_img);

		qq_layout = (LinearLayout) findViewById(R.id.qq_layout);
		qq_layout.setOnClickListener(this);
		qq_img = (ImageView) findViewById(R.id.qq_img);
		qq_text = (TextView) findViewById(R.id.qq_text);

		qzone_layout = (LinearLayout) findViewById(R.id.qzone_layout);
		qzone_layout.setOnClickListener(this);
		qzone_img = (ImageView) findViewById(R.id.qzone_img);
		qzone_text = (TextView) findViewById(R.id.qzone_text);

		wechat_layout = (LinearLayout) findViewById(R.id.wechat_layout);
		wechat_layout.setOnClickListener(this);
		wechat_img = (ImageView) findViewById(R.id.wechat_img);
		wechat_text = (TextView) findViewById(R.id.wechat_text);

		friends_layout = (LinearLayout) findViewById(R.id.friends_layout);
		// friends, collection and weibo also register this listener, but onClick has no case for
		// them, so their taps do nothing.
		friends_layout.setOnClickListener(this);
		friends_img = (ImageView) findViewById(R.id.friends_img);
		friends_text = (TextView) findViewById(R.id.friends_text);

		collection_layout = (LinearLayout) findViewById(R.id.collection_layout);
		collection_layout.setOnClickListener(this);
		collection_img = (ImageView) findViewById(R.id.collection_img);
		collection_text = (TextView) findViewById(R.id.collection_text);

		weibo_layout = (LinearLayout) findViewById(R.id.weibo_layout);
		weibo_layout.setOnClickListener(this);
		weibo_img = (ImageView) findViewById(R.id.weibo_img);
		weibo_text = (TextView) findViewById(R.id.weibo_text);

	}

	public void initShareParams() {

		String content = "鸿雁安家是一款针对于鸿雁水电工服务的客户端，欢迎下载!";
		String title = "鸿雁安家APP下载";
		Platform.ShareParams sp = new Platform.ShareParams();
		// Shares as a web page whose URL is the invitation link, with the bundled icon passed as
		// bitmap data.
		sp.setShareType(Platform.SHARE_WEBPAGE);
		sp.setTitle(title);
		sp.setText(content);
		sp.setUrl(app_address);
		sp.setImageData(BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_hy));
		shareParams = sp;

	}

	private void makeQR() {
		String uid = "";
		// With an account, the link is the register path ending in its uid, so uid 42 gives a link
		// ending in /42; otherwise it is the download path.
		if (bena != null && !StringUtils.isEmpty(bena.getUid() + "")) {
			uid = bena.getUid() + "";
			app_address = "http://invite.example/erp/app/register/" + uid;
		} else {
			app_address = "http://invite.example/erp/app/download";
		}
		// The QR side is 220 dp converted to pixels, so the bitmap's pixel size grows with screen
		// density.
		Bitmap qr = EncodingHandler.createQRCode(app_address,
				DisplayUtil.Dip2Px(this, 220.0F), null);
		qr_code_img.setImageBitmap(qr);
	}

	@Override
	public void addEvent() {
	}

	@Override
	public void onClick(View v) {
		// Only back, QQ, QZone and WeChat are handled.
		switch (v.getId()) {
		case R.id.left_text:
			this.finish();
			break;
		case R.id.qq_layout:
			appAddressShare("qq");
			break;
		case R.id.qzone_layout:
			appAddressShare("qzone");
			break;
		case R.id.wechat_layout:
			appAddressShare("wx");
			break;
		default:
			break;
		}
	}

	private void appAddressShare(String style) {
		if (style.equals("qq")) {
			qq();
		} else if (style.equals("qzone")) {
			qzone();
		} else {
			// Any style other than qq or qzone reaches here; getPlatform maps "wx" to Wechat and
			// anything else to WechatMoments, but onClick only sends "wx".
			Platform plat = ShareSDK
					.getPlatform(context, getPlatform(style));
			if (null != platformActionListener) {
				plat.setPlatformActionListener(platformActionListener);
			}
			plat.share(shareParams);
		}
	}

	private String getPlatform(String style) {
		return style.equals("wx") ? Wechat.NAME : WechatMoments.NAME;
	}

	private void qzone() {
		// QZone takes the link as titleUrl and siteUrl and the title as the site name, instead of
		// the url field used by the base parameters.
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(shareParams.getTitle());
		sp.setTitleUrl(shareParams.getUrl());
		sp.setText(shareParams.getText());
		sp.setImageUrl(shareParams.getImageUrl());
		sp.setSite(shareParams.getTitle());
		sp.setSiteUrl(shareParams.getUrl());

		// Platforms are looked up by name strings, so these must match the names ShareSDK
		// registers.
		Platform qzone = ShareSDK.getPlatform(context,
				"QZone");
		qzone.setPlatformActionListener(platformActionListener);
		qzone.share(sp);
	}

	private void qq() {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(shareParams.getTitle());
		sp.setTitleUrl(shareParams.getUrl());
		sp.setText(shareParams.getText());
		sp.setImageUrl(shareParams.getImageUrl());

		Platform qq = ShareSDK.getPlatform(context, "QQ");
		qq.setPlatformActionListener(platformActionListener);
		qq.share(sp);
	}

	@Override
	public boolean loadScope(Bundle savedInstanceState) {
		return true;
	}

	@Override
	public void onCancel(Platform plat, int action) {
		// arg1 3 marks a cancel, arg2 carries the action code and obj carries the platform.
		Message msg = new Message();
		msg.arg1 = 3;
		msg.arg2 = action;
		msg.obj = plat;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
		Message msg = new Message();
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = plat;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onError(Platform plat, int action, Throwable t) {
		// Unlike the other callbacks, obj is the Throwable; handleMessage relies on this to
		// inspect the exception's class.
		t.printStackTrace();

		Message msg = new Message();
		msg.arg1 = 2;
		msg.arg2 = action;
		msg.obj = t;
		UIHandler.sendMessage(msg, this);
	}

	/**
	 * Turns an action code into its name; this becomes the toast text when arg1 matches none of
	 * the three cases.
	 */
	public static String actionToString(int action) {
		switch (action) {
		case Platform.ACTION_AUTHORIZING:
			return "ACTION_AUTHORIZING";
		case Platform.ACTION_GETTING_FRIEND_LIST:
			return "ACTION_GETTING_FRIEND_LIST";
		case Platform.ACTION_FOLLOWING_USER:
			return "ACTION_FOLLOWING_USER";
		case Platform.ACTION_SENDING_DIRECT_MESSAGE:
			return "ACTION_SENDING_DIRECT_MESSAGE";
		case Platform.ACTION_TIMELINE:
			return "ACTION_TIMELINE";
		case Platform.ACTION_USER_INFOR:
			return "ACTION_USER_INFOR";
		case Platform.ACTION_SHARE:
			return "ACTION_SHARE";
		default:
			return "UNKNOWN";
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		String text = actionToString(msg.arg2);
		switch (msg.arg1) {
		case 1: {
			// 成功
			text = "分享成功";
		}
			break;
		case 2: {
			// 失败
			if ("WechatClientNotExistException".equals(msg.obj.getClass()
					.getSimpleName())) {
				text = this.getBaseContext().getString(
						R.string.wechat_client_inavailable);
			} else if ("WechatTimelineNotSupportedException".equals(msg.obj
					.getClass().getSimpleName())) {
				text = this.getBaseContext().getString(
						R.string.wechat_client_inavailable);
			} else {
				text = this.getBaseContext().getString(R.string.share_failed);
			}
		}
			break;
		case 3: {
			// 取消
			text = "取消分享";
		}
			break;
		}
		Toast.makeText(getBaseContext(), text, Toast.LENGTH_LONG).show();
		return false;
	}

}
