/*
 * Hosts a bridge-enabled WebView that loads a fixed portal page and gives its JavaScript native
 * features: photo and video uploads for file inputs, code scanning, one-shot location, sharing, a
 * login jump and token handover. initView binds the widgets, then afterViews configures the
 * WebView, registers the bridge handlers and loads the page, and then the AMap location client is
 * set up. A feature whose runtime permissions are missing sends a request and shows an explanatory
 * overlay, and onRequestPermissionsResult resumes that feature by request code. Camera, picker and
 * scanner results return through onActivityResult, which answers the pending file-chooser callback
 * or the stored bridge callback. Downloads run in an AsyncTask that saves into the app's external
 * files directory and opens the file with a viewer intent.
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
import java.lang.reflect.InvocationTargetException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import top.zibin.luban.Luban;

/**
 * 
 * 类描述： 微应用的Fragment
 * 
 *  
 */
public class ServiceFragment extends BaseFragment {

	/**
	 * URL reloaded by the refresh image in onClick; starts as syurl and is overwritten by
	 * onPageFinished with the URL of each page that finishes loading.
	 */
	public String myurl;
	/**
	 * Home page URL loaded by afterViews; the getToken handler also compares the current page's
	 * host against this URL's host.
	 */
	public String syurl;

	private LinearLayout lin_web;
	private RelativeLayout head_layout;
	private ProgressBar progressBar1;
	/** 标题 */
	private TextView home_news_title;
	private ImageButton title_img;
	private LinearLayout refresh_lyout;
	private Button rfs_btn;
	private LinearLayout material_layout;
	/**
	 * Receives every setting, client and bridge handler in afterViews; its clients are detached
	 * and it is destroyed in onDestroy.
	 */
	private BridgeWebView webView;

	protected ImageButton share_img;
	/**
	 * Callback of the latest "scan" or "scanQRCode" bridge call; onActivityResult answers it with
	 * a JSON object {"scan": value}. The "openCamera" handler does not set it, so a scan started
	 * there replies to whatever callback was stored earlier, if any.
	 */
	private CallBackFunction tfunction;

	/**
	 * Request codes passed both to permission requests and to startActivityForResult;
	 * onRequestPermissionsResult and onActivityResult switch on these values to resume the
	 * matching action.
	 */
	private static final int TAKE_IMAGE_CHOOSE = 14;
	private static final int OPEN_IMAGE_CHOOSE = 13;
	private static final int MY_PERMISSION_ACCESS_COARSE_LOCATION = 11;
	private static final int CAMERA_PERMISSION = 18;
	private static final int MY_VIDEO = 15;
	private static final int MY_VIDEOFILE = 16;
	/**
	 * Upload quota used by getPhotos: the picker may select INT_MAXSIZE_IMG + 1 minus the size of
	 * imagePathsList, so 21 when the list is empty.
	 */
	private static final int INT_MAXSIZE_IMG = 20;
	private static final int SCANNINQR_GREQUEST_CODE = 6;
	private static final int SCANNIN_GREQUEST_CODE = 5;
	private static final int REQUEST_CAMERA_PERMISSION = 1;
	private static final int SAVE_AUTO = 4;

	private static final String PN_BAIDU_MAP = "com.baidu.BaiduMap";
	private static final String PN_GAODE_MAP = "com.autonavi.minimap";
	private static final String PN_TENCENT_MAP = "com.tencent.map";

	float x1 = 0.0F;
	float x2 = 0.0F;
	float y1 = 0.0F;
	float y2 = 0.0F;

	/**
	 * Set from each successful location fix. The "location" handler checks it before starting a
	 * new fix, so once true it stays true for this fragment instance, because the handler returns
	 * before the client can report a non-mock fix.
	 */
	private boolean isMock = false;	

	/**
	 * Permission explanation panel: shown with title_ove and info_ove text whenever a request is
	 * sent, hidden when the first result is granted, and handed to permissionDialogShow on denial.
	 */
	private LinearLayout overlay;
	private TextView title_ove;
	private TextView info_ove;
	private ImageButton destroy_img;


	/**
	 * Target directory for camera captures under external storage; takeCamera creates it when
	 * absent, or otherwise may clear its files before each new shot.
	 */
	private static final File PHOTO_DIR = new File(
			android.os.Environment.getExternalStorageDirectory(),
			"/Android/data/com.solsarel.aj/file/takepic/");

	/**
	 * Created in initView; the "location" handler replaces its listener on every call, and it is
	 * started either at once or from onRequestPermissionsResult after the location permissions are
	 * granted.
	 */
	public AMapLocationClient mlocationClient;
	public AMapLocationClientOption mLocationOption = null;

	/**
	 * Absolute path of the most recent capture target file written by takeCamera.
	 */
	private String mCurrentPhotoPath;

	/**
	 * URI of the latest capture target (passed to the camera as EXTRA_OUTPUT and used as the
	 * fallback result) or of the latest compressed picker image; API 24+ uses a FileProvider
	 * content URI, older versions a file URI. Set to null after the camera result is handled.
	 */
	private Uri fromFile = null;

	public static final int FILECHOOSER_RESULTCODE = 1;

	/**
	 * Single-URI callback from the older openFileChooser hooks. Each path that ends a chooser
	 * calls onReceiveValue (with a URI or null) and clears the field, since the WebView waits for
	 * that answer before it opens another chooser.
	 */
	public ValueCallback<Uri> mUploadMessage;

	public static final int PICK_VIDEO = 4;

	public static final int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 7;

	public static final int FILE_CAMERA_RESULT_CODE = 3;

	/**
	 * Multi-URI callback from onShowFileChooser; answered and cleared the same way as
	 * mUploadMessage, and preferred over it wherever both are checked.
	 */
	public ValueCallback<Uri[]> mUploadMessageForAndroid5;

	/**
	 * Permissions checked by insertDummyLocationWrapper; only the ones not yet granted are
	 * requested. INTERNET is a normal permission granted at install, so on API 23+ it never ends
	 * up in the request.
	 */
	String[] loca_permission = {
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.INTERNET,
	};

	/**
	 * Permission set for scanning, used by insertDummyCameraWrapper when the type is
	 * SCANNINQR_GREQUEST_CODE.
	 */
	String[] scan_permission = {
			Manifest.permission.CAMERA,
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.INTERNET,
	};

	/**
	 * Permission set used by insertDummyVideoWrapper for the OPEN_IMAGE_CHOOSE type.
	 */
	String[] open_permissions = {
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.INTERNET,
	};

	/**
	 * Permission set used by the wrapper methods for any type other than their special one.
	 */
	String[] permissions = {
			Manifest.permission.CAMERA,
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.INTERNET,
	};


	/**
	 * Its size reduces the picker quota in getPhotos; the selected paths themselves go straight to
	 * the upload callback in onActivityResult.
	 */
	private ArrayList<String> imagePathsList = new ArrayList<>();

	/**
	 * Widgets are bound first because afterViews reads webView, progressBar1, overlay and the
	 * overlay texts. Any exception, including one from afterViews, is printed and ends the setup,
	 * so the location client is then left null.
	 */
	@Override
	protected void initView(View view) {
		initWidget(view);
		try {
			afterViews();//加载组件相关的内容
			// Built after the page is set up; the option object is applied only when the client
			// exists.
			mlocationClient = new AMapLocationClient(activity);
			//初始化定位参数
			mLocationOption = new AMapLocationClientOption();
			//设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
			if(null != mlocationClient){
				// High-accuracy, single-fix mode taking the most accurate fix of the last few
				// seconds; the "location" handler relies on this to get exactly one callback per
				// start.
				mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
				//设置是否只定位一次
				mLocationOption.setOnceLocation(true);
				//获取最近3s内精度最高的一次定位结果
				mLocationOption.setOnceLocationLatest(true);
				mLocationOption.setMockEnable(false);
				//给定位客户端对象设置定位参数
				mlocationClient.setLocationOption(mLocationOption);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Stops any running location request and turns JavaScript off while hidden; onResume turns
	 * JavaScript back on.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if(null !=mlocationClient)
			mlocationClient.stopLocation();
		if(null != webView){
			webView.getSettings().setJavaScriptEnabled(false);
		}
	}

	/**
	 * Percent-encodes a string as UTF-8 form data, returning "" for null, empty input or an
	 * encoding failure. For example "a b&c" becomes "a+b%26c".
	 */
	public static String toURLEncoded(String paramString) {
		if (paramString == null || paramString.equals("")) {
			Log.d("LUO","toURLEncoded error:"+paramString);

			return "";
		}

		try
		{
			// Round-trips through the platform default charset before encoding; when that default
			// is UTF-8 the string is unchanged.
			String str = new String(paramString.getBytes(), "UTF-8");
			str = URLEncoder.encode(str, "UTF-8");
			return str;
		} catch (Exception localException) {
			Log.d("LUO","toURLEncoded error:"+paramString, localException);
		}

		return "";
	}

	/**
	 * Runs from initView and again from the refresh button; each run installs new clients,
	 * re-registers all bridge handlers under the same names and reloads syurl.
	 */
	private void afterViews() throws Exception {
		webView.setDefaultHandler(new DefaultHandler());

		syurl = "https://wx.portal.example/app/gknowledge/gknowledge.html";

        // Drives the progress bar and routes HTML file inputs to the native choosers.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is hidden only at exactly 100; every lower value shows it and sets its
                // level.
                if (newProgress == 100) {
                    progressBar1.setVisibility(View.GONE);
                } else {
                    progressBar1.setVisibility(View.VISIBLE);
                    progressBar1.setProgress(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

            //扩展浏览器上传文件
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                mUploadMessage = uploadMsg;
                openImageChooserActivity();
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                mUploadMessage = uploadMsg;
                openFileChooser(uploadMsg, "");
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                String[] acceptType = fileChooserParams.getAcceptTypes();

                mUploadMessageForAndroid5 = filePathCallback;

                if (acceptType.length > 0) {
                    if (acceptType[0].equals("video/*")) {
                        if (ContextCompat.checkSelfPermission(activity,
                                Manifest.permission.CAMERA)
                                != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA},
                                    MY_VIDEO);
                            overlay.setVisibility(View.VISIBLE);
                            title_ove.setText("请允许乐居通使用您的照相权限");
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
        });

		// JavaScript must stay on for the bridge handlers to be called; onStop and onResume toggle
		// it with visibility.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		// 设置可以支持缩放
		webView.getSettings().setBuiltInZoomControls(true);
		// 隐藏缩放工具
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// App cache files go to the app's internal files directory; with LOAD_NO_CACHE below, page
		// loads still fetch from the network.
		String cacheDirPath = activity.getApplicationContext().getFilesDir().getAbsolutePath();
		webView.getSettings().setAppCachePath(cacheDirPath);
		webView.getSettings().setAllowFileAccess(true);
		//启用app_cache缓存功能
		webView.getSettings().setAppCacheEnabled(true);
		//LOAD_NO_CACHE，不使用缓存，只从网络获取数据。
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setSupportMultipleWindows(true);
		// 支持内容重新布局
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		
		// Version gates: the plugin setting exists from API 8 and mixed-content mode from API 21,
		// where it lets an https page load some http resources.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		
		// 适配http和https混合内容
		if (Build.VERSION.SDK_INT >= 21){
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}


		// Handles external schemes, offline detection and error reporting, and passes ordinary
		// URLs on to the bridge client's own handling.
		webView.setWebViewClient(new MyWebViewClient(webView));
		webView.setDownloadListener(new MyWebViewDownLoadListener());
		// Checks the scan permission set and starts the scanner only when all of them are held
		// (wrapper returns 1); the result comes back to the SCANNIN_GREQUEST_CODE branch of
		// onActivityResult. When a request is sent instead, onRequestPermissionsResult restarts
		// the scan under SCANNINQR_GREQUEST_CODE.
		webView.registerHandler("openCamera", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {

				int overlaytype = insertDummyCameraWrapper(SCANNINQR_GREQUEST_CODE);
				if (overlaytype > 0) {
					ScanUtil.startScan(activity, SCANNIN_GREQUEST_CODE, new HmsScanAnalyzerOptions.Creator().setHmsScanTypes(8191).create());

				}
			}


		});

		// Shows a login-failed toast and opens LoginActivity through goActivity with request code
		// SAVE_AUTO; the bridge callback is never answered.
		webView.registerHandler("goLogin", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				Toast.makeText(activity, "登录失败，请重新登录！", Toast.LENGTH_SHORT).show();
				goActivity(LoginActivity.class, null, null, SAVE_AUTO);
			}


		});

			// Replies with the stored token only when the current page is https and its host
			// equals syurl's host. A page on the same host over http, or an https page on another
			// host, gets no reply at all. A null current URL becomes the text "null", which has no
			// scheme, so it also gets no reply.
			webView.registerHandler("getToken", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Uri page = Uri.parse(String.valueOf(webView.getUrl()));
                Uri home = Uri.parse(syurl);
                if (!"https".equals(page.getScheme()) || !TextUtils.equals(home.getHost(), page.getHost())) {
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
				doOut();
			}
		});

		// Clears the WebView's cache, including disk files since the argument is true.
		webView.registerHandler("clearCache", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				webView.clearCache(true);
			}
		});

		// Order matters: the mock check (which may show a dialog) and the root check come before
		// anything starts; the listener is installed before the permission check so that a fix
		// started later from onRequestPermissionsResult still reaches this call's callback.
		webView.registerHandler("location", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				if (isAllowMockLocation(activity)){
					return;
				}
				if(is_root()){
					Toast.makeText(activity, getResources().getString(R.string.sign_root), Toast.LENGTH_SHORT).show();
					return;
				}
				//设置定位监听
				mlocationClient.setLocationListener(new AMapLocationListener() {
					@Override
					public void onLocationChanged(AMapLocation location) {
						String message = "";
						if (null != location) {
							// Error code 0 is the success case; every other code is reported to
							// the page with success 0 and empty coordinates.
							if(location.getErrorCode() == 0){
								// API 18+ asks the fix itself whether it came from a mock
								// provider; older versions read the mock-location secure setting,
								// where any value other than "0" counts as mock.
								if(Build.VERSION.SDK_INT >= 18) {
									isMock = location.isFromMockProvider();
								}else{
									if (Build.VERSION.SDK_INT >= 3) {
										isMock = !Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION).equals("0");
									}
								}

								//定位成功
								int locationType = location.getLocationType();
								double latitude = location.getLatitude();
								double longitude = location.getLongitude();
								String address = location.getAddress();
								float  accuracy = location.getAccuracy();
								// Gson serializes the private fields, giving JSON like
								// {"success":1,"message":…,"longitude":"…","latitude":"…","address":"…"};
								// coordinates are sent as strings, for example 31.23 becomes
								// "31.23".
								LocationInfo linfo = new LocationInfo();
								linfo.success = 1;
								linfo.message = "成功";
								linfo.latitude = latitude+"";
								linfo.longitude = longitude+"";
								linfo.address = address;
								Gson gson =new Gson();
								message = gson.toJson(linfo);
								Log.i("WebLocation", message);
							}else{
								Log.e("AmapError","location Error, ErrCode:"+ location.getErrorCode() + ", errInfo:" + location.getErrorInfo());
								LocationInfo linfo = new LocationInfo();
								linfo.success = 0;
								// Code and text are joined without a separator, so code 12 with
								// info "X" gives the message "12X".
								linfo.message = location.getErrorCode()+location.getErrorInfo();

								linfo.latitude = "";
								linfo.longitude ="";
								linfo.address = "";
								Gson gson =new Gson();
								message = gson.toJson(linfo);
								Log.i("WebLocation", message);
							}
							// Sent only when the fix object is non-null; a null fix leaves the
							// page without a reply.
							function.onCallBack(message);
						}
					}
				});
				// A result of 1 means all location permissions are held, so the single fix starts
				// at once; 0 means a request was sent, and onRequestPermissionsResult starts the
				// client when the first result is granted.
				int overlaytype = 0;
				overlaytype =  insertDummyLocationWrapper();
				if (overlaytype > 0){
					mlocationClient.startLocation();

				}
			}
		});

		// Stores the callback for onActivityResult and scans under SCANNIN_GREQUEST_CODE, whose
		// branch replies only when the scanned value is non-empty.
		webView.registerHandler("scan", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				tfunction = function;
				int overlaytype = insertDummyCameraWrapper(SCANNINQR_GREQUEST_CODE);
				if (overlaytype > 0) {
					ScanUtil.startScan(activity, SCANNIN_GREQUEST_CODE, new HmsScanAnalyzerOptions.Creator().setHmsScanTypes(8191).create());
				}

			}
		});
		// Same as "scan" but under SCANNINQR_GREQUEST_CODE, whose branch replies even when the
		// scanned value is empty.
		webView.registerHandler("scanQRCode", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				tfunction = function;
				int overlaytype = insertDummyCameraWrapper(SCANNINQR_GREQUEST_CODE);
				if (overlaytype > 0) {
					ScanUtil.startScan(activity, SCANNINQR_GREQUEST_CODE, new HmsScanAnalyzerOptions.Creator().setHmsScanTypes(8191).create());
				}
			}
		});


		// The refresh image reloads myurl, so it starts at the home page until a page finishes
		// loading.
		myurl = syurl;
		webView.loadUrl(myurl);

	}

	/**
	 * Builds the share panel: every platform gets the same fixed title, text, bundled icon and a
	 * share URL carrying the user's uid; the four named platforms also get share type 4. The
	 * result callbacks only write to the log.
	 */
	private void showShare() {
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize();

		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			@Override
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				paramsToShare.setTitle("注册乐居通");
				paramsToShare.setText("从水电师傅进阶央企合伙人，共富路上有你有我");
				paramsToShare.setImageData(BitmapFactory.decodeResource(getResources(), R.drawable.icon_hy));
				paramsToShare.setUrl("https://wx.portal.example/app/share/index.html?uid="+ GlobalStatic.getUid(activity));
				// Platform names are compared as exact strings, so a platform not listed keeps its
				// default share type.
				if ("SinaWeibo".equals(platform.getName())) { //判断是否是微博 官方自带回调机制返回的是SinaWeibo
					paramsToShare.setShareType(4);
				}
				if ("Wechat".equals(platform.getName())) {
					paramsToShare.setShareType(4);
				}
				if ("WechatMoments".equals(platform.getName())) {
					paramsToShare.setShareType(4);
				}
				if ("QQ".equals(platform.getName())) {
					paramsToShare.setShareType(4);
				}
			}
		});

		// 分享回调，结果是通过回调函数执行的
		oks.setCallback(new PlatformActionListener() {
			@Override
			public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
				// platform授权平台，i状态码，hashMap回调信息
				Log.d("ShareLogin", "onComplete ----> " + " 分享成功");
				String shareChannel = platform.getName();
			}

			@Override
			public void onError(Platform platform, int i, Throwable throwable) {
				// platform授权平台，i状态码，throwable错误
				Log.d("ShareLogin", "onError ----> " + " 失败" +throwable.getStackTrace());
				Log.d("ShareLogin", "onError ----> " + " 失败" +throwable.getMessage());
				throwable.printStackTrace();
			}

			@Override
			public void onCancel(Platform platform, int i) {
				// platform授权平台，i状态码
				Log.d("ShareLogin", "onCancel ----> " + " 分享取消");
			}
		});



		// 启动分享GUI
		oks.show(getActivity());
	}

	/**
	 * Steps back in web history when possible; at the first page the back press goes to the
	 * hosting activity.
	 */
	public void doOut() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			activity.onBackPressed();
		}
	}

	/**
	 * Returns -1 below API 23, where runtime permissions don't exist; 0 after sending a request
	 * for the missing subset and showing the overlay; 1 when everything is already granted.
	 * Callers start their action only on a positive value. Example: fine granted, coarse missing →
	 * only coarse is requested and 0 is returned.
	 */
	private int insertDummyLocationWrapper() {
		int overlaytype = 0;
		if (Build.VERSION.SDK_INT < 23) {
			return -1;
		} else {


			List<String> requestString = new ArrayList<>();
			for (String permission:loca_permission){
				if(activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED){
					requestString.add(permission);
				}
			}
			if (requestString.size() > 0) {
				ActivityCompat.requestPermissions(activity, requestString.toArray(new String[requestString.size()]), MY_PERMISSION_ACCESS_COARSE_LOCATION);
				overlay.setVisibility(View.VISIBLE);
				title_ove.setText("请允许乐居通使用您的获取位置信息权限");
				info_ove.setText("该权限用于定位获取所在位置的权限，填写位置信息时会使用到，考勤时也会使用。");
				overlaytype = 0;
			} else {
				overlaytype = 1;
			}

		}
		return overlaytype;
	}

	/**
	 * The type picks the permission set and is also used as the request code, so the grant result
	 * returns to the matching case of onRequestPermissionsResult. Only the scan type shows the
	 * overlay. Return values follow the same -1/0/1 rule as the location wrapper.
	 */
	private int insertDummyCameraWrapper(int type) {
		int overlaytype=0;

		if (Build.VERSION.SDK_INT < 23) {
			return -1;
		} else {

			List<String> requestString = new ArrayList<>();
			if(type == SCANNINQR_GREQUEST_CODE){
				for (String permission : scan_permission) {
					if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
						requestString.add(permission);
					}
				}
			}else{
				for (String permission:permissions){
					if(activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED){
						requestString.add(permission);
					}
				}
			}
			if (requestString.size() > 0) {
				ActivityCompat.requestPermissions(activity, requestString.toArray(new String[requestString.size()]), type);
				if(type == SCANNINQR_GREQUEST_CODE) {
					overlay.setVisibility(View.VISIBLE);
					title_ove.setText("请允许乐居通使用您的摄像头权限、电话权限、照片和视频权限");
					info_ove.setText("该权限用于扫描二维码功能，电话权限是我们的二维码扫描使用了华为的扫描部件，这个部件需要电话状态的权限才能使用，扫描里面可以打开图片选择图片扫描，所以增加了选择照片和视频的权限。");
				}

				overlaytype = 0;
			} else {
				overlaytype = 1;
			}

		}
		return overlaytype;
	}


	/**
	 * Same pattern for file access: OPEN_IMAGE_CHOOSE checks open_permissions, other types check
	 * the full set; OPEN_IMAGE_CHOOSE and TAKE_IMAGE_CHOOSE show their own overlay text.
	 */
	private int insertDummyVideoWrapper(int type) {
		int overlaytype=0;
		if (Build.VERSION.SDK_INT < 23) {
			return -1;
		} else {

			List<String> requestString = new ArrayList<>();
			if(type == OPEN_IMAGE_CHOOSE){
				for (String permission:open_permissions){
					if(activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED){
						requestString.add(permission);
					}
				}
			}else{
				for (String permission:permissions){
					if(activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED){
						requestString.add(permission);
					}
				}
			}
			if (requestString.size() > 0) {
				ActivityCompat.requestPermissions(activity, requestString.toArray(new String[requestString.size()]), type);
				if(type == OPEN_IMAGE_CHOOSE) {
					overlay.setVisibility(View.VISIBLE);
					title_ove.setText("请允许乐居通访问照片、视频和音频文件");
					info_ove.setText("该权限用于读取存储中的图片文件，用于帮助您选择图片上传！");
				}
				if(type == TAKE_IMAGE_CHOOSE) {
					overlay.setVisibility(View.VISIBLE);
					title_ove.setText("请允许乐居通使用您的照相权限");
					info_ove.setText("该权限用于拍照。");
				}
				overlaytype = 0;
			} else {
				overlaytype = 1;
			}

		}
		return overlaytype;
	}

	/**
	 * Each case looks only at the first grant result. Example: a scan request for CAMERA and
	 * READ_PHONE_STATE where the camera is granted and phone state denied still counts as granted
	 * and the scan starts. On denial, the file-chooser cases also answer any pending upload
	 * callback with null so the page can try again.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
	                                       int[] grantResults) {
		switch (requestCode) {
			// If request is cancelled, the result arrays are empty.

			case SCANNINQR_GREQUEST_CODE: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					overlay.setVisibility(View.GONE);
					ScanUtil.startScan(activity, SCANNINQR_GREQUEST_CODE, new HmsScanAnalyzerOptions.Creator().setHmsScanTypes(8191).create());
				} else {
					permissionDialogShow("权限没有打开：电话、摄像头、照片和视频", activity, overlay);
				}
				break;
			}
			// The listener was already installed by the "location" handler, so starting the client
			// is enough to reply to the page.
			case MY_PERMISSION_ACCESS_COARSE_LOCATION:
			{
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					overlay.setVisibility(View.GONE);


					mlocationClient.startLocation();
				} else {
					permissionDialogShow("权限没有打开：位置信息", activity, overlay);
				}
				break;
			}

			// Requested by takeCamera; on grant, takeCamera runs again and now passes its own
			// permission check.
			case CAMERA_PERMISSION: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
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
				return;
			}

			// Requested by getPhotos; on grant, getPhotos runs again and opens the multi-image
			// picker.
			case OPEN_IMAGE_CHOOSE: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					overlay.setVisibility(View.GONE);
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
			}
			// Requested from the video dialog's gallery item; on grant the video picker opens.
			case MY_VIDEOFILE: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					overlay.setVisibility(View.GONE);
					takeVideo();
				} else {
					permissionDialogShow("权限没有打开：照片和视频", activity, overlay);
				}
				break;
			}
			// Requested from the video dialog's record item (this request code has the value 1);
			// on grant the recorder opens.
			case FILECHOOSER_RESULTCODE:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					overlay.setVisibility(View.GONE);
					takeVideoPic();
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
			case TAKE_IMAGE_CHOOSE: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					overlay.setVisibility(View.GONE);
					takeCamera();
				} else {
					permissionDialogShow("需要摄像头权限，当前权限没有打开", activity, overlay);
				}
				break;
			}
			// Requested from onShowFileChooser for video inputs; on grant the video source dialog
			// is shown.
			case MY_VIDEO: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					overlay.setVisibility(View.GONE);
					openVideoChooser();
				} else {
					permissionDialogShow("需要摄像头权限，当前权限没有打开", activity, overlay);
				}
				break;
			}

			default:
				break;
		}
	}


	/**
	 * Reports root when a su binary exists at either of two system paths; any exception from the
	 * file checks leads to false.
	 */
	public static boolean is_root(){
		boolean root = false;
		try {

			if ((!new File("/system/bin/su").exists()) && (!new File("/system/xbin/su").exists())) {
				root = false;
			} else {
				root = true;
			}

		} catch (Exception e) {
			return root;
		}
		return root;

	}

	/**
	 * Returns the flag recorded by the last successful fix, and when it is true also shows a
	 * non-cancelable dialog whose button opens developer settings.
	 */
	public boolean isAllowMockLocation(Context context) {
		if (isMock) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage("定位失败，需要关闭【模拟定位】功能后才能使用。");
			builder.setTitle("提示");
			builder.setCancelable(false);
			builder.setPositiveButton("去设置",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							context.startActivity(new Intent(
									Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
						}
					});
			builder.create().show();
		}
		return isMock;
	}
	
	/**
	 * Shows the items of R.array.video: position 0 records a new video (camera permission, request
	 * code FILECHOOSER_RESULTCODE), position 1 picks one from storage (read permission, request
	 * code MY_VIDEOFILE). The dialog cannot be dismissed by back or outside taps, so the cancel
	 * button, which answers any pending callback with null, is the way out without choosing.
	 */
	private void openVideoChooser() {
		new MaterialDialog.Builder(activity)
				.items(R.array.video)
				.positiveText("取消")
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						if (mUploadMessage != null) {
							mUploadMessage.onReceiveValue(null);
							mUploadMessage = null;
						}
						if (mUploadMessageForAndroid5 != null) {
							mUploadMessageForAndroid5.onReceiveValue(null);
							mUploadMessageForAndroid5 = null;
						}
						dialog.dismiss();
					}
				})
				.cancelable(false)
				.canceledOnTouchOutside(false)
				.itemsCallback(new MaterialDialog.ListCallback() {
					@Override
					public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
						if (position == 0) {
							if (ContextCompat.checkSelfPermission(activity,
									Manifest.permission.CAMERA)
									!= PackageManager.PERMISSION_GRANTED) {
								// 摄像头权限
								ActivityCompat.requestPermissions(activity,
										new String[]{Manifest.permission.CAMERA}, FILECHOOSER_RESULTCODE);
								overlay.setVisibility(View.VISIBLE);
								title_ove.setText("请允许乐居通使用您的照相权限");
								info_ove.setText("该权限用于拍视频。");
							} else {
								takeVideoPic();
							}
						} else if (position == 1) {
							if (ContextCompat.checkSelfPermission(activity,
									Manifest.permission.READ_EXTERNAL_STORAGE)
									== PackageManager.PERMISSION_GRANTED) {
								takeVideo();
							} else {
								// Request the permission 相册权限
								ActivityCompat.requestPermissions(activity,
										new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, MY_VIDEOFILE);
								overlay.setVisibility(View.VISIBLE);
								title_ove.setText("请允许乐居通使用您选取录像的权限");
								info_ove.setText("该权限用于选取录像。");
							}
						}
					}
				})
				.show();
	}

	/**
	 * High quality, 10-second limit; the result reaches the PICK_VIDEO branch of onActivityResult.
	 */
	private void takeVideoPic() {
		Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		takeVideoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);//定义视频的质量，0代表低质量，1代表高质量
		takeVideoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10);   //限制录制视频的时长，单位是秒
		startActivityForResult(takeVideoIntent, PICK_VIDEO);
	}

	/**
	 * Gallery video pick; shares the PICK_VIDEO request code with recording, so both are answered
	 * by the same branch.
	 */
	private void takeVideo() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("video/*");
		startActivityForResult(intent, PICK_VIDEO);
	}

	/**
	 * Shows the items of R.array.photo: position 0 takes a photo, position 1 picks from storage.
	 * Cancel answers pending callbacks with null, as in the video dialog.
	 */
	private void openImageChooserActivity() {
		new MaterialDialog.Builder(activity)
				.items(R.array.photo)
				.positiveText("取消")
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						if (mUploadMessage != null) {
							mUploadMessage.onReceiveValue(null);
							mUploadMessage = null;
						}
						if (mUploadMessageForAndroid5 != null) {
							mUploadMessageForAndroid5.onReceiveValue(null);
							mUploadMessageForAndroid5 = null;
						}
						dialog.dismiss();
					}
				})
				.cancelable(false)
				.canceledOnTouchOutside(false)
				.itemsCallback(new MaterialDialog.ListCallback() {
					@Override
					public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
						if (position == 0) {
							takeCamera();
						} else if (position == 1) {
							getPhotos();

						}
					}
				})
				.show();
	}

	/**
	 * Single-image pick whose result reaches the FILECHOOSER_RESULTCODE_FOR_ANDROID_5 branch,
	 * where the image is compressed before upload.
	 */
	private void takePhoto() {
		Intent chooserIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(Intent.createChooser(chooserIntent, "Image Chooser"), FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
	}

	/**
	 * Without read permission it shows the overlay and requests it under OPEN_IMAGE_CHOOSE;
	 * otherwise it opens the multi-select picker, whose result returns as request code 2. Quota
	 * example: 0 paths → 21 selectable; 21 or more → 0.
	 */
	private void getPhotos() {
		if (ContextCompat.checkSelfPermission(activity,
				Manifest.permission.READ_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
			overlay.setVisibility(View.VISIBLE);
			title_ove.setText("请允许乐居通访问照片、视频和音频文件");
			info_ove.setText("该权限用于选照片。");
			// Request the permission 相册权限
			ActivityCompat.requestPermissions(activity,
					new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, OPEN_IMAGE_CHOOSE);
		} else {
			PickImageIntent intent = new PickImageIntent(activity);
			intent.setSelectModel(SelectMode.MULTI);
			intent.setIsShowCamera(false);
			if (imagePathsList.size() < INT_MAXSIZE_IMG + 1)
				intent.setSelectedCount(INT_MAXSIZE_IMG + 1 - imagePathsList.size());
			else intent.setSelectedCount(0);
			startActivityForResult(intent, 2);
		}
	}

	/**
	 * Without the camera permission it requests it under CAMERA_PERMISSION. Otherwise, only while
	 * external storage is mounted, it prepares PHOTO_DIR, creates a fresh target file and starts
	 * the camera with FILE_CAMERA_RESULT_CODE.
	 */
	private void takeCamera() {
		if (ContextCompat.checkSelfPermission(activity,
				Manifest.permission.CAMERA)
				!= PackageManager.PERMISSION_GRANTED) {
			overlay.setVisibility(View.VISIBLE);
			title_ove.setText("请允许乐居通使用您的照相权限");
			info_ove.setText("该权限用于拍照片。");
			ActivityCompat.requestPermissions(activity,
					new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION);
		} else {
			Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())) {
                // A missing directory is created; an existing one has its files deleted only when
                // the stored value for the current uid is non-empty.
                if (!PHOTO_DIR.exists() || !PHOTO_DIR.isDirectory()) {
                    PHOTO_DIR.mkdirs();
                } else {
                    File[] files = PHOTO_DIR.listFiles();
                    for (File file : files) {
                        if (file.exists() && file.isFile()) {
                            if (!StringUtils.isEmpty(GlobalStatic.getfromFile(activity, GlobalStatic.getUid(activity)))) {
                                file.delete();
                            }
                        }
                    }
                }
                File photo = new File(PHOTO_DIR, PhotoTools.getPhotoFileName());
                mCurrentPhotoPath = photo.getAbsolutePath();
                // From API 24 file URIs may not be passed to other apps, so a FileProvider content
                // URI with authority package name + ".fileProvider" is used there.
                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    //包名
                    fromFile = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileProvider",
                            photo);
                } else {
                    fromFile = Uri.fromFile(photo);
                }
                i.putExtra(MediaStore.EXTRA_OUTPUT, fromFile);
                startActivityForResult(i, FILE_CAMERA_RESULT_CODE);
            }

		}

	}


	/**
	 * Binds the layout views; the title image, refresh button, refresh image and share image all
	 * route clicks to onClick. The title is fixed and the share image is always made visible.
	 */
	private void initWidget(View view) {

		/**标题**/
        title_img = (ImageButton) view.findViewById(R.id.title_img);
        title_img.setOnClickListener(this);

        home_news_title = (TextView) view.findViewById(R.id.home_news_title);
        progressBar1 = (ProgressBar) view.findViewById(R.id.progressBar1);
        home_news_title.setText("知识库");

        webView = (BridgeWebView) view.findViewById(R.id.webView);
        head_layout = (RelativeLayout) view.findViewById(R.id.head_layout);

        refresh_lyout = (LinearLayout) view.findViewById(R.id.refresh_lyout);
        rfs_btn = (Button) view.findViewById(R.id.rfs_btn);
        rfs_btn.setOnClickListener(this);
        material_layout = (LinearLayout) view.findViewById(R.id.material_layout);
		overlay = (LinearLayout) view.findViewById(R.id.overlay);
		title_ove = (TextView) view.findViewById(R.id.title_ove);
		info_ove = (TextView) view.findViewById(R.id.info_ove);

		/**刷新**/
		destroy_img = (ImageButton) view.findViewById(R.id.destroy_img);
		destroy_img.setBackgroundResource(R.drawable.picrefresh);
		destroy_img.setOnClickListener(this);

		share_img = (ImageButton) view.findViewById(R.id.share_img);
		share_img.setVisibility(View.VISIBLE);
		share_img.setOnClickListener(this);
	}

	/**
	 * Opens any app that handles the URL with ACTION_VIEW; when none exists startActivity throws,
	 * which the scheme branches in shouldOverrideUrlLoading catch to show a toast.
	 */
	private void openThird(String url) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		Uri content_uri_browsers = Uri.parse(url);
		intent.setData(content_uri_browsers);
		startActivity(intent);
	}

	/**
	 * Goes back in web history when possible and returns true in every case.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
		}
		return true;
	}
	
	public class MyWebViewClient extends BridgeWebViewClient {

		public MyWebViewClient(BridgeWebView webView) {
			super(webView);
		}

		/**
		 * Both error overloads send a summary to postInfoToServer; this one (used from API 23)
		 * includes the code and description, the older one also the failing URL.
		 */
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			super.onReceivedError(view, request, error);
			String errorMsg = "errorcode:"+error.getErrorCode()+"；descrip:"+error.getDescription().toString();
			postInfoToServer(errorMsg);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			String errorMsg = "errorcode:"+errorCode+";url:"+failingUrl +";descrip:"+description;
			postInfoToServer(errorMsg);
		}

		/**
		 * Map-app schemes open an external app and never load in the WebView. isInstalled returns
		 * true, so the install toast is shown only when the launch throws. Other URLs load only
		 * while the network check passes; offline, the refresh layout replaces the content and the
		 * load is cancelled.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			if (url.startsWith("amapuri:")) {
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
			if (url.startsWith("bdapp:")) {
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
			if (url.startsWith("qqmap:")) {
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
			// Opens the dialer with the number filled in; no call is placed.
			if (url.startsWith("tel:")) {
				Intent phoneIntent = new Intent("android.intent.action.DIAL", Uri.parse(url));
				startActivity(phoneIntent);
				return true;
			}
			if (url.startsWith("sms:")) {

				// Strips the four-character "sms:" prefix and rebuilds the target as smsto:, so
				// "sms:123" becomes "smsto:123" for the SENDTO intent.
				Uri smsToUri = Uri.parse("smsto:" + url.substring(4));
				Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
				startActivity(sendIntent);
				return true;
			}
			Log.i("HomeFragemtn", "url:" + url);
			if (!getLibApplication().checkNetWork()) {
				refresh_lyout.setVisibility(View.VISIBLE);
				material_layout.setVisibility(View.GONE);

				return true;
			} else {
				refresh_lyout.setVisibility(View.GONE);
				material_layout.setVisibility(View.VISIBLE);
				return super.shouldOverrideUrlLoading(view, url);
			}

		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		/**
		 * The parameter shadows the outer field, so the outer name is needed to record the
		 * finished URL for the refresh image. Images are unblocked, then resized by injected
		 * script.
		 */
		@Override
		public void onPageFinished(WebView view, String myurl) {
			super.onPageFinished(view, myurl);
			ServiceFragment.this.myurl = myurl;
			webView.getSettings().setBlockNetworkImage(false);
			imgReset();
			imgReset();
		}

		/**
		 * Sets max-width 100% and automatic height on each img element present when the script
		 * runs; images added later are not touched.
		 */
		private void imgReset() {
			webView.loadUrl("javascript:(function(){"
					+ "var objs = document.getElementsByTagName('img'); "
					+ "for(var i=0;i<objs.length;i++)  " + "{"
					+ "var img = objs[i];   "
					+ "  img.style.maxWidth = '100%'; img.style.height = 'auto';  "
					+ "}" + "})()");
		}
	}

	/**
	 * Every download starts its own DownloaderTask with only the URL; user agent, disposition,
	 * MIME type and length are not used.
	 */
	private class MyWebViewDownLoadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
			DownloaderTask task = new DownloaderTask();
			Log.i("onDownloadStart", url);
			task.execute(url);
		}

	}


	private boolean isInstalled() {

		return true;
	}

	/**
	 * 类说明：下载文件并选择文件查看软件打开
	 */
	private class DownloaderTask extends AsyncTask<String, Void, String> {
		private ProgressDialog mDialog;

		public DownloaderTask() {

		}

		/**
		 * True only when the file exists and is readable; an unreadable existing file counts as
		 * absent, so it is downloaded again.
		 */
		public boolean isFileExist(String fileUrl) {
			File file = new File(fileUrl);
			boolean isExist = file.exists();
			if (isExist) { // 判断文件是否存在
				if (file.canRead()) {

					return isExist;
				} else {

					return !isExist;
				}
			}
			return isExist; // 通过返回值判断文件是否存在

		}

		@Override
		protected String doInBackground(String... params) {

			String url = params[0];
			Log.i("tag", "url=" + url);
			int end;
			int start = url.lastIndexOf("filename=") + "filename=".length();
			end = url.substring(start).indexOf("&");
			Log.i("start,end", start + " " + end);
			String fileName;

			// An end of -1 (no "&") or 0 ("&" right after the equals sign) both take the whole
			// tail, so "filename=&x" yields "&x".
			if (end < 1) {
				fileName = url.substring(start);
			} else {
				fileName = url.substring(start, end + start);
			}

			try {
				// Decoding failures are ignored and leave the raw name.
				fileName = URLDecoder.decode(fileName, "GBK");
			} catch (Exception e) {
			}

			// The resolved target must lie inside the files directory before anything is read or
			// written.
			if (!isInsideFilesDir(fileName)) {
				return null;
			}

			// A readable file with the same name is reused without downloading.
			boolean isExist = isFileExist(activity.getExternalFilesDir(null)
					+ "/" + fileName);

			if (isExist) {
				return fileName;
			}

			try {
				HttpResponse response = new DefaultHttpClient()
						.execute(new HttpGet(url));

				// Only status 200 writes the body; other statuses and any exception fall through
				// to null, which onPostExecute reports as a connection error.
				if (200 == response.getStatusLine().getStatusCode()) {// 响应码为200
                    // 获得Entity中的内容的流对象
					InputStream is = response.getEntity().getContent();
					writeToSDCard(fileName, is);
					is.close();
					// Writing swallows its own errors, so the file is checked again to decide
					// between success and null.
					if (!isFileExist(activity.getExternalFilesDir(null) + "/" + fileName)) {
						return null;
					}
					return fileName;
				}
			} catch (Exception e) {

			}
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();

		}

		/**
		 * Resolves both paths canonically and requires the target to start with the base path plus
		 * a separator. Example: "a.pdf" → inside, true; "../x.pdf" → resolves to the parent,
		 * false. The trailing separator also rejects a sibling whose name merely begins with the
		 * base directory's name.
		 */
		private boolean isInsideFilesDir(String fileName) {
			File sdDir = activity.getExternalFilesDir(null);
			File base = sdDir == null ? new File("") : sdDir;
			try {
				String basePath = base.getCanonicalPath();
				String targetPath = new File(sdDir, fileName).getCanonicalPath();
				return targetPath.startsWith(basePath + File.separator);
			} catch (IOException e) {
				return false;
			}
		}

		private void closeProgressDialog() {
			if (null != mDialog) {
				mDialog.dismiss();
				mDialog = null;
			}
		}

		/**
		 * Builds a VIEW intent with a FileProvider URI on API 24+ (file URI before), the type from
		 * getMIMEType and a read grant; NEW_TASK is added so it can be started outside an activity
		 * task.
		 */
		public Intent getFileIntent(File file) {

			Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
					? FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileProvider", file)
					: Uri.fromFile(file);
			String type = getMIMEType(file);
			Intent intent = new Intent("android.intent.action.VIEW");
			intent.addCategory("android.intent.category.DEFAULT");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.setDataAndType(uri, type);
			return intent;
		}

		/**
		 * Copies the stream to the named file in 2048-byte chunks; on a read or write error the
		 * partial file is deleted, while an error opening the file is only printed.
		 */
		public void writeToSDCard(String fileName, InputStream is) {
			File sdDir = activity.getExternalFilesDir(null);
			File file = new File(sdDir, fileName);
			FileOutputStream fos;
			try {
				fos = new FileOutputStream(file);
				byte[] buf = new byte[2048];
				int len = 0;
				while ((len = is.read(buf)) != -1) {
					fos.write(buf, 0, len);
				}
				fos.flush();
				fos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				file.delete();
			}

		}

		private String getMIMEType(File file) {

			String var = "";
			String fileName = file.getName();
			// 取字符串fileName中从最后一个小数点到字符串末尾的字符串
			String end = fileName
					.substring(fileName.lastIndexOf(".") + 1, fileName.length())
					.toLowerCase();

			if (end.equals("pdf")) {
				var = "application/pdf";
			} else if (end.equals("m4a") || end.equals("mp3") || end.equals("mid")
					|| end.equals("xmf") || end.equals("ogg")
					|| end.equals("wav")) {
				var = "audio/*";
			} else if (end.equals("3gp") || end.equals("mp4")) {
				var = "video/*";
			} else if (end.equals("jpg") || end.equals("gif") || end.equals("png")
					|| end.equals("jpeg") || end.equals("bmp")) {
				var = "image/*";
			} else if (end.equals("apk")) {
				var = "application/vnd.android.package-archive";
			} else if (end.equals("pptx") || end.equals("ppt")) {
				var = "application/vnd.ms-powerpoint";
			} else if (end.equals("docx") || end.equals("doc")) {
				var = "application/vnd.ms-word";
			} else if (end.equals("xlsx") || end.equals("xls")) {
				var = "application/vnd.ms-excel";
			} else {
				var = "*/*";
			}
			return var;
		}

		/**
		 * Creates the spinner dialog only when none exists; the dismiss listener clears the field,
		 * so a later call builds a fresh one.
		 */
		private void showProgressDialog() {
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

		/**
		 * Runs on the main thread: null shows a centered error toast; otherwise a centered saved
		 * toast is shown and the file is opened from the files directory through getFileIntent.
		 */
		@Override
		protected void onPostExecute(String fileName) {
			super.onPostExecute(fileName);
			closeProgressDialog();
			if (fileName == null) {
				Toast toast = Toast.makeText(activity, "连接错误！请稍后再试！", 1);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else {
				Toast toast = Toast.makeText(activity, "已保存。", 1);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				File file;
				Intent intent;

				File sdDir = activity.getExternalFilesDir(null);
				file = new File(sdDir, fileName);
				intent = getFileIntent(file);
				activity.startActivity(intent);
			}
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Void... values) {

			super.onProgressUpdate(values);
		}

	}

	/**
	 * Pauses the WebView by invoking its onPause method through reflection; any of the three
	 * reflection failures is printed and the pause is skipped.
	 */
	@Override
	public void onPause() {
		super.onPause();

		super.onDestroy();
		if (null == webView) {
			return;
		}
		try {
			webView.getClass().getMethod("onPause").invoke(webView, (Object[]) null);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The refresh button reruns afterViews, re-registering handlers and reloading the home page;
	 * the refresh image reloads myurl, the last finished page.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.share_img:
				showShare();
				break;
			case R.id.title_img:
				doBack(v);
				break;
			case R.id.rfs_btn:
				try {
					afterViews();//加载组件相关的内容
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.destroy_img:
				webView.loadUrl(myurl);
				break;

			default:
				break;
		}
	}

	/**
	 * Unlike doOut, does nothing at the first page.
	 */
	public void doBack(View v) {
		if (webView.canGoBack()) {
			webView.goBack();
		}
	}

	/**
	 * Restores JavaScript, then checks the session: no stored user name opens LoginActivity, a
	 * stored but logged-out user goes through login(), and only a logged-in user resumes the
	 * WebView and its timers.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (null != webView) {
			webView.getSettings().setJavaScriptEnabled(true);
		}
		if (StringUtils.isEmpty(getUserName())) {
			this.OpenLoginUI();
		} else if (!isLogin()) {
			login();
		} else {
			// resumeTimers applies to every WebView in the process, not only this one.
			webView.resumeTimers();
			webView.onResume();

		}
	}

	/**
	 * The CookieManager is shared, so this removes cookies for every WebView in the app.
	 */
	public static void clearCookies() {
		android.webkit.CookieManager.getInstance().removeAllCookie();
	}

	/**
	 * Clients are detached and JavaScript turned off before destroy so no callback reaches this
	 * fragment afterwards; cookies for the whole app are cleared as well.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		webView.setWebChromeClient(null);
		webView.setWebViewClient(null);
		webView.getSettings().setJavaScriptEnabled(false);
		webView.clearCache(true);
		webView.removeAllViews();
		webView.destroy();
		clearCookies();
	}

	private void OpenLoginUI(){
		startActivity(new Intent(activity, LoginActivity.class));
	}


	@Override
	public void callback(int requestCode, int resultCode, Object data) {

	}

	@Override
	protected int getReSourceViewId() {
		return R.layout.fragment_service;
	}

	//照相录像

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Local copy of the field with the MainActivity type; the runnables below post to it.
		MainActivity activity = this.activity;
		if (resultCode != Activity.RESULT_OK) {
			Log.e("xd", "requestCode = " + requestCode);
			Log.e("xd", "resultCode = " + resultCode);
			Log.e("xd", "data = " + intent);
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
			// Multi-image picker result: each returned path is resolved to a file path, compressed
			// by Luban (files under 40 KB are left as they are) and wrapped in a URI per file. The
			// array goes only to the multi-URI callback; the single-URI callback receives null.
			case 2:{
				Uri[] results = null;
				if (intent != null) {
					List<String> pathList = intent.getStringArrayListExtra("pathList_result");
					try {

						results = new Uri[pathList.size()];
						List<String> images = new ArrayList<>() ;
						for(int i = 0;i < pathList.size();i++) {
							String mCurrentPhotoPath = FileHelper.getFileAbsolutePath(this.activity, Uri.parse(pathList.get(i)));
							images.add(mCurrentPhotoPath);
						}

						List<File> file = Luban.with(this.activity)
								.load(images)
								.ignoreBy(40)
								.get();
						Log.i("file size", "picFile:" + file.get(0).length());
						for (int i = 0 ; i < file.size(); i++){

							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
								fromFile = FileProvider.getUriForFile(this.activity, this.activity.getApplicationContext().getPackageName() + ".fileProvider", file.get(i));

							} else {
								fromFile = Uri.fromFile(file.get(i));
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

				break;
			}

			// Replies to the stored bridge callback only when the scan has a non-empty value; the
			// reply is posted to the UI thread because it drives the WebView.
			case SCANNIN_GREQUEST_CODE:
				if (intent != null) {
					Object obj =  intent.getParcelableExtra("SCAN_RESULT");
					if (obj instanceof HmsScan) {
						if (!TextUtils.isEmpty(((HmsScan) obj).getOriginalValue())) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									String postData = ((HmsScan) obj).getOriginalValue();
									JSONObject jobject = new JSONObject();
									jobject.put("scan", postData);
									if (tfunction != null) {
										tfunction.onCallBack(jobject.toJSONString());
									}
								}
							});


						}
					}
				}
				break;
			// Replies with whatever value the scan holds, including an empty one.
			case SCANNINQR_GREQUEST_CODE:
				if (intent != null) {
					Object obj =  intent.getParcelableExtra("SCAN_RESULT");
					if (obj instanceof HmsScan) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								String postData = ((HmsScan) obj).getOriginalValue();
								JSONObject jobject = new JSONObject();
								jobject.put("scan", postData);
								if (tfunction != null) {
									tfunction.onCallBack(jobject.toJSONString());
								}
							}
						});
					}
				}
				break;

			// Prefers a URI in the returned data and otherwise falls back to fromFile, the
			// EXTRA_OUTPUT target given to the camera; the answer is a one-element array or a
			// single URI depending on the pending callback.
			case FILE_CAMERA_RESULT_CODE:

				Uri result2 = null;
				if (intent != null && intent.getData() != null) {
					result2 = intent.getData();
				}
				if (result2 == null) {
					result2 = fromFile;
				}
				if (mUploadMessageForAndroid5 != null) {
					if (result2 != null) {
						Uri[] results = { result2 };
						mUploadMessageForAndroid5.onReceiveValue(results);
					}
					mUploadMessageForAndroid5 = null;
				} else if (mUploadMessage != null) {
					if (result2 != null) {
						mUploadMessage.onReceiveValue(result2);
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
				break;

			// Returns early when no upload is pending. A returned URI goes to the pending callback
			// as a one-element array or a single URI; without one, nothing is sent here and the
			// trailing cleanup answers null.
			case PICK_VIDEO:
				if (mUploadMessage == null && mUploadMessageForAndroid5 == null) {
					return;
				}
				Uri result1 = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();

				if (result1 != null) {
					if (mUploadMessageForAndroid5 != null) {
						if (resultCode == Activity.RESULT_OK) {
							Uri[] results = { result1 };
							mUploadMessageForAndroid5.onReceiveValue(results);
							mUploadMessageForAndroid5 = null;
						} else {
							Uri[] results = new Uri[0];
							mUploadMessageForAndroid5.onReceiveValue(results);
							mUploadMessageForAndroid5 = null;
						}

					} else if (mUploadMessage != null) {
						if (resultCode == Activity.RESULT_OK) {
							mUploadMessage.onReceiveValue(result1);
							mUploadMessage = null;
						} else {
							mUploadMessage.onReceiveValue(Uri.EMPTY);
							mUploadMessage = null;
						}

					}
				}

				break;

			// Single-image pick: the image is resolved to a file path, compressed by Luban and
			// returned as a one-element array of a FileProvider or file URI; no picked URI sends
			// an empty array, and the single-URI callback gets the raw URI.
			case FILECHOOSER_RESULTCODE_FOR_ANDROID_5:
				Uri result3 = intent == null ? null : intent.getData();
				if (mUploadMessageForAndroid5 != null) {
					if (result3 != null) {

						String myfile = FileHelper.getFileAbsolutePath(this.activity, result3);
						Log.i("file size", "myfile:" + new File(myfile).length());
						List<String> images = new ArrayList<>() ;
						images.add(myfile);
						try {
							List<File> file2 = Luban.with(this.activity)
									.load(images)
									.ignoreBy(40)
									.get();
							Log.i("file size", "picFile:" + file2.get(0).length());
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
								fromFile = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".fileProvider", file2.get(0));

							} else {
								fromFile = Uri.fromFile(file2.get(0));
							}
							result3 = fromFile;
							Uri[] results = { result3 };
							mUploadMessageForAndroid5.onReceiveValue(results);

						} catch (IOException e) {
							e.printStackTrace();
						}

					} else {
						Uri[] results = new Uri[0];
						mUploadMessageForAndroid5.onReceiveValue(results);
					}
					mUploadMessageForAndroid5 = null;
				} else if (mUploadMessage != null) {
					mUploadMessage.onReceiveValue(result3);
					mUploadMessage = null;
				}
				break;
			default:
				break;

		}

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
	 * Sends an error report in the background as a form post: the login user under "ygbm", fixed
	 * os and platform values, and the message prefixed with "webview:". A new client with
	 * 1200-second timeouts is built per call, and the outcome is only logged.
	 */
	private void postInfoToServer(String message) {

		String gh = GlobalStatic.getLoginUser(activity);
		Log.i("CrashUp", "gh:"+gh);
		OkHttpClient httpClient = new OkHttpClient().newBuilder()
				.connectTimeout(1200, TimeUnit.SECONDS)
				.readTimeout(1200, TimeUnit.SECONDS)
				.writeTimeout(1200, TimeUnit.SECONDS)
				.build();
		FormBody requestBody = new FormBody.Builder()
				.add("ygbm", gh)
				.add("os","android")
				.add("platform", "hyaj")
				.add("message", "webview:"+message)
				.build();
		// 创建Request
		Request request = new Request.Builder()
				.url("http://dev.portal.example/app/crash/save/log")
				.post(requestBody)
				.build();

		// 得到Call对象并执行
		httpClient.newCall(request).enqueue(new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				String fail = StringUtils.isEmpty(e.getMessage()) ? "" : e.getMessage();
				Log.i("CrashUp", "CrashUpFailure: " + fail);
			}
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				Log.i("CrashUp", "CrashUponResponse:"+response.toString());
			}
		});
	}

	/**
	 * Payload for the "location" bridge reply; Gson reads its private fields by reflection, and
	 * the location handler in this file can set them directly.
	 */
	class LocationInfo{
		private int success;
		private String message;
		private String longitude;
		private String latitude;
		private String address;
	}
}
