/*
 * Shows the signed-in user's work-site records as a paged, searchable pull-to-refresh list, and
 * lets the user delete a record, delete one of its pictures, edit its remark, or attach photos
 * from the camera or a picker. Each load runs on a plain thread and hands the JSON reply to
 * mHandler on the main thread, which merges it into allLlist; the adapter is then redrawn from
 * that whole list and pageNum advances. Row actions arrive through the WorkSiteInterface callbacks
 * given to the adapter. Photo actions store the target id in picId, pass a permission check, and
 * return in onActivityResult, which fills Bimp.tempSelectBitmap before a multipart upload.
 * Deletes, remark saves and finished uploads all reload by calling onResume, which resets paging
 * to page 1.
 */
package com.solsarel.aj.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.ccw.abase.core.AHttp;
import com.ccw.abase.kit.common.T;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solsarel.aj.R;
import com.solsarel.aj.adapter.WorkSitItemAdapter;
import com.solsarel.aj.model.Children;
import com.solsarel.aj.model.ImageItemModel;
import com.solsarel.aj.model.WorkSiteDetail;
import com.solsarel.aj.model.response.WXResponse;
import com.solsarel.aj.model.response.WxWorkResponse;
import com.solsarel.aj.org.xutils.common.Callback;
import com.solsarel.aj.org.xutils.common.util.KeyValue;
import com.solsarel.aj.org.xutils.http.body.MultipartBody;
import com.solsarel.aj.org.xutils.x;
import com.solsarel.aj.util.GlobalStatic;
import com.solsarel.aj.util.MediaScanner;
import com.solsarel.aj.util.MyToastUtil;
import com.solsarel.aj.util.PhotoTools;
import com.solsarel.aj.util.StringUtils;
import com.solsarel.aj.utils.FileHelper;
import com.solsarel.aj.utils.MyRequestParams;
import com.solsarel.aj.utils.photo.AlbumStorageDirFactory;
import com.solsarel.aj.utils.photo.BaseAlbumDirFactory;
import com.solsarel.aj.utils.photo.Bimp;
import com.solsarel.aj.utils.photo.FroyoAlbumDirFactory;
import com.solsarel.aj.view.SystemBarTintManager;
import com.solsarel.aj.view.WorkSiteItemKidView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.elvevik.photopicker.config.SelectMode;
import com.elvevik.photopicker.intent.PickImageIntent;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import top.zibin.luban.Luban;

/**
 * Title-bar taps go through onClick, and every keystroke in the search box goes through
 * onQueryTextChange, which starts a fresh page-1 load for the new text.
 */
public class WorkSiteListActivity extends BaseActivity implements View.OnClickListener, SearchView.OnQueryTextListener{

    /**
     * Built in initView around the row callbacks below; it is only attached to the list when a
     * user is logged in.
     */
    private WorkSitItemAdapter workSiteItemAdapter;
    protected ListView actualListView;
    private PullToRefreshListView listView1;
    protected int width;
    protected int height;
    /**
     * Tells getResult to empty the adapter before appending, so the adapter is redrawn from
     * allLlist rather than added to twice. Each successful page reply sets it to true.
     */
    private boolean isRefresh = false;
    private RelativeLayout out_layout;
    private Button take_button,album_button,cancel_button;
    /**
     * Id of the work site that the next camera or album picture is attached to. setCameraPic or
     * setPhotoPic sets it before the pick starts, and onActivityResult reads it back when the
     * upload is sent.
     */
    protected long picId = 0;
    /**
     * Explanation panel shown while a system permission dialog is up. It is hidden again when the
     * first requested permission comes back granted.
     */
    private LinearLayout overlay;
    private TextView title_ove,info_ove;
    private View contentView_;

    //==========================自适应标题栏
    private TextView title_text,left_text;
    private ImageButton right_ibtn;

    /**
     * Request code shared by the storage permission request and its result branch, so a grant
     * there opens the picker.
     */
    private static final int MY_PHOTO_PIC = 10;

    /**
     * Picks the album folder for createImageFile. It is only set when initView runs with a user
     * logged in.
     */
    protected AlbumStorageDirFactory mAlbumStorageDirFactory = null;

    /**
     * Camera output folder on external storage. dispatchTakePictureIntent creates it, or empties
     * it, before each shot.
     */
    private static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory(),"/Android/data/com.solsarel.aj/file/takepic/");//相机图片保存路径
    //==========================================相机
    private int pages = 0;
    /**
     * Next page to request, counting from 1. pages holds the total page count from the last reply
     * (0 before any reply), and the pull-up handler compares the two to decide whether more data
     * exists.
     */
    private int pageNum = 1;
    /**
     * Sent as text in the query string, so it must stay a valid number string.
     */
    private String pageSize = "20";
    /**
     * Current search text. getDetailInfo compares each reply's text against it and drops stale
     * replies; pull-up paging also reuses it.
     */
    private String myContext = "";

    private static final int MY_PERMISSION_ACCESS_COARSE_LOCATION = 11;
    private static final int MY_PERMISSION_ACCESS_FINE_LOCATION = 12;
    private static final int MY_OPEN_WORD_DETAIL = 13;
    /**
     * Paths of compressed copies made by SaveBodyInfo. The upload callbacks delete these files
     * afterwards, so a picked original is never listed here.
     */
    private List<String> compassImage = new ArrayList<>();
    /**
     * Upper bound used by Photo. The picker is offered INT_MAXSIZE_IMG + 1 minus the paths already
     * held, so 71 when none are held.
     */
    private static final int INT_MAXSIZE_IMG = 70;
    private SearchView problem_searchview;
    /**
     * Every row loaded so far across pages for the current search. Page replies are merged here
     * and the adapter is refilled from it.
     */
    private List<WorkSiteDetail> allLlist = new ArrayList<>();
    /**
     * Only its size is read, by Photo, to shrink how many images the picker allows.
     */
    private ArrayList<String> imagePathsList = new ArrayList<>();

    /**
     * Checked one by one in insertDummyLocationWrapper; only those not yet granted are requested.
     */
    String[] permissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.INTERNET
    };

    /**
     * Delegates to the application object, so every login check here reads the same shared state.
     */
    public boolean isLogin(){
        return getLibApplication().isLogin();
    }

    @Override
    public boolean loadScope(Bundle bundle) {
        return true;
    }

    @Override
    public int getContentViewId() {
        return R.layout.fragment_worksite;
    }

    //标题栏
    @Override
    public void onClick(View view) {
        // right_ibtn opens the new-site screen only for a logged-in user and sends anyone else to
        // login; left_text opens the appointment page in a web view.
        switch (view.getId()){
            case R.id.right_ibtn:
                if(isLogin()){
                    Intent intent = new Intent();
                    intent.setClass(this, WorkSitDetail.class);
                    startActivity(intent);
                }else{
                    goActivity(LoginActivity.class);
                }
                break;
            case R.id.left_text:
                // The web page gets the user id in its query string, so this needs a loaded user
                // detail on the application object.
                Intent intent = new Intent(WorkSiteListActivity.this, WebViewActivity.class);
                intent.putExtra("title","预约");
                intent.putExtra("flag", "appointment");
                intent.putExtra("url", "https://wx.worksite.example/app/templates/sjappiontment/appiontmentMap.html?uid="+getLibApplication().getUserDetail().getUid());
                startActivity(intent);

                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // With no stored login the login screen opens instead of loading. Otherwise paging and the
        // accumulated list are reset and page 1 is fetched with the current search text. Deletes,
        // remark saves and uploads call this method to refresh.
        if(StringUtils.isEmpty(GlobalStatic.getLoginUser(WorkSiteListActivity.this))){
            OpenLoginUI();
        }else{
            pageNum = 1;
            isRefresh = true;
            allLlist.clear();
            getDetailInfo(myContext);
        }
    }

    /**
     * Returns -1 below Android M without asking, 0 when a request was made (the result arrives
     * later in onRequestPermissionsResult under mcode), and 1 when everything in permissions is
     * already granted. Callers act at once only on 1.
     */
    private int insertDummyLocationWrapper(int mcode) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            return -1;
        }
        List<String> permissionsList= new ArrayList<>();
        for(String per:permissions){
            // Collects only the missing permissions. With READ granted and INTERNET missing, just
            // INTERNET is requested.
            if(checkSelfPermission(per)!= PackageManager.PERMISSION_GRANTED){
                permissionsList.add(per);
            }
        }
        if(permissionsList.size()>0){
            String[] per1=new String[permissionsList.size()];
            for(int i=0;i<per1.length;i++){
                per1[i]=permissionsList.get(i);
            }
            // The overlay text is set right after the request so the user sees why it is being
            // asked while the system dialog is showing.
            ActivityCompat.requestPermissions(this,per1,mcode);
            overlay.setVisibility(View.VISIBLE);
            title_ove.setText("请允许栖云智居访问照片、视频和音频文件");
            info_ove.setText("该权限用于读取存储中的图片文件，用于帮助您选择图片上传！");
            return 0;
        }else{
            return 1;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permission1[], int[] grantResult) {
        // Routes each request code back to the action that asked for it. Code 1 is the camera
        // request from setCameraPic, and MY_PHOTO_PIC is the storage request from
        // insertDummyLocationWrapper. Only the first entry of grantResult decides the branch, so
        // when several permissions were asked the first one listed decides.
        switch (requestCode) {
            case 1:{
                // A granted camera request goes straight on to the shot, so the user does not have
                // to tap again.
                if (grantResult[0] == PackageManager.PERMISSION_GRANTED) {
                    overlay.setVisibility(View.GONE);
                    dispatchTakePictureIntent(1);
                } else {
                    permissionDialogShow("需要摄像头权限，当前权限没有打开", this, overlay);
                }
            }
            break;
            case MY_PHOTO_PIC: {
                // Hiding the overlay before opening the picker keeps the explanation panel from
                // staying over the list after a grant.
                if (grantResult[0] == PackageManager.PERMISSION_GRANTED) {
                    overlay.setVisibility(View.GONE);
                    Photo();
                } else {
                    permissionDialogShow("权限没有打开：照片和视频", this, overlay);
                }
            }
            break;
            case MY_PERMISSION_ACCESS_COARSE_LOCATION: {
                if (grantResult[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent();
                    intent.setClass(this, WorkSitDetail.class);
                    startActivity(intent);
                }else{
                    T.ShortToast("权限没有开启");
                }
            }
            break;
            case MY_PERMISSION_ACCESS_FINE_LOCATION: {
                if (grantResult[0] == PackageManager.PERMISSION_GRANTED) {
                    onResume();
                }else{
                    T.ShortToast("权限没有开启");
                }
            }
            break;
            case MY_OPEN_WORD_DETAIL:{
                if (grantResult[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent();
                    intent.setClass(this, WorkSitDetail.class);
                    startActivity(intent);
                }else{
                    T.ShortToast("权限没有开启");
                }
        }
            break;
        }
        // Passed on after local handling so the base activity still sees every result.
        super.onRequestPermissionsResult(requestCode, permission1, grantResult);
    }

    //删除工地数据
    public void linear_dele(WorkSiteDetail data){
        // Deletes a whole work-site record on the server. The uid comes from the logged-in user
        // detail and id from the row. On success the list reloads through onResume; any other msg
        // shows a toast; a network failure is only logged, and an empty reply does nothing.
        RequestParams params = new RequestParams();
        params.addBodyParameter("openId","");
        params.addBodyParameter("uid",""+getLibApplication().getUserDetail().getUid());
        params.addBodyParameter("id",data.getId()+"");
        new AHttp().send(HttpRequest.HttpMethod.POST, "https://wx.worksite.example/wxDev/file/deleteDropowerAndDetails", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i("requstSuc,reply: " + responseInfo.result);
                if (!StringUtils.isEmpty(responseInfo.result)) {
                    WxWorkResponse resp = JSON.parseObject(responseInfo.result, WxWorkResponse.class);
                    // Only an exact match with the server's success text counts; any other msg,
                    // including a different wording, is treated as a failed delete.
                    if (resp.getMsg().equals("成功")) {
                        onResume();
                    }else {
                        MyToastUtil.toastShortShow(WorkSiteListActivity.this, "删除失败！");
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.i(error.getExceptionCode() + ":" + msg);
            }
        });
    }

    private void OpenLoginUI(){
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    @Override
    protected void initView() {
        // Status-bar setup for three API ranges: 21 and up sets the colour directly; 19 and 20
        // fall back to a translucent bar tinted by SystemBarTintManager.
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.pressBarBg);

        // Clears the translucent flag set just above and lets the window draw the bar background
        // itself, so setStatusBarColor takes effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // 根据上面设置是否对状态栏单独设置颜色
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.pressBarBg));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // Must run before anything below, because the title, list, search view and overlay fields
        // are all null until findViewById fills them.
        initWidget();

        //标题
        title_text.setText(R.string.worksite_title);

        // Row views call back into these methods. Each photo callback records the row id in picId
        // first, because the result only comes back later in onActivityResult.
        workSiteItemAdapter = new WorkSitItemAdapter(WorkSiteListActivity.this, new WorkSiteItemKidView.WorkSiteInterface() {
            @Override
            public void showDeleDialog(final WorkSiteDetail workSiteDetail) {
                String status = workSiteDetail.getStatus();
                if(StringUtils.isEmpty(status)){
                    status = "";
                }
                String validate = workSiteDetail.getValidate();
                if(StringUtils.isEmpty(validate)){
                    validate = "";
                }

                // A record that is approved by either field, written as "1" after trimming, cannot
                // be deleted. A null or empty value is treated as "" so trim() cannot throw.
                if(status.trim().equals("1") || validate.trim().equals("1")){
                    MyToastUtil.toastShortShow(WorkSiteListActivity.this,"当前工地单已审核，不能删除！");
                }
                else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(WorkSiteListActivity.this);
                    builder.setMessage("确认删除？");
                    builder.setTitle("提示");
                    builder.setCancelable(true);
                    builder.setPositiveButton(getResources().getString(R.string.confirm),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    linear_dele(workSiteDetail);
                                }
                            });

                    builder.setNegativeButton(getResources().getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                    builder.create().show();
                }
            }
            @Override
            public void setCameraPic(WorkSiteDetail workSiteDetail) {
                // When the camera permission is missing, the request uses code 1, and
                // onRequestPermissionsResult starts the shot after a grant.
                picId = workSiteDetail.getId();
                if(ContextCompat.checkSelfPermission(WorkSiteListActivity.this, Manifest.permission.CAMERA)
                        !=PackageManager.PERMISSION_GRANTED){
                    ActivityCompat.requestPermissions(WorkSiteListActivity.this, new String[]{
                            Manifest.permission.CAMERA
                    }, 1);
                    overlay.setVisibility(View.VISIBLE);
                    title_ove.setText("请允许栖云智居使用您的照相权限");
                    info_ove.setText("该权限用于拍照。");
                }else{
                    dispatchTakePictureIntent(1);
                }
            }

            @Override
            public void setPhotoPic(WorkSiteDetail workSiteDetail) {
                picId = workSiteDetail.getId();
                // READ_EXTERNAL_STORAGE alone is checked first; when it is missing, the wrapper
                // checks the whole permissions array and opens the picker only if it reports
                // everything granted (return 1).
                if(ContextCompat.checkSelfPermission(WorkSiteListActivity.this,
                        Manifest.permission.READ_EXTERNAL_STORAGE)==PackageManager.PERMISSION_GRANTED){
                    Photo();
                }else{
                    int mcode = insertDummyLocationWrapper(MY_PHOTO_PIC);
                    if(mcode>0){
                        Photo();
                    }
                }
            }

            @Override
            public void showPicDeleDialog(Children children) {
                PicDeleDialog(children);
            }

            @Override
            public void SaveChangeRemark(final String remark,final String id) {
                // Network work must stay off the main thread, so the remark is sent from a new
                // thread. The reply comes back to mHandler as what 1, which reloads the list from
                // page 1 on success.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        HttpURLConnection connection = null;
                        try {
                            // The remark is URL-encoded, so spaces and symbols survive the query
                            // string; an empty or null remark is sent as an empty value.
                            String url = "https://wx.worksite.example/wxDev/dropower/modifyComment?id="+id+"&comment="+toURLEncoded(remark);
                            Log.i("local", url);
                            URL rul = new URL(url);
                            connection = (HttpURLConnection) rul.openConnection();

                            connection.setRequestMethod("GET");
                            connection.setConnectTimeout(8000);
                            connection.setReadTimeout(8000);

                            InputStream in = connection.getInputStream();

                            //下面对获取到的输入流进行读取
                            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                            StringBuilder response = new StringBuilder();
                            String line;
                            while ((line = reader.readLine())!=null) {
                                response.append(line);
                            }

                            // sendMessage queues the reply to mHandler on the main thread. A
                            // failure only prints the stack trace, so the user gets no message.
                            Message message = new Message();
                            message.what =  1;//将服务器返回的结果存放到Message中
                            message.obj = response.toString();
                            mHandler.sendMessage(message);
                        }catch (Exception e){
                            e.printStackTrace();
                        }finally {
                            if (connection!=null){
                                connection.disconnect();//关闭连接
                            }
                        }
                    }
                }).start();
            }
        });

        // List, search box and album factory are only set up for a logged-in user; otherwise the
        // screen stays empty until it is recreated.
        if(isLogin()) {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            width = dm.widthPixels;
            height = dm.heightPixels;

            // Rows live in the inner ListView, so the adapter is set on the refreshable view
            // rather than on the pull-to-refresh wrapper.
            actualListView = listView1.getRefreshableView();
            actualListView.setAdapter(workSiteItemAdapter);

            // 上拉加载的提示文字
            listView1.getLoadingLayoutProxy(false, true).setPullLabel(getResources().getString(R.string.home_pull_sljzgd));
            // getLoadingLayoutProxy(false, true) addresses only the footer, so these pull-up
            // labels do not touch the header.
            listView1.getLoadingLayoutProxy(false, true).setRefreshingLabel(getResources().getString(R.string.home_pull_zzjz));
            listView1.getLoadingLayoutProxy(false, true).setReleaseLabel(getResources().getString(R.string.home_pull_fkyjz));
            // 设置刷新监听器
            listView1.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                @Override
                public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                    // Labels the header with the current date and time on each pull, whichever end
                    // triggered it.
                    String label = DateUtils.formatDateTime(WorkSiteListActivity.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                    // Update the LastUpdatedLabel
                    refreshView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(label);

                    // A pull-down only updates the label and ends the spinner; actual reloading is
                    // done by onResume and the search box.
                    if (listView1.isHeaderShown()) {
                        listView1.post(new Runnable() {
                            @Override
                            public void run() {
                                listView1.onRefreshComplete();
                            }
                        });
                    }

                    // A pull-up loads the next page with the current search text, or ends at once
                    // with a toast when pages is already below pageNum.
                    if (listView1.isFooterShown()) {
                        // pageNum is the next page to fetch: with pages = 3 it is fetched up to pageNum = 3.
                        if (pages < pageNum) {
                            T.ShortToast("没有更多数据");
                            listView1.post(new Runnable() {
                                @Override
                                public void run() {
                                    listView1.onRefreshComplete();
                                }
                            });
                        } else {
                            getDetailInfo(myContext);
                        }
                    }
                }
            });
            // Puts the list into its refreshing state on entry; the data itself comes from the
            // load that onResume starts.
            listView1.setRefreshing();

            // The search has no submit step: results follow each text change through
            // onQueryTextChange, and clearing focus stops the keyboard from opening on entry.
            problem_searchview.setSubmitButtonEnabled(false);
            problem_searchview.setFocusable(false);
            problem_searchview.clearFocus();
            problem_searchview.setOnQueryTextListener(this);

            // Album folder lookup differs by API level; createImageFile relies on this being set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                mAlbumStorageDirFactory = new FroyoAlbumDirFactory();
            } else {
                mAlbumStorageDirFactory = new BaseAlbumDirFactory();
            }

        }
    }

    /**
     * Sets or clears only the translucent-status bit and keeps every other window flag as it was.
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

    /**
     * Action code 1 prepares a fresh file for the camera output; any other code starts the camera
     * with no output file. The same code is the request code, so case 1 of onActivityResult
     * handles the shot.
     */
    public void dispatchTakePictureIntent(int actionCode) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        switch (actionCode) {
            case 1:
                // Old shots in PHOTO_DIR are removed only when GlobalStatic holds a non-empty
                // stored value for the current uid; otherwise earlier files are left in place.
                if(PHOTO_DIR.exists()&&PHOTO_DIR.isDirectory()){
                    File[] child = PHOTO_DIR.listFiles();
                    for(File file:child){
                        if(file.exists() && file.isFile()){
                            //删除
                            if(!StringUtils.isEmpty(GlobalStatic.getfromFile(WorkSiteListActivity.this,GlobalStatic.getUid(WorkSiteListActivity.this)))){
                                file.delete();
                            }
                        }
                    }
                }else{
                    PHOTO_DIR.mkdirs();
                }
                // The path is saved before the camera starts because the camera writes to the file
                // without returning its path; setPic reads mCurrentPhotoPath afterwards.
                File f = new File(PHOTO_DIR,PhotoTools.getPhotoFileName());
                mCurrentPhotoPath = f.getAbsolutePath();
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    //提供给类似：content://" + packageName + ".fileProvider/"
                    Uri contentUri = FileProvider.getUriForFile(WorkSiteListActivity.this,getPackageName()+".fileProvider", f);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);

                } else {
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
                }
                break;
            default:
                break;
        }
        startActivityForResult(takePictureIntent, actionCode);
    }

    /**
     * Creates an album file and records its path in mCurrentPhotoPath, the same field setPic
     * reads.
     */
    protected File setUpPhotoFile() throws IOException {
        File f = createImageFile();
        mCurrentPhotoPath = f.getAbsolutePath();

        return f;
    }

    /**
     * The name is a fixed prefix plus a formatted time; createTempFile adds a unique suffix, so
     * repeated calls give distinct files. getAlbumDir may return null, in which case
     * createTempFile uses the default temporary folder.
     */
    protected File createImageFile() throws IOException {
        // Create an image file name
        String imageFileName = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date(0L)) +"_";
        return File.createTempFile(imageFileName, ".jpg", getAlbumDir());
    }

    /**
     * Opens the multi-select picker with its camera tile off. The result comes back with request
     * code 2.
     */
    protected void Photo() {
        PickImageIntent intent = new PickImageIntent(WorkSiteListActivity.this);
        intent.setSelectModel(SelectMode.MULTI);
        intent.setIsShowCamera(false);
        // Allowed count is INT_MAXSIZE_IMG + 1 minus the paths held: 71 with none held, 1 with 70,
        // and 0 once 71 or more are held.
        if(imagePathsList.size()<INT_MAXSIZE_IMG+1){
            intent.setSelectedCount(INT_MAXSIZE_IMG + 1 - imagePathsList.size());
        }else{
            intent.setSelectedCount(0);
        }
        startActivityForResult(intent, 2);
    }

    /**
     * Path of the latest camera file or picked image. dispatchTakePictureIntent and the picker
     * result write it; setPic and the media scan read it.
     */
    private String mCurrentPhotoPath;
    protected String getAlbumName() {
        return getString(R.string.photo_album_name);
    }

    /**
     * Returns null when the folder can neither be created nor found, and also when external
     * storage is not mounted.
     */
    protected File getAlbumDir() {
        File storageDir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            storageDir = mAlbumStorageDirFactory.getAlbumStorageDir(getAlbumName());
            if (storageDir != null) {
                // mkdirs() returns false when the folder already exists, so only a folder that is
                // still missing afterwards counts as a failure.
                if (! storageDir.mkdirs()) {
                    if (! storageDir.exists()){
                        Log.d("CameraApp", "failed to create directory");
                        return null;
                    }
                }
            }
        } else {
            Log.v(getString(R.string.app_name), "External storage is not mounted READ/WRITE.");
        }
        return storageDir;
    }

    /**
     * Compresses the camera shot and queues the result for SaveCameraInfo. Luban's ignoreBy(40)
     * skips files under 40 KB and returns the file itself; larger shots yield a compressed copy.
     */
    protected void setPic() {
        List<String> photos =new ArrayList<>();
        photos.add(mCurrentPhotoPath);
        try {
            // Runs synchronously on the calling thread. Any failure is swallowed, so nothing is
            // queued and the following upload sends an empty list.
            List<File> files = Luban.with(context)
                    .load(photos)
                    .ignoreBy(40)
                    .get();
            ImageItemModel model = new ImageItemModel();
            model.setImagePath(files.get(0).getAbsolutePath());
            Bimp.tempSelectBitmap.add(model);

        }catch (Exception e){

        }

        // The original shot at mCurrentPhotoPath is scanned, not the compressed copy, so it
        // appears in the media store.
        MediaScanner mMediaScanner = new MediaScanner(WorkSiteListActivity.this);
        mMediaScanner.scanFile(new File(mCurrentPhotoPath),
                new String(MimeTypeMap.getSingleton().getMimeTypeFromExtension("jpg")));
    }

    /**
     * Binds every view field used later and registers this activity as click handler for both
     * title-bar controls.
     */
    private void initWidget(){
        out_layout = (RelativeLayout)findViewById(R.id.out_layout);
        take_button = (Button)findViewById(R.id.take_button);
        album_button = (Button)findViewById(R.id.album_button);
        cancel_button = (Button)findViewById(R.id.cancel_button);
        title_text = (TextView)findViewById(R.id.title_text);
        right_ibtn = (ImageButton)findViewById(R.id.right_ibtn);
        right_ibtn.setOnClickListener(this);
        left_text = (TextView)findViewById(R.id.left_text);
        left_text.setOnClickListener(this);
        listView1 = (PullToRefreshListView)findViewById(R.id.listView1);
        problem_searchview = (SearchView) findViewById(R.id.problem_searchview);
        overlay = (LinearLayout)findViewById(R.id.overlay);
        title_ove = (TextView)findViewById(R.id.title_ove);
        info_ove = (TextView)findViewById(R.id.info_ove);
    }

    //转Utf-8
    public static String toURLEncoded(String paramString) {
        // Null and empty input both yield "" and are logged, so callers always get a non-null
        // string.
        if ((paramString == null) || (paramString.equals(""))) {
            Log.d("UrlEnc", "toURLEncoded error:" + paramString);

            return "";
        }
        try {
            // Round-trips the text through the default charset, which on Android is UTF-8, so the
            // text stays the same before encoding.
            String str = new String(paramString.getBytes(), "UTF-8");
            // Encodes for a query string; for example "a b&c" becomes "a+b%26c", so the remark or
            // search text cannot split the URL.
            str = URLEncoder.encode(str, "UTF-8");
            return str;
        } catch (Exception localException) {
            Log.d("UrlEnc", "toURLEncoded error:" + paramString, localException);
        }

        return "";
    }

    //查询工地详情
    /**
     * 获取数据信息详情
     */
    private void getDetailInfo(final String code) {
        // Fetches one page for the given search text on a new thread. pageNum is read when the
        // thread builds the URL, so it must already be set for the wanted page. Failures are only
        // printed; the list's refresh state is not ended here.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    // openId is sent empty and uid comes from GlobalStatic; pageSize fixes 20 rows
                    // per page.
                    String url = "https://wx.worksite.example/wxDev/file/getDropowerAndDetailsFenye?content="+toURLEncoded(code)+"&openId=&uid="+GlobalStatic.getUid(WorkSiteListActivity.this)+"&pageNum="+pageNum+"&pageSize="+pageSize;
                    Log.i("local", url);
                    URL rul = new URL(url);
                    connection = (HttpURLConnection) rul.openConnection();

                    connection.setRequestMethod("GET");
                    connection.setConnectTimeout(8000);
                    connection.setReadTimeout(8000);

                    InputStream in = connection.getInputStream();

                    //下面对获取到的输入流进行读取
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    StringBuilder response = new StringBuilder();
                    String line;
                    while ((line = reader.readLine())!=null) {
                        response.append(line);
                    }
                    // The reply is carried as what 0, which the handler treats as a page of rows.
                    final Message message = new Message();
                    message.what = 0;
                    message.obj = response.toString();
                    // Posting to the handler moves delivery onto the main thread, where myContext
                    // is written, so the stale-text check and the list update both run there.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A page asked for under a search text that has changed since is dropped.
                            if (code.equals(myContext)) {
                                mHandler.handleMessage(message);
                            }
                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                }finally {
                    if (connection!=null){
                        connection.disconnect();//关闭连接
                    }
                }
            }
        }).start();
    }

    /**
     * Created during activity construction, so it runs on the main thread's looper; both list
     * replies and remark replies end up here. msg.obj must hold the raw JSON string.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            WXResponse dataInfo = new WXResponse();
            String response = (String) msg.obj;
            Log.i("gdinfo", response);
            // A reply that is not valid JSON for WXResponse, or one with no msg, would fail here
            // before any branch runs.
            WXResponse resp = JSON.parseObject(response, WXResponse.class);

            switch (msg.what){
                case 0:
                    //获取工地数据
                    if(resp.getMsg().equals("成功")){
                        isRefresh = true;
                        appendList(resp.getData().getList());
                        pages = resp.getData().getPages();
                        getResult(allLlist);
                    }
                    break;
                // A saved remark triggers the same reset and page-1 reload as onResume, so the
                // edited text shows up.
                case 1:
                    if(resp.getMsg().equals("成功")){
                        pageNum = 1;
                        isRefresh = true;
                        allLlist.clear();
                        getDetailInfo(myContext);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Called with the full accumulated list. Because isRefresh is set on each reply, the adapter
     * is emptied and refilled with all rows so far. Example: page 1 brings 20 rows, so 20 are
     * shown and pageNum becomes 2; page 2 brings 20 more, so 40 are shown and pageNum becomes 3.
     */
    private void getResult(List<WorkSiteDetail> tempList) {
        if (isRefresh) {
            workSiteItemAdapter.clear();
            isRefresh = false;
        }
        if (tempList.size() > 0) {
            workSiteItemAdapter.appendList(tempList);
        }
        listView1.onRefreshComplete();
        // pageNum advances whenever the accumulated list is non-empty, and stays at 1 when the
        // first page is empty.
        if(tempList.size()>0){
            pageNum = pageNum + 1;
        }
    }

    /**
     * Merges one page into allLlist.
     */
    public void appendList(List<WorkSiteDetail> lists) {
        // containsAll is true for an empty page and for a page whose rows are all already held (by
        // WorkSiteDetail equality), so neither adds anything.
        if(allLlist.containsAll(lists)){
            return;
        }
        if(lists != null && lists.size() > 0) {
            allLlist.addAll(lists);
        }
    }

    //删除照片
    public void PicDeleDialog(final Children children){
        // Asks for confirmation before deleting one picture of a record; the dialog can be
        // dismissed with back, and cancel just closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(WorkSiteListActivity.this);
        builder.setMessage("确认删除？");
        builder.setTitle("提示");
        builder.setCancelable(true);
        builder.setPositiveButton(getResources().getString(R.string.confirm),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Same request shape as linear_dele but addressed to a single picture by
                        // the child's id. Success reloads the list through onResume; a failure is
                        // only logged.
                        RequestParams params = new RequestParams();
                        params.addBodyParameter("openId","");
                        params.addBodyParameter("uid",""+getLibApplication().getUserDetail().getUid());
                        params.addBodyParameter("id",children.getId()+"");
                        new AHttp().send(HttpRequest.HttpMethod.POST, "https://wx.worksite.example/wxDev/file/deleteDropowerDetail", params, new RequestCallBack<String>() {
                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                LogUtils.i("requstSuc,reply: " + responseInfo.result);
                                if (!StringUtils.isEmpty(responseInfo.result)) {
                                    WxWorkResponse resp = JSON.parseObject(responseInfo.result, WxWorkResponse.class);
                                    if (resp.getMsg().equals("成功")) {
                                        onResume();
                                    } else {
                                        MyToastUtil.toastShortShow(WorkSiteListActivity.this, "删除失败！");
                                    }
                                }
                            }

                            @Override
                            public void onFailure(HttpException error, String msg) {
                                LogUtils.i(error.getExceptionCode() + ":" + msg);
                            }
                        });
                    }
                });

        builder.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.create().show();
    }

    /**
     * These accessors hand out the photo pop-up views. No listeners are attached to them here.
     */
    public RelativeLayout getPhotoLayout() {
        return out_layout;
    }

    public Button getTackButton(){
        return take_button;
    }

    public Button getAlbumButton(){
        return album_button;
    }

    public Button getCancelButton(){
        return cancel_button;
    }

    /**
     * Returning false leaves submit to SearchView, since loading already follows each text change.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    /**
     * Each text change restarts from page 1 with the new filter. The text is stored first, for
     * pull-up paging and so that replies to earlier text are dropped. Returning false keeps
     * SearchView's default handling.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        // Only a logged-in user can search; otherwise the text change only shows a message.
        if(isLogin()) {
            pageNum = 1;
            allLlist.clear();
            myContext = newText;
            getDetailInfo(newText);
        }else{
            showMsg("您还没登录哦");
        }
        return false;
    }

    @Override
    public void addEvent() {

    }

    /**
     * Code 1 is the camera shot and code 2 the picker. Both send their images to the work site
     * whose id is held in picId.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            // A cancelled shot (any result other than RESULT_OK) uploads nothing and leaves the
            // empty camera file in PHOTO_DIR.
            case 1:
                if (resultCode == RESULT_OK) {
                    setPic();
                    SaveCameraInfo(picId);
                }
                break;
            case 2:
                // The picker result is handled whenever data is present, whatever resultCode is.
                // The queue is cleared first so only this pick is uploaded.
                if (data != null) {
                    Bimp.tempSelectBitmap.clear();
                    ArrayList<String> picList = data.getStringArrayListExtra("pathList_result");
                    // Each entry is a Uri string. FileHelper resolves it to a file path, and when
                    // it cannot, the string itself is used as the path.
                    for(int i = 0;i<picList.size();i++){
                        String filePathFromUri2 = FileHelper.getFileAbsolutePath(context, Uri.parse(picList.get(i)));
                        if(StringUtils.isEmpty(filePathFromUri2)){
                            mCurrentPhotoPath = picList.get(i);
                        }else{
                            mCurrentPhotoPath = filePathFromUri2;
                        }
                        ImageItemModel model = new ImageItemModel();
                        model.setImagePath(mCurrentPhotoPath);
                        // Duplicate picks are kept out by ImageItemModel's equals, so the same
                        // path is not uploaded twice.
                        if(!Bimp.tempSelectBitmap.contains(model)){
                            Bimp.tempSelectBitmap.add(model);
                        }
                    }
                    // mCurrentPhotoPath ends up holding the last picked path; the upload reads the
                    // queue, not that field.
                    SaveBodyInfo(picId);
                }
                break;
        }
    }

    //压缩并上传相册中选择的图片
    private void SaveBodyInfo(long id){
        // Compresses each queued image and posts all of them as "files" parts with the record id.
        // openId is sent empty.
        MyRequestParams params = new MyRequestParams("https://wx.worksite.example/wxDev/file/saveDropowerDetails");
        params.setMultipart(true);
        params.addBodyParameter("openId", "");
        params.addBodyParameter("id", "" + id);
        List<KeyValue> temp = new ArrayList<>();
        // Each image is compressed on this thread before posting. An image that fails to compress
        // is skipped silently, so the upload may carry fewer files than were picked, or none.
        for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
            String imagePath = Bimp.tempSelectBitmap.get(i).getImagePath();
            List<String> photos =new ArrayList<>();
            photos.add(imagePath);
            try {
                List<File> files = Luban.with(context)
                        .load(photos)
                        .ignoreBy(40)
                        .get();
                File file = files.get(0);
                LogUtils.i("worksiteFragment,file.size: " + file.length());
                temp.add(new KeyValue("files", file));
                // A small picture comes back as the picked file itself, which is not a copy to delete.
                if (!file.getAbsolutePath().equals(new File(imagePath).getAbsolutePath())) {
                    compassImage.add(file.getAbsolutePath());
                }
            }catch (Exception e){

            }
        }
        // Multipart body built from the collected parts, encoded as UTF-8. The size is logged only
        // for tracing.
        MultipartBody body = new MultipartBody(temp, "UTF-8");
        LogUtils.i("worksiteFragment,body.size: " + body.getContentLength());
        params.setRequestBody(body);

        // Every outcome deletes the compressed copies and clears the shared queue. In the xUtils
        // callback contract onFinished follows success, error or cancel, so its cleanup finds
        // lists that are already empty, and only it reloads the list.
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Only compressed copies are deleted; picked originals were never added to
                // compassImage.
                for (int i = 0; i<compassImage.size();i++) {
                    String str = compassImage.get(i);
                    File ff = new File(str);
                    if (ff.exists() && ff.isFile()) {
                        //删除
                        ff.delete();
                    }
                }
                compassImage.clear();
                Bimp.tempSelectBitmap.clear();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                for (int i = 0; i<compassImage.size();i++) {
                    String str = compassImage.get(i);
                    File ff = new File(str);
                    if (ff.exists() && ff.isFile()) {
                        //删除
                        ff.delete();
                    }
                }
                compassImage.clear();
                Bimp.tempSelectBitmap.clear();

                MyToastUtil.toastShortShow(WorkSiteListActivity.this, "图片上传失败！");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                for (int i = 0; i<compassImage.size();i++) {
                    String str = compassImage.get(i);
                    File ff = new File(str);
                    if (ff.exists() && ff.isFile()) {
                        //删除
                        ff.delete();
                    }
                }
                compassImage.clear();
                Bimp.tempSelectBitmap.clear();
            }

            @Override
            public void onFinished() {
                // Runs last in every case, so the reload through onResume happens after both a
                // good and a failed upload.
                for (int i = 0; i<compassImage.size();i++) {
                    String str = compassImage.get(i);
                    File ff = new File(str);
                    if (ff.exists() && ff.isFile()) {
                        //删除
                        ff.delete();
                    }
                }
                compassImage.clear();
                Bimp.tempSelectBitmap.clear();
                onResume();
            }
        });
    }

    //上传拍摄的照片
    private void SaveCameraInfo(long id){
        // Uploads the queued camera images as they are, without a second compression, since setPic
        // already compressed them. The files are deleted after the upload whatever the result.
        MyRequestParams params = new MyRequestParams("https://wx.worksite.example/wxDev/file/saveDropowerDetails");
        params.setMultipart(true);
        params.addBodyParameter("openId", "");
        params.addBodyParameter("id", "" + id);
        List<KeyValue> temp = new ArrayList<>();
        // The queue normally holds the single file setPic added. If compression failed, it is
        // empty and the body has no file parts.
        for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
            String imagePath = Bimp.tempSelectBitmap.get(i).getImagePath();
            File ff = new File(imagePath);
            temp.add(new KeyValue("files", ff));
        }
        MultipartBody body = new MultipartBody(temp, "UTF-8");
        params.setRequestBody(body);

        // Unlike the album path, the uploaded files are deleted here. They are the Luban output in
        // the app's storage, or the shot itself when it was under 40 KB.
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Deletes each queued file, then clears the queue so the next pick starts empty.
                for (int i = 0; i<Bimp.tempSelectBitmap.size();i++) {
                    String str = Bimp.tempSelectBitmap.get(i).getImagePath();
                    File ff = new File(str);
                    if (ff.exists() && ff.isFile()) {
                        //删除
                        ff.delete();
                    }
                }
                Bimp.tempSelectBitmap.clear();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                for (int i = 0; i<Bimp.tempSelectBitmap.size();i++) {
                    String str = Bimp.tempSelectBitmap.get(i).getImagePath();
                    File ff = new File(str);
                    if (ff.exists() && ff.isFile()) {
                        //删除
                        ff.delete();
                    }
                }
                Bimp.tempSelectBitmap.clear();
                MyToastUtil.toastShortShow(WorkSiteListActivity.this, "图片上传失败！");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                for (int i = 0; i<Bimp.tempSelectBitmap.size();i++) {
                    String str = Bimp.tempSelectBitmap.get(i).getImagePath();
                    File ff = new File(str);
                    if (ff.exists() && ff.isFile()) {
                        //删除
                        ff.delete();
                    }
                }
                Bimp.tempSelectBitmap.clear();
            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancel; by then the queue is usually already empty,
                // so the loop usually finds nothing to delete.
                for (int i = 0; i<Bimp.tempSelectBitmap.size();i++) {
                    String str = Bimp.tempSelectBitmap.get(i).getImagePath();
                    File ff = new File(str);
                    if (ff.exists() && ff.isFile()) {
                        //删除
                        ff.delete();
                    }
                }
                Bimp.tempSelectBitmap.clear();
                // Reloads from page 1 so the new picture appears on its record.
                onResume();
            }
        });

    }
}
