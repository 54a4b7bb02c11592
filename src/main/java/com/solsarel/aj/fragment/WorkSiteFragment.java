/*
 * Shows a paged, searchable list of work-site orders and lets the user delete orders or single
 * pictures, edit remarks and attach photos from the camera or an album. List pages are fetched on
 * a background thread with a plain HTTP GET, handed to mHandler, and merged into allLlist, from
 * which the adapter is rebuilt. pageNum, pages and myContext are shared between the search box,
 * the pull-to-refresh footer and the handler, and each reset sets pageNum back to 1 and clears
 * allLlist before fetching. Photo uploads run as multipart POSTs of the files listed in
 * Bimp.tempSelectBitmap, keyed by picId, which must be set before the camera or album is launched;
 * after upload, onResume reloads the list.
 */
package com.solsarel.aj.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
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
import android.webkit.MimeTypeMap;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.ccw.abase.core.AHttp;
import com.ccw.abase.kit.common.T;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solsarel.aj.R;
import com.solsarel.aj.activity.HReqAlbumActivity;
import com.solsarel.aj.activity.LoginActivity;
import com.solsarel.aj.activity.WebViewActivity;
import com.solsarel.aj.activity.WorkSitDetail;
import com.solsarel.aj.adapter.WorkSiteAdapter;
import com.solsarel.aj.model.Children;
import com.solsarel.aj.model.ImageItemModel;
import com.solsarel.aj.model.WorkSiteDetail;
import com.solsarel.aj.model.response.WXResponse;
import com.solsarel.aj.model.response.WxWorkResponse;
import com.solsarel.aj.org.xutils.common.util.KeyValue;
import com.solsarel.aj.org.xutils.http.body.MultipartBody;
import com.solsarel.aj.org.xutils.x;
import com.solsarel.aj.util.GlobalStatic;
import com.solsarel.aj.util.MediaScanner;
import com.solsarel.aj.util.MyToastUtil;
import com.solsarel.aj.util.StringUtils;
import com.solsarel.aj.utils.MyRequestParams;
import com.solsarel.aj.utils.photo.AlbumStorageDirFactory;
import com.solsarel.aj.utils.photo.BaseAlbumDirFactory;
import com.solsarel.aj.utils.photo.Bimp;
import com.solsarel.aj.utils.photo.FroyoAlbumDirFactory;
import com.solsarel.aj.view.WorkSiteItemView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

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
 * 工地单
 */
public class WorkSiteFragment extends BaseFragment implements SearchView.OnQueryTextListener {
    private View contentView_;
    private WorkSiteAdapter workSiteAdapter;
    /**
     * When true, getResult empties the adapter before adding items, so the adapter is refilled
     * from allLlist instead of receiving the same rows twice.
     */
    private boolean isRefresh = false;
    protected ListView actualListView;
    private PullToRefreshListView listView1;
    /**
     * Filled from the display metrics in initView, and only when the user is logged in.
     */
    protected int width, height;
    /**
     * Set by setCameraPic or setPhotoPic just before the camera or album starts; onActivityResult
     * reads it later to know which order the pictures belong to.
     */
    protected long picId = 0;// 当前要上传图片的工地单 id
    /**
     * Chosen by SDK level in initView, and only on the logged-in path; getAlbumDir asks it for the
     * picture directory.
     */
    protected AlbumStorageDirFactory mAlbumStorageDirFactory = null;
    private ImageButton right_ibtn;
    private TextView left_text, title_text;
    private SearchView problem_searchview;
    /**
     * Absolute path of the file the camera writes into; set before the camera starts, set to null
     * if the file could not be made, and read by setPic.
     */
    private String mCurrentPhotoPath;

    /**
     * Total page count from the last successful list reply; the footer pull compares it with
     * pageNum to decide whether another page exists.
     */
    private int pages = 0;
    /**
     * Next page number to request, starting at 1; reset on resume, search change and remark
     * change, and advanced by getResult.
     */
    private int pageNum = 1;
    private String pageSize = "20";
    /**
     * Search text of the current list; later pages are fetched with it, and list replies asked for
     * under other text are dropped.
     */
    private String myContext = "";
    /**
     * Paths of compressed copies made by SaveBodyInfo; they are deleted once the upload ends,
     * while the picked originals are left alone.
     */
    private List<String> compassImage = new ArrayList<String>();

    /**
     * Every item loaded since the last reset, across all pages so far; the adapter is rebuilt from
     * this whole list after each page.
     */
    private List<WorkSiteDetail> allLlist = new ArrayList<WorkSiteDetail>();

    @Override
    public void callback(int API, int errorNo, Object targetObj) {

    }

    @Override
    public int getReSourceViewId() {
        return R.layout.fragment_worksite;
    }

    /**
     * The right button opens the new-order screen when logged in and the login screen otherwise;
     * the left text opens a web page with the user's uid in its query.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_ibtn:
                if (isLogin()) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), WorkSitDetail.class);
                    startActivity(intent);
                } else {
                    goActivity(LoginActivity.class);
                }
                break;
            case R.id.left_text:
                Intent i = new Intent(activity, WebViewActivity.class);
                i.putExtra("title", "预约");
                i.putExtra("flag", "appointment");
                i.putExtra("url", "https://wx.worksite.example/portal/templates/sjappiontment/appiontmentMap.html?uid=" + activity.getLibApplication().getUserDetail().getUid());
                startActivity(i);
                break;
            default:
                break;
        }
    }

    private void OpenLoginUI() {
        Intent ii = new Intent(activity, LoginActivity.class);
        startActivity(ii);
    }

    /**
     * Reloads the list from page 1 each time the fragment resumes; delete and upload callbacks
     * also call it to refresh. With no stored user name it only opens the login screen and loads
     * nothing; when a name exists but the session is not logged in, it starts login() and goes on
     * to load without waiting for it.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (StringUtils.isEmpty(getUserName())) {
            OpenLoginUI();
        } else {
            if (!isLogin()) {
                login();
            }
            pageNum = 1;
            isRefresh = true;
            allLlist.clear();
            getDetailInfo(myContext);
        }
    }

    /**
     * Runs the GET on a new thread, joins the reply lines into one string with no separators, and
     * posts it to mHandler as code 0. The parameter is kept so the reply can be compared with the
     * search text current at delivery. On any exception, such as the 8-second connect or read
     * timeout, the trace is printed and no message is posted.
     */
    private void getDetailInfo(final String myContext) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    StringBuilder response = new StringBuilder();
                    // The search text is URL-encoded; pageNum and pageSize are read when the
                    // thread runs, not when it was created.
                    URL url = new URL("https://wx.worksite.example/wxDev/file/getDropowerAndDetailsFenye?content=" + URLEncoder.encode(myContext, "utf-8") + "&openId=&uid=" + GlobalStatic.getUid(activity) + "&pageNum=" + pageNum + "&pageSize=" + pageSize);
                    Log.i("local", "https://wx.worksite.example/wxDev/file/getDropowerAndDetailsFenye?content=" + URLEncoder.encode(myContext, "utf-8") + "&openId=&uid=" + GlobalStatic.getUid(activity) + "&pageNum=" + pageNum + "&pageSize=" + pageSize);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setConnectTimeout(8000);
                    connection.setReadTimeout(8000);
                    InputStream in = connection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                    final Message msg = new Message();
                    msg.what = 0;
                    msg.obj = response.toString();
                    // The runnable calls handleMessage directly on the handler's thread, so the
                    // stale-search check and the list update happen on the same thread that
                    // changes myContext.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A page asked for under a search text that has changed since is dropped.
                            if (myContext.equals(WorkSiteFragment.this.myContext)) {
                                mHandler.handleMessage(msg);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();

    }

    /**
     * Message codes: 0 carries a list page, 1 carries the reply to a remark change. After a
     * successful remark change, the list reloads from page 1 with the current search.
     */
    private Handler mHandler = new Handler() {
        // Parses the reply as a WXResponse whatever the code, so msg.obj must hold the JSON text.
        // Replies whose message is not the success text are ignored without notice.
        @Override
        public void handleMessage(Message msg) {
            WXResponse wxResponse = new WXResponse();
            wxResponse = JSON.parseObject((String) msg.obj, WXResponse.class);
            switch (msg.what) {
                case 0:
                    if (wxResponse.getMsg().equals("成功")) {
                        // Set before getResult so the adapter is cleared and then gets the whole
                        // accumulated allLlist, not just the new page.
                        isRefresh = true;
                        appendList(wxResponse.getData().getList());
                        // Saved from each page so the footer pull knows where the last page is.
                        pages = wxResponse.getData().getPages();
                        getResult(allLlist);
                    }

                    break;
                case 1:
                    if (wxResponse.getMsg().equals("成功")) {
                        // A remark change reloads everything from page 1 under the current search,
                        // so the edited row shows the server's value.
                        pageNum = 1;
                        isRefresh = true;
                        allLlist.clear();
                        getDetailInfo(myContext);
                    }
                    break;
            }
            // Runs after the switch for both codes.
            super.handleMessage(msg);
        }
    };

    /**
     * Example: page 1 brings 20 items, so the adapter gets 20 and pageNum becomes 2; page 2 brings
     * 20 more, so the adapter is cleared, gets all 40 and pageNum becomes 3. pageNum advances
     * whenever the accumulated list is not empty.
     */
    private void getResult(List<WorkSiteDetail> workSiteDetailArrayList) {
        if (isRefresh) {
            workSiteAdapter.clear();
            isRefresh = false;
        }
        if (workSiteDetailArrayList.size() > 0) {
            workSiteAdapter.appendList(workSiteDetailArrayList, activity,
                    this);
        }
        // Called whatever the size, so the footer loading indicator stops after every delivered
        // page.
        listView1.onRefreshComplete();
        if (workSiteDetailArrayList.size() > 0) {
            pageNum++;
        }
    }

    /**
     * Adds a page only when allLlist does not already hold every item in it, as judged by equals,
     * so the same page delivered twice is not doubled. An empty page is skipped too, since
     * containsAll of an empty list is true.
     */
    public void appendList(List<WorkSiteDetail> list) {
        if (!allLlist.containsAll(list) && list != null && list.size() > 0) {
            allLlist.addAll(list);
        }
    }

    /**
     * The adapter and its item callbacks are always built; list wiring, search, metrics and the
     * album factory are set up only when logged in.
     */
    @Override
    protected void initView(View contentView_) {
        initWidget(contentView_);
        title_text.setText(R.string.worksite_title);
        workSiteAdapter = new WorkSiteAdapter(activity, new WorkSiteItemView.WorkSiteInterface() {

            @Override
            public void showDeleDialog(WorkSiteDetail detail) {
                // Null or empty status and validate values count as an empty string, so only a
                // trimmed value of "1" in either field blocks deletion.
                String status = detail.getStatus();
                String statusText = (StringUtils.isEmpty(status)) ? ""
                        : status;// 是否已经被审核
                String validate = detail.getValidate();
                String validateText = (StringUtils.isEmpty(validate)) ? ""
                        : validate;// 是否已经被审核
                if (statusText.trim().equals("1")
                        || validateText.trim().equals("1")) {
                    MyToastUtil.toastShortShow(activity, "当前工地单已审核，不能删除！");
                    return;
                }
                // Confirming calls linear_dele, which deletes the whole order on the server.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage("确认删除？");
                builder.setTitle("提示");
                builder.setCancelable(true);
                builder.setPositiveButton(activity.getResources().getString(R.string.confirm),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                linear_dele(detail);
                            }
                        });
                builder.setNegativeButton(getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }

            @Override
            public void setCameraPic(WorkSiteDetail detail) {
                // picId must be set before the camera starts, because the result arrives later in
                // onActivityResult under request code 1.
                picId = detail.getId();
                dispatchTakePictureIntent(1);
            }

            @Override
            public void setPhotoPic(WorkSiteDetail detail) {
                // Same as for the camera, but the album result arrives under request code 2.
                picId = detail.getId();
                Photo();
            }

            @Override
            public void showPicDeleDialog(Children child) {
                PicDeleDialog(child);
            }

            // The first argument is sent as the comment text and the second as the order id. The
            // reply is sent to mHandler as code 1, which reloads the list on success.
            @Override
            public void SaveChangeRemark(String weekFillInId, String idqt) {
                final String remark = weekFillInId;
                final String id = idqt;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        HttpURLConnection connection = null;
                        try {
                            StringBuilder response = new StringBuilder();
                            // Only the comment is URL-encoded; the id is placed in the query as
                            // given.
                            URL url = new URL("https://wx.worksite.example/wxDev/dropower/modifyComment?id=" + id + "&comment=" + URLEncoder.encode(String.valueOf(remark), "utf-8"));
                            Log.i("local", "https://wx.worksite.example/wxDev/dropower/modifyComment?id=" + id + "&comment=" + URLEncoder.encode(String.valueOf(remark), "utf-8"));
                            connection = (HttpURLConnection) url.openConnection();
                            connection.setRequestMethod("GET");
                            connection.setConnectTimeout(8000);
                            connection.setReadTimeout(8000);
                            InputStream in = connection.getInputStream();
                            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                            String line;
                            while ((line = reader.readLine()) != null) {
                                response.append(line);
                            }
                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = response.toString();
                            // Unlike the list path, this goes through normal message dispatch and
                            // has no stale-search check.
                            mHandler.sendMessage(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (connection != null) {
                                connection.disconnect();
                            }
                        }
                    }
                }).start();

            }
        });
        if (isLogin()) {
            DisplayMetrics metric = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay()
                    .getMetrics(metric);
            width = metric.widthPixels; // 宽度
            height = metric.heightPixels; // 高度
            // The adapter is attached to the inner ListView that the pull-to-refresh wrapper
            // holds.
            actualListView = listView1.getRefreshableView();
            actualListView.setAdapter(workSiteAdapter);
            // These labels apply to the end (pull-up) loading layout, which loads further pages.
            listView1.getLoadingLayoutProxy(false, true).setPullLabel(getResources().getString(R.string.home_pull_sljzgd));
            listView1.getLoadingLayoutProxy(false, true).setRefreshingLabel(getResources().getString(R.string.home_pull_zzjz));
            listView1.getLoadingLayoutProxy(false, true).setReleaseLabel(getResources().getString(R.string.home_pull_fkyjz));
            listView1.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                @Override
                public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                    // Stamps the header's last-updated label with the current date and time.
                    String label = DateUtils.formatDateTime(
                            getActivity(),
                            System.currentTimeMillis(),
                            DateUtils.FORMAT_SHOW_TIME
                                    | DateUtils.FORMAT_SHOW_DATE
                                    | DateUtils.FORMAT_ABBREV_ALL);
                    // Update the LastUpdatedLabel
                    refreshView.getLoadingLayoutProxy(true, false)
                            .setLastUpdatedLabel(label);
                    // A header pull does not fetch anything; it only closes the indicator after
                    // one second.
                    if (listView1.isHeaderShown()) {
                        listView1.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                listView1.onRefreshComplete();
                            }
                        }, 1000);
                    }
                    // A footer pull either fetches the next page or, when none is left, shows a
                    // toast and closes the indicator after one second.
                    if (listView1.isFooterShown()) {
                        // pageNum is the next page to fetch: with pages = 3 it is fetched up to pageNum = 3.
                        if (pages < pageNum) {
                            T.ShortToast("没有更多数据");
                            listView1.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    listView1.onRefreshComplete();
                                }
                            }, 1000);

                        } else {
                            // Uses the saved search text so the next page matches the pages
                            // already shown.
                            getDetailInfo(myContext);
                        }
                    }
                }
            });
            problem_searchview
                    .setSubmitButtonEnabled(false);// 是否显示提交按钮
            // Keeps the search box from taking focus and opening the keyboard when the list first
            // appears.
            problem_searchview.setFocusable(false);
            problem_searchview.clearFocus();
            // Each text change is handled by onQueryTextChange below.
            problem_searchview.setOnQueryTextListener(this);
            if (android.os.Build.VERSION.SDK_INT >= 8) {
                mAlbumStorageDirFactory = new FroyoAlbumDirFactory();
            } else {
                mAlbumStorageDirFactory = new BaseAlbumDirFactory();
            }
        }
    }

    /**
     * Must run before anything else in initView touches these views; both header controls send
     * their clicks to onClick.
     */
    private void initWidget(View contentView_) {
        title_text = (TextView) contentView_.findViewById(R.id.title_text);
        right_ibtn = (ImageButton) contentView_.findViewById(R.id.right_ibtn);
        right_ibtn.setOnClickListener(this);
        left_text = (TextView) contentView_.findViewById(R.id.left_text);
        left_text.setOnClickListener(this);
        listView1 = (PullToRefreshListView) contentView_.findViewById(R.id.listView1);
        problem_searchview = (SearchView) contentView_.findViewById(R.id.problem_searchview);
    }

    /**
     * Asks for confirmation, then POSTs the picture id with the user's uid. A success reply
     * reloads the list through onResume, any other reply shows a toast, an empty reply is ignored
     * and a network failure is only logged.
     */
    public void PicDeleDialog(final Children child) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("确认删除？");
        builder.setTitle("提示");
        builder.setCancelable(true);
        builder.setPositiveButton(activity.getResources().getString(R.string.confirm),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        RequestParams params = new RequestParams();
                        params.addBodyParameter("openId", "");
                        params.addBodyParameter("uid", "" + activity.getLibApplication().getUserDetail().getUid());
                        params.addBodyParameter("id", "" + child.getId());
                        AHttp ahttp = new AHttp();
                        ahttp.send(HttpRequest.HttpMethod.POST, "https://wx.worksite.example/wxDev/file/deleteDropowerDetail", params, new RequestCallBack<String>() {
                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                LogUtils.i("requstSuc,reply: " + responseInfo.result);
                                if (!StringUtils.isEmpty(responseInfo.result)) {
                                    WxWorkResponse wxResponse = JSON.parseObject(responseInfo.result, WxWorkResponse.class);
                                    if (wxResponse.getMsg().equals("成功")) {
                                        onResume();
                                    } else {
                                        MyToastUtil.toastShortShow(activity, "删除失败！");
                                    }
                                }
                            }

                            @Override
                            public void onFailure(HttpException e, String s) {
                                LogUtils.i(e.getExceptionCode() + ":" + s);
                            }
                        });

                    }
                });
        builder.setNegativeButton(getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Starts the album screen under request code 2 with an empty extras bundle; SaveBodyInfo later
     * uploads whatever Bimp.tempSelectBitmap holds.
     */
    protected void Photo() {
        Intent intentAlbum = new Intent(activity,
                HReqAlbumActivity.class);
        Bundle extras = new Bundle();
        intentAlbum.putExtras(extras);
        startActivityForResult(intentAlbum, 2);
    }

    /**
     * For request code 1 the camera is told to write into a new file in the album directory. On
     * API 24 and above the file is shared through a FileProvider whose authority, the package name
     * plus ".fileProvider", must match the provider declared for the app; older versions pass a
     * file Uri. If the file cannot be made, the path is cleared and the camera starts without an
     * output target.
     */
    public void dispatchTakePictureIntent(int actionCode) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (actionCode == 1) {
            File f = null;
            try {
                f = setUpPhotoFile();
                mCurrentPhotoPath = f.getAbsolutePath();
                Uri photoURI;
                if (Build.VERSION.SDK_INT >= 24) {
                    photoURI = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileProvider", f);
                } else {
                    photoURI = Uri.fromFile(f);
                }
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            } catch (IOException e) {
                e.printStackTrace();
                mCurrentPhotoPath = null;
            }
        }
        startActivityForResult(takePictureIntent, actionCode);
    }

    /**
     * Creates the camera's output file and records its path in mCurrentPhotoPath.
     */
    protected File setUpPhotoFile() throws IOException {
        File f = createImageFile();
        mCurrentPhotoPath = f.getAbsolutePath();
        return f;
    }

    @SuppressLint("SimpleDateFormat")
    protected File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date(0));
        String imageFileName = "IMG_" + timeStamp + "_";
        File image = File.createTempFile(imageFileName, ".jpg",
                getAlbumDir());
        return image;
    }

    protected String getAlbumName() {
        return getString(R.string.photo_album_name);
    }

    /**
     * Returns null when external storage is not mounted or the directory cannot be made. mkdirs
     * returns false for a directory that already exists, so existence is checked before giving up.
     */
    protected File getAlbumDir() {
        File storageDir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            storageDir = mAlbumStorageDirFactory.getAlbumStorageDir(getAlbumName());
            if (storageDir != null) {
                if (!storageDir.mkdirs()) {
                    if (!storageDir.exists()) {
                        Log.d("CameraWorksite", "failed to create directory");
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
     * Makes sure the compass directory exists (returning early if it cannot be made), compresses
     * the file with the camera photo's name in that directory, and adds the result to
     * Bimp.tempSelectBitmap for SaveCameraInfo. A compression failure is swallowed and leaves the
     * list without the photo. The camera file is then handed to the media scanner as a JPEG.
     */
    protected void setPic() {
        MediaScanner mediaScanner;
        String dir = Environment.getExternalStorageDirectory().toString() + "/compass";
        File file = new File(dir);
        boolean flag;
        if (!file.isDirectory()) {
            flag = file.mkdirs();
            if (!flag) {
                return;
            }
        }
        String newPath = file.getAbsolutePath() + File.separator + new File(mCurrentPhotoPath).getName();
        List<File> compressFiles;
        try {
            // ignoreBy(40) leaves images under 40 KB uncompressed, and get() compresses on the
            // calling thread.
            compressFiles = Luban.with(activity).load(newPath).ignoreBy(40).get();//最好放到子线程中处理
            ImageItemModel itemModel = new ImageItemModel();
            itemModel.setImagePath(compressFiles.get(0).getAbsolutePath());
            Bimp.tempSelectBitmap.add(itemModel);
        } catch (Exception e) {

        }
        mediaScanner = new MediaScanner(activity);
        mediaScanner.scanFile(new File(mCurrentPhotoPath), new String(MimeTypeMap.getSingleton().getMimeTypeFromExtension("jpg")));
    }

    /**
     * Rounds the initial size up to a power of two up to 8, then to a multiple of 8. Example: 5
     * becomes 8 by doubling 1, 2, 4, 8; 13 becomes (13 + 7) / 8 * 8 = 16.
     */
    public int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        int initialSize = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);
        int roundedSize;
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }
        return roundedSize;
    }

    /**
     * A value of -1 disables a limit. Example: a 4000 x 3000 image with a 1,000,000-pixel cap
     * gives ceil(sqrt(12)) = 4 as the lower bound; with no side limit the result is 4. With a
     * minimum side of 500 the upper bound is min(8, 6) = 6, and 6 is returned.
     */
    private int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        int upperBound;
        if (minSideLength == -1) {
            upperBound = 128;
        } else {
            upperBound = (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
        }

        // When the two limits conflict, the pixel cap wins.
        if (upperBound < lowerBound) {
            return lowerBound;
        }

        if (maxNumOfPixels == -1 && minSideLength == -1) {
            return 1;
        } else if (minSideLength == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }

    /**
     * Sends the order id and each file in Bimp.tempSelectBitmap as a "files" part of one multipart
     * POST. Each callback deletes those files and clears the list, so whichever callback runs
     * first does the cleanup and the later ones find nothing. Only onError shows a toast.
     */
    private void SaveCameraInfo(long id) {
        String url = "https://wx.worksite.example/wxDev/file/saveDropowerDetails";
        MyRequestParams params = new MyRequestParams(url);
        params.setMultipart(true);
        params.addBodyParameter("openId", "");
        params.addBodyParameter("id", "" + id);

        List<KeyValue> list = new ArrayList<KeyValue>();
        for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
            String imagePath = Bimp.tempSelectBitmap.get(i).getImagePath();
            File file = new File(imagePath);
            list.add(new KeyValue("files", file));
        }
        params.setRequestBody(new MultipartBody(list, "UTF-8"));
        x.http().post(params, new com.solsarel.aj.org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String t) {
                for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
                    String imagePath = Bimp.tempSelectBitmap.get(i).getImagePath();
                    File file = new File(imagePath);
                    boolean isExists = file.exists();
                    if (isExists && file.isFile()) {
                        file.delete();
                    }
                }
                Bimp.tempSelectBitmap.clear();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
                    String imagePath = Bimp.tempSelectBitmap.get(i).getImagePath();
                    File file = new File(imagePath);
                    boolean isExists = file.exists();
                    if (isExists && file.isFile()) {
                        file.delete();
                    }
                }
                Bimp.tempSelectBitmap.clear();
                MyToastUtil.toastShortShow(activity, "图片上传失败！");
            }

            @Override
            public void onCancelled(com.solsarel.aj.org.xutils.common.Callback.CancelledException cex) {
                for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
                    String imagePath = Bimp.tempSelectBitmap.get(i).getImagePath();
                    File file = new File(imagePath);
                    boolean isExists = file.exists();
                    if (isExists && file.isFile()) {
                        file.delete();
                    }
                }
                Bimp.tempSelectBitmap.clear();
            }

            @Override
            public void onFinished() {
                for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
                    String imagePath = Bimp.tempSelectBitmap.get(i).getImagePath();
                    File file = new File(imagePath);
                    boolean isExists = file.exists();
                    if (isExists && file.isFile()) {
                        file.delete();
                    }
                }
                Bimp.tempSelectBitmap.clear();
                // Reloads the list so the uploaded pictures appear under the order.
                onResume();
            }
        });
    }

    /**
     * Compresses each picked image on its own and uploads the results for the order id. If the
     * compass directory cannot be made, it returns before uploading and leaves the selection in
     * place. An image whose compression throws is left out of the upload and does not stop the
     * others.
     */
    private void SaveBodyInfo(long id) {
        String url = "https://wx.worksite.example/wxDev/file/saveDropowerDetails";
        MyRequestParams params = new MyRequestParams(url);
        params.setMultipart(true);
        params.addBodyParameter("openId", "");
        params.addBodyParameter("id", "" + id);

        List<KeyValue> list = new ArrayList<>();
        String dir = Environment.getExternalStorageDirectory()
                .toString() + "/compass";
        File file = new File(dir);
        boolean flag;
        if (!file.isDirectory()) {
            flag = file.mkdirs();
            if (!flag) {
                return;
            }
        }
        String dirPath = file.getAbsolutePath();
        for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
            String imagePath = Bimp.tempSelectBitmap.get(i).getImagePath();
            // One path per call, so the single returned file always matches this source image.
            List<String> filePaths = new ArrayList();
            filePaths.add(imagePath);
            try {
                List<File> compressFiles = Luban.with(activity).load(filePaths).ignoreBy(40).get();
                File file2 = compressFiles.get(0);
                LogUtils.i("worksiteFragment,file.size: " + file2.length());
                list.add(new KeyValue("files", file2));
                // A small picture comes back as the picked file itself, which is not a copy to delete.
                if (!file2.getAbsolutePath().equals(new File(imagePath).getAbsolutePath())) {
                    compassImage.add(file2.getAbsolutePath());
                }
            } catch (Exception e) {

            }
        }
        // The body length is logged before the request is set up.
        MultipartBody mb = new MultipartBody(list, "UTF-8");
        LogUtils.i("worksiteFragment,body.size: " + mb.getContentLength());
        params.setRequestBody(mb);
        x.http().post(params, new com.solsarel.aj.org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String t) {
                for (int i = 0; i < compassImage.size(); i++) {
                    String imagePath = compassImage.get(i);
                    File file = new File(imagePath);
                    boolean isExists = file.exists();
                    if (isExists && file.isFile()) {
                        file.delete();
                    }
                }
                compassImage.clear();
                // The selection list is cleared after each upload outcome, and the original picked
                // files stay on disk.
                Bimp.tempSelectBitmap.clear();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                for (int i = 0; i < compassImage.size(); i++) {
                    String imagePath = compassImage.get(i);
                    File file = new File(imagePath);
                    boolean isExists = file.exists();
                    if (isExists && file.isFile()) {
                        file.delete();
                    }
                }
                compassImage.clear();
                Bimp.tempSelectBitmap.clear();
                MyToastUtil.toastShortShow(activity, "图片上传失败！");
            }

            @Override
            public void onCancelled(com.solsarel.aj.org.xutils.common.Callback.CancelledException cex) {
                for (int i = 0; i < compassImage.size(); i++) {
                    String imagePath = compassImage.get(i);
                    File file = new File(imagePath);
                    boolean isExists = file.exists();
                    if (isExists && file.isFile()) {
                        file.delete();
                    }
                }
                compassImage.clear();
                Bimp.tempSelectBitmap.clear();
            }

            @Override
            public void onFinished() {
                for (int i = 0; i < compassImage.size(); i++) {
                    String imagePath = compassImage.get(i);
                    File file = new File(imagePath);
                    boolean isExists = file.exists();
                    if (isExists && file.isFile()) {
                        file.delete();
                    }
                }
                compassImage.clear();
                Bimp.tempSelectBitmap.clear();
                onResume();
            }
        });

    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        if (isLogin()) {
            pageNum = 1;
            allLlist.clear();
            // myContext is saved before the request starts: later pages use it, and replies to
            // earlier text are dropped.
            myContext = newText;
            getDetailInfo(newText);
        } else {
            showMsg("您还没登录哦");
        }
        return false;
    }

    /**
     * POSTs the order id with the user's uid to delete the order along with its details. A success
     * reply reloads the list, any other reply shows a toast, an empty reply is ignored and a
     * network failure is only logged.
     */
    public void linear_dele(WorkSiteDetail detail) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("openId", "");
        params.addBodyParameter("uid", "" + activity.getLibApplication().getUserDetail().getUid());
        params.addBodyParameter("id", "" + detail.getId());
        AHttp ahttp = new AHttp();
        ahttp.send(HttpRequest.HttpMethod.POST, "https://wx.worksite.example/wxDev/file/deleteDropowerAndDetails", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i("requstSuc,reply: " + responseInfo.result);
                if (!StringUtils.isEmpty(responseInfo.result)) {
                    WxWorkResponse wxResponse = JSON.parseObject(responseInfo.result, WxWorkResponse.class);
                    if (wxResponse.getMsg().equals("成功")) {
                        onResume();
                    } else {
                        MyToastUtil.toastShortShow(activity, "删除失败！");
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.i(e.getExceptionCode() + ":" + s);
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1:
                if (resultCode == activity.RESULT_OK) {
                    setPic();
                    SaveCameraInfo(picId);
                }
                break;
            case 2:
                if (resultCode == activity.RESULT_OK) {
                    SaveBodyInfo(picId);
                }
                break;
        }
    }

}
