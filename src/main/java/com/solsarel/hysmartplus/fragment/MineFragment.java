/*
 * Builds the account tab of the main screen, wiring its widgets in initView and switching between
 * a logged-in and a logged-out layout on every onResume. When logged in, onResume asks the shared
 * commonSend channel for the user's details and posts a points request, whose reply fills the
 * grade labels and starts a Handler loop that animates the progress bar. A separate FAQ request
 * feeds a vertically scrolling question ticker; it is started once the list arrives and stopped in
 * onPause. Avatar changes go through a camera or gallery intent, a crop step and onActivityResult.
 * From there the chosen image URI is decoded, uploaded as PNG bytes and saved per user in a local
 * database, which getUserImageView reads again after login.
 */
package com.solsarel.hysmartplus.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ccw.abase.core.AHttp;
import com.solsarel.aj.MainActivity;
import com.solsarel.aj.R;
import com.solsarel.aj.base.BaseFragment;
import com.solsarel.ext.wheel.view.CheckSwitchButton;
import com.solsarel.hysmartplus.activity.AboutActivity;
import com.solsarel.hysmartplus.activity.ChangePhoneActivity;
import com.solsarel.hysmartplus.activity.CouponActivity;
import com.solsarel.hysmartplus.activity.InviteFriendsActivity;
import com.solsarel.hysmartplus.activity.LoginActivity;
import com.solsarel.hysmartplus.activity.MineInfoActivity;
import com.solsarel.hysmartplus.activity.ProblemActivity;
import com.solsarel.hysmartplus.activity.ScanActivity;
import com.solsarel.hysmartplus.activity.ScanWebViewActivity;
import com.solsarel.hysmartplus.adapter.WealthSlidingAdapter;
import com.solsarel.hysmartplus.entity.AccountBean;
import com.solsarel.hysmartplus.model.ProblemModel;
import com.solsarel.hysmartplus.model.UserIntegral;
import com.solsarel.hysmartplus.response.WealthResponse;
import com.solsarel.hysmartplus.view.CircleImageView;
import com.solsarel.model.response.Response;
import com.solsarel.util.DialogUtils;
import com.solsarel.util.GlobalStatic;
import com.solsarel.util.PhotoTools;
import com.solsarel.util.StringUtils;
import com.solsarel.util.VerticalTextview;
import com.solsarel.utils.HttpTools;
import com.js.databaseoperate.DatabaseHelper;
import com.js.databaseoperate.DatabaseOperate;
import com.js.databaseoperate.UserInfo;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment behind the account tab; it relies on the host MainActivity (the inherited activity
 * field) for the photo-chooser overlay, login state, the user name and the cached user detail.
 */
@SuppressLint("NewApi")
public class MineFragment extends BaseFragment {
    /**
     * The what-code of the single message the progress Handler sends to itself while the points
     * bar animates.
     */
    private static final int MSG_PROGRESS_UPDATE = 0x110;
    private LinearLayout top_layout;
    private LinearLayout signin_layout;
    private RelativeLayout user_layout;
    private RelativeLayout jxsbd_layout;
    private RelativeLayout about_layout;
    private RelativeLayout info_layout;
    private LinearLayout order_layout;
    private TextView info_text;
    private TextView about_text;
    private ImageView info_img;
    private ImageView about_img;
    /**
     * Last decoded avatar bitmap, reused for both the on-screen image and the upload bytes.
     */
    private Bitmap bitmap;
    protected ViewGroup.LayoutParams lp;
    private CircleImageView head_img;
    private View line1;
    private View line2;
    private View line3;
    private View line5;
    private View line6;
    private View line7;
    private View line9;
    private Button login_button;
    private Button album_button;
    private Button take_button;
    private Button cancel_button;
    private RelativeLayout out_layout;
    private TextView name_text;
    private ProgressBar lv_progress;
    private TextView lv_text;
    private TextView zfs_txt;
    private TextView jb_text;
    private TextView hy_txt;
    private TextView dqfs_txt;
    private ImageView arrow_img;
    private LinearLayout lv_layout;
    private VerticalTextview switch_text;
    private LinearLayout layout_yh;
    private LinearLayout layout_yhhistory;
    private TextView txt_morepro;
    /**
     * User detail copied from the application in callback for funId 14; it stays null until that
     * reply arrives and is cleared on funId 4. It is passed as-is to the invite and profile
     * screens.
     */
    private AccountBean bean;

    /**
     * Question titles shown by the vertical ticker; getResult rebuilds it and onResume only
     * restarts scrolling when it is non-empty.
     */
    private ArrayList<String> problemList = new ArrayList<String>();
    /**
     * Request codes 1 to 5 let onActivityResult tell apart the camera, crop, gallery, login and
     * scanner returns.
     */
    private static final int TAKE_PICTURE = 1;
    private static final int CROP_PICTURE = 2;
    private static final int CHOOSE_PICTURE = 3;
    private static final int SAVE_AUTO = 4;

    private CheckSwitchButton mCheckSwithcButton;

    /**
     * Request code for the scanner screen; its result string becomes a web page address in
     * onActivityResult.
     */
    private static final int SCANNIN_GREQUEST_CODE = 5;
    /**
     * 摄像头拍摄的相片在内存卡上的存储路径
     */
    private static final File PHOTO_DIR = new File(
            Environment.getExternalStorageDirectory()
                    + "/data/com.idelan.hongyan.HYSmartPlus/head");
    /**
     * 相机拍摄好照片后存放照片的路径
     */
    private File mCurrentPhotoFile;
    /**
     * URI of the image file the current camera, crop or gallery step writes to; it is kept in a
     * field because the result arrives later in onActivityResult.
     */
    private Uri fromFile = null;

    /**
     * Saved login preference; initView overwrites the initial value with the stored one before it
     * is read.
     */
    protected String logType = "-1";

    private LinearLayout layout_hide;
    private int i = 0;

    @Override
    protected int getReSourceViewId() {
        return R.layout.fragment_mine;
    }

    /**
     * Looks up every widget in the inflated layout and registers this fragment as the click
     * listener for the tappable rows, so that onClick dispatches by view id.
     */
    private void initWidget(View view) {
        top_layout = (LinearLayout) view.findViewById(R.id.top_layout);

        line1 = view.findViewById(R.id.line1);
        line2 = view.findViewById(R.id.line2);
        line3 = view.findViewById(R.id.line3);
        line5 = view.findViewById(R.id.line5);
        line6 = view.findViewById(R.id.line6);
        line7 = view.findViewById(R.id.line7);
        line9 = view.findViewById(R.id.line9);

        signin_layout = (LinearLayout) view.findViewById(R.id.signin_layout);
        signin_layout.setOnClickListener(this);

        mCheckSwithcButton = (CheckSwitchButton) view
                .findViewById(R.id.mCheckSwithcButton);
        mCheckSwithcButton.setOnClickListener(this);

        user_layout = (RelativeLayout) view.findViewById(R.id.user_layout);
        user_layout.setOnClickListener(this);

        head_img = (CircleImageView) view.findViewById(R.id.head_img);
        head_img.setOnClickListener(this);
        arrow_img = (ImageView) view.findViewById(R.id.arrow_img);
        lv_layout = (LinearLayout) view.findViewById(R.id.lv_layout);
        zfs_txt = (TextView) view.findViewById(R.id.zfs_txt);
        jb_text = (TextView) view.findViewById(R.id.jb_text);
        hy_txt = (TextView) view.findViewById(R.id.hy_txt);
        dqfs_txt = (TextView) view.findViewById(R.id.dqfs_txt);
        name_text = (TextView) view.findViewById(R.id.name_text);
        lv_progress = (ProgressBar) view.findViewById(R.id.lv_progress);
        lv_text = (TextView) view.findViewById(R.id.lv_text);

        info_img = (ImageView) view.findViewById(R.id.info_img);
        info_text = (TextView) view.findViewById(R.id.info_text);
        about_img = (ImageView) view.findViewById(R.id.about_img);
        about_text = (TextView) view.findViewById(R.id.about_text);
        layout_hide = (LinearLayout) view.findViewById(R.id.layout_hide);
        switch_text = (VerticalTextview) view.findViewById(R.id.switch_text);
        login_button = (Button) view.findViewById(R.id.login_button);
        login_button.setOnClickListener(this);
        layout_yh = (LinearLayout) view.findViewById(R.id.layout_yh);
        layout_yh.setOnClickListener(this);
        layout_yhhistory = (LinearLayout) view
                .findViewById(R.id.layout_yhhistory);
        layout_yhhistory.setOnClickListener(this);

        txt_morepro = (TextView) view.findViewById(R.id.txt_morepro);
        txt_morepro.setOnClickListener(this);

        info_layout = (RelativeLayout) view.findViewById(R.id.info_layout);
        info_layout.setOnClickListener(this);

        order_layout = (LinearLayout) view.findViewById(R.id.order_layout);
        order_layout.setOnClickListener(this);

        about_layout = (RelativeLayout) view.findViewById(R.id.about_layout);
        about_layout.setOnClickListener(this);

        jxsbd_layout = (RelativeLayout) view.findViewById(R.id.jxsbd_layout);
        jxsbd_layout.setOnClickListener(this);
    }

    @Override
    protected void initView(View mainView) {
        initWidget(mainView);
        // The adapter is created even though the shown code never attaches it to a list;
        // getResault only fills it.
        wealthSlidingAdapter = new WealthSlidingAdapter(activity);

        // The photo-chooser overlay and its three buttons belong to the host activity's layout,
        // not this fragment's, so clicks on them also reach onClick here.
        out_layout = activity.getPhotoLayout();
        take_button = activity.getTackButton();
        album_button = activity.getAlbumButton();
        cancel_button = activity.getCancelButton();

        out_layout.setOnClickListener(this);
        take_button.setOnClickListener(this);
        album_button.setOnClickListener(this);
        cancel_button.setOnClickListener(this);

        // An empty stored value is treated as "1" and checks the switch; "1" also reloads the
        // saved avatar; any other value leaves the switch unchecked.
        logType = GlobalStatic.getLogType(getActivity());
        if (StringUtils.isEmpty(logType)) {
            logType = "1";
            mCheckSwithcButton.setChecked(true);
        } else if (logType.equals("1")) {
            mCheckSwithcButton.setChecked(true);
            getUserImageView();
        }

        // The listener is attached after the initial setChecked calls, so restoring the stored
        // state does not write it back; only user toggles save "1" or "0".
        mCheckSwithcButton
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (isChecked) {
                            GlobalStatic.SaveLoginData(getActivity(), "1");
                        } else {
                            GlobalStatic.SaveLoginData(getActivity(), "0");
                        }
                    }

                });
        // The FAQ list is requested once per view creation, while points and user info are
        // requested on every resume.
        loadNewList("http://203.0.113.10:9101/app/api");// 常见问题列表
    }

    private WealthSlidingAdapter wealthSlidingAdapter;
    private List<UserIntegral> wealthlist;

    /**
     * Posts a points query for the current uid to the remote API; on a successful header it sets
     * refresh and hands the re-serialized data to getResault, otherwise it shows the server's
     * error message. Network failures are only logged.
     */
    public void loadIntegral() {
        Map<String, Object> mMap = new HashMap<String, Object>();
        mMap.put("uid", GlobalStatic.getUid(activity));
        String ReqJson = HttpTools.getRequestJson(mMap, "APP00008", "Anroid");
        Log.i("ReqJson", ReqJson);
        RequestParams params = new RequestParams();
        params.addBodyParameter("content", ReqJson);
        AHttp http = new AHttp();
        http.send(HttpRequest.HttpMethod.POST, "http://erp.example/erp/app/api", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String msg) {
                        Log.i("requstError,reply: ", msg);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // An empty body is ignored, so the labels keep their previous values.
                        if (!StringUtils.isEmpty(responseInfo.result)) {
                            Response<WealthResponse> response = new Response<WealthResponse>();
                            response = JSON.parseObject(responseInfo.result,
                                    Response.class);
                            if (response.getHeader().getSuccflag() == 1) {
                                refresh = true;
                                getResault(JSON.toJSONString(response.getData()));
                            } else {
                                activity.showMsg(response.getHeader()
                                        .getErrorMsg());
                            }
                        }
                    }
                });
    }

    /**
     * Set just before getResault on a fresh reply so that the old list and adapter contents are
     * cleared before new entries are appended.
     */
    private boolean refresh = false;

    /**
     * Parses the points data, fills the grade labels and kicks off the progress animation. The
     * first list entry supplies the current grade and total points, so the list needs at least one
     * entry. The next-grade block supplies the target points.
     */
    protected void getResault(String jsonString) {
        Log.i("requstSuccess,reply: ", jsonString);
        if (refresh) {
            if (wealthlist != null) {
                wealthlist.clear();
            }
            // Without an adapter it returns before touching any label, leaving refresh set.
            if (wealthSlidingAdapter == null) {
                return;
            }
            wealthSlidingAdapter.clear();
            refresh = false;
        }

        WealthResponse wealthResponse = new WealthResponse();
        wealthResponse = JSON.parseObject(jsonString, WealthResponse.class);
        wealthlist = wealthResponse.getList();
        jb_text.setText(wealthlist.get(0).getGradeName());
        integral = wealthResponse.getNextGradeInfo().getIntegral();
        currentIntegral = wealthlist.get(0).getTotalIntegral();
        // Points still needed for the next grade, e.g. a target of 500 with 120 earned shows 380.
        dqfs_txt.setText("" + (integral - currentIntegral));
        zfs_txt.setText("" + integral);
        hy_txt.setText(wealthResponse.getNextGradeInfo().getGradeName());
        wealthSlidingAdapter.setImageVisible(0);
        wealthSlidingAdapter.appendList(wealthlist);
        // The first message starts the Handler loop, which keeps re-posting itself until the bar
        // reaches currentIntegral.
        mHandler.sendEmptyMessage(MSG_PROGRESS_UPDATE);
    }

    /**
     * Runs on each return to the tab. Logged out, it hides the points block and logout button and
     * shows the login prompt. Logged in, it resets the bar and re-requests user info and points.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!isLogin()) {
            lv_layout.setVisibility(View.GONE);
            login_button.setVisibility(View.GONE);
            layout_hide.setVisibility(View.VISIBLE);
        } else {
            if (isLogin()) {
                lv_layout.setVisibility(View.VISIBLE);
                layout_hide.setVisibility(View.GONE);
                arrow_img.setVisibility(View.GONE);
                // Before the first layout pass lv_layout reports height 0, so the header is only
                // resized once real measurements exist.
                if (!(lv_layout.getHeight() > 0)) {

                } else {
                    lp = top_layout.getLayoutParams();
                    // The header is stretched to the bottom of the points block plus 10 pixels,
                    // e.g. a top of 200 and a height of 150 give a header 360 high.
                    lp.height = lv_layout.getHeight() + lv_layout.getTop() + 10;
                    top_layout.setLayoutParams(lp);
                    top_layout.requestLayout();
                }
            }
            // Progress restarts from zero with a max of 10000, so every resume replays the
            // animation from empty.
            i = 0;
            lv_progress.setProgress(0);
            lv_progress.setMax(10000);
            login_button.setVisibility(View.VISIBLE);
            login_button.setText(R.string.logout);
            queryUserInfo();
            loadIntegral();
            // onPause stops the ticker, so it is restarted here once questions have already been
            // loaded.
            if (problemList.size() > 0) {
                switch_text.startAutoScroll();
            }
        }
    }

    /**
     * Posts the FAQ query with an empty parameter map to the given URL; only a successful header
     * reaches getResult, while other replies and network errors are only logged.
     */
    private void loadNewList(String url) {
        // --------------请求参数-----------------
        Map<String, Object> mMap = new HashMap<String, Object>();
        String ReqJson = HttpTools.getRequestJson(mMap, "HYXK00006", "Anroid");
        Log.i("ReqJson", ReqJson);
        RequestParams params = new RequestParams();
        params.addBodyParameter("content", ReqJson);

        AHttp http = new AHttp();
        http.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.i("requstSuc,reply: " + responseInfo.result);
                        if (!StringUtils.isEmpty(responseInfo.result)) {
                            Response<List<ProblemModel>> response = new Response<List<ProblemModel>>();
                            response = JSON.parseObject(responseInfo.result,
                                    Response.class);
                            if (response.getHeader().getSuccflag() == 1) {
                                isRefresh = true;
                                getResult(JSON.toJSONString(response.getData()));
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        LogUtils.i(error.getExceptionCode() + ":" + msg);
                    }

                });

    }

    /**
     * Marks a fresh FAQ reply so that getResult replaces, rather than extends, the question list.
     */
    private boolean isRefresh = false;

    /**
     * Parses the reply as an array of questions, keeps only each question's text, then configures
     * the ticker and starts scrolling.
     */
    public void getResult(String ResponseData) {
        List<ProblemModel> lists = new ArrayList<ProblemModel>();
        lists = JSON.parseArray(ResponseData, ProblemModel.class);
        // The flag is cleared after use, so a second call without a new reply appends to the
        // existing list instead of replacing it.
        if (isRefresh) {
            isRefresh = false;
            problemList.clear();
        }
        for (ProblemModel problemn : lists) {
            problemList.add(problemn.getFaq_question());
        }

        initProbelm();
        switch_text.startAutoScroll();
    }

    /**
     * Stops the ticker while the tab is hidden; any exception from stopping is swallowed so
     * pausing never fails.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (switch_text != null) {
            try {
                switch_text.stopAutoScroll();
            } catch (Exception e) {
            }
        }

    }

    /**
     * Hands the question list to the ticker along with its text style, its timing and a click
     * handler.
     */
    private void initProbelm() {
        switch_text.setTextList(problemList);
        switch_text.setText(12, 1, Color.BLACK);

        switch_text.setTextStillTime(3000);
        switch_text.setAnimTime(300);
        switch_text
                .setOnItemClickListener(new VerticalTextview.OnItemClickListener() {

                    @Override
                    public void onItemClick(int position) {
                        goActivity(ProblemActivity.class);
                    }

                });
    }

    /**
     * 拍照获取相片 startActivityForResult
     */
    private void take() {
        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            PHOTO_DIR.mkdirs();// 创建照片的存储目录
            mCurrentPhotoFile = new File(PHOTO_DIR, PhotoTools.getPhotoFileName());// 给新照的照片文件命名
            fromFile = Uri.fromFile(mCurrentPhotoFile);
            final Intent intent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fromFile);
            startActivityForResult(intent, TAKE_PICTURE);
        } else {
            showMsg("没有sd卡");
        }
    }

    /**
     * 从相册中选择相片
     */
    private void select() {
        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            PHOTO_DIR.mkdirs();// 创建照片的存储目录
            mCurrentPhotoFile = new File(PHOTO_DIR, PhotoTools.getPhotoFileName());// 给新照的照片文件命名
            fromFile = Uri.fromFile(mCurrentPhotoFile);
            final Intent intent = PhotoTools.cropImageUri(Intent.ACTION_PICK,
                    fromFile);
            startActivityForResult(intent, CHOOSE_PICTURE);
        } else {
            showMsg("没有sd卡");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_layout:
                if (!isLogin()) {
                    goActivity(LoginActivity.class, null, null,
                            SAVE_AUTO);
                }
                break;
            case R.id.login_button:
                if (isLogin()) {
                    DialogUtils.confirmDialog("是确定要退出登录吗？",
                            getActivity(), new DialogUtils.DialogCallBack() {
                                @Override
                                public void onPositiveButton(Object t) {
                                    // Besides the shared logout, the points block is hidden and
                                    // the login prompt and arrow are shown right away, without
                                    // waiting for onResume.
                                    logout();
                                    lv_layout.setVisibility(View.GONE);
                                    layout_hide.setVisibility(View.VISIBLE);
                                    arrow_img.setVisibility(View.VISIBLE);
                                }
                            });
                } else {
                    goActivity(LoginActivity.class);
                }
                break;
            case R.id.order_layout:
                if (isLogin()) {
                    goActivity(InviteFriendsActivity.class, bean);
                } else {
                    goActivity(LoginActivity.class, null, null,
                            SAVE_AUTO);
                }
                break;
            case R.id.cancel_button:
                out_layout.setVisibility(View.GONE);
                break;
            case R.id.txt_morepro:
                goActivity(ProblemActivity.class);
                break;
            case R.id.head_img:
                // The photo-chooser overlay opens only for logged-in users; tapping the avatar
                // while logged out does nothing.
                if (isLogin()) {
                    out_layout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.signin_layout:
                if (isLogin()) {
                    // Sign-in first refreshes user info under funId 1013; callback starts the
                    // actual sign-in request only after that call succeeds.
                    commonSend(null, 1013, "/service/user/info", "queryInfo", "",
                            new HashMap<String, Object>());
                } else {
                    goActivity(LoginActivity.class);
                }
                break;
            case R.id.layout_yh:
                if (isLogin()) {
                    Intent mIntent = new Intent(activity, CouponActivity.class);
                    startActivity(mIntent);
                } else {
                    goActivity(LoginActivity.class, null, null,
                            SAVE_AUTO);
                }

                break;
            case R.id.layout_yhhistory:
                // Opens the screen whether or not the user is logged in, passing the login state
                // along.
                goActivity(ChangePhoneActivity.class, isLogin());
                break;
            case R.id.jxsbd_layout:
                if (isLogin()) {
                    Intent intent = new Intent();
                    intent.setClass(activity, ScanActivity.class);
                    // The scanner result comes back under SCANNIN_GREQUEST_CODE and is opened as a
                    // web page in onActivityResult.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
                } else {
                    goActivity(LoginActivity.class, null, null,
                            SAVE_AUTO);
                }
                break;
            case R.id.info_layout:
                // The profile screen receives the cached bean, which may still be null if user
                // info has not arrived yet.
                goActivity(MineInfoActivity.class, bean, isLogin());
                break;
            case R.id.about_layout:
                goActivity(AboutActivity.class);
                break;
            case R.id.out_layout:
                out_layout.setVisibility(View.GONE);
                break;
            // Both photo buttons hide the overlay before launching the external picker.
            case R.id.take_button:
                out_layout.setVisibility(View.GONE);
                take();
                break;
            case R.id.album_button:
                out_layout.setVisibility(View.GONE);
                select();
                break;
            default:
                break;
        }
    }

    /**
     * Shows a remote image with the default head drawable while loading, for an empty URI and on
     * failure, and caches it in memory and on disk with a 500 fade-in.
     */
    private void setImageLoader(String iconUrl, ImageView imageView) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageOnLoading(R.drawable.icon_default_head)
                // 设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.drawable.icon_default_head)// 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.icon_default_head)
                // 设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true)// 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
                .displayer(new FadeInBitmapDisplayer(500))
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        imageLoader.displayImage(iconUrl, imageView, options);
    }

    /**
     * Assumes bean is non-null; callback calls it only after that check.
     */
    private void setView() {
        login_button.setText(R.string.logout);
        name_text.setText(bean.getNick_name());
    }

    /**
     * Restores the avatar from the URI saved for the current user name. If a bitmap decodes, it is
     * shown and uploaded again as PNG bytes. If nothing is saved, fromFile keeps its current
     * value.
     */
    public void getUserImageView() {
        getImgFile();
        if (fromFile != null) {
            bitmap = decodeUriAsBitmap(fromFile);
            head_img.setImageBitmap(bitmap);
            // 上传头像
            if (bitmap != null) {
                updateUserAvatar("png", getBitmapByte(bitmap));
            }
        }
    }

    /**
     * 修改头像
     */
    public void setHeadImageView() {
        // Called after a crop or gallery pick returns. It shows and uploads the new image, then
        // stores its URI so getUserImageView can restore it later. It does nothing while fromFile
        // is null.
        if (fromFile != null) {
            bitmap = decodeUriAsBitmap(fromFile);
            head_img.setImageBitmap(bitmap);
            // 上传头像
            if (bitmap != null) {
                updateUserAvatar("png", getBitmapByte(bitmap));
            }
            saveImgFile();
        }
    }

    /**
     * 保存图片地址
     */
    private void saveImgFile() {
        // Creates the USER_INFO table on first use, then stores the image URI as text under the
        // current user name.
        DatabaseHelper dbHelp = new DatabaseHelper();
        if (!dbHelp.tabIsExist(activity, "USER_INFO")) {
            DatabaseOperate.CreateUserInfo(activity);
        }
        DatabaseOperate.updateUserimgurl(activity, activity.getUserName(),
                fromFile.toString());
    }

    /**
     * 读取图片地址
     */
    private void getImgFile() {
        // Reads the stored URI for the current user; a missing row or an empty value leaves
        // fromFile unchanged.
        UserInfo mUserInfo = DatabaseOperate.getUserInfo(activity,
                activity.getUserName());
        if (mUserInfo == null) {

        } else {
            if (StringUtils.isEmpty(mUserInfo.getUserImgUrl())) {

            } else {
                fromFile = Uri.parse(mUserInfo.getUserImgUrl());
            }
        }
    }

    /**
     * 获取用户信息
     */
    private void queryUserInfo() {
        // Asks the shared channel for user details under funId 14; callback handles the reply.
        commonSend(null, 14, "/service/user/info", "queryInfo", "",
                new HashMap<String, Object>());
    }

    /**
     * bitmap转化成byte[]
     *
     * @param bitmap
     * @return
     */
    public byte[] getBitmapByte(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        try {
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MainActivity activity = this.activity;
        // -1 is Activity.RESULT_OK; cancelled or failed results are only logged below.
        if (resultCode == -1) {
            switch (requestCode) {
                case TAKE_PICTURE:
                    // The camera has written into fromFile, so that same URI is sent to the crop
                    // action, which returns under CROP_PICTURE.
                    if (fromFile != null) {
                        Intent intent = PhotoTools.cropImageUri(
                                "com.android.camera.action.CROP", fromFile);
                        startActivityForResult(intent, CROP_PICTURE);
                    }
                    break;
                case CROP_PICTURE:
                    setHeadImageView();
                    break;
                case CHOOSE_PICTURE:
                    setHeadImageView();
                    break;
                case SAVE_AUTO:
                    // After returning from login, a checked switch saves "1" again and the stored
                    // avatar is reloaded for the user who just signed in.
                    if (isLogin()) {
                        if (mCheckSwithcButton.isChecked()) {
                            GlobalStatic.SaveLoginData(getActivity(), "1");
                        }
                        getUserImageView();
                    }
                    break;
                case SCANNIN_GREQUEST_CODE:
                    if (data != null) {
                        Bundle bundle = data.getExtras();
                        Log.i("saomiao ReqJson", bundle.getString("result"));
                        // The scanned text is used as a base address with the user id appended as
                        // a query parameter, e.g. a scanned value X and uid 42 give X?userid=42.
                        String url = bundle.getString("result") + "?userid="
                                + GlobalStatic.getUid(activity);
                        Intent intent = new Intent(activity,
                                ScanWebViewActivity.class);
                        intent.putExtra("title", getResources().getString(R.string.jxsbd_info));
                        intent.putExtra("url", url);
                        startActivity(intent);
                    }
                    break;
            }
        } else {
            Log.e("xd", "requestCode = " + requestCode);
            Log.e("xd", "resultCode = " + resultCode);
            Log.e("xd", "data = " + data);
        }
    }

    /**
     * Opens the URI through the content resolver and decodes it. It returns null if the file
     * cannot be opened, and also when BitmapFactory cannot decode the stream.
     */
    private Bitmap decodeUriAsBitmap(Uri uri) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeStream(activity.getContentResolver()
                    .openInputStream(uri));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        return bitmap;
    }

    /**
     * Receives replies from commonSend by function id; replies with a non-zero errCode are
     * ignored.
     */
    @Override
    public void callback(int funId, int errCode, Object object) {
        if (errCode == 0) {
            if (funId == 14) {
                // The user detail is read from the application object rather than from the
                // callback's object argument.
                bean = activity.getLibApplication().getUserDetail();
                if (bean == null) {
                    // When no detail is available, a second request is issued under funId 4, whose
                    // reply resets the screen to the logged-out state below.
                    commonSend(null, 4, "/service/user/info", "queryInfo", "",
                            new HashMap<String, Object>());
                } else {
                    // The detail is cached under the user name plus "Info" before the name label
                    // is filled.
                    aCache.put(activity.getUserName() + "Info", bean);
                    setView();
                }
            } else if (funId == 37) {
                queryUserInfo();
            } else if (funId == 4) {
                // Clears login state, the cached bean and every user label, and puts back the
                // default head image.
                login_button.setVisibility(View.GONE);
                activity.setLogin(false);
                bean = null;
                name_text.setText("未登录");
                lv_text.setText("");
                head_img.setImageResource(R.drawable.icon_default_head);
                lv_progress.setProgress(0);
            } else if (funId == 1013) {
                loadSignIn();// 签到
            }
        }

    }

    /**
     * 签到
     */
    public void loadSignIn() {
        Map<String, Object> mMap = new HashMap<String, Object>();
        mMap.put("uid", GlobalStatic.getUid(activity));

        String ReqJson = HttpTools.getRequestJson(mMap, "APP00007", "Anroid");
        Log.i("ReqJson", ReqJson);
        RequestParams params = new RequestParams();
        params.addBodyParameter("content", ReqJson);
        AHttp http = new AHttp();
        http.send(HttpRequest.HttpMethod.POST, "http://erp.example/erp/app/api", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String msg) {
                        Log.i("requstError,reply: ", msg);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (!StringUtils.isEmpty(responseInfo.result)) {
                            Response<String> response = new Response<String>();
                            response = JSON.parseObject(responseInfo.result,
                                    Response.class);
                            if (response.getHeader().getSuccflag() == 1) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(
                                        activity);

                                builder.setMessage("今日签到成功！");

                                builder.setTitle("提示");
                                builder.setCancelable(false);
                                // The empty handler is enough because AlertDialog dismisses itself
                                // when a button is pressed.
                                builder.setPositiveButton("确定",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                            }
                                        });
                                AlertDialog alert = builder.create();
                                alert.show();
                            } else {
                                activity.showMsg(response.getHeader()
                                        .getErrorMsg());
                            }
                        }
                    }
                });
    }

    /**
     * Target points for the next grade and the points earned so far; both are set by getResault
     * and read by the progress Handler.
     */
    private int integral = 0;
    private int currentIntegral = 0;
    /**
     * Animates lv_progress toward currentIntegral, re-posting itself every 100 ms until the target
     * is reached.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // advance the progress bar in steps of 1/50 of the next grade's points (at least 1)
            int i_num = Math.max(1, integral / 50);
            int p = lv_progress.getProgress();
            i++;
            // Stepping continues only while another full step stays below the target. E.g. a
            // target grade of 500 gives a step of 10, so with 120 points the bar goes 0, 10, ...,
            // 110 and then snaps to 120. With 8 points and a step of 10 it jumps straight to 8.
            if (p < (currentIntegral - i_num) && currentIntegral > i_num) {
                lv_progress.setProgress(p + i_num);
                mHandler.sendEmptyMessageDelayed(MSG_PROGRESS_UPDATE, 100);
            } else {
                // The final value is set exactly and any queued update is removed, so the loop
                // stops.
                lv_progress.setProgress(currentIntegral);
                mHandler.removeMessages(MSG_PROGRESS_UPDATE);
            }
        }
    };

}
