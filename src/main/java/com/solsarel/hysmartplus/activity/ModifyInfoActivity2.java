/*
 * Lets the user edit a profile and send it to a remote API. initView binds the widgets and fills
 * them from the incoming AccountBean. It also flattens the bundled area.xml into province, city
 * and district name tables. Pickers (date wheel, gender and role wheels, and a city activity)
 * write their choices into text views. The confirm button validates the input, posts it as JSON,
 * and copies the values into bena. A success reply raises message 7, which callback turns into a
 * finish with result 1003, or with result 70 carrying bena.
 */
package com.solsarel.hysmartplus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ccw.abase.core.AHttp;
import com.solsarel.aj.Encrypt;
import com.solsarel.aj.R;
import com.solsarel.aj.base.LibNewActivity;
import com.solsarel.ext.wheel.view.WheelPopupWindowUtil;
import com.solsarel.hysmartplus.entity.AccountBean;
import com.solsarel.hysmartplus.entity.Area;
import com.solsarel.hysmartplus.xml.parser.SaxAreaParser;
import com.solsarel.model.response.Response;
import com.solsarel.util.DateUtil;
import com.solsarel.util.GlobalStatic;
import com.solsarel.util.MyToastUtil;
import com.solsarel.util.StringUtils;
import com.solsarel.utils.HttpTools;
import com.js.databaseoperate.DatabaseHelper;
import com.js.databaseoperate.DatabaseOperate;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModifyInfoActivity2 extends LibNewActivity {
	private TextView title_text;
	private TextView left_text;
	private TextView right_text;
	private RelativeLayout head_layout;
	private RelativeLayout mobile_layout;
	private TextView mobile_text;
	private TextView mobile_value_text;
	private RelativeLayout name_layout;
	private EditText name_edit;
	private EditText nike_name_edit;
	private String name;
	private RelativeLayout birthday_layout;
	private TextView birthday_text;
	private RelativeLayout role_layout;
	private TextView role_text;
	private TextView gender_text;
	private RelativeLayout city_layout;
	private TextView city_text;
	private RelativeLayout work_unit_layout;
	private EditText work_unit_edit;
	private RelativeLayout email_layout;
	private EditText email_edit;
	private WheelPopupWindowUtil popupWindowUtil;
	/**
	 * Incoming account; detailInfo overwrites its fields with the submitted values, and callback
	 * returns it as the "info" extra.
	 */
	private AccountBean bena;
	private SaxAreaParser parser;
	/**
	 * Province name maps to its city names, and mDistrictDatasMap maps city name to its district
	 * names; because keys are names, a city name repeated under another province replaces the
	 * earlier entry.
	 */
	private Map<String, String[]> mCitisDatasMap;
	private Map<String, String[]> mDistrictDatasMap;
	/**
	 * Wheel choices; the picked string goes verbatim into the text view and later into the
	 * request.
	 */
	private String[] roles = { "设计师", "水电工", "其他" };
	private String[] genders = { "男", "女" };
	/**
	 * 所有省
	 */
	private String[] mProvinceDatas;
	private List<Area.Province> list;
	private Area area;
	private String birthday;
	private String role;
	private String city;
	private String work_unit;
	private String email;
	/**
	 * String extra passed in; back and callback compare it with the 完善 marker to choose the result
	 * code.
	 */
	private String index = "";

	private String password;
	private String bank;
	private String branch;
	private String bank_account;
	private HashMap<String, String> userMapList;
	/**
	 * Request code used to launch CityDqActivity; onActivityResult only accepts results carrying
	 * this code.
	 */
	private int requestCode = 10;
	/**
	 * areaname holds the last name returned by the city picker; areaid starts from bena and is
	 * replaced by the picker, then sent as area_id.
	 */
	private String areaname = "";
	private String areaid;
	
	@Override
	public int getContentViewId() {
		return R.layout.activity_modify_info2;
	}

	@Override
	protected void initView() {
		initWidget();
		bena = (AccountBean) getInActivitySerValue();
		popupWindowUtil = new WheelPopupWindowUtil(this);
		mCitisDatasMap = new HashMap<String, String[]>();
		mDistrictDatasMap = new HashMap<String, String[]>();
		index = getInActivityStrValue();
		try {
			// A parse failure is only logged, so the tables below rely on the asset being
			// readable.
			InputStream is = getAssets().open("area.xml");
			parser = new SaxAreaParser();
			area = parser.parse(is);
		} catch (Exception e) {
			Log.e("XML", e.getMessage());
		}
		// Example: a province with two cities, the first having three districts, yields one
		// mProvinceDatas entry, a two-name mCitisDatasMap entry, and a three-name
		// mDistrictDatasMap entry for that first city.
		list = area.getProvince();
		mProvinceDatas = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			mProvinceDatas[i] = list.get(i).getName();
			List<Area.City> cityList = list.get(i).getCity();
			String[] cityNames = new String[cityList.size()];
			for (int j = 0; j < cityList.size(); j++) {
				cityNames[j] = cityList.get(j).getName();
				List<Area.District> districtList = cityList.get(j).getDistrict();
				String[] distrinctNameArray = new String[districtList.size()];
				Area.District[] distrinctArray = new Area.District[districtList
						.size()];
				for (int k = 0; k < districtList.size(); k++) {
					// Only the district name is carried over into the new District object.
					Area.District districtModel = new Area.District();
					districtModel.setName(districtList.get(k).getName());
					distrinctArray[k] = districtModel;
					distrinctNameArray[k] = districtModel.getName();
				}
				mDistrictDatasMap.put(cityNames[j], distrinctNameArray);
			}
			mCitisDatasMap.put(list.get(i).getName(), cityNames);
		}

		// Looks up the stored password of the logged-in user in the local USER_INFO table.
		password = getPassword(GlobalStatic.getLoginUser(this));
		title_text.setText(R.string.info);
		right_text.setText("确定");

		// role_text is not filled here, so a role must be picked before saving succeeds.
		if (bena != null) {
			nike_name_edit.setText(bena.getNick_name());
			name_edit.setText(bena.getName());
			birthday_text.setText(bena.getBirth());
			gender_text.setText(bena.getGender());
			city_text.setText(bena.getArea_name());
			areaid = bena.getArea_id();
		}
	}

	/**
	 * Binds views and registers this activity as click listener for the header buttons and the
	 * four picker fields; the layouts get no listeners.
	 */
	private void initWidget() {
		head_layout = (RelativeLayout) findViewById(R.id.head_layout);
		title_text = (TextView) findViewById(R.id.title_text);
		left_text = (TextView) findViewById(R.id.left_text);
		left_text.setOnClickListener(this);
		right_text = (TextView) findViewById(R.id.right_text);
		right_text.setOnClickListener(this);

		mobile_layout = (RelativeLayout) findViewById(R.id.mobile_layout);
		mobile_text = (TextView) findViewById(R.id.mobile_text);
		mobile_value_text = (TextView) findViewById(R.id.mobile_value_text);
		name_layout = (RelativeLayout) findViewById(R.id.name_layout);
		name_edit = (EditText) findViewById(R.id.name_edit);
		nike_name_edit = (EditText) findViewById(R.id.nike_name_edit);
		birthday_layout = (RelativeLayout) findViewById(R.id.birthday_layout);
		birthday_text = (TextView) findViewById(R.id.birthday_text);
		birthday_text.setOnClickListener(this);
		role_layout = (RelativeLayout) findViewById(R.id.role_layout);
		role_text = (TextView) findViewById(R.id.role_text);
		role_text.setOnClickListener(this);
		gender_text = (TextView) findViewById(R.id.gender_text);
		gender_text.setOnClickListener(this);
		city_layout = (RelativeLayout) findViewById(R.id.city_layout);
		city_text = (TextView) findViewById(R.id.city_text);
		city_text.setOnClickListener(this);
		work_unit_layout = (RelativeLayout) findViewById(R.id.work_unit_layout);
		work_unit_edit = (EditText) findViewById(R.id.work_unit_edit);
		email_layout = (RelativeLayout) findViewById(R.id.email_layout);
		email_edit = (EditText) findViewById(R.id.email_edit);

	}

	/**
	 * 查找密码
	 */
	private String getPassword(String userName) {
		// Creates the USER_INFO table if absent, then reads the user-name-to-password map; returns
		// an empty string when there is no map or no entry.
		DatabaseHelper helper = new DatabaseHelper();
		if (!helper.tabIsExist(this, "USER_INFO")) {
			DatabaseOperate.CreateUserInfo(this);
		}
		userMapList = DatabaseOperate.getUserMapItems(this);
		if (userMapList != null && userMapList.containsKey(userName)) {
			return userMapList.get(userName);
		}
		return "";
	}

	/******* 修改个人信息 *******/
	private void modifyInfo() {
		HashMap<String, Object> userInfo = new HashMap<String, Object>();
		String nike_name = nike_name_edit.getText().toString().trim();
		// uid comes from the global login state, not from bena, and is sent as "uid".
		long uid = GlobalStatic.getUid(context);

		name = name_edit.getText().toString().trim();
		String gender = gender_text.getText().toString().trim();
		birthday = birthday_text.getText().toString().trim();
		role = role_text.getText().toString().trim();
		city = city_text.getText().toString().trim();
		work_unit = work_unit_edit.getText().toString().trim();
		email = email_edit.getText().toString().trim();
		// Role is checked before city; if either is empty a message is shown and no request is
		// sent.
		if ("".equals(role)) {
			showMsg("角色不能为空！");
		} else {
			userInfo.put("role", role);
			if ("".equals(city)) {
				showMsg("城市不能为空！");
			} else {
				userInfo.put("city", city);
				if (!"".equals(birthday)) {
					userInfo.put("birthday", birthday);
				}
				userInfo.put("password", Encrypt.MD5.getMD5String(password));
				// Every branch of the request callback cancels this dialog.
				showProgressDialog("正在修改我的信息");
				//更改信息接口
				detailInfo(nike_name, uid, "",birthday, areaid, city, name, gender, "", "", "");
			}
		}
	}
	
	//更改信息接口
	private void detailInfo(String nick_name, long code, String inviter,
			String birth, String area_id, String area_name, String name,
			String gender, String wechat, String alipay, String nick_modify) {
		// Each argument goes under its server key, and the map is wrapped by
		// HttpTools.getRequestJson with the "APP00004" code and "Android" before being posted as
		// the "content" body parameter.
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("nick_name", nick_name);
		data.put("uid", code);
		data.put("inviter", inviter);
		data.put("birth", birth);
		data.put("area_id", area_id);
		data.put("area_name", area_name);
		data.put("name", name);
		data.put("gender", gender);
		data.put("wechat_id", wechat);
		data.put("alipay_id", alipay);
		data.put("nick_modify", nick_modify);
		String requestData = HttpTools.getRequestJson(data,
				"APP00004", "Android");
		Log.i("ReqJson", requestData);
		/**数据存到bena中(也是返回值)**/
		bena.setNick_name(nick_name);
		bena.setName(name);
		bena.setBirth(birth);
		bena.setGender(gender);
		bena.setInviter(inviter);
		bena.setArea_id(area_id);
		bena.setArea_name(area_name);
		bena.setWechat_id(wechat);
		bena.setAlipay_id(alipay);
		bena.setNick_modify(nick_modify);
		bena.setUid(code);
		RequestParams params = new RequestParams();
		params.addBodyParameter("content", requestData);

		AHttp http = new AHttp();
		http.send(HttpRequest.HttpMethod.POST, "http://server.example/erp/app/api", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// An empty body, JSON that fails to parse (caught and set to null) or a
						// missing header only closes the dialog, with no message to the user.
						if (!StringUtils.isEmpty(responseInfo.result)) {
							Response response = new Response();
							Log.i("requstSuc,reply: ", responseInfo.result);
							try {
								response = JSON.parseObject(responseInfo.result,
										Response.class);
							} catch (Exception e) {
								response = null;
							}
							if (response == null || response.getHeader() == null) {
								cancelProgressDialog();
							} else if (response.getHeader().getSuccflag() == 1) {
								cancelProgressDialog();
								sendMessage(7, 0, null);
							} else {
								// Any other flag shows the server's error message as a short toast
								// and keeps the screen open.
								cancelProgressDialog();
								MyToastUtil.toastShortShow(ModifyInfoActivity2.this.context, response
										.getHeader().getErrorMsg());
							}
						} else {
							cancelProgressDialog();
						}

					}

					// 失败的请求
					@Override
					public void onFailure(HttpException error, String msg) {
						// A network failure is logged and closes the dialog; nothing is shown to
						// the user.
						Log.i("requstError,reply: ", msg);
						cancelProgressDialog();
					}
				});
	}

	@Override
	public void addEvent() {

	}

	// 字符串复制
	public static void copy(String content, Context context) {
		// 得到剪贴板管理器
		ClipboardManager cmb = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// The content is trimmed before it is placed on the clipboard through the legacy text
		// ClipboardManager.
		cmb.setText(content.trim());
	}

	/**
	 * 退出该Activity
	 */
	private void back() {
		// Only the marker case sets a result (1004); otherwise the activity finishes with whatever
		// result was set before.
		if ("完善".equals(index)) {
			setResult(1004);
		}
		finish();
	}

	/**
	 * 关闭键盘
	 */
	private void hideInputMethod() {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// With no focused view there is no window token, so the keyboard is left as is.
		if (getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(this.getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_text:
			back();
			break;
		case R.id.right_text:
			modifyInfo();
			break;
		case R.id.birthday_text:
			hideInputMethod();
			Date date = null;
			// The picker opens on today when the field is empty, otherwise on the parsed
			// yyyy-MM-dd text; a chosen date is written back in the same pattern, e.g. 1990-05-03.
			String birthday = birthday_text.getText().toString().trim();
			if ("".equals(birthday)) {
				date = new Date(System.currentTimeMillis());
			} else {
				date = DateUtil.formatToDate("yyyy-MM-dd", birthday);
			}
			popupWindowUtil.showDate(date,
					new WheelPopupWindowUtil.PopupCallBack<Date>() {

						@Override
						public void onPositiveButton(Date t) {
							birthday_text.setText(DateUtil.formatDate(
									"yyyy-MM-dd", t));
						}
					});
			break;
		case R.id.gender_text:
			hideInputMethod();
			// The wheel opens on the current text, so the user's previous choice stays selected.
			popupWindowUtil.showOneData(gender_text.getText().toString()
					.trim(), genders, new WheelPopupWindowUtil.PopupCallBack<String>() {

				@Override
				public void onPositiveButton(String t) {
					gender_text.setText(t);
				}
			});
			break;
		case R.id.role_text:
			hideInputMethod();
			popupWindowUtil.showOneData(role_text.getText().toString().trim(),
					roles, new WheelPopupWindowUtil.PopupCallBack<String>() {

						@Override
						public void onPositiveButton(String t) {
							role_text.setText(t);
						}
					});
			break;
		case R.id.city_text:
			// The picked area comes back through onActivityResult and is applied to city_text and
			// areaid.
			goActivity(CityDqActivity.class, null, requestCode);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean loadScope(Bundle savedInstanceState) {
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed through back() so the marker result code is set; returning false stops
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Requires both the matching request code and result code 70; the area name is shown in
		// the city field and the id kept for the request.
		if (this.requestCode == requestCode && resultCode == 70) {
			areaname = data.getStringExtra("areaname");
			areaid = data.getStringExtra("areaid");
			city_text.setText(areaname);
		}
	}

	@Override
	public void callback(int funId, int errCode, Object object) {
		// After a successful save the marker case returns 1003; otherwise bena goes back with
		// result 70, and if bena is null the screen stays open.
		if (errCode == 0 && funId == 7) {
			if ("完善".equals(index)) {
				setResult(1003);
				finish();
			} else if (bena != null) {
				Intent data = new Intent();
				data.putExtra("info", bena);
				setResult(70, data);
				// 销毁此界面
				finish();
			}
		}
	}
}
