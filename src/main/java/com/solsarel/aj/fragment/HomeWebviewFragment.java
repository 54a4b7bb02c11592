/*
 * Hosts the app's home page in a bridged WebView and serves native features the page asks for: QR
 * scanning, one-shot location, sharing, photo, video and file picking, file downloads and links
 * with external schemes. afterViews sets up the WebView, registers the named bridge handlers and
 * loads a home URL that carries the user's uid. Handlers either act at once or first request
 * runtime permissions, showing an explanatory overlay while the system prompt is up. Permission
 * answers come back through onRequestPermissionsResult, and picker, camera and scan results
 * through onActivityResult, both keyed by the request codes declared at the top. Page callbacks
 * wait in fields (mUploadMessage, mUploadMessageForAndroid5, tfunction) until their result
 * arrives, and the lifecycle methods pause, resume and tear down the WebView and the location
 * client.
 */
package com.solsarel.aj.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.example.webviewbridge.BridgeHandler;
import com.example.webviewbridge.BridgeWebView;
import com.example.webviewbridge.BridgeWebViewClient;
import com.example.webviewbridge.CallBackFunction;
import com.example.webviewbridge.DefaultHandler;
import com.google.gson.Gson;
import com.solsarel.aj.R;
import com.solsarel.aj.activity.LoginActivity;
import com.solsarel.aj.activity.MainActivity;
import com.solsarel.aj.activity.WebViewActivity;
import com.solsarel.aj.util.GlobalStatic;
import com.solsarel.aj.util.PhotoTools;
import com.solsarel.aj.util.StringUtils;
import com.solsarel.aj.utils.FileHelper;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;
import com.elvevik.photopicker.config.SelectMode;
import com.elvevik.photopicker.intent.PickImageIntent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import top.zibin.luban.Luban;

/**
 * 首页网页容器，通过 JS 桥接提供扫码、定位、分享、文件选择等能力
 */
public class HomeWebviewFragment extends BaseFragment {

  public static final int FILECHOOSER_RESULTCODE = 1;
  /**
   * Request code for the gallery picker started by takePhoto; onActivityResult compresses the
   * chosen image before it answers the page.
   */
  public static final int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 7;
  /**
   * Request code for the camera capture started in takeCamera; onActivityResult handles it in its
   * literal case 3.
   */
  public static final int FILE_CAMERA_RESULT_CODE = 3;
  /**
   * Request code shared by video recording (takeVideoPic) and video file picking (takeVideo), so
   * both results go through the same PICK_VIDEO branch.
   */
  public static final int PICK_VIDEO = 4;
  /**
   * Permission request code for the camera check in onShowFileChooser; a grant opens
   * openVideoChooser.
   */
  private static final int MY_VIDEO = 0x0f;
  /**
   * Permission request code for storage read access before a video file is picked; a grant calls
   * takeVideo.
   */
  private static final int MY_VIDEOFILE = 0x10;
  /**
   * Permission request code used by takeCamera; a grant calls takeCamera again, which then finds
   * the permission and starts the capture.
   */
  private static final int CAMERA_PERMISSION = 0x12;
  /**
   * Permission request code for storage access before the multi-image picker; a grant calls
   * getPhotos again.
   */
  private static final int OPEN_IMAGE_CHOOSE = 0x0d;
  /**
   * Permission request code whose grant calls takeCamera; insertDummyVideoWrapper shows the
   * photo-taking overlay text for it.
   */
  private static final int TAKE_IMAGE_CHOOSE = 0x0e;
  private static final int SAVE_AUTO = 4;
  /**
   * Scan request code used by the openCamera and scan handlers; its result reaches the page only
   * when the scanned text is non-empty.
   */
  private static final int SCANNIN_GREQUEST_CODE = 5;
  /**
   * Scan request code for scanQRCode. insertDummyCameraWrapper also uses it as a permission
   * request code, so after a grant the scan restarts under this code, whichever handler asked.
   */
  private static final int SCANNINQR_GREQUEST_CODE = 6;
  /**
   * Folder that takeCamera empties and then writes the next camera photo into; the path is built
   * from the external storage root when the class loads.
   */
  private static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory(),
      "/Android/data/com.solsarel.aj/file/takepic/");
  /**
   * Permission request code for the location permission set; a grant starts mlocationClient.
   */
  private static final int MY_PERMISSION_ACCESS_COARSE_LOCATION = 11;
  /**
   * Callback from the legacy openFileChooser overloads, which takes a single Uri. It is answered,
   * possibly with null, and then set to null once a result, a refusal or a cancel comes back.
   */
  public ValueCallback<Uri> mUploadMessage;
  /**
   * Callback from onShowFileChooser, which takes a Uri array. It is answered and then nulled so
   * the same request is not answered twice.
   */
  public ValueCallback<Uri[]> mUploadMessageForAndroid5;
  /**
   * Location client created in initView; it stays null if its construction threw there.
   */
  public AMapLocationClient mlocationClient;
  /**
   * URL of the last finished page. onPageFinished updates it, and the refresh button reloads it.
   */
  public String myurl;
  /**
   * Home page URL carrying the user's uid. The destroy button reloads it, and getToken compares
   * the current page's host against its host.
   */
  public String syurl;
  private RelativeLayout head_layout;
  private LinearLayout refresh_lyout;
  private Button rfs_btn;
  private TextView left_text;
  private TextView right_text;
  private TextView kf_text;
  private TextView title_text;
  private BridgeWebView webView;
  private ProgressBar progressBar1;
  /**
   * Set by the destroy button so that the next onPageFinished clears cache and history, after
   * which it is reset.
   */
  private boolean b_destroy = false;
  float x1 = 0;
  float x2 = 0;
  float y1 = 0;
  float y2 = 0;

  /**
   * Permission request code, value 1, for recording a video. A grant calls takeVideoPic; a refusal
   * answers both pending chooser callbacks with null.
   */
  private static final int REQUEST_CAMERA_PERMISSION = 1;
  private LinearLayout lin_web;
  private LinearLayout material_layout;
  /**
   * Absolute path of the file whose Uri is handed to the camera in takeCamera.
   */
  private String mCurrentPhotoPath;
  /**
   * Overlay that explains why a permission is being requested; it is shown with each request and
   * hidden again on a grant.
   */
  private LinearLayout overlay;
  private TextView title_ove;
  private TextView info_ove;
  private ImageButton destroy_img;
  /**
   * Bridge callback saved by the scan and scanQRCode handlers; onActivityResult sends scan results
   * through it.
   */
  private CallBackFunction tfunction;

  /**
   * Mock flag taken from the last successful fix; isAllowMockLocation reads it on the next
   * location request.
   */
  private boolean isMock = false;

  /**
   * 定位参数
   */
  public AMapLocationClientOption mLocationOption = null;

  /**
   * Uri of the last camera target or compressed image; a camera result that carries no data falls
   * back to it.
   */
  private Uri fromFile = null;
  private static final String PN_GAODE_MAP = "com.autonavi.minimap";
  private static final String PN_BAIDU_MAP = "com.baidu.BaiduMap";
  private static final String PN_TENCENT_MAP = "com.tencent.map";
  private static final int INT_MAXSIZE_IMG = 20;  //上传图片最大张数
  /**
   * Permissions needed by the location handler; any that are not yet granted are requested
   * together in one call.
   */
  String[] loca_permission = {Manifest.permission.ACCESS_FINE_LOCATION,
      Manifest.permission.ACCESS_COARSE_LOCATION,
      Manifest.permission.INTERNET
  };
  /**
   * Permissions checked before scanning.
   */
  String[] scan_permission = {Manifest.permission.CAMERA,
      Manifest.permission.READ_PHONE_STATE,
      Manifest.permission.INTERNET
  };
  /**
   * Storage set that insertDummyVideoWrapper checks for OPEN_IMAGE_CHOOSE.
   */
  String[] open_permissions = {Manifest.permission.READ_EXTERNAL_STORAGE,
      Manifest.permission.WRITE_EXTERNAL_STORAGE,
      Manifest.permission.INTERNET
  };
  /**
   * Combined set that both permission wrappers check for any other request code.
   */
  String[] permissions = {Manifest.permission.CAMERA,
      Manifest.permission.READ_EXTERNAL_STORAGE,
      Manifest.permission.WRITE_EXTERNAL_STORAGE,
      Manifest.permission.INTERNET
  };
  /**
   * Paths counted by getPhotos to limit how many more images the picker may return.
   */
  private ArrayList<String> imagePathsList = new ArrayList<>();

  @Override
  protected void initView(View view) {
    // Widgets are bound first because afterViews uses webView, progressBar1 and the overlay views.
    // The location client is created after the page starts loading, so a failure here does not
    // stop the page.
    initWidget(view);
    afterViews();
    try {
      // If construction throws, the catch only prints the trace; mlocationClient keeps its earlier
      // value and the option may never be applied.
      mlocationClient = new AMapLocationClient(activity);
      mLocationOption = new AMapLocationClientOption();
      if (mlocationClient != null) {
        // High-accuracy single-fix mode: each startLocation delivers one location to the listener
        // set by the location bridge handler, and mock locations are disabled on the client.
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setOnceLocation(true);
        mLocationOption.setOnceLocationLatest(true);
        mLocationOption.setMockEnable(false);
        mlocationClient.setLocationOption(mLocationOption);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void afterViews() {

    // Messages from the page that name no registered handler go to DefaultHandler.
    webView.setDefaultHandler(new DefaultHandler());
    // afterViews runs again each time rfs_btn is tapped, so this URL is rebuilt, the clients are
    // reinstalled, the handlers are registered again and the home page reloads.
    syurl = "http://wx.appserver.example/hyaj/ghome/ghome.html?uid=" + GlobalStatic.getUid(activity);
    webView.setWebChromeClient(new WebChromeClient() {
      @Override
      public boolean onCreateWindow(WebView view, boolean isDialog,
          boolean isUserGesture, Message resultMsg) {
        return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
      }

      @Override
      public void onProgressChanged(WebView view, int progress) {
        // 设置进度
        if (progress == 100) {
          progressBar1.setVisibility(View.GONE);
        } else {
          progressBar1.setVisibility(View.VISIBLE);
          progressBar1.setProgress(progress);
        }
      }

      @Override
      public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        // The page title replaces the header text that initWidget set.
        if (title != null) {
          title_text.setText(title);
        }
      }

      // The legacy overloads are not overrides; older WebView versions call them by signature.
      // Both store the single-Uri callback and open the image chooser, whatever accept type is
      // given.
      public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
        mUploadMessage = valueCallback;
        openImageChooserActivity();
      }

      public void openFileChooser(ValueCallback<Uri> valueCallback) {
        mUploadMessage = valueCallback;
        openFileChooser(valueCallback, "");
      }

      @Override
      public boolean onShowFileChooser(WebView webView,
          ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        String[] acceptTypes = fileChooserParams.getAcceptTypes();
        mUploadMessageForAndroid5 = filePathCallback;

        if (acceptTypes.length > 0) {
          if (acceptTypes[0].equals("video/*")) {
            // The camera permission is requested here before the video options appear; a grant
            // under MY_VIDEO opens openVideoChooser from onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
              ActivityCompat.requestPermissions(activity,
                  new String[]{Manifest.permission.CAMERA},
                  MY_VIDEO);
              overlay.setVisibility(View.VISIBLE);
              title_ove.setText("请允许云居助手使用您的照相权限");
              info_ove.setText("该权限用于拍视频。");
            } else {
              openVideoChooser();
            }
          } else {
            openImageChooserActivity();
          }
        }
        return true;
      }

      public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType,
          String capture) {
      }
    });

    WebSettings settings = webView.getSettings();
    // The bridge relies on JavaScript; onStop turns it off and onResume turns it back on.
    settings.setJavaScriptEnabled(true);
    webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    settings.setBuiltInZoomControls(true);
    settings.setDisplayZoomControls(false);
    settings.setDomStorageEnabled(true);
    settings.setDatabaseEnabled(true);
    String appCacheDir = activity.getApplicationContext().getFilesDir()
        .getAbsolutePath();
    settings.setAppCachePath(appCacheDir);
    settings.setAllowFileAccess(true);
    webView.getSettings().setAppCacheEnabled(true);
    WebSettings webSetting = webView.getSettings();
    // LOAD_NO_CACHE sends every load to the network and ignores cached responses.
    webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
    webSetting.setSupportMultipleWindows(true);
    webSetting.setUseWideViewPort(true);
    webSetting.setLoadWithOverviewMode(true);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
      settings.setPluginState(WebSettings.PluginState.ON); // Plugin插件状态
    }
    if (Build.VERSION.SDK_INT >= 21) {
      // Compatibility mode lets an HTTPS page load some HTTP subresources instead of blocking all
      // of them.
      webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    }

    // MyWebViewClient extends the bridge client, so bridge message URLs still reach the bridge
    // through super.shouldOverrideUrlLoading.
    webView.setWebViewClient(new MyWebViewClient(webView));
    // Every download the page starts runs in its own DownloaderTask.
    webView.setDownloadListener(new MyWebViewDownLoadListener());
    /**
     * 处理web扫一扫
     */
    webView.registerHandler("openCamera", new BridgeHandler() {
      @Override
      public void handler(String data, CallBackFunction function) {
        // openCamera checks the scan permission set but does not store its function in tfunction.
        // A scan it starts is reported only through a callback saved earlier by scan or
        // scanQRCode.
        int req = insertDummyCameraWrapper(SCANNINQR_GREQUEST_CODE);
        if (req > 0) {
          ScanUtil.startScan(activity, SCANNIN_GREQUEST_CODE,
              new HmsScanAnalyzerOptions.Creator().setHmsScanTypes(8191).create());
        }
      }
    });
    webView.registerHandler("goLogin", new BridgeHandler() {
      @Override
      public void handler(String data, CallBackFunction function) {
        Toast.makeText(activity, "登录失败，请重新登录！", Toast.LENGTH_SHORT).show();
        // Shows a re-login toast, then opens LoginActivity through goActivity, passing SAVE_AUTO.
        goActivity(LoginActivity.class, null, null, SAVE_AUTO);
      }
    });
    webView.registerHandler("getToken", new BridgeHandler() {
      @Override
      public void handler(String data, CallBackFunction function) {
        // The token goes out only when the WebView's current URL has the same host as syurl. A
        // null URL or a page on any other host gets an empty string instead; for example, a page
        // on the syurl host with a different path still gets the token.
        if (!isTrustedPage()) {
          function.onCallBack("");
          return;
        }
        function.onCallBack(GlobalStatic.getToken(activity));
      }
    });
    webView.registerHandler("showShare", new BridgeHandler() {
      @Override
      public void handler(String data, CallBackFunction function) {
        showShare();
      }
    });
    webView.registerHandler("goBack", new BridgeHandler() {
      @Override
      public void handler(String data, CallBackFunction function) {
        // The page's back request reuses doOut: web history first, then the activity's own back
        // handling.
        doOut();
      }
    });
    webView.registerHandler("clearCache", new BridgeHandler() {
      @Override
      public void handler(String data, CallBackFunction function) {
        // Clears the WebView cache, including its disk files, without reloading the page.
        webView.clearCache(true);
      }
    });
    webView.registerHandler("location", new BridgeHandler() {
      @Override
      public void handler(String data, CallBackFunction function) {
        // If an earlier fix came from a mock provider, isAllowMockLocation shows its dialog and
        // this request ends without any reply to the page.
        boolean mockAllowed = isAllowMockLocation(activity);
        if (mockAllowed) {
          return;
        }
        // If su is found in either system path, a toast is shown and the page gets no reply.
        boolean is_root = is_root();
        if (is_root) {
          Toast.makeText(activity, getResources().getString(R.string.sign_root), Toast.LENGTH_SHORT)
              .show();
          return;
        }
        // The listener is replaced on every call, so only the function of the newest location
        // request receives the next fix.
        mlocationClient.setLocationListener(new AMapLocationListener() {
          @Override
          public void onLocationChanged(AMapLocation aMapLocation) {
            if (aMapLocation != null) {
              String json = "";
              // An error code of 0 marks a successful fix; any other code builds a failure reply
              // with empty coordinates.
              if (aMapLocation.getErrorCode() == 0) {
                // From API 18 the fix's own flag decides isMock. Below that the global
                // mock-location setting is read, and any value other than "0" counts as mock.
                if (Build.VERSION.SDK_INT >= 18) {
                  isMock = aMapLocation.isFromMockProvider();
                } else if (Build.VERSION.SDK_INT >= 3) {
                  isMock = !android.provider.Settings.Secure
                      .getString(activity.getContentResolver(),
                          android.provider.Settings.Secure.ALLOW_MOCK_LOCATION)
                      .equals("0");
                }
                int locationType = aMapLocation.getLocationType();
                double latitude = aMapLocation.getLatitude();
                double longitude = aMapLocation.getLongitude();
                String address = aMapLocation.getAddress();
                float accuracy = aMapLocation.getAccuracy();
                LocationInfo webLocationInfo = new LocationInfo();
                webLocationInfo.success = 1;
                webLocationInfo.message = "成功";
                // Coordinates are sent as strings, for example 31.2304 becomes "31.2304". Gson
                // uses the LocationInfo field names as the JSON keys.
                webLocationInfo.latitude = latitude + "";
                webLocationInfo.longitude = longitude + "";
                webLocationInfo.address = address;
                Gson gson = new Gson();
                json = gson.toJson(webLocationInfo);
                Log.i("WebLocation", json);
              } else {
                //定位失败
                Log.e("AmapError",
                    "location Error, ErrCode:" + aMapLocation.getErrorCode() + ", errInfo:"
                        + aMapLocation.getErrorInfo());
                LocationInfo webLocationInfo = new LocationInfo();
                webLocationInfo.success = 0;
                // An int added to a String concatenates, so code 12 with info text "X" gives the
                // message "12X".
                webLocationInfo.message = aMapLocation.getErrorCode() + aMapLocation.getErrorInfo();
                webLocationInfo.latitude = "";
                webLocationInfo.longitude = "";
                webLocationInfo.address = "";
                Gson gson = new Gson();
                json = gson.toJson(webLocationInfo);
                Log.i("WebLocation", json);
              }
              // Both branches reply through the same function, so the page always gets either
              // success 1 or success 0 for a non-null fix.
              function.onCallBack(json);
            }
          }
        });
        // Location starts here only when every permission is already granted. Otherwise the grant
        // in onRequestPermissionsResult starts it, and the listener set above still replies.
        int req = insertDummyLocationWrapper();
        if (req > 0) {
          mlocationClient.startLocation();
        }
      }
    });
    webView.registerHandler("scan", new BridgeHandler() {
      @Override
      public void handler(String data, CallBackFunction function) {
        // The function is stored before the permission check, so a scan that starts after a later
        // grant still reports to this page call.
        tfunction = function;
        int req = insertDummyCameraWrapper(SCANNINQR_GREQUEST_CODE);
        if (req > 0) {
          ScanUtil.startScan(activity, SCANNIN_GREQUEST_CODE,
              new HmsScanAnalyzerOptions.Creator().setHmsScanTypes(8191).create());
        }
      }
    });
    webView.registerHandler("scanQRCode", new BridgeHandler() {
      @Override
      public void handler(String data, CallBackFunction function) {
        tfunction = function;
        int req = insertDummyCameraWrapper(SCANNINQR_GREQUEST_CODE);
        if (req > 0) {
          // scanQRCode scans under SCANNINQR_GREQUEST_CODE, whose result is forwarded even when
          // the scanned text is empty.
          ScanUtil.startScan(activity, SCANNINQR_GREQUEST_CODE,
              new HmsScanAnalyzerOptions.Creator().setHmsScanTypes(8191).create());
        }
      }
    });

    // myurl starts as the home URL, and onPageFinished replaces it with each page that finishes
    // loading.
    myurl = syurl;
    webView.loadUrl(myurl);

  }

  /**
   * Compares only hosts. For example, a page at any path on the syurl host returns true, while a
   * different host, a URL without a host or a null URL returns false.
   */
  private boolean isTrustedPage() {
    String url = webView.getUrl();
    if (url == null || syurl == null) {
      return false;
    }
    String host = Uri.parse(url).getHost();
    return host != null && host.equals(Uri.parse(syurl).getHost());
  }

  /**
   * Builds a one-key share panel with SSO authorization turned off. The customize callback gives
   * every platform the same title, text, bundled icon and share link carrying the uid. The result
   * callbacks only log.
   */
  private void showShare() {
    OnekeyShare oks = new OnekeyShare();

    // 关闭sso授权
    oks.disableSSOWhenAuthorize();

    oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
      @Override
      public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
        paramsToShare.setTitle("注册云居助手");
        paramsToShare
            .setText("从水电师傅进阶央企合伙人，共富路上有你有我");
        paramsToShare.setImageData(BitmapFactory.decodeResource(getResources(), R.drawable.icon_hy));//设置分享图片
        paramsToShare.setUrl(
            "https://wx.appserver.example/hyaj/share/index.html?uid=" + GlobalStatic.getUid(activity));
        // The four platform names listed here switch to webpage share type so the link is shared
        // as a web page; other platforms keep their default type.
        if ("SinaWeibo".equals(platform.getName())) {
          paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
        }
        if ("Wechat".equals(platform.getName())) {
          paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
        }
        if ("WechatMoments".equals(platform.getName())) {
          paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
        }
        if ("QQ".equals(platform.getName())) {
          paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
        }
      }
    });

    oks.setCallback(new PlatformActionListener() {
      @Override
      public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        Log.d("ShareLogin", "onComplete ---->  分享成功");
        String name = platform.getName();
      }

      @Override
      public void onError(Platform platform, int i, Throwable throwable) {
        Log.d("ShareLogin", "onError ---->  失败" + throwable.getStackTrace());
        Log.d("ShareLogin", "onError ---->  失败" + throwable.getMessage());
        throwable.printStackTrace();
      }

      @Override
      public void onCancel(Platform platform, int i) {
        Log.d("ShareLogin", "onCancel ---->  分享取消");
      }
    });

    // The panel is shown on the hosting activity returned by getActivity.
    oks.show(this.getActivity());
  }

  public void doOut() {
    // Goes back in web history when possible; at the first page it defers to the activity's
    // onBackPressed.
    if (webView.canGoBack()) {
      webView.goBack();

    } else {
      activity.onBackPressed();
    }
  }

  private int insertDummyLocationWrapper() {
    //判断Android版本是否大于23
    if (Build.VERSION.SDK_INT < 23) {
      return -1;
    }
    List<String> permissionList = new ArrayList<>();
    for (String str : loca_permission) {
      int checkCALLPhonePermission1 = activity.checkSelfPermission(str);
      if (checkCALLPhonePermission1 != PackageManager.PERMISSION_GRANTED) {
        permissionList.add(str);
      }
    }
    if (permissionList.size() > 0) {
      // The answer arrives under MY_PERMISSION_ACCESS_COARSE_LOCATION, where a grant starts
      // location.
      ActivityCompat.requestPermissions(activity, permissionList.toArray(new String[permissionList.size()]),
          MY_PERMISSION_ACCESS_COARSE_LOCATION);
      overlay.setVisibility(View.VISIBLE);
      title_ove.setText("请允许云居助手使用您的获取位置信息权限");
      info_ove.setText("该权限用于定位获取所在位置的权限，填写位置信息时会使用到，考勤时也会使用。");
      return 0;
    }
    return 1;
  }

  private int insertDummyCameraWrapper(int froms) {
    //判断Android版本是否大于23
    if (Build.VERSION.SDK_INT < 23) {
      return -1;
    }
    List<String> permissionList = new ArrayList<>();
    if (froms == SCANNINQR_GREQUEST_CODE) {
      for (String str : scan_permission) {
        int checkCALLPhonePermission1 = activity.checkSelfPermission(str);
        if (checkCALLPhonePermission1 != PackageManager.PERMISSION_GRANTED) {
          permissionList.add(str);
        }
      }
    } else {
      for (String str : permissions) {
        int checkCALLPhonePermission1 = activity.checkSelfPermission(str);
        if (checkCALLPhonePermission1 != PackageManager.PERMISSION_GRANTED) {
          permissionList.add(str);
        }
      }
    }
    if (permissionList.size() > 0) {
      ActivityCompat.requestPermissions(activity, permissionList.toArray(new String[permissionList.size()]),
          froms);
      // Only the scan request gets overlay text; other codes request permissions without showing
      // the overlay.
      if (froms == SCANNINQR_GREQUEST_CODE) {
        overlay.setVisibility(View.VISIBLE);
        title_ove.setText("请允许云居助手使用您的摄像头权限、电话权限、照片和视频权限");
        info_ove.setText("该权限用于扫描二维码功能，电话权限是我们的二维码扫描使用了华为的扫描部件，这个部件需要电话状态的权限才能使用，扫描里面可以打开图片选择图片扫描，所以增加了选择照片和视频的权限。");
      }
      return 0;
    }
    return 1;
  }

  private int insertDummyVideoWrapper(int froms) {
    //判断Android版本是否大于23
    if (Build.VERSION.SDK_INT < 23) {
      return -1;
    }
    List<String> permissionList = new ArrayList<>();
    if (froms == OPEN_IMAGE_CHOOSE) {
      for (String str : open_permissions) {
        int checkCALLPhonePermission1 = activity.checkSelfPermission(str);
        if (checkCALLPhonePermission1 != PackageManager.PERMISSION_GRANTED) {
          permissionList.add(str);
        }
      }
    } else {
      for (String str : permissions) {
        int checkCALLPhonePermission1 = activity.checkSelfPermission(str);
        if (checkCALLPhonePermission1 != PackageManager.PERMISSION_GRANTED) {
          permissionList.add(str);
        }
      }
    }
    if (permissionList.size() > 0) {
      ActivityCompat.requestPermissions(activity, permissionList.toArray(new String[permissionList.size()]),
          froms);
      if (froms == OPEN_IMAGE_CHOOSE) {
        overlay.setVisibility(View.VISIBLE);
        title_ove.setText("请允许云居助手访问照片、视频和音频文件");
        info_ove.setText("该权限用于读取存储中的图片文件，用于帮助您选择图片上传！");
      }

      if (froms == TAKE_IMAGE_CHOOSE) {
        overlay.setVisibility(View.VISIBLE);
        title_ove.setText("请允许云居助手使用您的照相权限");
        info_ove.setText("该权限用于拍照。");
      }
      return 0;
    }
    return 1;
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // Each branch decides on grantResults[0] alone, which is the first permission that was missing
    // when the request was made. For example, if the camera was already granted and phone state
    // plus internet were requested, only the phone-state answer counts.
    switch (requestCode) {
      case SCANNINQR_GREQUEST_CODE:
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          overlay.setVisibility(View.GONE);
          // After a grant the scan always runs under SCANNINQR_GREQUEST_CODE, so its result skips
          // the non-empty check applied to SCANNIN_GREQUEST_CODE.
          ScanUtil.startScan(activity, SCANNINQR_GREQUEST_CODE,
              new HmsScanAnalyzerOptions.Creator().setHmsScanTypes(8191).create());
        } else {
          // 需要用到的权限未被用户允许，无法正常使用扫码功能
          permissionDialogShow("权限没有打开：电话、摄像头、照片和视频", activity, overlay);
        }
        break;

      case MY_VIDEOFILE:
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          overlay.setVisibility(View.GONE);
          takeVideo();
        } else {
          permissionDialogShow("权限没有打开：照片和视频", activity, overlay);
        }
        break;

      case MY_VIDEO:
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          overlay.setVisibility(View.GONE);
          openVideoChooser();
        } else {
          permissionDialogShow("需要摄像头权限，当前权限没有打开", activity, overlay);
        }
        break;

      case REQUEST_CAMERA_PERMISSION:
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          overlay.setVisibility(View.GONE);
          takeVideoPic();
        } else {
          // A refusal answers both pending chooser callbacks with null, so the page's file input
          // is released with no file.
          if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(null);
            mUploadMessage = null;
          }
          if (mUploadMessageForAndroid5 != null) {
            mUploadMessageForAndroid5.onReceiveValue(null);
            mUploadMessageForAndroid5 = null;
          }
          permissionDialogShow("权限没有打开：摄像头", activity, overlay);
        }

        break;
      case CAMERA_PERMISSION:
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          overlay.setVisibility(View.GONE);
          takeCamera();
        } else {
          if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(null);
            mUploadMessage = null;
          }
          if (mUploadMessageForAndroid5 != null) {
            mUploadMessageForAndroid5.onReceiveValue(null);
            mUploadMessageForAndroid5 = null;
          }
          permissionDialogShow("权限没有打开：摄像头", activity, overlay);
        }
        break;
      case MY_PERMISSION_ACCESS_COARSE_LOCATION:
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          overlay.setVisibility(View.GONE);
          // Starts the single fix; the listener installed by the location handler replies to the
          // page.
          mlocationClient.startLocation();
        } else {
          permissionDialogShow("权限没有打开：位置信息", activity, overlay);
        }
        break;
      case OPEN_IMAGE_CHOOSE:
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          overlay.setVisibility(View.GONE);
          // Calling getPhotos again finds the permission and opens the picker.
          getPhotos();
        } else {
          if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(null);
            mUploadMessage = null;
          }
          if (mUploadMessageForAndroid5 != null) {
            mUploadMessageForAndroid5.onReceiveValue(null);
            mUploadMessageForAndroid5 = null;
          }
          permissionDialogShow("权限没有打开：照片和视频", activity, overlay);
        }
        break;
      case TAKE_IMAGE_CHOOSE:
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          overlay.setVisibility(View.GONE);
          takeCamera();
        } else {
          permissionDialogShow("需要摄像头权限，当前权限没有打开", activity, overlay);
        }
        break;
      default:
        break;
    }
  }

  public static boolean is_root() {
    // Reports true when su exists at either system path; any exception while checking leaves the
    // result false.
    boolean root = false;
    try {
      if ((!new File("/system/bin/su").exists()) && (!new File("/system/xbin/su").exists())) {
        root = false;
      } else {
        root = true;
      }
    } catch (Exception e) {
    }
    return root;
  }

  public boolean isAllowMockLocation(final Context context) {
    // Returns the isMock flag left by the previous fix rather than checking the system settings
    // again. When it is true, a non-cancelable dialog is shown whose button opens the developer
    // settings screen.
    if (isMock) {
      //提示并可跳转到开发者选项界面
      AlertDialog.Builder dialog = new AlertDialog.Builder(context);
      dialog.setMessage("定位失败，需要关闭【模拟定位】功能后才能使用。");
      dialog.setTitle("提示");
      dialog.setCancelable(false);
      dialog.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          context.startActivity(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
        }
      });
      android.app.AlertDialog alertDialog = dialog.create();
      alertDialog.show();

    }
    return isMock;
  }

  private void openVideoChooser() {
    // Item 0 records a new video after a camera check (REQUEST_CAMERA_PERMISSION); item 1 picks a
    // video file after a storage check (MY_VIDEOFILE). The dialog cannot be dismissed by back or
    // outside touch, so the cancel button is how the user leaves, and it answers both callbacks
    // with null.
    new MaterialDialog.Builder(activity).items(R.array.video)
        .positiveText("取消")
        .onPositive(new MaterialDialog.SingleButtonCallback() {
          @Override
          public void onClick(MaterialDialog materialDialog, DialogAction which) {
            if (mUploadMessage != null) {
              mUploadMessage.onReceiveValue(null);
              mUploadMessage = null;
            }
            if (mUploadMessageForAndroid5 != null) {
              mUploadMessageForAndroid5.onReceiveValue(null);
              mUploadMessageForAndroid5 = null;
            }
            materialDialog.dismiss();
          }
        })
        .cancelable(false)
        .canceledOnTouchOutside(false)
        .itemsCallback(new MaterialDialog.ListCallback() {
          @Override
          public void onSelection(MaterialDialog materialDialog, View view, int which,
              CharSequence charSequence) {
            //which就是你点击的那个item的position
            if (which == 0) {
              if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                  != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.CAMERA},
                    REQUEST_CAMERA_PERMISSION);
                overlay.setVisibility(View.VISIBLE);
                title_ove.setText("请允许云居助手使用您的照相权限");
                info_ove.setText("该权限用于拍视频。");
              } else {
                takeVideoPic();
              }
            } else if (which == 1) {
              if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                  == PackageManager.PERMISSION_GRANTED) {
                takeVideo();
              } else {
                ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    MY_VIDEOFILE);
                overlay.setVisibility(View.VISIBLE);
                title_ove.setText("请允许云居助手使用您选取录像的权限");
                info_ove.setText("该权限用于选取录像。");
              }
            }
          }
        })
        .show();
  }

  private void takeVideoPic() {
    // EXTRA_VIDEO_QUALITY 1 asks for high quality, and EXTRA_DURATION_LIMIT is in seconds, so
    // recordings stop at 10 seconds.
    Intent videoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
    videoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
    videoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10);

    startActivityForResult(videoIntent, PICK_VIDEO);
  }

  private void takeVideo() {
    // The system content picker is limited to video MIME types; its result comes back under
    // PICK_VIDEO like a recording.
    Intent myvideofile = new Intent(Intent.ACTION_GET_CONTENT);
    myvideofile.setType("video/*");
    startActivityForResult(myvideofile, PICK_VIDEO);
  }

  private void openImageChooserActivity() {
    // Item 0 takes a photo and item 1 picks from the gallery; takeCamera and getPhotos each check
    // their own permission. The cancel button answers both callbacks with null.
    new MaterialDialog.Builder(activity).items(R.array.photo)
        .positiveText("取消")
        .onPositive(new MaterialDialog.SingleButtonCallback() {
          @Override
          public void onClick(MaterialDialog materialDialog, DialogAction which) {
            if (mUploadMessage != null) {
              mUploadMessage.onReceiveValue(null);
              mUploadMessage = null;
            }
            if (mUploadMessageForAndroid5 != null) {
              mUploadMessageForAndroid5.onReceiveValue(null);
              mUploadMessageForAndroid5 = null;
            }
            materialDialog.dismiss();
          }
        })
        .cancelable(false)
        .canceledOnTouchOutside(false)
        .itemsCallback(new MaterialDialog.ListCallback() {
          @Override
          public void onSelection(MaterialDialog materialDialog, View view, int which,
              CharSequence charSequence) {
            //which就是你点击的那个item的position
            if (which == 0) {
              takeCamera();
            } else if (which == 1) {
              getPhotos();
            }
          }
        })
        .show();
  }

  private void takePhoto() {
    // Picks one image from external media through a system chooser; the result is compressed under
    // FILECHOOSER_RESULTCODE_FOR_ANDROID_5.
    Intent i = new Intent(Intent.ACTION_PICK,
        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    startActivityForResult(
        Intent.createChooser(i, "Image Chooser"), FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
  }

  private void getPhotos() {

    // Without storage permission, the overlay is shown and the request goes out under
    // OPEN_IMAGE_CHOOSE, whose grant calls this method again.
    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
        != PackageManager.PERMISSION_GRANTED) {
      overlay.setVisibility(View.VISIBLE);
      title_ove.setText("请允许云居助手访问照片、视频和音频文件");
      info_ove.setText("该权限用于选照片。");
      ActivityCompat.requestPermissions(activity,
          new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, OPEN_IMAGE_CHOOSE);
    } else {
      PickImageIntent photoPickerIntent = new PickImageIntent(activity);
      photoPickerIntent.setSelectModel(SelectMode.MULTI);
      photoPickerIntent.setIsShowCamera(false);
      // The limit is (20 + 1) minus the paths already held. For example, an empty list allows 21,
      // and a list of 21 or more allows 0. The result returns under request code 2.
      if (imagePathsList.size() < (INT_MAXSIZE_IMG + 1)) {
        photoPickerIntent.setSelectedCount((INT_MAXSIZE_IMG + 1) - imagePathsList.size());
      } else {
        photoPickerIntent.setSelectedCount(0);
      }
      startActivityForResult(photoPickerIntent, 2);
    }
  }

  private void takeCamera() {
    // Without the camera permission the request goes out under CAMERA_PERMISSION and nothing else
    // happens until it is granted.
    int hasCameraPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
    //检查权限
    if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
      overlay.setVisibility(View.VISIBLE);
      title_ove.setText("请允许云居助手使用您的照相权限");
      info_ove.setText("该权限用于拍照片。");
      ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA},
          CAMERA_PERMISSION);
    } else {
      Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
      String storageState = Environment.getExternalStorageState();
      // Capture starts only when external storage is mounted; otherwise nothing is launched.
      if (Environment.MEDIA_MOUNTED.equals(storageState)) {
        if (PHOTO_DIR.exists() && PHOTO_DIR.isDirectory()) {
          for (File file : PHOTO_DIR.listFiles()) {
            if (file.exists() && file.isFile()) {
              // Old photos in the folder are deleted only when GlobalStatic.getfromFile for this
              // uid is non-empty; otherwise they stay.
              if (!StringUtils.isEmpty(GlobalStatic.getfromFile(activity,
                  GlobalStatic.getUid(activity)))) {
                file.delete();
              }
            }
          }
        } else {
          PHOTO_DIR.mkdirs();
        }
        File file = new File(PHOTO_DIR, PhotoTools.getPhotoFileName());
        mCurrentPhotoPath = file.getAbsolutePath();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
          fromFile = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileProvider", file);
        } else {
          fromFile = Uri.fromFile(file);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fromFile);
        // fromFile is kept so the result handler can fall back to it when the camera returns no
        // data.
        startActivityForResult(intent, FILE_CAMERA_RESULT_CODE);
      }
    }
  }

  private void initWidget(View view) {

    // Header buttons route to onClick; the overlay views are reused by every permission prompt.
    left_text = (TextView) view.findViewById(R.id.left_text);
    left_text.setOnClickListener(this);
    title_text = (TextView) view.findViewById(R.id.title_text);
    progressBar1 = (ProgressBar) view.findViewById(R.id.progressBar1);
    title_text.setText("首页");
    webView = (BridgeWebView) view.findViewById(R.id.webView);
    head_layout = (RelativeLayout) view.findViewById(R.id.head_layout);
    refresh_lyout = (LinearLayout) view.findViewById(R.id.refresh_lyout);
    rfs_btn = (Button) view.findViewById(R.id.rfs_btn);
    rfs_btn.setOnClickListener(this);

    right_text = (TextView) view.findViewById(R.id.right_text);
    right_text.setBackgroundResource(R.drawable.picrefresh);
    right_text.setVisibility(View.VISIBLE);
    right_text.setOnClickListener(this);

    kf_text = (TextView) view.findViewById(R.id.kf_text);
    kf_text.setVisibility(View.VISIBLE);
    kf_text.setOnClickListener(this);
    material_layout = (LinearLayout) view.findViewById(R.id.material_layout);

    overlay = (LinearLayout) view.findViewById(R.id.overlay);
    title_ove = (TextView) view.findViewById(R.id.title_ove);
    info_ove = (TextView) view.findViewById(R.id.info_ove);
    destroy_img = (ImageButton) view.findViewById(R.id.destroy_img);
    destroy_img.setOnClickListener(this);
  }

  private void openThird(String pn) {
    // Opens the raw URL with ACTION_VIEW. If no app handles it, startActivity throws
    // ActivityNotFoundException, which the scheme branches catch and report with a toast.
    Intent intent = new Intent();
    intent.setAction(Intent.ACTION_VIEW);
    Uri content_url = Uri.parse(pn);
    intent.setData(content_url);
    startActivity(intent);
  }

  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Every key returns true and is consumed, except back at the first page while the indicator is
    // already visible, which returns false. The first back press at the first page only makes the
    // indicator visible.
    if (keyCode == KeyEvent.KEYCODE_BACK) {// 监控/拦截/屏蔽返回键
      if (webView.canGoBack()) {
        webView.goBack();

      } else {
        if (activity.indicator.getVisibility() == View.VISIBLE) {
          return false;
        }
        activity.indicator.setVisibility(View.VISIBLE);
      }
    }
    return true;
  }

  private class MyWebViewDownLoadListener implements DownloadListener {

    @Override
    public void onDownloadStart(String url, String userAgent,
        String contentDisposition, String mimetype, long contentLength) {
      // 文件下载
      DownloaderTask task = new DownloaderTask();
      Log.i("onDownloadStart", url);
      task.execute(url);

    }
  }

  private void postInfoToServer(String msg) {
    // Posts the login user, platform tags and the message as a form. enqueue runs the call on
    // OkHttp's own thread, and both callbacks only log, so a failed report never reaches the UI.
    // The 1200-second timeouts are 20 minutes each.
    String userName = GlobalStatic.getLoginUser(activity);
    Log.i("CrashUp","gh:"+userName);
    String url = "http://dev.crashlog.example/hyapp/crash/save/log";
    OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
        .connectTimeout(1200L, TimeUnit.SECONDS)
        .readTimeout(1200L, TimeUnit.SECONDS)
        .writeTimeout(1200L, TimeUnit.SECONDS)
        .build();

    okhttp3.FormBody.Builder formBuilder = new FormBody.Builder();//构建表单数据
    formBuilder.add("ygbm", userName); //添加参数
    formBuilder.add("os", "android");
    formBuilder.add("platform", "hyaj");
    formBuilder.add("message", "webview:" + msg);
    Request request = new Request.Builder()
        .url(url)
        .post(formBuilder.build())
        .build();

    okHttpClient.newCall(request).enqueue(new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {

        Log.i("CrashUp",
            "CrashUpFailure: " + (StringUtils.isEmpty(e.getMessage()) ? "" : e.getMessage()));

      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {

        Log.i("CrashUp", "CrashUponResponse:" + response.toString());
      }
    });
  }

  public class MyWebViewClient extends BridgeWebViewClient {

    public MyWebViewClient(BridgeWebView webView) {
      super(webView);
    }

    @Override
    public void onReceivedError(WebView webView, WebResourceRequest request,
        WebResourceError error) {
      // This overload is the one called on API 23 and later; the int-based one below serves older
      // versions. Both report the error through postInfoToServer.
      super.onReceivedError(webView, request, error);
      postInfoToServer("errorcode:" + error.getErrorCode() + "；descrip:" + error.getDescription().toString());
    }

    @Override
    public void onReceivedError(WebView view, int errorCode,
        String description, String failingUrl) {
      super.onReceivedError(view, errorCode, description, failingUrl);
      postInfoToServer("errorcode:" + errorCode + ";url:" + failingUrl + ";descrip:" + description);
    }

    // shouldOverrideUrlLoading返回false则表示在原来的WebView跳转，返回true则不会跳转(需要自己处理)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

      // The external-scheme links are handled before the network check, so they still open while
      // offline. Returning true stops the WebView from loading them itself.
      if (url.startsWith("amapuri:")) { // 调用高德地图app
        if (isInstalled()) {
          try {
            openThird(url);
          } catch (Exception e) {
            Toast.makeText(activity, "请先安装高德地图！", Toast.LENGTH_LONG).show();
          }
        } else {
          Toast.makeText(activity, "请先安装高德地图！", Toast.LENGTH_LONG).show();
        }
        return true;
      }

      if (url.startsWith("bdapp:")) { // 调用百度地图app
        if (isInstalled()) {
          try {
            openThird(url);
          } catch (Exception e) {
            Toast.makeText(activity, "请先安装百度地图！", Toast.LENGTH_LONG).show();
          }
        } else {
          Toast.makeText(activity, "请先安装百度地图！", Toast.LENGTH_LONG).show();
        }

        return true;
      }

      if (url.startsWith("qqmap:")) {// 调用腾讯地图app
        if (isInstalled()) {
          try {
            openThird(url);
          } catch (Exception e) {
            Toast.makeText(activity, "请先安装腾讯地图！", Toast.LENGTH_LONG).show();
          }
        } else {
          Toast.makeText(activity, "请先安装腾讯地图!", Toast.LENGTH_LONG).show();
        }

        return true;
      }

      // 拨打电话
      if (url.startsWith("tel:")) {
        // ACTION_DIAL only fills in the dialer; no call is placed, so no CALL_PHONE permission is
        // needed.
        Intent phoneIntent = new Intent(Intent.ACTION_DIAL,
            Uri.parse(url));
        startActivity(phoneIntent);
        return true;
      }

      // 发送短信
      if (url.startsWith("sms:")) {
        // "sms:" is four characters, so substring(4) keeps the number, for example "sms:12345"
        // becomes "smsto:12345" for ACTION_SENDTO.
        Uri uri = Uri.parse("smsto:" + url.substring(4));
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        startActivity(intent);
        return true;
      }
      Log.i("HomeFragemtn", "url:" + url);
      // When offline, the refresh panel replaces the content and the navigation is cancelled;
      // rfs_btn then reruns afterViews.
      if (!getLibApplication().checkNetWork()) {
        refresh_lyout.setVisibility(View.VISIBLE);
        material_layout.setVisibility(View.GONE);
        return true;
      } else {
        refresh_lyout.setVisibility(View.GONE);
        material_layout.setVisibility(View.VISIBLE);
      }
      // The bridge client handles its own message URLs here and lets other URLs load in this
      // WebView.
      return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);
      // Records the page so the refresh button reloads where the user is.
      myurl = url;
      // After the destroy button reloads the home page, cache and history are cleared so the back
      // stack starts at home, and the flag is reset so this happens only once. Otherwise the
      // indicator is hidden whenever web history exists.
      if (b_destroy) {
        activity.indicator.setVisibility(View.VISIBLE);
        view.clearCache(true);
        view.clearHistory();
        b_destroy = false;
      } else if (webView.canGoBack()) {
        activity.indicator.setVisibility(View.GONE);
      } else {
        activity.indicator.setVisibility(View.VISIBLE);
      }
      // Runs after every finished page, so images in newly loaded pages are constrained as well.
      imgReset();
    }

    // 执行某个js的方法
    private void imgReset() {
      // Injected script that limits every img to its container width and lets its height follow
      // the aspect ratio.
      webView.loadUrl(
          "javascript:(function(){" + "var objs = document.getElementsByTagName('img'); "
              + "for(var i=0;i<objs.length;i++)  " + "{" + "var img = objs[i]; "
              + "    img.style.maxWidth = '100%'; img.style.height = 'auto';  " + "}"
              + "})()");
    }
  }

  private boolean isInstalled() {
    return true;
  }

  @Override
  public void callback(int status, int requestCode, Object obj) {
  }

  @Override
  public void onResume() {
    super.onResume();

    // JavaScript is turned back on first because onStop turned it off. Only when a user name
    // exists and isLogin is true are the WebView's timers and the WebView itself resumed.
    if (webView != null) {
      webView.getSettings().setJavaScriptEnabled(true);
    }
    if (StringUtils.isEmpty(getUserName())) {
      OpenLoginUI();
    } else if (!isLogin()) {
      login();
    } else {
      webView.resumeTimers();
      webView.onResume();
    }
  }

  @Override
  protected int getReSourceViewId() {
    return R.layout.activity_shouye;
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.left_text:
        doBack(v);
        break;
      case R.id.rfs_btn:
        // Rebuilds the WebView setup and reloads the home page, which is how the offline refresh
        // panel recovers.
        afterViews();
        break;
      case R.id.right_text:
        // Reloads the current page with an empty cache and stops any running location first;
        // nothing happens before the first URL is known.
        if (!StringUtils.isEmpty(myurl)) {
          webView.clearCache(true);
          if (mlocationClient != null) {
            mlocationClient.stopLocation();
          }
          webView.loadUrl(myurl);
        }
        break;
      case R.id.kf_text:
        // Builds the support chat URL with the uid, then appends fixed parameters and the
        // URL-encoded label. If encoding fails, the URL is used without that suffix. The page
        // opens in WebViewActivity with title, url and an empty flag.
        String kf_Url =
            "https://kf.example/client?k=YOUR_QIYU_APP_KEY&wp=1&u="
                + GlobalStatic.getUid(activity);
        try {
          kf_Url = kf_Url + "&n=email&m=phone&t=" + URLEncoder.encode("云居", "UTF-8");
        } catch (UnsupportedEncodingException e) {
          e.printStackTrace();
        }
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("title", "在线客服");
        intent.putExtra("url", kf_Url);
        intent.putExtra("flag", "");
        startActivity(intent);

        break;
      case R.id.destroy_img:
        // Loads the home page and sets b_destroy so that the next onPageFinished clears history
        // and cache.
        webView.loadUrl(syurl);
        b_destroy = true;
      default:
        break;
    }
  }

  public void doBack(View v) {
    // Same history walk as doOut, but at the first page it only shows the indicator.
    if (webView.canGoBack()) {
      webView.goBack();
    } else {
      activity.indicator.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    // Stops location updates and JavaScript while the fragment is not visible; onResume re-enables
    // JavaScript.
    if (null != mlocationClient) {
      mlocationClient.stopLocation(); //停止定位后，本地定位服务并不会被销毁
    }
    if (webView != null) {
      webView.getSettings().setJavaScriptEnabled(false);
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    super.onDestroy();
    if (webView == null) {
      return;
    }
    try {
      // Calls WebView.onPause through reflection; each reflection failure is printed and otherwise
      // ignored.
      Method method = webView.getClass().getMethod("onPause");
      method.invoke(webView, (Object[]) null);
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    } catch (NoSuchMethodException e) {
      e.printStackTrace();
    }
  }

  //清空cookies，退出的时候调用
  public static void clearCookies() {
    // CookieManager is a process-wide singleton, so this removes cookies for every WebView in the
    // app, not just this one.
    CookieManager cookieManager = CookieManager.getInstance();
    cookieManager.removeAllCookie();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // The clients are detached before destroy so that no page or chrome callbacks reach the
    // fragment during teardown; cookies are cleared last.
    webView.setWebChromeClient(null);
    webView.setWebViewClient(null);
    webView.getSettings().setJavaScriptEnabled(false);
    webView.clearCache(true);
    webView.removeAllViews();
    webView.destroy();
    clearCookies();
  }

  private void OpenLoginUI() {
    // Opens the login screen as a plain activity, without a request code.
    startActivity(new Intent(activity, LoginActivity.class));
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    final MainActivity activity = this.activity;
    Uri result = null;

    // Any result other than RESULT_OK, such as a cancel, answers both pending callbacks with null
    // and returns; cancelled scans end here as well.
    if (resultCode != Activity.RESULT_OK) {
      Log.e("xd", "requestCode = " + requestCode);
      Log.e("xd", "resultCode = " + resultCode);
      Log.e("xd", "data = " + data);
      if (mUploadMessage != null) {
        mUploadMessage.onReceiveValue(null);
        mUploadMessage = null;
      }
      if (mUploadMessageForAndroid5 != null) {
        mUploadMessageForAndroid5.onReceiveValue(null);
        mUploadMessageForAndroid5 = null;
      }
      return;
    }

    switch (requestCode) {
      case 3: {
        // The camera result uses the Uri returned in data when there is one, and otherwise the
        // fromFile target passed to the camera.
        if (data == null || data.getData() == null) {
          result = fromFile;
        } else {
          result = data.getData();
        }

        // The array callback takes precedence; a null result leaves the callback unanswered here,
        // and it is still set to null.
        if (mUploadMessageForAndroid5 != null) {
          if (result != null) {
            mUploadMessageForAndroid5.onReceiveValue(new Uri[]{result});
          }
          mUploadMessageForAndroid5 = null;
        } else if (mUploadMessage != null) {
          if (result != null) {
            mUploadMessage.onReceiveValue(result);
          }
          mUploadMessage = null;
        }
        if (fromFile != null) {
          File file = new File(fromFile.toString());
          if (file.exists()) {
            file.delete();
          }
        }
        fromFile = null;
      }
      break;
      case 2: {
        // The picker returns URI strings under "pathList_result". Each is resolved to a file path,
        // and Luban compresses them, leaving files under 40 KB unchanged; each output is wrapped
        // as a Uri. For example, three picked images give a results array of length 3.
        Uri[] results = null;
        ArrayList<String> pathList = null;
        if (data != null) {
          pathList = data.getStringArrayListExtra("pathList_result");
          try {
            results = new Uri[pathList.size()];
            List<String> filePathList = new ArrayList<>();
            for (int i = 0; i < pathList.size(); i++) {
              filePathList.add(FileHelper.getFileAbsolutePath(activity,
                      Uri.parse(pathList.get(i))));
            }
            List<File> picFile = Luban.with(activity)
                    .load(filePathList)
                    .ignoreBy(40)
                    .get();

            Log.i("file size", "picFile:" + String.valueOf(picFile.get(0).length()));
            for (int i = 0; i < picFile.size(); i++) {
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The same FileProvider rule as in takeCamera applies, so the page receives
                // content Uris from API 24.
                fromFile = FileProvider.getUriForFile(activity,
                        activity.getApplicationContext().getPackageName() + ".fileProvider",
                        picFile.get(i));
              } else {
                fromFile = Uri.fromFile(picFile.get(i));
              }
              results[i] = fromFile;
            }

          } catch (IOException e) {
            e.printStackTrace();
          }
        }

        if (results != null) {
          if (mUploadMessageForAndroid5 != null) {
            mUploadMessageForAndroid5.onReceiveValue(results);
            mUploadMessageForAndroid5 = null;
          } else if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(null);
            mUploadMessage = null;
          }
        } else {
          if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(null);
            mUploadMessage = null;
          }
          if (mUploadMessageForAndroid5 != null) {
            mUploadMessageForAndroid5.onReceiveValue(null);
            mUploadMessageForAndroid5 = null;
          }
        }
      }

      break;
      //拍摄或选取视频上传文件
      case PICK_VIDEO:
        // Returns before the trailing cleanup when no chooser callback is pending.
        if (null == mUploadMessage && null == mUploadMessageForAndroid5) {
          return;
        }
        result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
        if (result != null) {
          if (mUploadMessageForAndroid5 != null) {
            if (resultCode == Activity.RESULT_OK) {
              mUploadMessageForAndroid5.onReceiveValue(new Uri[]{result});
              mUploadMessageForAndroid5 = null;
            } else {
              mUploadMessageForAndroid5.onReceiveValue(new Uri[]{});
              mUploadMessageForAndroid5 = null;
            }
          } else if (mUploadMessage != null) {
            if (resultCode == Activity.RESULT_OK) {
              mUploadMessage.onReceiveValue(result);
              mUploadMessage = null;
            } else {
              mUploadMessage.onReceiveValue(Uri.EMPTY);
              mUploadMessage = null;
            }
          }
        }
        break;

      //通过相册选择图片上传文件
      case FILECHOOSER_RESULTCODE_FOR_ANDROID_5:
        // The array callback gets a compressed copy of the picked image, while the single-Uri
        // callback gets the picked Uri unchanged.
        result = data == null ? null : data.getData();

        if (mUploadMessageForAndroid5 != null) {
          if (result != null) {
            String path = FileHelper.getFileAbsolutePath(activity, result);
            Log.i("file size", "myfile:" + String.valueOf(new File(path).length()));

            List<String> paths = new ArrayList<>();
            paths.add(path);
            try {
              List<File> picFile = Luban.with(activity).load(paths).ignoreBy(40).get();
              Log.i("file size", "picFile:" + String.valueOf(picFile.get(0).length()));
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                fromFile = FileProvider.getUriForFile(activity,
                        activity.getApplicationContext().getPackageName() + ".fileProvider",
                        picFile.get(0));
              } else {
                fromFile = Uri.fromFile(picFile.get(0));
              }
              result = fromFile;
              mUploadMessageForAndroid5.onReceiveValue(new Uri[]{result});
            } catch (IOException e) {
              e.printStackTrace();
            }

          } else {
            // With no data, the array callback is answered with an empty array.
            mUploadMessageForAndroid5.onReceiveValue(new Uri[]{});
          }
          mUploadMessageForAndroid5 = null;
        } else if (mUploadMessage != null) {
          mUploadMessage.onReceiveValue(result);
          mUploadMessage = null;
        }
        break;

      case SCANNIN_GREQUEST_CODE: {
        if (data != null) {
          // The scan result is read from the intent's "SCAN_RESULT" extra. The reply {"scan":
          // text} is posted to the UI thread and sent through tfunction, if one was saved.
          HmsScan obj = data.getParcelableExtra("SCAN_RESULT");
          if (obj instanceof HmsScan) {
            // Empty scans are dropped for this request code, so the page gets no reply.
            if (!TextUtils.isEmpty(obj.getOriginalValue())) {
              Runnable mRun = new Runnable() {
                @Override
                public void run() {
                  String scan_str = "";
                  scan_str = obj.getOriginalValue();
                  JSONObject jsonObj = new JSONObject();
                  jsonObj.put("scan", scan_str);
                  if (tfunction != null) {
                    tfunction.onCallBack(jsonObj.toJSONString());
                  }
                }
              };
              activity.runOnUiThread(mRun);

            }
          }
        }
      }
      break;
      case SCANNINQR_GREQUEST_CODE: {  //二维链接
        if (data != null) {
          HmsScan obj = data.getParcelableExtra("SCAN_RESULT");
          if (obj instanceof HmsScan) {
            // Unlike the branch above, this forwards the scanned text even when it is empty.
            Runnable mRun = new Runnable() {
              @Override
              public void run() {
                String scan_str = "";
                scan_str = obj.getOriginalValue();
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("scan", scan_str);
                if (tfunction != null) {
                  tfunction.onCallBack(jsonObj.toJSONString());
                }
              }
            };
            activity.runOnUiThread(mRun);
          }
        }
      }
      break;
      default:
        break;

    }
    // Any chooser callback still pending after the switch, for example during a scan or with an
    // unknown request code, is answered with null.
    if (mUploadMessage != null) {
      mUploadMessage.onReceiveValue(null);
      mUploadMessage = null;
    }
    if (mUploadMessageForAndroid5 != null) {
      mUploadMessageForAndroid5.onReceiveValue(null);
      mUploadMessageForAndroid5 = null;
    }
  }

  /**
   * Downloads the URL on a background thread into the app's external files directory and returns
   * the file name, or null on failure. onPostExecute then shows a toast and opens the file.
   */
  private class DownloaderTask extends AsyncTask<String, Void, String> {

    private ProgressDialog mDialog;

    public DownloaderTask() {
    }

    /**
     * A file counts as present only if it exists and can be read.
     */
    public boolean isFileExist(String filename) {
      boolean ret = false;
      File file = new File(filename);
      ret = file.exists();

      if (ret) {
        ret = file.canRead();
      }

      return ret;
    }

    @Override
    protected String doInBackground(String... params) {

      String url = params[0]; // 获取URL
      Log.i("tag", "url=" + url);
      String file_name = null;

      // -- 获取 要下载的 文件名
      int first = 0;
      String backstr;

      // The name is taken after the last "filename=". For example, ".../get?filename=r.pdf&t=1"
      // gives backstr "r.pdf&t=1", next = 5 and file_name "r.pdf". If next is below 1, with no "&"
      // or "&" at the very start, the whole remainder is used.
      first = url.lastIndexOf("filename=") + 9;

      backstr = url.substring(first);

      int next = backstr.indexOf("&");
      Log.i("start,end", first + " " + next);
      if (next < 1) {
        file_name = backstr;
      } else {
        file_name = url.substring(first, first + next);
      }

      // The name is decoded as GBK, and a decoding failure keeps the raw text. It is then cut to
      // its last path segment, for example "a/b/r.pdf" becomes "r.pdf", before the existing-file
      // check.
      try {
        file_name = URLDecoder.decode(file_name, "GBK");
      } catch (Exception e3) {
      }
      // 只保留文件名部分
      file_name = new File(file_name).getName();
      // --判断文件是否存在

      if (isFileExist(activity.getExternalFilesDir(null) + "/" + file_name)) {
        // A readable copy already on disk is returned without downloading, and onPostExecute opens
        // it.
        return file_name;
      }

      // --如果文件不存在，则开始下载
      try {
        HttpResponse response = null;
        // The request runs synchronously on this background thread, and only a 200 response writes
        // the file.
        response = new DefaultHttpClient().execute(new HttpGet(url));

        if (200 == response.getStatusLine().getStatusCode()) {

          InputStream inputSteam = null;

          inputSteam = response.getEntity().getContent();

          writeToSDCard(file_name, inputSteam);
          inputSteam.close();
          // writeToSDCard reports no errors, so the file is checked again; a missing or unreadable
          // file gives null.
          if (!isFileExist(activity.getExternalFilesDir(null) + "/" + file_name)) {
            return null;
          }

        } else {

          return null;
        }

      } catch (Exception e) {
        // Any exception during the request returns null, which onPostExecute turns into the
        // connection-error toast.
        return null;
      }

      return file_name;
    }

    @Override
    protected void onCancelled() {
      super.onCancelled();
    }

    @Override
    protected void onProgressUpdate(Void... values) {
      super.onProgressUpdate(values);
    }

    private void closeProgressDialog() {
      // Does nothing when no dialog exists; otherwise it dismisses the dialog and drops the
      // reference.
      if (mDialog != null) {
        mDialog.dismiss();
        mDialog = null;
      }
    }

    public Intent getFileIntent(File file) {

      Uri uri;
      // The same FileProvider rule as in takeCamera. The intent grants the viewer read access to
      // the Uri and adds NEW_TASK so it can be started from the activity.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileProvider", file);
      } else {
        uri = Uri.fromFile(file);
      }
      String type = getMIMEType(file);
      Intent intent = new Intent("android.intent.action.VIEW");
      intent.addCategory("android.intent.category.DEFAULT");
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.setDataAndType(uri, type);
      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      return intent;
    }

    public void writeToSDCard(String fileName, InputStream input) {

      // Streams the body into the external files directory 2048 bytes at a time. On an IOException
      // the partial file is deleted, which makes the caller's existence check fail.
      File path = activity.getExternalFilesDir(null);
      File file = new File(path, fileName);

      FileOutputStream output;
      try {
        output = new FileOutputStream(file);
        byte[] buffer = new byte[2048];
        int length = 0;
        while ((length = input.read(buffer)) != -1) {

          output.write(buffer, 0, length);
        }
        output.flush();
        output.close();

      } catch (FileNotFoundException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
        file.delete();
      }
    }

    // 按扩展名取 MIME 类型
    private String getMIMEType(File file) {

      String type = "*/*";
      String fName = file.getName();

      String end = fName.substring(fName.lastIndexOf(".") + 1).toLowerCase();

      if (end.equals("pdf")) {
        type = "application/pdf";
      } else if (end.equals("m4a") || end.equals("mp3") || end.equals("mid") ||
          end.equals("xmf") || end.equals("ogg") || end.equals("wav")) {
        type = "audio/*";
      } else if (end.equals("3gp") || end.equals("mp4")) {
        type = "video/*";
      } else if (end.equals("jpg") || end.equals("gif") || end.equals("png") ||
          end.equals("jpeg") || end.equals("bmp")) {
        type = "image/*";
      } else if (end.equals("apk")) {
        type = "application/vnd.android.package-archive";
      } else if (end.equals("pptx") || end.equals("ppt")) {
        type = "application/vnd.ms-powerpoint";
      } else if (end.equals("docx") || end.equals("doc")) {
        type = "application/vnd.ms-word";
      } else if (end.equals("xlsx") || end.equals("xls")) {
        type = "application/vnd.ms-excel";
      }

      return type;
    }

    private void showProgressDialog() {
      // A dialog is created only when none exists; the dismiss listener clears the field so that
      // the next call builds a new one.
      if (mDialog == null) {
        mDialog = new ProgressDialog(activity);
        mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mDialog.setMessage("正在加载 ，请等待...");
        mDialog.setIndeterminate(false);
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
          @Override
          public void onDismiss(DialogInterface dialog) {
            mDialog = null;
          }
        });

        mDialog.show();
      }
    }

    @Override
    protected void onPostExecute(String result) {
      super.onPostExecute(result);
      // Runs on the UI thread. A null result shows the centred error toast; otherwise the saved
      // file is opened with an intent typed by its extension.
      closeProgressDialog();
      if (result == null) {
        Toast toast = Toast.makeText(activity,
            "连接错误！请稍后再试！", Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
      } else {

        Toast toast = Toast.makeText(activity, "已保存。", Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        File file;
        Intent intent;
        file = new File(activity.getExternalFilesDir(null), result);
        intent = getFileIntent(file);
        activity.startActivity(intent);
      }

    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
    }
  }

  /**
   * Gson serializes these private fields by reflection, so the reply JSON has the keys address,
   * latitude, longitude, message and success (1 or 0).
   */
  class LocationInfo {
    private String address;
    private String latitude;
    private String longitude;
    private String message;
    private int success;
  }
}
