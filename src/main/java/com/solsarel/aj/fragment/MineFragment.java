/*
 * Drives the account screen: it builds the widgets and a three-column shortcut grid, routes taps
 * to login, web pages, the HMS code scanner or the avatar photo flow, and fills the screen from
 * several network requests. Logged-out users are sent to LoginActivity from almost every entry.
 * onResume refreshes certification state, wallet balance and integral whenever the user is logged
 * in, and each response is applied to views on the UI thread. The avatar flow shares fromFile
 * across take or select, then onActivityResult, then the crop and the head view. Permission
 * wrappers show an explanatory overlay and resume the blocked action in
 * onRequestPermissionsResult.
 */
package com.solsarel.aj.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.ccw.abase.core.AHttp;
import com.ccw.abase.kit.common.T;
import com.solsarel.aj.R;
import com.solsarel.aj.activity.ChangePhoneActivity;
import com.solsarel.aj.activity.GiftActivity;
import com.solsarel.aj.activity.LoginActivity;
import com.solsarel.aj.activity.ScanWebViewActivity;
import com.solsarel.aj.activity.SetActivity;
import com.solsarel.aj.activity.WebViewActivity;
import com.solsarel.aj.activity.WorkSiteListActivity;
import com.solsarel.aj.adapter.ByselfGridViewAdapter;
import com.solsarel.aj.adapter.WealthSlidingAdapter;
import com.solsarel.aj.model.UserBase;
import com.solsarel.aj.model.UserIntegral;
import com.solsarel.aj.model.response.Response;
import com.solsarel.aj.response.AccountBean;
import com.solsarel.aj.response.WealthResponse;
import com.solsarel.aj.util.GlobalStatic;
import com.solsarel.aj.util.PhotoTools;
import com.solsarel.aj.util.StringUtils;
import com.solsarel.aj.utils.HttpTools;
import com.solsarel.aj.view.CircleImageView;
import com.solsarel.aj.view.MyDefineGridView;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class MineFragment extends BaseFragment{
	/**
	 * Request codes passed to startActivityForResult; onActivityResult switches on them, so they
	 * must stay distinct from one another and from SCANNIN_GREQUEST_CODE.
	 */
	private static final int TAKE_PICTURE = 0x000001;
	private static final int CROP_PICTURE = 0x000002;
	private static final int CHOOSE_PICTURE = 3;
	private static final int SAVE_AUTO = 4;
	private static final int SFRZ_BACK = 5;
	private static final int MSG_PROGRESS_UPDATE = 0x110;
	private static final String IMAGE_FILE_NAME = "head_image.jpg";// 头像文件名称
	/**
	 * Folder that take() and select() create or empty before making a new photo file in it; it
	 * needs mounted external storage.
	 */
	private static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory()
			+ "/data/com.idelan.hongyan.HYSmartPlus/head");
	/**
	 * Request code handed to the scanner; onActivityResult reads the scan result under this value.
	 */
	private static final int SCANNIN_GREQUEST_CODE = 6;
	/**
	 * Permission request codes; the wrappers pass them to requestPermissions and
	 * onRequestPermissionsResult matches on them to resume the action that was blocked.
	 */
	private static final int MY_SCAN=9;
	private static final int MY_GETPICTRUE= 10;
	private static final int MY_PERMISSION_ACCESS_COARSE_LOCATION = 11;
	private static final int MY_PERMISSION_ACCESS_FINE_LOCATION = 12;
	private static final int MY_CAMERE = 14;
	/**
	 * Uri of the current avatar image: take() sets it to the camera's output target,
	 * onActivityResult may replace it with a returned Uri, and crop and setHeadImageView read it.
	 */
	private Uri fromFile = null;
	private CircleImageView head_img;
	private RelativeLayout user_layout;
	private TextView info_ove, title_ove,txt_name,name_text,lv_text,txt_integal,txt_morepro,morepro_txt;
	private LinearLayout top_layout,lv_layout,layout_yhhistory,layout_gift,order_layout,layout_jdsz,layout_tdgl,layout_zzrz,layout_pjjl,layout_money,layout_ghelp1,layout_ghelp2,layout_ghelp3,layout_ghelp4,layout_ghelp5;

	protected LinearLayout rz_layout;
	private LinearLayout overlay;
	private RelativeLayout out_layout;
	protected ByselfGridViewAdapter byselfGridViewAdapter;
	protected ViewGroup.LayoutParams lp;
	private Button cancel_button,take_button,album_button;
	private boolean isRefresh;
	private ImageView rz_img;
	private AccountBean bean;	
	private UserBase ubase;
	protected ImageButton sm_btn;
	private ImageButton sz_btn;
	private TextView rz_txt;
	/**
	 * Last avatar bitmap shown in head_img, either decoded from a Uri or taken from the crop
	 * result extras.
	 */
	private Bitmap bitmap;
	private ProgressBar progressBar1;
	protected MyDefineGridView func_byself;
	/**
	 * Entries from the last integral response; index 0 supplies the total integral and index 1,
	 * when present, the displayed current integral.
	 */
	private List<UserIntegral> wealthlist;
	private WealthSlidingAdapter wealthSlidingAdapter;
	/**
	 * Replaced in initView by the stored log type; an empty stored value turns into "1".
	 */
	protected String logType = "-1";
	private int i = 0;
	/**
	 * Set by loadIntegral just before getResault so that the old list and adapter contents are
	 * cleared before new entries are appended.
	 */
	private boolean refresh=false;
	/**
	 * Integral of the next grade, read from each non-empty integral response.
	 */
	private int integral = 0;
	/**
	 * Total integral from the first entry of the last non-empty integral response.
	 */
	private int currentIntegral = 0;

	
	@Override
	protected int getReSourceViewId() {
		return R.layout.fragment_mine2;
	}
	
	/**
	 * Finds every view and registers this fragment as the click listener; it must run before
	 * setGridView and before any network callback that writes to these fields. Views that get no
	 * listener, such as name_text or txt_morepro, are display only.
	 */
	private void initWidget(View v){
		progressBar1= v.findViewById(R.id.progressBar1);
		top_layout = v.findViewById(R.id.top_layout);		
		rz_img = v.findViewById(R.id.rz_img);						
		rz_txt = v.findViewById(R.id.rz_txt);
		rz_txt.setOnClickListener(this);
		rz_layout=v.findViewById(R.id.rz_layout);		
		func_byself=v.findViewById(R.id.func_byself);
		
		sm_btn=v.findViewById(R.id.sm_btn);
		sm_btn.setOnClickListener(this);
		
		sz_btn = v.findViewById(R.id.sz_btn);		
		sz_btn.setOnClickListener(this);
		
		user_layout=v.findViewById(R.id.user_layout);
		user_layout.setOnClickListener(this);
		head_img = v.findViewById(R.id.head_img);
		head_img.setOnClickListener(this);	
		txt_name=v.findViewById(R.id.txt_name);
		lv_layout=v.findViewById(R.id.lv_layout);
		
		name_text=v.findViewById(R.id.name_text);
		lv_text=v.findViewById(R.id.lv_text);
		txt_integal=v.findViewById(R.id.txt_integal);
		
		layout_yhhistory=v.findViewById(R.id.layout_yhhistory);
		layout_yhhistory.setOnClickListener(this);
		layout_gift=v.findViewById(R.id.layout_gift);
		layout_gift.setOnClickListener(this);
		txt_morepro=v.findViewById(R.id.txt_morepro);
		morepro_txt=v.findViewById(R.id.morepro_txt);
		morepro_txt.setOnClickListener(this);
		order_layout=v.findViewById(R.id.order_layout);
		order_layout.setOnClickListener(this);
		
        // Grid taps are routed by position, so the order of items in the adapter decides which
        // action each cell starts.
        func_byself.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {                  
                bySelfgridViewItemClicked(position);
            }
        });
        layout_jdsz=v.findViewById(R.id.layout_jdsz);
        layout_jdsz.setOnClickListener(this);
        layout_tdgl=v.findViewById(R.id.layout_tdgl);
        layout_tdgl.setOnClickListener(this);
        layout_zzrz=v.findViewById(R.id.layout_zzrz);
        layout_zzrz.setOnClickListener(this);
        layout_pjjl=v.findViewById(R.id.layout_pjjl);
        layout_pjjl.setOnClickListener(this);
        layout_money=v.findViewById(R.id.layout_money);
        layout_money.setOnClickListener(this);
        layout_ghelp1=v.findViewById(R.id.layout_ghelp1);
        layout_ghelp1.setOnClickListener(this);
        layout_ghelp2=v.findViewById(R.id.layout_ghelp2);
        layout_ghelp2.setOnClickListener(this);
        layout_ghelp3=v.findViewById(R.id.layout_ghelp3);
        layout_ghelp3.setOnClickListener(this);
        layout_ghelp4=v.findViewById(R.id.layout_ghelp4);
        layout_ghelp4.setOnClickListener(this);
        layout_ghelp5=v.findViewById(R.id.layout_ghelp5);
        layout_ghelp5.setOnClickListener(this);
        
        // Overlay with a title and an explanation, shown while a permission request is pending and
        // hidden on grant or in onActivityResult.
        overlay=v.findViewById(R.id.overlay);
        title_ove=v.findViewById(R.id.title_ove);
        info_ove=v.findViewById(R.id.info_ove);
	}

    /**
     * Sizes the grid for exactly three columns in density-independent units. For example, at
     * density 2.0 the width becomes (int)(89*3*2.0) = 534 px and each column (int)(85*2.0-20) =
     * 150 px, with 5 px between columns.
     */
    private void setGridView() {
        DisplayMetrics metric = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
        float density = metric.density;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (89*3 * density), LinearLayout.LayoutParams.MATCH_PARENT);
        func_byself
                .setLayoutParams(layoutParams);
        func_byself.setColumnWidth((int) (85 * density-20));
        func_byself.setHorizontalSpacing(5);
        func_byself.setStretchMode(GridView.NO_STRETCH);
        func_byself.setNumColumns(3);
        // byselfGridViewAdapter must already exist, which is why initView creates it before
        // calling this method.
        func_byself.setAdapter(byselfGridViewAdapter);
        // A transparent selector hides the default highlight on touched cells.
        func_byself.setSelector(new ColorDrawable(Color.TRANSPARENT));
    }
    
    public void getNullException() {
        String s = null;
        try {
            s.replace("a", "");
        } catch (Exception e) {
            throw null;
        }
    }
	
    /**
     * Position 0 starts a scan, 1 opens the work-site list and 2 opens the market web page with
     * the user id appended; any other position does nothing. Logged-out users are sent to login
     * for positions 0 and 2.
     */
    public void bySelfgridViewItemClicked(int position){
        switch (position) {
            case 0:
                if (isLogin()) {
                    // Starts the scanner without the permission wrapper used by sm_btn; the result
                    // is matched in onActivityResult under SCANNIN_GREQUEST_CODE.
                    ScanUtil.startScan(activity, SCANNIN_GREQUEST_CODE, new HmsScanAnalyzerOptions.Creator().setHmsScanTypes(8191).create());
                } else {
                    goActivity(LoginActivity.class, null, null,4);
                }
                break;
            case 1:
                goActivity(WorkSiteListActivity.class, isLogin());
                break;
            case 2:
                if (isLogin()) {
                    Intent intent = new Intent(activity, WebViewActivity.class);
                    intent.putExtra("title", getResources().getString(
                            R.string.mine_market));
                    intent.putExtra("flag", "market");
                    intent.putExtra("url", "http://portal.example/hymall/work/lists.html?userid="+GlobalStatic.getUid(activity));
                    startActivity(intent);
                } else {
                    goActivity(LoginActivity.class, null, null,4);
                }
                break;
            default:
                break;
        }
    }


	/**
	 * Creates the adapter before initWidget and setGridView because setGridView attaches it. It
	 * borrows the photo chooser layout and its buttons from the host activity and listens to them
	 * here. It then restores the saved avatar, sets logType and starts the user info query.
	 */
	@Override
	protected void initView(View view) {
        byselfGridViewAdapter=new ByselfGridViewAdapter(getActivity());
		initWidget(view);
        setGridView();
		wealthSlidingAdapter = new WealthSlidingAdapter(activity);
		// These views belong to the host activity, so hiding out_layout in onClick hides the
		// activity's photo chooser.
		out_layout = activity.getPhotoLayout();
		take_button = activity.getTackButton();
		album_button = activity.getAlbumButton();
		cancel_button = activity.getCancelButton();
		out_layout.setOnClickListener(this);
		take_button.setOnClickListener(this);
		album_button.setOnClickListener(this);
		cancel_button.setOnClickListener(this);
		// The saved avatar Uri is stored per user id, so another account on the same device gets
		// its own value or none.
		long uid = GlobalStatic.getUid(activity);
		String fromuri = GlobalStatic.getfromFile(activity, uid);
		
		if (!StringUtils.isEmpty(fromuri)) {
			Uri uri = Uri.parse(fromuri);
			// The avatar is shown only when the Uri still decodes; a deleted or unreadable file
			// leaves the layout's default image.
			if (decodeUriAsBitmap(uri) != null) {
				bitmap = decodeUriAsBitmap(uri);
				head_img.setImageBitmap(bitmap);
			}

		}
		// An empty stored log type falls back to "1" without an avatar upload. A stored "1" calls
		// getUserImageView, which does nothing while fromFile is still null.
		logType = GlobalStatic.getLogType(getActivity());		
		if(StringUtils.isEmpty(logType)){
			logType="1";
		}else{
			if(logType.equals("1"))
				getUserImageView();
		}
		// Runs for every view creation; the reply comes back through callback with task id 14.
		queryUserInfo();	
	}	
	
	/**
	 * Posts the user id wrapped by HttpTools under code "APP00008" as the form field "content". A
	 * success flag of 1 hands the data, serialized back to a JSON string, to getResault. Any other
	 * flag shows the server's error message, and transport failures are only logged.
	 */
	public void loadIntegral() {
        Map<String, Object> paramstemp = new HashMap<String, Object>();
        paramstemp.put("uid", GlobalStatic.getUid(activity));
        String content = HttpTools.getRequestJson(paramstemp, "APP00008", "Anroid");
        Log.i("ReqJson", content);
        RequestParams params = new RequestParams();
        params.addBodyParameter("content", content);
        AHttp aHttp = new AHttp();
        aHttp.send(HttpRequest.HttpMethod.POST,
                "http://erp.example/erp/app/api", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Log.i("requstError,reply: ", msg);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> rs) {
                        // An empty reply body is ignored without any message to the user.
                        if (!StringUtils.isEmpty(rs.result)) {
                            Response result = new Response();
                            result = JSON.parseObject(rs.result, Response.class);
                            // refresh is set before getResault so that the stale list is cleared
                            // first.
                            if (result.getHeader().getSuccflag() == 1) {
                                refresh=true;
                                getResault(JSON.toJSONString(result.getData()));
                            } else {
                            	activity.showMsg(result.getHeader()
                                        .getErrorMsg());
                            }
                        }
                    }
                });
	}
	
	/**
	 * Parses the integral reply into wealthlist and updates txt_integal and the integral fields.
	 * With refresh set, it clears the old data first; if the adapter is missing it returns early
	 * and leaves refresh true.
	 */
	protected void getResault(String resault) {
        Log.i("requstSuccess,reply: ", resault);
        if(refresh){
            if(wealthlist!=null)
                wealthlist.clear();
            if(wealthSlidingAdapter==null){
            return;
            }
            wealthSlidingAdapter.clear();
            refresh=false;
        }
        WealthResponse result=new WealthResponse();
        result = JSON.parseObject(resault, WealthResponse.class);
        wealthlist=result.getList();
        // With one entry txt_integal shows "0". With two or more it shows entry 1's current
        // integral, so an entry 1 value of 30 is shown as "30". An empty list changes neither
        // field.
        if(wealthlist.size()>=1){
        	 integral=result.getNextGradeInfo().getIntegral();
        	 if(wealthlist.size()>1){
        		 txt_integal.setText(wealthlist.get(1).getCurrentIntegral()+"");
        	 }else{
        		 txt_integal.setText("0");
        	 }
        	 // Entry 0's total is kept whether or not a second entry exists.
        	 currentIntegral=wealthlist.get(0).getTotalIntegral();
        }

        // 数据为空
        if(wealthlist.size()<1){
           
        }else{
            // Entries are only appended here, so duplicates are avoided only by the clear step in
            // the refresh branch.
            wealthSlidingAdapter.setImageVisible(View.VISIBLE);
            wealthSlidingAdapter.appendList(wealthlist);
        }
    }
	
	/**
	 * Every resume while logged in re-sends the certification, wallet and integral requests;
	 * logged-out users go through login() instead.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(!isLogin()) login();
		else {
			getSFRZinfo();
			getMoney();
			loadIntegral();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	// 拍照获取相片
	private void take() {
		// Needs mounted external storage; otherwise it only shows a toast. If the folder already
		// exists, each file in it is deleted, but only when a saved avatar Uri exists for the
		// current user.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (!PHOTO_DIR.exists() || !PHOTO_DIR.isDirectory()) {
				PHOTO_DIR.mkdirs();
			} else {
				for (File file : PHOTO_DIR.listFiles()) {
					if (file.exists() && file.isFile()) {
						if (!StringUtils.isEmpty(GlobalStatic.getfromFile(activity,
								GlobalStatic.getUid(activity)))) {
							file.delete();
						}
					}
				}
			}
			// A fresh name from PhotoTools is used for each capture, so the camera never writes
			// over an earlier file name.
			mCurrentPhotoFile = new File(PHOTO_DIR, PhotoTools.getPhotoFileName());
			if(Build.VERSION.SDK_INT>=24){
				fromFile = FileProvider.getUriForFile(activity,activity.getApplicationContext().getPackageName()+".fileProvider",mCurrentPhotoFile); 
			}else {
				fromFile = Uri.fromFile(mCurrentPhotoFile);
			}
			// The camera app writes the full image to fromFile; the result arrives in
			// onActivityResult under TAKE_PICTURE.
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, fromFile);
			startActivityForResult(intent, TAKE_PICTURE);
		} else {
			Toast.makeText(activity, "没有sd卡", Toast.LENGTH_SHORT).show();
		}
	}

	// 从图库选取相片
	private void select() {
		// Uses the same storage check and folder cleanup as take(), then opens the gallery picker;
		// the picked Uri arrives under CHOOSE_PICTURE.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (!PHOTO_DIR.exists() || !PHOTO_DIR.isDirectory()) {
				PHOTO_DIR.mkdirs();
			} else {
				for (File file : PHOTO_DIR.listFiles()) {
					if (file.exists() && file.isFile()) {
						if (!StringUtils.isEmpty(GlobalStatic.getfromFile(activity,
								GlobalStatic.getUid(activity)))) {
							file.delete();
						}
					}
				}
			}

			mCurrentPhotoFile = new File(PHOTO_DIR, PhotoTools.getPhotoFileName());
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			this.startActivityForResult(intent, CHOOSE_PICTURE);
		} else {
			Toast.makeText(activity, "没有sd卡", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Dispatches every registered click by view id. Most entries check login first and send
	 * logged-out users to LoginActivity.
	 */
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.sz_btn:
			goActivity(SetActivity.class, bean, isLogin());					
			break;
		case R.id.head_img:
			// On API 23 and above a granted permission opens the picker at once. Otherwise the
			// wrapper returns 1 when nothing is missing, 0 after starting a request, or -1 below
			// API 23. With 0, the picker opens later from onRequestPermissionsResult. Below API
			// 23, ContextCompat reports permissions granted at install, so the first branch is the
			// usual path.
			if (isLogin()) {
				if (ContextCompat.checkSelfPermission(activity,
						Manifest.permission.READ_EXTERNAL_STORAGE)
						== PackageManager.PERMISSION_GRANTED) {
					select();
				}else{
					int code=insertDummyWrapper(MY_GETPICTRUE);
					 if(code>0){
						 select();
					 }
				}

			} else {
				goActivity(LoginActivity.class, null, null,4);
			}
			break;
		// Photo chooser buttons from the host activity: each hides the chooser first, then picks,
		// captures or just closes.
		case R.id.album_button:
			out_layout.setVisibility(View.GONE);
			select();
			break;
		case R.id.take_button:
			out_layout.setVisibility(View.GONE);
			take();
			break;
		case R.id.cancel_button:
			out_layout.setVisibility(View.GONE);
			break;
		case R.id.out_layout:
			out_layout.setVisibility(View.GONE);
			break;
		case R.id.user_layout:
			if (!isLogin()) {
				goActivity(LoginActivity.class, null, null,4);
			}
			break;
		// Sends a user info query with task id 14; its callback then runs loadSignIn.
		case R.id.signin_layout:
			if (isLogin()) {					
				commonSend(null, 1013,
						"/service/user/info", "queryInfo", "",
						new HashMap<String, Object>());
			}else{
				goActivity(LoginActivity.class);
			}
			break;

		// 实名认证
		case R.id.rz_txt:
			// Opens the certification page for a result under SFRZ_BACK, whose handler re-reads
			// certification state. The camera check follows the same pattern as the avatar entry,
			// using the camera request code.
			if (isLogin()) {
				if (ContextCompat.checkSelfPermission(activity,
						Manifest.permission.CAMERA)
						== PackageManager.PERMISSION_GRANTED) {
					Intent intent_sfrz = new Intent(activity,
							ScanWebViewActivity.class);
					intent_sfrz.putExtra("title", "认证");
					intent_sfrz.putExtra("url", 
					"http://portal.example/hyaj/gauthentic/grealname.html"
					);
					startActivityForResult(intent_sfrz, SFRZ_BACK);

				} else {	
					// With 0 the page is opened from onRequestPermissionsResult after the grant;
					// with -1 on old API levels nothing opens here.
					int code=insertDummyScanWrapper(MY_CAMERE);
					if(code>0){
						Intent intent_sfrz = new
						Intent(activity, ScanWebViewActivity.class);
						intent_sfrz.putExtra("title",
						"认证"); intent_sfrz.putExtra("url",
						"http://portal.example/hyaj/gauthentic/grealname.html"
						); startActivityForResult(intent_sfrz, SFRZ_BACK);


					}


					
				}


			} else {
				goActivity(LoginActivity.class, null, null,4);
			}
			break;

			//跳转扫一扫
			case R.id.sm_btn:
					 if (!isLogin()) {
	                    goActivity(LoginActivity.class, null, null,4);
	                } else {
	                    // The scan entry always goes through the wrapper, which checks camera,
	                    // phone state and internet. It returns 1 when all are granted and the scan
	                    // starts now; otherwise the scan starts after the grant callback.
	                    int code=insertDummyScanWrapper(MY_SCAN);
	                    if (code>0){
	                    	ScanUtil.startScan(activity, SCANNIN_GREQUEST_CODE, new HmsScanAnalyzerOptions.Creator().setHmsScanTypes(8191).create()); 
	                    }
	                }
				break;

		// Each of the following entries opens ScanWebViewActivity with a fixed title and page;
		// they differ only in the title, the page and, for some, a query value.
		case R.id.layout_jdsz:
		    //接单设置
			if(isLogin()){
				Intent intent_decode = new Intent(activity,
	                    ScanWebViewActivity.class);
	            intent_decode.putExtra("title", "接单设置");
	            intent_decode.putExtra("url", "http://portal.example/hyaj/gset/gset.html");
	            startActivity(intent_decode);
						
			}else{
				goActivity(LoginActivity.class, null, null,4);
			}
			break;
		case R.id.layout_tdgl:
		    //团队管理
			if(isLogin()){
				Intent intent_decode = new Intent(activity,
	                    ScanWebViewActivity.class);
	            intent_decode.putExtra("title", "团队管理");
	            intent_decode.putExtra("url", "http://portal.example/hyaj/gteam/gteam.html");
	            startActivity(intent_decode);
						
			}else{
				goActivity(LoginActivity.class, null, null,4);
			}
			break;	
		// goActivity receives the login state here instead of an explicit login check in this
		// fragment.
		case R.id.layout_yhhistory:
			goActivity(ChangePhoneActivity.class, isLogin());
			break;
		case R.id.layout_zzrz:
			//资质认证
			if(isLogin()){
				Intent intent_decode = new Intent(activity,
	                    ScanWebViewActivity.class);
	            intent_decode.putExtra("title", "资质认证");
	            intent_decode.putExtra("url", "http://portal.example/hyaj/gexam/gexam.html");
	            startActivity(intent_decode);
						
			}else{
				goActivity(LoginActivity.class, null, null,4);
			}
			break;
		case R.id.layout_pjjl:
			//邀请好友
			if(isLogin()){
				Intent intent_decode = new Intent(activity,
	                    ScanWebViewActivity.class);
	            intent_decode.putExtra("title", "邀请好友");
	            // The invite page gets the user id in its query.
	            intent_decode.putExtra("url", "https://portal.example/hyaj/gshare/gshare.html?uid="+GlobalStatic.getUid(activity));
	            startActivity(intent_decode);
						
			}else{
				goActivity(LoginActivity.class, null, null,4);
			}
			break;	
		case R.id.layout_money:
			//钱包余额
			if(isLogin()){
				Intent intent_decode = new Intent(activity,
	                    ScanWebViewActivity.class);
	            intent_decode.putExtra("title", "钱包余额");
	            intent_decode.putExtra("url", "http://portal.example/hyaj/gwallet/gwallet.html");
	            startActivity(intent_decode);
						
			}else{
				goActivity(LoginActivity.class, null, null,4);
			}
			break;
		// The five help entries differ only in the type query value, 0 to 4; morepro_txt opens the
		// same page as type 0.
		case R.id.layout_ghelp1:
			//帮助中心
			if(isLogin()){
				Intent intent_decode = new Intent(activity,
	                    ScanWebViewActivity.class);
	            intent_decode.putExtra("title", "帮助中心");
	            intent_decode.putExtra("url", "http://portal.example/hyaj/ghelp/ghelp.html?type=0");
	            startActivity(intent_decode);
						
			}else{
				goActivity(LoginActivity.class, null, null,4);
			}
			break;
		case R.id.morepro_txt:
			//帮助中心
			if(isLogin()){
				Intent intent_decode = new Intent(activity,
	                    ScanWebViewActivity.class);
	            intent_decode.putExtra("title", "帮助中心");
	            intent_decode.putExtra("url", "http://portal.example/hyaj/ghelp/ghelp.html?type=0");
	            startActivity(intent_decode);
						
			}else{
				goActivity(LoginActivity.class, null, null,4);
			}
			break;
			
		case R.id.layout_ghelp2:
			if(isLogin()){
				Intent intent_decode = new Intent(activity,
	                    ScanWebViewActivity.class);
	            intent_decode.putExtra("title", "帮助中心");
	            intent_decode.putExtra("url", "http://portal.example/hyaj/ghelp/ghelp.html?type=1");
	            startActivity(intent_decode);
						
			}else{
				goActivity(LoginActivity.class, null, null,4);
			}
			break;
			
		case R.id.layout_ghelp3:
			if(isLogin()){
				Intent intent_decode = new Intent(activity,
	                    ScanWebViewActivity.class);
	            intent_decode.putExtra("title", "帮助中心");
	            intent_decode.putExtra("url", "http://portal.example/hyaj/ghelp/ghelp.html?type=2");
	            startActivity(intent_decode);
						
			}else{
				goActivity(LoginActivity.class, null, null,4);
			}
			break;
			
		case R.id.layout_ghelp4:
			if(isLogin()){
				Intent intent_decode = new Intent(activity,
	                    ScanWebViewActivity.class);
	            intent_decode.putExtra("title", "帮助中心");
	            intent_decode.putExtra("url", "http://portal.example/hyaj/ghelp/ghelp.html?type=3");
	            startActivity(intent_decode);
						
			}else{
				goActivity(LoginActivity.class, null, null,4);
			}
			break;
			
		case R.id.layout_ghelp5:
			if(isLogin()){
				Intent intent_decode = new Intent(activity,
	                    ScanWebViewActivity.class);
	            intent_decode.putExtra("title", "帮助中心");
	            intent_decode.putExtra("url", 
				"http://portal.example/hyaj/ghelp/ghelp.html?type=4");
	            startActivity(intent_decode);
						
			}else{
				goActivity(LoginActivity.class, null, null,4);
			}
			break;	
		// Opens the gift screen directly instead of a web page.
		case R.id.layout_gift:
			if(isLogin()){
				Intent intent_gift = new Intent(activity,
	                    GiftActivity.class);
	            startActivity(intent_gift);
						
			}else{
				goActivity(LoginActivity.class, null, null,4);
			}
			break;	
		// Uses WebViewActivity with flag "other" and the user id in the query, unlike the
		// ScanWebViewActivity entries above.
		case R.id.order_layout:
			if(isLogin()){
				Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("title", getResources().getString(
                        R.string.mine_message));
                intent.putExtra("flag", "other");
                intent.putExtra("url", "http://portal.example/hyaj/gmyorder/gmyorderlist.html?uid="+
                GlobalStatic.getUid(activity));
                startActivity(intent);
						
			}else{
				goActivity(LoginActivity.class, null, null,4);
			}
			break;
			

		default:
			break;
		}

	}
	
	
	
	/**
	 * Permissions checked before picking an avatar. INTERNET is granted at install, so in practice
	 * only the storage permission can be missing.
	 */
	String[] Vivopermissions = {
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.INTERNET
	};
	/**
	 * Returns -1 below API 23, 1 when nothing is missing, or 0 after starting a request and
	 * showing the overlay. For example, with storage denied and internet granted, only the storage
	 * permission is requested under resaltCode and the result is 0.
	 */
	private int insertDummyWrapper(int resaltCode){
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return -1;
		}
		List<String> needReq = new ArrayList<>();
		for (String perm : Vivopermissions) {
			if (activity.checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
				needReq.add(perm);
			}
		}
		if (needReq.size() > 0) {
			ActivityCompat.requestPermissions(activity, needReq.toArray(new String[needReq.size()]), resaltCode);
			overlay.setVisibility(View.VISIBLE);
			title_ove.setText("请允许示例应用访问照片、视频和音频文件");
			info_ove.setText("该权限用于读取存储中的图片文件，用于帮助您选择图片设置头像。如果需要修改头像，请设置打开！");
		} else {
			return 1;
		}
		return 0;
	}
	/**
	 * Scanner permission set; the phone state permission is included because the overlay text says
	 * the scanning component needs it.
	 */
	String[] scan_permission = {
			Manifest.permission.CAMERA,
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.INTERNET
	};
	
	/**
	 * Camera permission set for the certification page.
	 */
	String[] Camera_permission = {
			Manifest.permission.CAMERA,
			Manifest.permission.INTERNET
	};
	/**
	 * Picks the permission list by request code: MY_SCAN uses scan_permission and MY_CAMERE uses
	 * Camera_permission. Any other code leaves the list empty and returns 1 without checking.
	 * Returns -1 below API 23 and 0 after starting a request.
	 */
	private int insertDummyScanWrapper(int resaltCode){
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return -1;
		}
		List<String> needReq = new ArrayList<>();
		
		//电话，相机
		if(resaltCode==MY_SCAN){
			for (String perm : scan_permission) {
				if (activity.checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
					needReq.add(perm);
				}
			}
		}else if(resaltCode==MY_CAMERE){
			for (String perm : Camera_permission) {
				if (activity.checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
					needReq.add(perm);
				}
			}
		}
		
		// needReq keeps the list order. For example, a scan with the camera granted and phone
		// state denied requests only phone state, shows the scan overlay and returns 0.
		if (needReq.size() > 0) {
			ActivityCompat.requestPermissions(activity, needReq.toArray(new String[needReq.size()]), resaltCode);
			//扫码
			if(resaltCode==MY_SCAN){
				overlay.setVisibility(View.VISIBLE);
				title_ove.setText("请允许示例应用使用您的摄像头权限、电话权限");
				info_ove.setText("该权限用于扫描二维码功能，电话权限是我们的二维码扫描使用了华为的扫描部件，这个部件需要电话状态的权限才能使用。");
			}
			//认证
			if(resaltCode==MY_CAMERE){
				overlay.setVisibility(View.VISIBLE);
				title_ove.setText("请允许示例应用使用您的照相权限");
				info_ove.setText("该权限用于认证。");
			}
		} else {
			return 1;
		}
		return 0;
	}
	
	/**
	 * Only grantResults[0] decides each case, so when several permissions were requested the first
	 * missing one in list order settles the outcome. Denials show a dialog through
	 * permissionDialogShow with the overlay.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		switch (requestCode) {
		// A fine-location grant re-runs onResume, which repeats the logged-in data refresh.
		case MY_PERMISSION_ACCESS_FINE_LOCATION:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				onResume();
			} else {
				T.ShortToast("权限没有开启");
			}
			break;
		case MY_PERMISSION_ACCESS_COARSE_LOCATION:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

			} else {
				T.ShortToast("权限没有开启");
			}
			break;
		// On a grant the overlay is hidden and the picker opened, completing the tap that was
		// waiting on the storage permission.
		case MY_GETPICTRUE:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				overlay.setVisibility(View.GONE);
				select();
			} else {
				permissionDialogShow("权限没有打开：照片和视频",activity,overlay);
			}
			break;
		//认证
		case MY_CAMERE:
			// Completes the certification tap: it opens the same page with the same result code
			// used in onClick.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				overlay.setVisibility(View.GONE);
				Intent intent_sfrz = new
				Intent(activity, ScanWebViewActivity.class);
				intent_sfrz.putExtra("title",
				"认证"); intent_sfrz.putExtra("url",
				"http://portal.example/hyaj/gauthentic/grealname.html"
				); startActivityForResult(intent_sfrz, SFRZ_BACK);
					
			} else {
				permissionDialogShow("认证需要摄像头权限，当前权限没有打开",activity,overlay);
			}
			break;
		//扫码
		case MY_SCAN:
			// Starts the scan that sm_btn deferred. This case has no break, but it falls into
			// default, which only breaks.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				overlay.setVisibility(View.GONE);
				ScanUtil.startScan(activity, SCANNIN_GREQUEST_CODE, new HmsScanAnalyzerOptions.Creator().setHmsScanTypes(8191).create());
			} else {
				permissionDialogShow("权限没有打开：电话、摄像头、照片和视频",activity,overlay);
			}
		default:
			break;
		}
		super.
		onRequestPermissionsResult
		(requestCode, permissions, grantResults);
	}

	/**
	 * Initializes the shared loader with a default configuration on each call, then displays the
	 * image. pic_tx is shown while loading, for an empty Uri and on failure, and the image is
	 * cached in memory and on disk.
	 */
	private void setImageLoader(String userImg, ImageView myImg) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
		// RGB_565 uses 2 bytes per pixel instead of 4, which halves bitmap memory at the cost of
		// alpha.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.imageScaleType(ImageScaleType.EXACTLY)
		.showImageOnLoading(R.drawable.pic_tx)
		.showImageForEmptyUri(R.drawable.pic_tx)
		.showImageOnFail(R.drawable.pic_tx)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.displayer(new FadeInBitmapDisplayer(500))
		.bitmapConfig(Bitmap.Config.RGB_565)//设置图片的解码类型
		.build();
		imageLoader.displayImage(userImg, myImg,options);
	}

	/**
	 * Needs ubase to be set, so it is called only from callback after task 14 has read the user
	 * base.
	 */
	private void setView() {
		name_text.setText(ubase.getPhone());
	}


	/**
	 * Acts only when fromFile is set. It decodes the image, shows it and uploads it as PNG bytes
	 * through updateUserAvatar.
	 */
	public void getUserImageView() {
		if (fromFile != null) {
			bitmap = decodeUriAsBitmap(fromFile);
			head_img.setImageBitmap(bitmap);
			byte[] bitmapbyte=getBitmapByte(bitmap);
			updateUserAvatar("png",bitmapbyte);

		}
	}

	/**
	 * Saves fromFile per user id so that initView can restore the avatar on the next start, then
	 * shows the decoded image.
	 */
	public void setHeadImageView() {
		if (fromFile != null) {
			GlobalStatic.savafromFile(activity, fromFile.toString(),
					GlobalStatic.getUid(activity));
			bitmap = decodeUriAsBitmap(fromFile);
			head_img.setImageBitmap(bitmap);
		}
	}

	/**
	 * Handles the crop result. The Uri saved by setHeadImageView is the image before cropping,
	 * while head_img then shows the cropped bitmap from the extras when present.
	 */
	public void setImageToHeadView(Intent intent) {
		Bundle extras = intent.getExtras();
		if (extras != null) {
			// The crop intent sets return-data, so the cropped bitmap, 100 by 100 as requested,
			// arrives under "data".
			Bitmap photo = extras.getParcelable("data");
			setHeadImageView();
			if (photo != null) {
				bitmap = photo;
				head_img.setImageBitmap(photo);
			}
		}
	}
	
	/**
	 * The reply is handled in callback with task id 14, which reads the user base and detail or
	 * falls back to task 4.
	 */
	private void queryUserInfo(){
		commonSend(null,14,"/service/user/info", "queryInfo", "",new HashMap<String,Object>());
	}

	/**
	 * PNG is lossless, so the quality value 100 has no effect. Closing a ByteArrayOutputStream
	 * does not discard its bytes, so toByteArray still returns the full image.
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

	/**
	 * The overlay is hidden for every result, including cancellations, so a screen opened after a
	 * permission grant does not leave it showing.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(overlay.getVisibility()==View.VISIBLE)
			overlay.setVisibility(View.GONE);
		super.onActivityResult(requestCode, resultCode, data);
		int RESULT_OK = activity.RESULT_OK;
		// Cancelled or failed results are only logged and nothing else changes, so fromFile keeps
		// its previous value.
		if (resultCode != RESULT_OK) {
			Log.e("xd", "requestCode = " + requestCode);
			Log.e("xd", "resultCode = " + resultCode);
			Log.e("xd", "data = " + data);
			return;
		}

		switch (requestCode) {
		// The gallery returns the picked content Uri in data; it becomes fromFile and is sent to
		// the crop step.
		case CHOOSE_PICTURE:
			if (data != null) {
				fromFile = data.getData();
				cropRawPhoto(fromFile);
			}

			break;

		// fromFile is the capture target set in take(). A camera app that returns its own Uri in
		// data replaces it; otherwise the original target is cropped.
		case TAKE_PICTURE:
			if (fromFile != null) {
				if(data!=null && data.getData()!=null){
					fromFile = data.getData();
				}
				cropRawPhoto(fromFile);
			}
			break;

		case CROP_PICTURE:
			if (data != null) {
				setImageToHeadView(data);
			}

			break;
		
		case SAVE_AUTO:
			isLogin();
			break;

		// Coming back from the certification page re-reads certification state so that the icon
		// and text update.
		case SFRZ_BACK:
			getSFRZinfo();
			break;
			
		// A scan with a non-empty value opens it as a page with the user id appended; for example,
		// value abc with user id 42 becomes abc?userid=42. Results without data or with an empty
		// value are ignored.
		case SCANNIN_GREQUEST_CODE:
			//处理扫描结果
			if (data != null) {
	            HmsScan obj = data.getParcelableExtra("SCAN_RESULT");
	           
	            if (obj instanceof HmsScan) {
	                if (!TextUtils.isEmpty(obj.getOriginalValue())) {
	                    String url = obj.getOriginalValue();
	                    Intent intent_decode = new Intent(activity,
	                        ScanWebViewActivity.class);
	                    intent_decode.putExtra("title", 
	                        getResources().getString(R.string.jxsbd_info)
	                    );
	                    intent_decode.putExtra("url", url+"?userid="+GlobalStatic.getUid(activity));
	                    startActivity(intent_decode);
	                }
	            }
	
	        }
				break;	
		}
	}

	/**
	 * Asks a crop activity for a square 1:1 crop scaled to 100 by 100 and returned inline as a
	 * bitmap, with face detection off. The read grant lets the crop app open content and
	 * FileProvider Uris; the result comes back under CROP_PICTURE.
	 */
	public void cropRawPhoto(Uri uri) {

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		// 设置裁剪
		intent.putExtra("crop", "true");

		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 100);
		intent.putExtra("outputY", 100);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", true);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, CROP_PICTURE);
	}

	/**
	 * Returns null when the Uri cannot be opened or read, for example a deleted file or a revoked
	 * grant. BitmapFactory also returns null for data it cannot decode.
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		try {
			Log.i("mapUri", uri.toString());
			bitmap = BitmapFactory.decodeStream(activity.getContentResolver()
					.openInputStream(uri));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}

	/**
	 * File in PHOTO_DIR created by take() or select(); take() derives fromFile from it for the
	 * camera output.
	 */
	private File mCurrentPhotoFile;
	
	
	/**
	 * Posts an empty form with the stored token as the Authorization header and runs
	 * asynchronously on the client's thread. A reply with success true writes its data string into
	 * txt_morepro; other replies are ignored and JSON errors are logged.
	 */
	public void getMoney() {
		
		OkHttpClient client = new OkHttpClient();

		// 创建一个FormBody.Builder
		FormBody formBody = new FormBody.Builder().build();
		okhttp3.Request request = new okhttp3.Request.Builder().url("https://portal.example/wxDev/o2o/setting/wallet/balance").header("Authorization", GlobalStatic.getToken(activity)).post(formBody).build();
		Call call = client.newCall(request);
		call.enqueue(new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, final IOException e) {
				Log.i("login failed", StringUtils.isEmpty(e.getMessage()) ? "" : e.getMessage());
				
			}
			@Override
			public void onResponse(Call call, okhttp3.Response response) throws IOException {
				try {
					JSONObject o = new JSONObject(response.body().string());
					Log.i("FUNLIST", o.toString());
					
					if (o.getBoolean("success")) {
						final String data=o.getString("data");
						// OkHttp callbacks run off the main thread, so view updates must be posted
						// to the UI thread.
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									txt_morepro.setText(data);

								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
						
					} 
					
				} catch (JSONException e) {
					Log.i("MineFragment", e.getMessage());
				}


			}
		});

	}

	/**
	 * Same request pattern as getMoney. The data field is itself a JSON string carrying state,
	 * certificateMsg and name, which set the certification icon, text and user name.
	 */
	public void getSFRZinfo() {

		OkHttpClient client = new OkHttpClient();

		// 创建一个FormBody.Builder
		FormBody formBody = new FormBody.Builder().build();
		okhttp3.Request request = new okhttp3.Request.Builder().url("https://portal.example/wxDev/o2o/setting/cert/info").header("Authorization", GlobalStatic.getToken(activity)).post(formBody).build();
		Call call = client.newCall(request);
		call.enqueue(new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, final IOException e) {
				Log.i("login failed", StringUtils.isEmpty(e.getMessage()) ? "" : e.getMessage());

			}
			@Override
			public void onResponse(Call call, okhttp3.Response response) throws IOException {
				try {
					JSONObject o = new JSONObject(response.body().string());
					Log.i("FUNLIST", o.toString());

					if (o.getBoolean("success")) {
						final String data=o.getString("data");
						// A missing state field throws JSONException here, which is caught below
						// and logged, leaving the views unchanged.
						final JSONObject jsonData =  new JSONObject(data);
					    final String state= jsonData.getString("state");

						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									// States "0" and "1" set identity_1 and the message without
									// touching the name. State "2" also sets the name. Any other
									// state, such as "3", uses the identity icon and sets the
									// message and name.
									if(state.equals("1") || state.equals("0")){
                                        rz_img.setImageDrawable(activity.getDrawable(R.drawable.identity_1));
                                        rz_txt.setText(jsonData.getString("certificateMsg"));
                                    }else if(state.equals("2")){
                                        rz_img.setImageDrawable(activity.getDrawable(R.drawable.identity_1));
                                        rz_txt.setText(jsonData.getString("certificateMsg"));
                                        txt_name.setText(jsonData.getString("name"));
                                    }else{
                                        rz_img.setImageDrawable(activity.getDrawable(R.drawable.identity));
                                        rz_txt.setText(jsonData.getString("certificateMsg"));
                                        txt_name.setText(jsonData.getString("name"));
                                    }

								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});

					} 

				} catch (JSONException e) {
					Log.i("MineFragment", e.getMessage());
				}


			}
		});

	}



	/**
	 * Handles replies from commonSend by task id and ignores any non-zero code. Task 14 loads the
	 * user base and detail, task 37 re-queries user info, task 4 resets the screen to logged out,
	 * and task 1013 starts the sign-in request.
	 */
	@Override
	public void callback(int taskId, int code, Object param) {
		if (code == 0) {
			if(taskId==14){
				ubase = activity.getLibApplication().getUserBase();
				bean = activity.getLibApplication().getUserDetail();
				// Without user detail a task 4 query is sent and setView is skipped; a successful
				// task 4 then clears bean and ubase and shows the logged-out texts and default
				// avatar.
				if (bean == null) {
					commonSend(null, 4,
					"/service/user/info", "queryInfo", "",
					new HashMap<String, Object>());
					return;
				}
				setView();
			}else if (taskId == 37) {
				queryUserInfo();
			}else if (taskId==4){
				activity.setLogin(false);
				bean = null;
				ubase = null;
				name_text.setText("点击登陆");		
				lv_text.setText("");		
				head_img.setImageResource(R.drawable.pic_tx);
			}else if(taskId==1013){
				loadSignIn();
			}
		} 
	}	
	
	/**
	 * Posts the user id under code "APP00007" to the same endpoint as loadIntegral. The progress
	 * bar stays visible until either callback hides it, and success with a flag of 1 shows a
	 * non-cancelable confirmation dialog.
	 */
	public void loadSignIn() {
        Map<String, Object> paramstemp = new HashMap<String, Object>();
        paramstemp.put("uid", GlobalStatic.getUid(activity));
        String content = HttpTools.getRequestJson(paramstemp, "APP00007", "Anroid");
        Log.i("ReqJson", content);
        RequestParams params = new RequestParams();
        params.addBodyParameter("content", content);
        AHttp aHttp = new AHttp();
        progressBar1.setVisibility(View.VISIBLE);
        aHttp.send(HttpRequest.HttpMethod.POST,
                "http://erp.example/erp/app/api", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Log.i("requstError,reply: ", msg);
                        progressBar1.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> rs) {
                        if (!StringUtils.isEmpty(rs.result)) {
                            Response result = new Response();
                            result = JSON.parseObject(rs.result, Response.class);
                            // Other flags show the server's error message. The confirm button has
                            // no action of its own, since AlertDialog dismisses itself on a button
                            // press.
                            if (result.getHeader().getSuccflag() == 1) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                builder.setMessage("今日签到成功！");  
                                builder.setTitle("提示");  
                                builder.setCancelable(false);  
                                builder.setPositiveButton("确定",  
                                new DialogInterface.OnClickListener() {  
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {  
                                    }});  
                                builder.create().show();
                                
                            } else {
                            	activity.showMsg(result.getHeader()
                                        .getErrorMsg());
                            }
                        }
                        // Hidden after any reply, including an empty body, so the bar never stays
                        // visible after onSuccess.
                        progressBar1.setVisibility(View.GONE);
                    }
                });
	}
}
