/*
 * Shows an invite screen with a QR code for a per-user share link, and lets the user send that
 * link to QQ, Qzone, WeChat chat or WeChat Moments through ShareSDK. initView finds the views,
 * reads the logged-in account, derives the link and its QR image in makeQR, and then packs the
 * link into shareParams, which every later share reads. Clicks go from onClick to appAddressShare.
 * That method either builds QQ-style parameters from shareParams or hands shareParams as is to a
 * WeChat platform. ShareSDK reports results to this activity as listener, and each callback
 * encodes its outcome in a Message that handleMessage turns into a toast.
 */
package com.solsarel.aj.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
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
import com.solsarel.aj.application.LibApplication;
import com.solsarel.aj.response.AccountBean;
import com.solsarel.aj.util.StringUtils;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.hmsscankit.WriterException;
import com.huawei.hms.ml.scan.HmsBuildBitmapOption;
import com.huawei.hms.ml.scan.HmsScan;
import com.mob.tools.utils.UIHandler;

import java.util.HashMap;

public class InviteFriendsActivity extends BaseActivity implements PlatformActionListener, Handler.Callback {
    private RelativeLayout head_layout;
    private TextView title_text;
    private ImageButton back_btn;
    private TextView right_text;
    private LinearLayout top_layout;
    private TextView hint_text;
    private LinearLayout middle_layout;
    private LinearLayout bottom_layout;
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
     * Link that is encoded in the QR code and shared. It stays null until makeQR assigns it.
     */
    private String app_address;
    /**
     * Share content built once by initShareParams. The WeChat path sends it unchanged and the QQ
     * and Qzone paths copy fields from it, so it must exist before any share click is handled.
     */
    private Platform.ShareParams shareParams;
    /**
     * Listener attached to a platform before sharing. initView sets it to this activity.
     */
    private PlatformActionListener platformActionListener;
    /**
     * Account read from the application in initView. makeQR uses its uid to choose the link.
     */
    private AccountBean bena;

    /**
     * 设置分享操作的回调，若同时在回调中编写多个分享的操作逻辑，
     * 则需要对操作的平台进行针对性的判断。
     * */
    public void setPlatformActionListener(PlatformActionListener platformActionListener) {
        this.platformActionListener = platformActionListener;
    }

    @Override
    protected void initView() {
        initWidget();
        // Must be read before makeQR, which picks the link from this account's uid.
        bena = ((LibApplication)getApplication()).getUserDetail();
        title_text.setText(R.string.invite);
        // Order matters here: makeQR fills app_address and initShareParams copies it into the
        // share URL. Swapping these two calls would build the share parameters with a null URL.
        makeQR();
        // 获取分享资源
        initShareParams();

        // Registering this activity routes every platform result to onCancel, onComplete or
        // onError below.
        setPlatformActionListener(this);
    }

    private void initWidget() {
        head_layout = this.findViewById(R.id.head_layout);
        title_text = this.findViewById(R.id.title_text);
        // The back button, right_text and the six share rows send clicks to onClick. The remaining
        // views are only kept as fields.
        back_btn = this.findViewById(R.id.back_btn);back_btn.setOnClickListener(this);
        right_text = this.findViewById(R.id.right_text);right_text.setOnClickListener(this);
        top_layout = this.findViewById(R.id.top_layout);
        hint_text = this.findViewById(R.id.hint_text);
        middle_layout = this.findViewById(R.id.middle_layout);
        bottom_layout = this.findViewById(R.id.bottom_layout);
        qr_code_img = this.findViewById(R.id.qr_code_img);
        qq_layout = this.findViewById(R.id.qq_layout);qq_layout.setOnClickListener(this);
        qq_img = this.findViewById(R.id.qq_img);
        qq_text = this.findViewById(R.id.qq_text);
        qzone_layout = this.findViewById(R.id.qzone_layout);qzone_layout.setOnClickListener(this);
        qzone_img = this.findViewById(R.id.qzone_img);
        qzone_text = this.findViewById(R.id.qzone_text);
        wechat_layout = this.findViewById(R.id.wechat_layout);wechat_layout.setOnClickListener(this);
        wechat_img = this.findViewById(R.id.wechat_img);
        wechat_text = this.findViewById(R.id.wechat_text);
        friends_layout = this.findViewById(R.id.friends_layout);friends_layout.setOnClickListener(this);
        friends_img = this.findViewById(R.id.friends_img);
        friends_text = this.findViewById(R.id.friends_text);
        collection_layout = this.findViewById(R.id.collection_layout);collection_layout.setOnClickListener(this);
        collection_img = this.findViewById(R.id.collection_img);
        collection_text = this.findViewById(R.id.collection_text);
        weibo_layout = this.findViewById(R.id.weibo_layout);weibo_layout.setOnClickListener(this);
        weibo_img = this.findViewById(R.id.weibo_img);
        weibo_text = this.findViewById(R.id.weibo_text);
    }

    public void initShareParams() {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(4);
        sp.setTitle("星程家居APP下载");
        sp.setText("星程家居是一款针对于星程水电工服务的客户端，欢迎下载!");
        // Copies the link makeQR chose: a per-user share page when a uid is present, otherwise the
        // generic download link.
        sp.setUrl(app_address);
        // The bundled icon is decoded into a bitmap and attached as raw image data, not as an
        // image URL.
        sp.setImageData(BitmapFactory.decodeResource(getResources(), R.drawable.icon_hy));
        shareParams = sp;
    }

    private void makeQR() {
        // The uid is turned into text before the emptiness check. For example, uid 42 gives the
        // text 42, so the link ends in ?uid=42. With no account, or an empty uid text, the generic
        // download link is used instead.
        if(bena!=null && !StringUtils.isEmpty(""+bena.getUid())){
            app_address = "https://wx.share.example/app/share/index.html?uid="+ bena.getUid();
        }else{
            app_address = "https://download.example/erp/app/download";
        }
        Bitmap qrBitmap;
        try {
            // Renders app_address as a 185x185 pixel QR code using ScanUtil. If encoding
            // throws, the image view keeps whatever the layout gave it.
            qrBitmap = ScanUtil.buildBitmap(app_address, HmsScan.QRCODE_SCAN_TYPE, 185, 185, new HmsBuildBitmapOption.Creator().create());
            qr_code_img.setImageBitmap(qrBitmap);
        } catch (WriterException e) {
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back button and four share rows have cases. Clicks on any other view that
        // registered this listener fall through with no effect.
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.qq_layout:
                appAddressShare("qq");
                break;
            case R.id.qzone_layout:
                appAddressShare("qzone");
                break;
            case R.id.wechat_layout:
                // These key strings are what appAddressShare and getPlatform compare against, so
                // they must stay in step with those methods.
                appAddressShare("wx");
                break;
            case R.id.friends_layout:
                appAddressShare("wxpyq");
                break;
        }
    }

    private void appAddressShare(String type) {
        // QQ and Qzone build their own parameters. Every other key, including wx and wxpyq, goes
        // to the WeChat branch.
        if(type.equals("qq")){
            qq();
        }else if(type.equals("qzone")){
            qzone();
        }else{
            String platformToShare = getPlatform(type);
            // Resolved through getPlatform: the key wx gives the WeChat chat platform and any
            // other key gives Moments.
            Platform plat = ShareSDK.getPlatform(platformToShare);
            // 设置分享事件回调
            if (platformActionListener != null) {
                // When the field is null, no listener is attached here, so no result reaches the
                // callbacks in this class.
                plat.setPlatformActionListener(platformActionListener);
            }
            /** 执行图文分享 */
            plat.share(shareParams);
        }
    }

    private String getPlatform(String type) {
        // Only the exact key wx selects WeChat chat. Any other string, not just wxpyq, yields
        // Moments.
        if (type.equals("wx")) {//微信
            return Wechat.NAME;
        } else {//微信朋友圈
            return WechatMoments.NAME;
        }
    }

    //空间
    private void qzone() {
        Platform.ShareParams sp = new Platform.ShareParams();
        // Fields are copied out of shareParams, so initShareParams must already have run. The link
        // is used for both titleUrl and siteUrl, and the title also serves as the site name.
        sp.setTitle(shareParams.getTitle());
        sp.setTitleUrl(shareParams.getUrl());
        sp.setText(shareParams.getText());
        sp.setImageUrl(shareParams.getImageUrl());
        sp.setSite(shareParams.getTitle());
        sp.setSiteUrl(shareParams.getUrl());
        Platform qzone = ShareSDK.getPlatform("QZone");

        // Unlike the WeChat branch, the listener is set without a null check.
        qzone.setPlatformActionListener(platformActionListener);
        qzone.share(sp);
    }

    private void qq() {
        Platform.ShareParams sp = new Platform.ShareParams();
        // Same copy as in qzone, without the site fields, sent to the QQ platform.
        sp.setTitle(shareParams.getTitle());
        sp.setTitleUrl(shareParams.getUrl());
        sp.setText(shareParams.getText());
        sp.setImageUrl(shareParams.getImageUrl());
        Platform qq = ShareSDK.getPlatform("QQ");
        qq.setPlatformActionListener(platformActionListener);
        qq.share(sp);
    }

    @Override
    public void onCancel(Platform platform, int action) {
        Message msg = new Message();
        // arg1 holds the outcome code that handleMessage switches on: 3 for cancel here, 1 in
        // onComplete and 2 in onError. arg2 holds ShareSDK's action code for actionToString.
        msg.arg1 = 3;
        msg.arg2 = action;
        msg.obj = platform;
        // The result goes through UIHandler with this activity as the callback, so the toast is
        // built in handleMessage rather than inside the listener.
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String,Object> res) {
        Message msg = new Message();
        msg.arg1 = 1;
        msg.arg2 = action;
        msg.obj = platform;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        throwable.printStackTrace();

        Message msg = new Message();
        msg.arg1 = 2;
        msg.arg2 = action;
        // The throwable, not the platform, goes into obj so that handleMessage can check its class
        // name.
        msg.obj = throwable;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Computed for every message but used only in the default case. The three listeners here
        // never reach that case, because they set arg1 only to 1, 2 or 3.
        String expName = actionToString(msg.arg2);
        String message;
        switch (msg.arg1) {
            case 1: {// 成功
                message = "分享成功";
                break;
            }
            case 2: {// 失败
                message = getBaseContext().getString(R.string.share_failed);
                // Matching is by simple class name. For example, an error of class
                // WechatClientNotExistException shows wechat_client_inavailable. Both WeChat names
                // map to that same string, and any other error keeps share_failed.
                if ("WechatClientNotExistException".equals(msg.obj.getClass()
                        .getSimpleName())) {
                    message = getBaseContext().getString(R.string.wechat_client_inavailable);
                } else if ("WechatTimelineNotSupportedException".equals(msg.obj
                        .getClass().getSimpleName())) {
                    message = getBaseContext().getString(R.string.wechat_client_inavailable);
                }
                break;
            }
            case 3: {// 取消

                message = "取消分享";
                break;
            }
            default: {
                message = expName;
                break;
            }
        }

        Toast.makeText(getBaseContext(), message, Toast.LENGTH_LONG).show();
        // Returning false tells the caller, under the Handler.Callback contract, that the message
        // was not fully handled.
        return false;
    }

    public static String actionToString(int action) {
        // Maps ShareSDK action codes to readable names. Codes not listed, such as 3 or 4, give
        // UNKNOWN.
        switch (action) {
            case 1:
                return "ACTION_AUTHORIZING";
            case 2:
                return "ACTION_GETTING_FRIEND_LIST";
            case 6:
                return "ACTION_FOLLOWING_USER";
            case 5:
                return "ACTION_SENDING_DIRECT_MESSAGE";
            case 7:
                return "ACTION_TIMELINE";
            case 8:
                return "ACTION_USER_INFOR";
            case 9:
                return "ACTION_SHARE";
            default: {
                return "UNKNOWN";
            }
        }
    }

    @Override
    public void addEvent() {

    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_invite_friends;
    }

    @Override
    public boolean loadScope(Bundle savedInstanceState) {
        // Always returns true, with no check on the saved state.
        return true;
    }
}
