/*
 * Edits the signed-in user's profile. initView builds province-to-city and city-to-district name
 * maps from the area.xml asset and fills the form from the application's cached AccountBean. Role,
 * gender and birthday open wheel pickers, and the area field launches CityDqActivity. The confirm
 * text runs modifyInfo, which requires role and city and then lets detailInfo copy the form into
 * the cached bean and post it as APP00004 request JSON. A success flag of 1 posts message 7, and
 * callback answers request code 7 by finishing with a result chosen by the index mode read at
 * start-up.
 */
package com.solsarel.aj.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ccw.abase.core.AHttp;
import com.solsarel.aj.R;
import com.solsarel.aj.application.LibApplication;
import com.solsarel.aj.ext.wheel.view.WheelPopupWindowUtil;
import com.solsarel.aj.js.databaseoperate.DatabaseHelper;
import com.solsarel.aj.js.databaseoperate.DatabaseOperate;
import com.solsarel.aj.model.response.Response;
import com.solsarel.aj.response.AccountBean;
import com.solsarel.aj.util.DateUtil;
import com.solsarel.aj.util.Encrypt;
import com.solsarel.aj.util.GlobalStatic;
import com.solsarel.aj.util.MyToastUtil;
import com.solsarel.aj.util.StringUtils;
import com.solsarel.aj.utils.Area;
import com.solsarel.aj.utils.HttpTools;
import com.solsarel.aj.utils.SaxAreaParser;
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
	private RelativeLayout	head_layout, mobile_layout, name_layout, role_layout, work_unit_layout, birthday_layout,
			city_layout, email_layout;
	private TextView		title_text, right_text, mobile_text, mobile_value_text, role_text, gender_text, birthday_text,
			city_text;
	private EditText		name_edit, nike_name_edit, work_unit_edit;
	private ImageButton		back_btn;
	private EditText		email_edit;
	private List<Area.Province>	list;
	private Area			area;
	private SaxAreaParser	parser;
	
	/**
	 * Province names in the same order as list, filled once in initView.
	 */
	private String[]		mProvinceDatas;
	
	/**
	 * Maps each province name to its city names in XML order. Because the key is the name, two
	 * provinces with the same name keep only the last city array.
	 */
	private Map<String, String[]>	mCitisDatasMap;
	
	/**
	 * Maps each city name to its district names. The key is the city name alone, so equal city
	 * names in different provinces overwrite one another and the last one wins.
	 */
	private Map<String, String[]>		mDistrictDatasMap;
	/**
	 * Cached profile from LibApplication. detailInfo overwrites its fields before the request goes
	 * out, and callback hands it back to the caller under result 70.
	 */
	private AccountBean					bena;
	/**
	 * User-to-password map read from the USER_INFO table by getPassword.
	 */
	private HashMap<String, String>		userMapList;
	private String						password;
	private String						role;
	private WheelPopupWindowUtil		popupWindowUtil;
	/**
	 * Choices offered by the role wheel; the confirmed one is written into role_text.
	 */
	private String[]					roles	= {"设计师", "水电工", "其他"};
	private String[]					genders	= {"男", "女"};
	/**
	 * Mode string read from the starting intent. When it equals 完善, a save reports 1003 and back
	 * reports 1004 instead of returning the bean.
	 */
	private String						index	= "";
	private String						name;
	/**
	 * Area id sent with the profile. It starts from the bean and is replaced by the id
	 * CityDqActivity returns.
	 */
	private String						areaid;
	private String						work_unit;
	private String						email;
	private String						bank;
	private String						bank_account;
	private String						branch;
	private String						birthday;
	private String						city;
	/**
	 * Request code for the CityDqActivity launch; onActivityResult accepts a result only when it
	 * carries this code.
	 */
	private int							requestCode	= 10;
	private String						areaname	= "";
	
	@Override
	public int getContentViewId() {
		return R.layout.activity_modify_info2;
	}
	
	@Override
	public boolean loadScope(Bundle bundle) {
		return true;
	}
	
	@Override
	public void callback(int requestCode, int type, Object obj) {
		// Only type 0 is handled. In this class, type 0 with request code 7 is posted by the
		// success branch of detailInfo.
		if (type == 0) {
			switch (requestCode) {
			case 7: {
				// Completion mode returns 1003 without data; otherwise the updated bean goes back
				// under result 70. With no bean and no completion mode the screen stays open.
				if ("完善".equals(index)) {
					setResult(1003);
					finish();
				} else if (bena != null) {
					Intent intent = new Intent();
					intent.putExtra("info", bena);
					setResult(70, intent);
					finish();
				}
			}
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	protected void initView() {
		initWidget();
		bena = ((LibApplication) getApplication()).getUserDetail();
		popupWindowUtil = new WheelPopupWindowUtil(this);
		mCitisDatasMap = new HashMap<String, String[]>();
		mDistrictDatasMap = new HashMap<String, String[]>();
		// The mode is read here, before any click, so back() and callback both see it.
		index = getInActivityStrValue();
		// area.xml is parsed once for each screen, and a parse failure is only logged.
		try {
			InputStream input = getAssets().open("area.xml");
			parser = new SaxAreaParser();
			area = parser.parse(input);
		} catch (Exception e) {
			Log.e("XML", e.getMessage());
		}
		list = area.getProvince();
		mProvinceDatas = new String[list.size()];
		// Walks provinces, cities and districts and copies only their names into the picker maps.
		// For example, a province with two cities gives one mCitisDatasMap entry of length 2 and
		// two mDistrictDatasMap entries.
		for (int i = 0; i < list.size(); i++) {
			mProvinceDatas[i] = list.get(i).getName();
			List<Area.City> cityList = list.get(i).getCity();
			String[] cityNames = new String[cityList.size()];
			for (int j = 0; j < cityList.size(); j++) {
				cityNames[j] = cityList.get(j).getName();
				List<Area.District> districtList = cityList.get(j).getDistrict();
				String[] distrinctNameArray = new String[districtList.size()];
				Area.District[] distrinctArray = new Area.District[districtList.size()];
				for (int k = 0; k < districtList.size(); k++) {
					// Each district is copied into a fresh Area.District that holds only its name.
					// The name array is what goes into the map.
					Area.District demo = new Area.District();
					demo.setName(districtList.get(k).getName());
					distrinctArray[k] = demo;
					distrinctNameArray[k] = demo.getName();
				}
				mDistrictDatasMap.put(cityNames[j], distrinctNameArray);
			}
			mCitisDatasMap.put(list.get(i).getName(), cityNames);
		}
		
		// Looks up the saved password for the login user, or an empty string if there is none.
		password = getPassword(GlobalStatic.getLoginUser(this));
		title_text.setText(R.string.info);
		right_text.setText("确定");
		// With no cached bean, the fields keep their layout defaults and areaid stays null.
		if (null != bena) {
			nike_name_edit.setText(bena.getNick_name());
			name_edit.setText(bena.getName());
			birthday_text.setText(bena.getBirth());
			gender_text.setText(bena.getGender());
			city_text.setText(bena.getArea_name());
			areaid = bena.getArea_id();
		}
	}
	
	private void initWidget() {
		head_layout = (RelativeLayout) findViewById(R.id.head_layout);
		title_text = (TextView) findViewById(R.id.title_text);
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		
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
	
	private String getPassword(String loginUser) {
		// USER_INFO is created first if it is absent, so the read below has a table to query.
		boolean isExist = new DatabaseHelper().tabIsExist(this, "USER_INFO");
		if (!isExist) {
			DatabaseOperate.CreateUserInfo(this);
		}
		userMapList = DatabaseOperate.getUserMapItems(this);
		// Returns the stored value for loginUser, or an empty string when the map is null or lacks
		// that key.
		if (null != userMapList && userMapList.containsKey(loginUser)) {
			return userMapList.get(loginUser);
		} else {
			return "";
		}
	}
	
	@Override
	public void addEvent() {
	
	}
	
	private void modifyInfo() {
		Map<String, String> map = new HashMap<String, String>();
		// Every form field is read and trimmed. Role and city are required, and a failing check
		// shows a message and sends nothing.
		String nick_name = nike_name_edit.getText().toString().trim();
		long uid = GlobalStatic.getUid(context);
		name = name_edit.getText().toString().trim();
		String gender = gender_text.getText().toString().trim();
		birthday = birthday_text.getText().toString().trim();
		role = role_text.getText().toString().trim();
		city = city_text.getText().toString().trim();
		work_unit = work_unit_edit.getText().toString().trim();
		email = email_edit.getText().toString().trim();
		if ("".equals(role)) {
			showMsg("角色不能为空！");
			return;
		}
		map.put("role", role);
		if ("".equals(city)) {
			showMsg("城市不能为空！");
			return;
		}
		map.put("city", city);
		// Birthday is optional and goes into the map only when it is filled.
		if (!"".equals(birthday)) {
			map.put("birthday", birthday);
		}
		String pwd = Encrypt.MD5.getMD5String(password);
		map.put("password", pwd);
		// Every branch of the request callback closes the progress dialog opened here.
		showProgressDialog("正在修改我的信息");
		// Inviter, WeChat id, Alipay id and nick_modify go out as empty strings. The city text is
		// sent as area_name, together with areaid.
		detailInfo(nick_name, uid, "", birthday, areaid, city, name, gender, "", "", "");
	}
	
	private void detailInfo(String nick_name, long uid, String inviter, String birth, String area_id, String area_name,
			String name, String gender, String wechat_id, String alipay_id, String nick_modify) {
		// Builds the request map, wraps it through HttpTools.getRequestJson under code APP00004,
		// and posts it as the content form field.
		Map<String, Object> reqMap = new HashMap<String, Object>();
		reqMap.put("nick_name", nick_name);
		reqMap.put("uid", uid);
		reqMap.put("inviter", inviter);
		reqMap.put("birth", birth);
		reqMap.put("area_id", area_id);
		reqMap.put("area_name", area_name);
		reqMap.put("name", name);
		reqMap.put("gender", gender);
		reqMap.put("wechat_id", wechat_id);
		reqMap.put("alipay_id", alipay_id);
		reqMap.put("nick_modify", nick_modify);
		String reqJson = HttpTools.getRequestJson(reqMap, "APP00004", "Android");
		Log.i("ReqJson", reqJson);
		// The cached bean is updated before the POST, so it holds the edited values even when the
		// server reports failure.
		if (bena != null) {
			bena.setNick_name(nick_name);
			bena.setName(name);
			bena.setBirth(birth);
			bena.setGender(gender);
			bena.setInviter(inviter);
			bena.setArea_id(area_id);
			bena.setArea_name(area_name);
			bena.setWechat_id(wechat_id);
			bena.setAlipay_id(alipay_id);
			bena.setNick_modify(nick_modify);
			bena.setUid(uid);
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("content", reqJson);
		AHttp http = new AHttp();
		http.send(HttpRequest.HttpMethod.POST, "https://www.server.example/erp/app/api", params, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// An empty body only closes the dialog and shows no message.
				if (!StringUtils.isEmpty(responseInfo.result)) {
					Response<String> response = new Response<String>();
					Log.i("requstSuc,reply: ", responseInfo.result);
					// Parses the body into a Response. A success flag of 1 posts message 7; any
					// other value toasts the server's error text.
					response = JSON.parseObject(responseInfo.result, Response.class);// 将JSON格式的反馈转换成对象
					if (response.getHeader().getSuccflag() == 1) {
						cancelProgressDialog();
						sendMessage(7, 0, null);
					} else {
						cancelProgressDialog();
						MyToastUtil.toastShortShow(context, response.getHeader().getErrorMsg());
					}
				} else {
					cancelProgressDialog();
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				Log.i("requstError,reply: ", msg);
				cancelProgressDialog();
			}
		});
	}
	
	/**
	 * 剪贴板复制
	 */
	public static void copy(String content, Context context) {
		// Copies the trimmed text through the older text ClipboardManager. content must be
		// non-null because trim is called on it.
		ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		content = content.trim();
		cmb.setText(content);
	}
	
	/**
	 * 页面销毁
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is routed through back() so completion mode can set its result. Returning
		// false reports the event as not consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void back() {
		// Completion mode reports 1004 when leaving; otherwise no result is set before finishing.
		if ("完善".equals(index)) {
			setResult(1004);
		}
		finish();
	}
	
	/**
	 * 隐藏虚拟键盘
	 */
	private void hideInputMethod() {
		// Hides the soft keyboard before a picker opens. The window token comes from
		// getCurrentFocus, so a focused view is needed.
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn: {
			back();
		}
			break;
		case R.id.right_text: {
			modifyInfo();
		}
			break;
		case R.id.role_text: {
			hideInputMethod();
			// The wheel opens at the current role text and writes the picked role back on confirm.
			popupWindowUtil.showOneData(role_text.getText().toString().trim(), roles,
					new WheelPopupWindowUtil.PopupCallBack<String>() {
						
						@Override
						public void onPositiveButton(String obj) {
							role_text.setText(obj);
						}
					});
		}
			break;
		case R.id.gender_text: {
			hideInputMethod();
			popupWindowUtil.showOneData(gender_text.getText().toString().trim(), genders,
					new WheelPopupWindowUtil.PopupCallBack<String>() {
						
						@Override
						public void onPositiveButton(String obj) {
							gender_text.setText(obj);
						}
					});
		}
			break;
		case R.id.birthday_text: {
			hideInputMethod();
			Date date;
			// An empty birthday starts the picker at today. Otherwise the text is parsed as
			// yyyy-MM-dd, for example 1990-05-01, and the confirmed date is written back in the
			// same format.
			String str = birthday_text.getText().toString().trim();
			if ("".equals(str)) {
				date = new Date(System.currentTimeMillis());
			} else {
				date = DateUtil.formatToDate("yyyy-MM-dd", str);
			}
			popupWindowUtil.showDate(date, new WheelPopupWindowUtil.PopupCallBack<Date>() {
				
				@Override
				public void onPositiveButton(Date obj) {
					birthday_text.setText(DateUtil.formatDate("yyyy-MM-dd", obj));
				}
			});
		}
			break;
		case R.id.city_text:
			// The chosen area comes back through onActivityResult.
			goActivity(CityDqActivity.class, null, requestCode);

			break;
		default:
			break;
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result 70 from this launch is taken. The returned areaname is shown and areaid
		// replaces the bean's value, so the next save sends both.
		if (this.requestCode == requestCode && resultCode == 70) {
			areaname = data.getStringExtra("areaname");
			areaid = data.getStringExtra("areaid");
			city_text.setText(areaname);
		}
	}
}
