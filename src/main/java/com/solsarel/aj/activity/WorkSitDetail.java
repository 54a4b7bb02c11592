/*
 * Runs the screen for creating or editing a work site. It collects customer, address and remark
 * fields plus two spinner choices, takes pictures from the camera or a picker, and saves
 * everything to a remote service in two steps. Picked pictures are kept two ways: as paths in
 * imagePathsList for the grid, and, after Luban compression and scaling in setPic, as
 * ImageItemModel entries in the static Bimp.tempSelectBitmap list, which onDestroy clears. Saving
 * runs SaveHeadInfo on a worker thread to post the form fields. When the reply reports success and
 * the new-site layout is showing, SaveBodyInfo uploads the pictures as multipart under the
 * returned id. Camera and storage access first pass runtime permission checks, whose outcomes
 * resume in onRequestPermissionsResult.
 */
package com.solsarel.aj.activity;

import android.Manifest;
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
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.solsarel.aj.R;
import com.solsarel.aj.adapter.BitmapAdapter;
import com.solsarel.aj.model.ImageItemModel;
import com.solsarel.aj.model.WorkSiteDetail;
import com.solsarel.aj.model.response.WxWorkResponse;
import com.solsarel.aj.org.xutils.common.util.KeyValue;
import com.solsarel.aj.org.xutils.http.body.MultipartBody;
import com.solsarel.aj.org.xutils.x;
import com.solsarel.aj.util.CheckTools;
import com.solsarel.aj.util.GlobalStatic;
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
import com.elvevik.photopicker.config.SelectMode;
import com.elvevik.photopicker.intent.PickImageIntent;
import com.elvevik.photopicker.intent.PreViewImageIntent;
import com.elvevik.photopicker.util.UsageUtil;
import com.elvevik.photopicker.view.MyGridView;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import top.zibin.luban.Luban;

public class WorkSitDetail extends LibNewActivity {

	/**
	 * Request code for the area picker opened from arrow_layout; its result fills add_chose. It
	 * shares the value 10 with MY_PHOTO_PIC without clashing, because one arrives in
	 * onActivityResult and the other in onRequestPermissionsResult.
	 */
	private static final int CITYCODE = 10;

	// 照片和视频权限的请求码
	private static final int MY_PHOTO_PIC = 10;

	/**
	 * Set to true when a tap on the grid slides in the camera/album popup.
	 */
	protected boolean isPop = false;

	private static final int INT_MAXSIZE_IMG = 70;// 开放的上传总数一次传 70张

	private WorkSiteDetail model;

	private static final int CHOOSE_PICTURE = 3;

	private static final int REQUEST_CODE_SELECT_PHOTO = 6;

	/**
	 * Fixed folder on shared external storage where dispatchTakePictureIntent has the camera write
	 * each photo.
	 */
	private static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory(), "/Android/data/com.solsarel.aj/file/takepic/");

	private MyGridView photo_gridview;

	protected RelativeLayout feedback_pop_parent;

	private LinearLayout feedback_ll_popup;

	private Button item_popupwindows_camera, item_popupwindows_Photo, item_popupwindows_cancel;

	protected int height;

	protected int width;

	private LinearLayout detailInfo_layout;

	private EditText customer_phone, customer_name, addr_dt_edit, remark_dt_edit;// 电话，名字,地址，说明
	// 试压方式spinner,管材类型spinner
	private Spinner syfs_spinner, gclx_spinner;

	private Bitmap bitmap;

	private ImageButton back_btn;

	private TextView right_text, title_text;

	private LinearLayout arrow_layout;
	/**
	 * Uri handed to the camera as EXTRA_OUTPUT: a FileProvider content Uri on API 24 and up, a
	 * file Uri below that.
	 */
	private Uri fromFile = null;

	protected AlbumStorageDirFactory mAlbumStorageDirFactory = null;

	/**
	 * 所在省市区
	 */
	private TextView add_chose;

	private LinearLayout overlay;
	private TextView title_ove, info_ove;
	/**
	 * 相机拍摄图片是大图路径
	 */
	private File mCurrentPhotoFile; // For camera apps

	/**
	 * For code 1 it prepares PHOTO_DIR, picks a new file name, records its path in
	 * mCurrentPhotoPath and passes a Uri for it as EXTRA_OUTPUT. The camera then writes the
	 * full-size picture there, and onActivityResult case 1 reads it back from that path. Any other
	 * code starts the camera without an output file.
	 */
	public void dispatchTakePictureIntent(int actionCode) {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		switch (actionCode) {
		case 1:
			// 判断文件夹里面的是否有照片
			File file = PHOTO_DIR;
			if (file.exists() && file.isDirectory()) {
				// 如果文件夹存在
				File[] files = file.listFiles();
				// 将文件夹里面的文件全部删除
				for (File file1 : files) {
					if (file1.exists() && file1.isFile()) {
						// Old photos in the folder are removed only when GlobalStatic.getfromFile
						// returns a non-empty value for the current uid; otherwise the folder
						// keeps them.
						if (!StringUtils.isEmpty(GlobalStatic.getfromFile(this, GlobalStatic.getUid(this)))) {
							file1.delete();
						}
					}
				}
			} else {
				// 创建文件夹
				file.mkdirs();
			}
			File photoFile = new File(PHOTO_DIR, PhotoTools.getPhotoFileName());
			mCurrentPhotoPath = photoFile.getAbsolutePath();
			if (Build.VERSION.SDK_INT >= 24) {
				fromFile = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", photoFile);
			} else {
				fromFile = Uri.fromFile(photoFile);
			}
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fromFile);
			break;
		}

		startActivityForResult(takePictureIntent, actionCode);
	}

	/**
	 * 临时存放照片路径
	 */
	private String mCurrentPhotoPath;

	/**
	 * Creates the file through createImageFile and stores its path in mCurrentPhotoPath, the same
	 * field that camera and gallery results feed into setPic.
	 */
	protected File setUpPhotoFile() throws IOException {

		File f = createImageFile();
		mCurrentPhotoPath = f.getAbsolutePath();

		return f;
	}

	protected File createImageFile() throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date(0L));
		String imageFileName = "IMG_" + timeStamp + "_";
		File albumF = getAlbumDir();
		// createTempFile adds random characters after the "IMG_..._" prefix, so names stay unique.
		// When getAlbumDir returns null, the file is created in the default temporary directory.
		File imageF = File.createTempFile(imageFileName, ".jpg", albumF);
		return imageF;
	}

	protected String getAlbumName() {
		return getString(R.string.photo_album_name);
	}

	/**
	 * Gets the album folder from mAlbumStorageDirFactory, which initView must assign first.
	 * Returns null when external storage isn't mounted or the folder can't be created.
	 */
	protected File getAlbumDir() {
		File storageDir = null;

		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

			storageDir = mAlbumStorageDirFactory.getAlbumStorageDir(getAlbumName());

			if (storageDir != null) {
				// mkdirs returns false both when it fails and when the folder already exists, so
				// the exists check tells the two apart and only a real failure returns null.
				if (!storageDir.mkdirs()) {
					if (!storageDir.exists()) {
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
	 * Edit mode copies the passed site's fields into the inputs and hides detailInfo_layout.
	 * SaveHeadInfo later reads that hidden layout as the sign to skip the picture upload.
	 */
	private void initInfo(WorkSiteDetail model) {

		customer_name.setText(model.getUserName());
		customer_phone.setText(model.getUserTel());
		addr_dt_edit.setText(model.getAddress());
		remark_dt_edit.setText(model.getComment());
		detailInfo_layout.setVisibility(View.GONE);
	}

	/**
	 * Opens the multi-select picker with a camera cell, request code 2. The list size counts the
	 * "plus" entry, so 71 minus the size leaves room up to 70 pictures: 5 pictures plus "plus"
	 * give size 6, and 65 more may be chosen. A size of 0, or 71 and above, passes 0.
	 */
	protected void Photo() {
		PickImageIntent intent = new PickImageIntent(this);
		intent.setSelectModel(SelectMode.MULTI);
		intent.setIsShowCamera(true);
		if (imagePathsList.size() > 0 && imagePathsList.size() < 71) {
			intent.setSelectedCount(71 - imagePathsList.size());
		} else {
			intent.setSelectedCount(0);
		}
		startActivityForResult(intent, 2);
	}

	protected BitmapAdapter adapter;

	/**
	 * Sets or clears only FLAG_TRANSLUCENT_STATUS in the window attributes and leaves every other
	 * flag as it was.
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
	 * Colours the status bar, binds the views, sizes the grid and seeds the grid list with the
	 * "plus" add cell. It also stores the screen size that setPic scales pictures to. A
	 * WorkSiteDataModel extra selects edit mode; without one, the new-site layout is shown and the
	 * grid adapter is set here.
	 */
	@Override
	protected void initView() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.head_bg);// 通知栏所需颜色
		if (Build.VERSION.SDK_INT >= 21) {
			Window window = getWindow();
			// 取消设置透明状态栏,使 ContentView 内容不再覆盖状态栏
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			// 需要设置这个 flag 才能调用 setStatusBarColor 来设置状态栏颜色
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			// 设置状态栏颜色
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(R.color.head_bg));
		} else if (Build.VERSION.SDK_INT >= 19) {// 19 - 20
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); // 半透明栏
		}

		initWidget();

		int columnSpace = UsageUtil.getNumColumn(this);
		photo_gridview.setNumColumns(columnSpace);

		// "plus" is a marker entry for the add cell; updateGridView removes it and appends it
		// again so it stays last.
		imagePathsList.add("plus");
		Bundle bundle = getIntent().getExtras();
		title_text.setText(R.string.workdetail_title);

		right_text.setText("保存");

		// 获取屏幕高度和宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;

		if (bundle != null) {
			// 获取详情model对象
			model = (WorkSiteDetail) bundle.getSerializable("WorkSiteDataModel");
		}
		// 解决按下状态覆盖item颜色问题

		photo_gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// 详情显示
		if (model != null) {
			initInfo(model);
		} else {// 新建
			detailInfo_layout.setVisibility(View.VISIBLE);

			adapter = new BitmapAdapter(imagePathsList, WorkSitDetail.this);
			photo_gridview.setAdapter(adapter);

		}

		// The popup opens when the tapped position equals the number of compressed pictures in
		// Bimp.tempSelectBitmap; with none yet, that is position 0, the initial "plus" cell. Any
		// other tap passes the cell's path to toPickPhoto.
		photo_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
				if (position == Bimp.tempSelectBitmap.size()) {
					Log.i("ddddddd", "----------");
					feedback_pop_parent.setVisibility(View.VISIBLE);
					feedback_ll_popup.startAnimation(AnimationUtils.loadAnimation(WorkSitDetail.this, R.anim.popup_in));
					isPop = true;
				} else {
					String str = (String) arg0.getItemAtPosition(position);
					toPickPhoto(position, str);
				}
			}
		});

		// The factory has to be set before getAlbumDir runs, and it is assigned only here.
		if (Build.VERSION.SDK_INT >= 8) {
			mAlbumStorageDirFactory = new FroyoAlbumDirFactory();
		} else {
			mAlbumStorageDirFactory = new BaseAlbumDirFactory();
		}

	}

	/**
	 * 跳转图片选择器
	 */
	private void toPickPhoto(int position, String str) {
		// On the "plus" cell this opens the picker without a camera cell and with the same slot
		// count as Photo; on a picture it opens the preview at that position. Both report back as
		// CHOOSE_PICTURE, whose handler replaces the whole list.
		if ("plus".equals(str)) {
			PickImageIntent intentImageChoose = new PickImageIntent(this);
			intentImageChoose.setSelectModel(SelectMode.MULTI);
			intentImageChoose.setIsShowCamera(false);
			if (imagePathsList.size() > 0 && imagePathsList.size() < 71) {
				intentImageChoose.setSelectedCount(71 - imagePathsList.size());
			} else {
				intentImageChoose.setSelectedCount(0);
			}
			startActivityForResult(intentImageChoose, CHOOSE_PICTURE);
		} else {
			PreViewImageIntent intentImageShow = new PreViewImageIntent(this);
			intentImageShow.setCurrentItem(position);
			// The marker is dropped before the preview so only real paths are shown and returned;
			// updateGridView in the CHOOSE_PICTURE handler adds it back.
			if (imagePathsList.contains("plus")) {
				imagePathsList.remove("plus");

			}
			intentImageShow.setPhotoPaths(imagePathsList);
			startActivityForResult(intentImageShow, CHOOSE_PICTURE);
		}
	}

	// 按钮
	private void initWidget() {
		// Binds the views and sends clicks on back, save, the popup parts and the area row to
		// onClick. It must run before anything touches these fields, which is why initView calls
		// it first.
		overlay = (LinearLayout) findViewById(R.id.overlay);
		title_ove = (TextView) findViewById(R.id.title_ove);
		info_ove = (TextView) findViewById(R.id.info_ove);
		title_text = (TextView) findViewById(R.id.title_text);
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		add_chose = (TextView) findViewById(R.id.add_chose);

		right_text = (TextView) findViewById(R.id.right_text);
		right_text.setOnClickListener(this);
		customer_phone = (EditText) findViewById(R.id.customer_phone);
		customer_name = (EditText) findViewById(R.id.customer_name);

		photo_gridview = (MyGridView) findViewById(R.id.photo_gridview);
		// 拍照获取图片，弹出响应框
		feedback_ll_popup = (LinearLayout) findViewById(R.id.feedback_ll_popup);
		feedback_pop_parent = (RelativeLayout) findViewById(R.id.feedback_pop_parent);
		feedback_pop_parent.setOnClickListener(this);
		item_popupwindows_camera = (Button) findViewById(R.id.item_popupwindows_camera);
		item_popupwindows_camera.setOnClickListener(this);
		item_popupwindows_cancel = (Button) findViewById(R.id.item_popupwindows_cancel);
		item_popupwindows_cancel.setOnClickListener(this);
		item_popupwindows_Photo = (Button) findViewById(R.id.item_popupwindows_Photo);
		item_popupwindows_Photo.setOnClickListener(this);

		arrow_layout = (LinearLayout) findViewById(R.id.arrow_layout);
		arrow_layout.setOnClickListener(this);

		detailInfo_layout = (LinearLayout) findViewById(R.id.detailInfo_layout);
		addr_dt_edit = (EditText) findViewById(R.id.addr_dt_edit);
		remark_dt_edit = (EditText) findViewById(R.id.remark_dt_edit);
		// 试压方式spinner
		syfs_spinner = (Spinner) findViewById(R.id.syfs_spinner);
		// Turns the spinner position into wsyfs, the text sent as syFs: position 0 gives "智能试压",
		// any other position "手动试压".
		syfs_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (position == 0) {
					wsyfs = "智能试压";
				} else {
					wsyfs = "手动试压";
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// 管材类型spinner
		gclx_spinner = (Spinner) findViewById(R.id.gclx_spinner);
		// Likewise sets wgclx, sent as gcType: position 0 gives "PPR", any other position "PERT".
		gclx_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (position == 0) {
					wgclx = "PPR";
				} else {
					wgclx = "PERT";
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			};
		});
	}

	/**
	 * These defaults match position 0 of each spinner, so a save made without touching the
	 * spinners still sends values.
	 */
	private String wgclx = "PPR";// 管材类型
	private String wsyfs = "智能试压";// 试压方式

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		// Bimp.tempSelectBitmap is static and outlives this screen, so clearing it here keeps
		// these pictures out of the next screen that uses it.
		super.onDestroy();
		if (Bimp.tempSelectBitmap.size() > 0) {
			Bimp.tempSelectBitmap.clear();
		}
	}

	/**
	 * 拍照启动相机
	 */
	protected void camera() {
		// The wrapper returns 1 when all camera permissions are held, 0 after it has asked for
		// them, and -1 below API 23. Any result other than 0 opens the camera here. A result of 0 is continued in
		// onRequestPermissionsResult with request code 1.
		if (insertDummyCameraWrapper(1) != 0) {
			// 调用系统相机
			dispatchTakePictureIntent(1);
		} else {
			// While the system dialog is up, the overlay explains the request;
			// onRequestPermissionsResult hides it if permission is granted.
			overlay.setVisibility(View.VISIBLE);
			title_ove.setText("请允许筑家通使用您的照相权限");
			info_ove.setText("照相权限用于拍照。");
		}
	}

	/**
	 * 将Uri解码为Bitmap
	 */
	private Bitmap decodeUriAsBitmap(Uri fromFile2) {
		// Returns null when the Uri can't be opened; decodeStream also yields null for data it
		// can't decode.
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(fromFile2));

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}

		return bitmap;
	}

	/**
	 * Storage permissions are checked by insertDummyLocationWrapper before the album picker;
	 * camera_permissions serves insertDummyCameraWrapper.
	 */
	String[] permissions = new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.INTERNET };
	String[] camera_permissions = new String[] { android.Manifest.permission.CAMERA, Manifest.permission.INTERNET };

	/**
	 * Asks only for the camera_permissions not yet held, so permissions already granted stay out
	 * of the dialog, and shows the explanatory overlay while asking.
	 */
	private int insertDummyCameraWrapper(int request_code) {
		int ret_code = 1;
		if (Build.VERSION.SDK_INT < 23) {
			ret_code = -1;
		} else {
			List<String> requestPermission = new ArrayList<String>();
			for (String permission : camera_permissions) {
				if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
					requestPermission.add(permission);
				}
			}
			// 如果集合中有数据，则申请集合中的所有的权限
			if (requestPermission.size() > 0) {
				ActivityCompat.requestPermissions(this, requestPermission.toArray(new String[requestPermission.size()]), request_code);
				ret_code = 0;
				overlay.setVisibility(View.VISIBLE);
				title_ove.setText("请允许筑家通访问照片、视频和音频文件");
				info_ove.setText("该权限用于读取存储中的图片文件，用于帮助您选择图片上传！");
			}
		}
		return ret_code;
	}

	/**
	 * Uses the same scheme over the storage list: 1 when all are held, 0 after asking, -1 below
	 * API 23.
	 */
	private int insertDummyLocationWrapper(int request_code) {
		int ret_code = 1;
		if (Build.VERSION.SDK_INT < 23) {
			ret_code = -1;
		} else {
			List<String> requestPermission = new ArrayList<String>();
			for (String permission : permissions) {
				if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
					requestPermission.add(permission);
				}
			}
			// 如果集合中有数据，则申请集合中的所有的权限
			if (requestPermission.size() > 0) {
				ActivityCompat.requestPermissions(this, requestPermission.toArray(new String[requestPermission.size()]), request_code);
				ret_code = 0;
				overlay.setVisibility(View.VISIBLE);
				title_ove.setText("请允许筑家通访问照片、视频和音频文件");
				info_ove.setText("该权限用于读取存储中的图片文件，用于帮助您选择图片上传！");
			}
		}
		return ret_code;
	}

	@Override
	public void callback(int requestCode, int resultCode, Object obj) {

	}

	@Override
	public int getContentViewId() {
		return R.layout.activity_workdetail;
	}

	@Override
	public boolean loadScope(Bundle savedInstanceState) {
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case 1:
			// Only the first grant result decides. Code 1 continues the camera path and
			// MY_PHOTO_PIC the album path; a denial shows permissionDialogShow with the overlay.
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				overlay.setVisibility(View.GONE);
				dispatchTakePictureIntent(1);
			} else {// 请求打开拍照权限
				permissionDialogShow("需要摄像头权限，当前权限没有打开", this, overlay);
			}
			break;
		case MY_PHOTO_PIC:// 照片和视频的权限请求
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				overlay.setVisibility(View.GONE);
				Photo();
			} else {
				permissionDialogShow("权限没有打开：照片和视频", this, overlay);
			}
			break;
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.right_text: // 保存工地信息
			// saveFlag stops a second tap from starting another save while one is running; the
			// failure paths in SaveHeadInfo clear it.
			if (saveFlag) {
				return;
			}
			if (authCode()) {

				saveFlag = true;
				showProgressDialog();
				SaveHeadInfo();
			}
			break;
		// Tapping the dim background and tapping the cancel button both close the popup.
		case R.id.feedback_pop_parent:// 注意区分点击区域
		case R.id.item_popupwindows_cancel:
			feedback_pop_parent.setVisibility(View.GONE);
			feedback_ll_popup.startAnimation(AnimationUtils.loadAnimation(this, R.anim.popup_out));
			break;
		case R.id.item_popupwindows_Photo:
			// 相册选取图片
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

				Photo();
			} else {
				// A result of 0 resumes in onRequestPermissionsResult; -1 (below API 23) doesn't
				// open the picker from here.
				if (insertDummyLocationWrapper(MY_PHOTO_PIC) > 0) {
					Photo();
				}
			}

			feedback_pop_parent.setVisibility(View.GONE);
			feedback_ll_popup.startAnimation(AnimationUtils.loadAnimation(this, R.anim.popup_out));

			break;
		case R.id.item_popupwindows_camera:
			// 调用相机
			camera();
			// camera() runs first, so the permission overlay or the camera launch starts before
			// the popup slides out.
			feedback_ll_popup.startAnimation(AnimationUtils.loadAnimation(this, R.anim.popup_out));
			feedback_pop_parent.setVisibility(View.GONE);
			break;
		case R.id.arrow_layout:
			goActivity(CityDqActivity.class, null, CITYCODE);
			break;
		}
	}

	/**
	 * Checks, in order, an empty phone, the phone format via CheckTools.isMobileNO, the address
	 * and the name, and shows a message for the first failure. The phone is trimmed before
	 * checking; address and name are compared untrimmed.
	 */
	private boolean authCode() {
		if ("".equals(customer_phone.getText().toString().trim())) {
			showMsg(getString(R.string.the_phone_no_cannot_be_empty));
			return false;
		} else if (!CheckTools.isMobileNO(customer_phone.getText().toString().trim())) {
			showMsg(getString(R.string.validate_err_phone));
			return false;
		} else if ("".equals(addr_dt_edit.getText().toString())) {
			showMsg(getString(R.string.the_address_be_empty));
			return false;
		} else if ("".equals(customer_name.getText().toString())) {
			showMsg(getString(R.string.the_name_no_cannot_be_empty));
			return false;
		}

		return true;
	}

	/**
	 * Posts the header fields as a form body on a new thread, since network calls can't run on the
	 * main thread. The reply's msg must equal "成功". A visible detailInfo_layout (new site) then
	 * leads to SaveBodyInfo with the returned id; edit mode just closes the screen. Any other
	 * status or message, or an exception, clears saveFlag and dismisses the dialog.
	 */
	private void SaveHeadInfo() {

		new Thread(new Runnable() {
			@Override
			public void run() {

				HttpURLConnection con = null;

				try {
					StringBuffer result = new StringBuffer();
					String apiurl = "https://api.worksite.example/wxDev/file/saveDropower";
					Log.i("local", apiurl);
					URL url = new URL(apiurl);
					con = (HttpURLConnection) url.openConnection();
					// 网络连接
					con.setRequestMethod("POST");// 请求方式
					con.setConnectTimeout(8000);// 连接超时
					con.setReadTimeout(8000);// 读取超时
					con.setDoOutput(true);
					DataOutputStream out = new DataOutputStream(con.getOutputStream());
					// The stored address joins the chosen area text and the street text with
					// nothing between them: area "A区" and street "1号" give "A区1号".
					address = add_chose.getText().toString() + addr_dt_edit.getText().toString();
					StringBuilder sb = new StringBuilder();
					// openId is sent with an empty value.
					sb.append("openId=");
					sb.append("&address=");
					sb.append(toURLEncoded(address));

					sb.append("&comment=");
					sb.append(toURLEncoded(remark_dt_edit.getText().toString()));
					sb.append("&uid=");
					sb.append(GlobalStatic.getUid(WorkSitDetail.this));

					sb.append("&userName=");
					sb.append(toURLEncoded(customer_name.getText().toString()));
					sb.append("&userTel=");
					sb.append(customer_phone.getText().toString());

					sb.append("&gcType=");
					sb.append(wgclx);
					sb.append("&syFs=");
					sb.append(toURLEncoded(wsyfs));

					// writeBytes keeps only the low byte of each char, which is why the free-text
					// fields go through toURLEncoded first to become ASCII.
					out.writeBytes(sb.toString());
					out.flush();
					out.close();

					// Only a 200 response is read. For other codes saveFlag is reset and the
					// dialog dismissed.
					if (con.getResponseCode() == 200) {
						InputStreamReader inStream = new InputStreamReader(con.getInputStream());
						BufferedReader reader = new BufferedReader(inStream);
						String line = null;
						while ((line = reader.readLine()) != null) {
							result.append(line);
						}

						WxWorkResponse resp = JSON.parseObject(result.toString(), WxWorkResponse.class);
						if (resp.getMsg().equals("成功")) {
							long id = resp.getData().getId();// 返回id
							if (detailInfo_layout.getVisibility() == View.VISIBLE) {
								SaveBodyInfo(id);
							} else {
								dismissProgressDialog();
								finish();
							}
						} else {
							saveFlag = false;
							dismissProgressDialog();
						}
						inStream.close();
					} else {
						saveFlag = false;
						dismissProgressDialog();
					}

				} catch (Exception e) {
					e.printStackTrace();
					saveFlag = false;
					dismissProgressDialog();
				} finally {
					if (con != null) {
						con.disconnect();
					}
				}
			}
		}).start();
	}

	/**
	 * 将文字进行URL转码
	 */
	public static String toURLEncoded(String valueStr) {
		// Null or empty input returns "", so the field is sent empty, and a failure also returns
		// "". Otherwise the text is UTF-8 percent-encoded with spaces as "+": "工地 A" becomes
		// "%E5%B7%A5%E5%9C%B0+A".
		if (valueStr == null || valueStr.equals("")) {
			Log.d("UrlCoder", "toURLEncoded error:" + valueStr);
			return "";
		}
		try {
			String str = new String(valueStr.getBytes(), "UTF-8");
			return URLEncoder.encode(str, "UTF-8");
		} catch (Exception e) {
			Log.d("UrlCoder", "toURLEncoded error:" + valueStr, e);
		}
		return "";
	}

	private boolean saveFlag = false;
	private String address;
	/**
	 * Paths of the compressed copies made by SaveBodyInfo, which are deleted after a successful
	 * upload.
	 */
	private List<String> compassImage = new ArrayList<>();

	/**
	 * Builds a multipart upload for the new site id. Each picture in Bimp.tempSelectBitmap is
	 * compressed again by Luban, with small files passed through as ignoreBy(40) sets, and added
	 * under the key "files". A picture whose compression throws is left out without notice. The
	 * post runs asynchronously: success deletes the compressed copies, an error shows a toast, and
	 * onFinished closes the screen.
	 */
	private void SaveBodyInfo(long id) {
		MyRequestParams params = new MyRequestParams("https://api.worksite.example/wxDev/file/saveDropowerDetails");
		params.setMultipart(true);// 有上传文件时使用multipart表单, 否则上传原始文件流.
		params.addBodyParameter("openId", "");
		params.addBodyParameter("id", id + "");
		List<KeyValue> listRes = new ArrayList<KeyValue>();
		for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
			String sourcePath = Bimp.tempSelectBitmap.get(i).getImagePath();
			File myfile = new File(sourcePath);
			Log.i("sf size", "myfile:" + String.valueOf(myfile.length()));

			// This one-entry local list shadows the field of the same name, so the grid list is
			// left untouched.
			List<String> imagePathsList = new ArrayList<>();
			imagePathsList.add(sourcePath);

			try {
				List<File> files = Luban.with(context).load(imagePathsList).ignoreBy(40).get();

				// A single input path gives a single output file, so the first entry is the
				// compressed picture.
				File file2 = files.get(0);
				Log.i("sf size", "myfile:2：" + String.valueOf(file2.length()));
				listRes.add(new KeyValue("files", file2));
				// The compressed copies are remembered so they can be deleted once the upload
				// succeeds; a small picture comes back as the picked file itself and is kept.
				if (!file2.getAbsolutePath().equals(myfile.getAbsolutePath())) {
					compassImage.add(file2.getAbsolutePath());
				}
			} catch (Exception e) {
			}

		}
		params.setRequestBody(new MultipartBody(listRes, "UTF-8"));
		x.http().post(params, new com.solsarel.aj.org.xutils.common.Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				// 删除临时照片

				for (int i = 0; i < compassImage.size(); i++) {
					String comImgPath = compassImage.get(i);
					File file = new File(comImgPath);
					if (file.exists() && file.isFile()) {
						file.delete();
					}
				}
				compassImage.clear();
				Bimp.tempSelectBitmap.clear();
				dismissProgressDialog();
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				MyToastUtil.toastShortShow(context, "工地创建失败！");
				Bimp.tempSelectBitmap.clear();
				dismissProgressDialog();
			}

			@Override
			public void onCancelled(com.solsarel.aj.org.xutils.common.Callback.CancelledException cex) {
				Bimp.tempSelectBitmap.clear();
			}

			@Override
			public void onFinished() {
				Bimp.tempSelectBitmap.clear();
				finish();
			}
		});
	}

	private void updateGridView(ArrayList<String> imagePathList) {
		// Removes the "plus" marker, appends the new paths and adds the marker back only while
		// there are fewer than 70 entries. For example, 68 paths get it (69 entries) and 70 paths
		// don't. A new adapter is set each time.
		if (imagePathsList.contains("plus")) {
			imagePathsList.remove("plus");
		}
		imagePathsList.addAll(imagePathList);
		if (imagePathsList.size() < 70) {
			imagePathsList.add("plus");
		}
		adapter = new BitmapAdapter(imagePathsList, WorkSitDetail.this);
		photo_gridview.setAdapter(adapter);
	}

	private ArrayList<String> imagePathsList = new ArrayList<>();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			// 照相获取图片
			if (resultCode == RESULT_OK) {
				ArrayList<String> resultList = new ArrayList<>();
				resultList.add(mCurrentPhotoPath);
				updateGridView(resultList);
				handleBigCameraPhoto();
			}
			break;
		case 2:
			// 相册选取图片
			if (data != null) {
				ArrayList<String> resultList = data.getStringArrayListExtra("pathList_result");
				updateGridView(resultList);
				for (int i = 0; i < resultList.size(); i++) {
					String myImagePath = FileHelper.getFileAbsolutePath(context, Uri.parse(resultList.get(i)));
					if (StringUtils.isEmpty(myImagePath)) {
						mCurrentPhotoPath = resultList.get(i);
					} else {
						mCurrentPhotoPath = myImagePath;
					}
					setPic();
				}
			}
			break;

		case CHOOSE_PICTURE:
			// 从相似页面获取图片地址
			if (data != null) {
				imagePathsList.clear();
				ArrayList<String> resultList = data.getStringArrayListExtra("pathList_result");
				updateGridView(resultList);
				Bimp.tempSelectBitmap.clear();// 先清空在添加
				for (int i = 0; i < resultList.size(); i++) {
					String myImagePath = FileHelper.getFileAbsolutePath(context, Uri.parse(resultList.get(i)));
					if (StringUtils.isEmpty(myImagePath)) {
						mCurrentPhotoPath = resultList.get(i);
					} else {
						mCurrentPhotoPath = myImagePath;
					}
					setPic();
				}
			}
			break;
		case CITYCODE:
			// When the picker returns no data, getStringExtra throws and the catch leaves the
			// address unchanged.
			try {
				String albumDir = data.getStringExtra("areaname");
				address = albumDir;
				add_chose.setText(albumDir);
			} catch (Exception e) {
			}
			break;
		}
	}

	/**
	 * 处理图片大图，显示 photo view
	 */
	protected void handleBigCameraPhoto() {

		// Clearing the path after setPic stops a later call from processing the same photo again.
		if (mCurrentPhotoPath != null) {
			setPic();
			mCurrentPhotoPath = null;
		}

	}

	/**
	 * 压缩照片并加入已选图片列表
	 */
	protected void setPic() {

		// Compresses the image at mCurrentPhotoPath with Luban, decodes the result and adds an
		// ImageItemModel holding the compressed path to Bimp.tempSelectBitmap. Duplicates are
		// skipped only as far as ImageItemModel's equals recognises them. Any exception drops the
		// picture without notice, leaving it in the grid but not in the upload list.
		List<String> imagePaths = new ArrayList<>();
		imagePaths.add(mCurrentPhotoPath);
		try {
			List<File> files = Luban.with(context).load(imagePaths).ignoreBy(40).get();
			for (int i = 0; i < files.size(); i++) {
				File file2 = files.get(i);
				String file2Path = file2.getAbsolutePath();
				Bitmap bitmapFile2 = BitmapFactory.decodeFile(file2Path);
				// Scaling to the exact screen size ignores the aspect ratio: a 3000×4000 photo on
				// a 1080×2340 screen becomes 1080×2340.
				Bitmap bitmap = Bitmap.createScaledBitmap(bitmapFile2, width, height, false);
				// 图片路径封装生产ImageItemModel
				ImageItemModel model = new ImageItemModel();
				model.setBitmap(bitmap);
				model.setImagePath(file2Path);
				if (!Bimp.tempSelectBitmap.contains(model)) {
					Bimp.tempSelectBitmap.add(model);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 根据宽度、高度计算图片的压缩比例
	 *
	 * @param options
	 *            参数
	 * @param minSideLength
	 *            最小的边长
	 * @param maxNumOfPixels
	 *            最大的像素范围
	 * @return 返回压缩比例
	 */
	public int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		// Rounds the initial factor up. Values up to 8 go to the next power of two (3 → 4, 5 → 8);
		// larger values go to a multiple of 8 (9 → 16, 17 → 24).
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
	 * A value of -1 turns off that limit. lowerBound is the smallest factor that keeps w*h within
	 * maxNumOfPixels; upperBound is the largest that keeps both sides at least minSideLength. For
	 * 4000×3000 with 1,000,000 pixels, sqrt(12) ≈ 3.46 gives lowerBound 4. With minSideLength 500,
	 * min(8, 6) gives upperBound 6, which is returned and which computeSampleSize rounds to 8.
	 * Without minSideLength the result is 4.
	 */
	private int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {

		double w = options.outWidth;
		double h = options.outHeight;

		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));

		if (upperBound < lowerBound) {
			// return the larger one when there is no overlapping zone.
			return lowerBound;
		}

		if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
			return 1;
		} else if (minSideLength == -1) {
			return lowerBound;
		} else {
			return upperBound;
		}
	}

}
