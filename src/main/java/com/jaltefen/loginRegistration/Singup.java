/*
 * Registration screen. When created, it loads the selectable areas from the server. The user picks
 * an area from a list dialog and chooses one of two delivery types. On submit it checks the typed
 * name, phone and password and sends them as a GET request, together with the chosen area's id.
 * Area data flows from HttpGetSpinner into area_id (id to name) and into mList (the names shown);
 * at submit, the chosen name is mapped back to its id through valueGetKey. Both requests add a
 * timestamp parameter and build their URL with StartupUtil.getUrl.
 */
package com.jaltefen.loginRegistration;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jaltefen.bottomNavigation.BaseActivity;
import com.jaltefen.bottomNavigation.R;
import com.jaltefen.location.MyApplication;
import com.jaltefen.myApplication.RequstUtils;
import com.jaltefen.startup.StartupUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 注册页面
 * */
public class Singup extends BaseActivity implements View.OnClickListener {
	public static final int MSG_singup_tity = 1;
	private ImageView singup_backlogin;
	private Button singup_submit;
	private Button singup_spinner;
	private EditText singup_realname;
	private EditText singup_phone;
	private EditText singup_loginpassword;
	private EditText singup_invitationcode;
	private RadioGroup singup_radiobutton;
	private RadioButton singup_radiobutton_longdaji;
	private RadioButton singup_radiobutton_merchant;
	private Dialog builder = null;
	/**
	 * Names shown in the area dialog. Index 0 is always the placeholder "请选择" added in onCreate;
	 * the area names follow it in HashMap iteration order, not in the order the server sent them.
	 */
	private ArrayList<String> mList = new ArrayList<String>();
	/**
	 * Maps area id to area name as returned by the server; a duplicate id keeps only the last name
	 * read.
	 */
	private Map<String, String> area_id = new HashMap<String, String>();
	/**
	 * Shared query-parameter map, cleared before each request is built, so the area request and
	 * the submit request never carry each other's keys.
	 */
	private Map<String, String> map = new HashMap<String, String>();
	private ProgressDialog progressDialog = null;
	/**
	 * Starts with the first option's value, so a submit without touching the radio group still
	 * sends a delivery type.
	 */
	private String mRadioButton = "隆大佶员工";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication application = (MyApplication) getApplication();
		application.addActivity(this);
		setContentView(R.layout.sigup);
		// The placeholder is added before init starts the area request, so it always stays first
		// in the list.
		mList.add("请选择");
		init();
	}

	public void init() {
		singup_backlogin = (ImageView) findViewById(R.id.singup_backlogin);
		singup_submit = (Button) findViewById(R.id.singup_submit);
		singup_spinner = (Button) findViewById(R.id.singup_spinner);
		singup_realname = (EditText) findViewById(R.id.singup_realname);
		singup_phone = (EditText) findViewById(R.id.singup_phone);
		singup_loginpassword = (EditText) findViewById(R.id.singup_loginpassword);
		singup_invitationcode = (EditText) findViewById(R.id.singup_invitationcode);
		singup_backlogin.setOnClickListener(this);
		singup_submit.setOnClickListener(this);
		singup_spinner.setOnClickListener(this);
		radiobutton();
		HttpGetSpinner();

	}

	/**
	 * Built when the activity object is constructed, before onCreate runs.
	 */
	private String url = StartupUtil.getHOST() + StartupUtil.getSINGUP_SPINNER();

	public void HttpGetSpinner() {
		map.clear();
		StartupUtil su = new StartupUtil();
		String time = su.TimeStamp(Singup.this);
		map.put("timestamp", time);
		String mUrl = new StartupUtil().getUrl(map, url);
		RequstUtils.get(mUrl, null, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					// The body is read as JSON with a "data" array whose objects each hold "id"
					// and "area". If parsing fails partway, mList keeps only the placeholder,
					// because names are copied into it only after the whole array is read.
					String result = new String(responseBody, "UTF-8");									
					JSONObject reader = new JSONObject(result);					
					JSONArray data = reader.getJSONArray("data");
					for (int i = 0; i < data.length(); i++) {
						JSONObject temp = (JSONObject) data.get(i);
						String id = temp.getString("id");
						String area = temp.getString("area");						
						area_id.put(id, area);						
					}
					// Appends every area name after the placeholder; the dialog reads mList
					// directly, so the names appear the next time it opens.
					Set<Map.Entry<String, String>> entryseSet = area_id.entrySet();
					for (Map.Entry<String, String> e : entryseSet) {						
						mList.add(e.getValue());						
					}					
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Toast.makeText(Singup.this, "请检查网络", Toast.LENGTH_SHORT).show();

			}
		});
	}

	public void radiobutton() {
		singup_radiobutton = (RadioGroup) findViewById(R.id.singup_radiobutton);
		singup_radiobutton_longdaji = (RadioButton) findViewById(R.id.singup_radiobutton_longdaji);
		singup_radiobutton_merchant = (RadioButton) findViewById(R.id.singup_radiobutton_merchant);
		singup_radiobutton.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == singup_radiobutton_longdaji.getId()) {
					mRadioButton = "隆大佶员工";
				} else if (checkedId == singup_radiobutton_merchant.getId()) {
					mRadioButton = "商户配送员";
				}

			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of a held back key opens Login; super still handles the key
		// afterwards, so the default back behaviour also runs.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			Intent singup_backlogin = new Intent(this, Login.class);
			startActivity(singup_backlogin); // 执行Intent操作
			this.overridePendingTransition(R.drawable.push_right_in, R.drawable.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}

	private String realName = "";
	private String phone = "";
	private String password = "";
	private String invitationCode = "";
	private String area = "";
	private String deliveryType = "";

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// 返回登入界面
		case R.id.singup_backlogin:
			Intent singup_backlogin = new Intent(this, Login.class);
			startActivity(singup_backlogin); // 执行Intent操作
			this.overridePendingTransition(R.drawable.push_right_in, R.drawable.push_right_out);
			break;
		// 提交数据
		case R.id.singup_submit:
			// Every field is trimmed, so input made only of spaces counts as empty.
			realName = singup_realname.getText().toString().trim();
			phone = singup_phone.getText().toString().trim();
			password = singup_loginpassword.getText().toString().trim();
			invitationCode = singup_invitationcode.getText().toString().trim();
			area = singup_spinner.getText().toString().trim();
			deliveryType = mRadioButton;
			// 验证姓名
			if (TextUtils.isEmpty(realName) || isChinese(realName)==false) {
				Toast.makeText(Singup.this, "真实姓名不能为空且必须汉字", Toast.LENGTH_SHORT).show();				
				break;
			}
			
			// 验证手机
			else if (TextUtils.isEmpty(phone)||isPhone(phone)==false) {
				Toast.makeText(Singup.this, "请填写正确手机号", Toast.LENGTH_SHORT).show();
				break;
			}

			// 验证密码
			else if (TextUtils.isEmpty(password)) {
				Toast.makeText(Singup.this, "密码不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			// 验证区域
			else if (area.equals("请选择")) {
				Toast.makeText(Singup.this, "请选择区域", Toast.LENGTH_SHORT).show();
				break;
			}
			progressDialog = ProgressDialog.show(Singup.this, null, "注册中……", true);
			Window window = progressDialog.getWindow();
			// Gives the progress dialog a fixed window of 400 by 150 pixels.
			window.setLayout(400, 150);
			su = new StartupUtil();
			String time = su.TimeStamp(Singup.this);
			// Reverses the id-to-name map. If the name is not found, the id is an empty string; if
			// two ids share a name, the last one iterated wins.
			String id = valueGetKey(area_id, area); // 通过value取得key
			map.clear();
			map.put("username", realName);
			map.put("phone", phone);
			map.put("password", password);
			map.put("area_id", id);
			map.put("invite_code", invitationCode);
			map.put("delivery_type", deliveryType);
			map.put("timestamp", time);
			Log.i("SUBMIT",
					"name:" + realName + ",phone:" + phone + ",area_id:" + id + ",code:"
							+ invitationCode + ",type:" + deliveryType);
			String mmUrl = su.getUrl(map, SINGUPURL);
			

			RequstUtils.get(mmUrl, null, new AsyncHttpResponseHandler() {
			
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					// The dialog is dismissed first on every callback, so it never stays up after
					// a response.
					progressDialog.dismiss();
					

					String msg = "";
					try {
						String result = new String(responseBody, "UTF-8");
						JSONObject reader = new JSONObject(result);
						// A JSON reply with a "msg" field shows that text and returns; only a
						// reply that cannot be read falls through to the generic failure text
						// below.
						msg = reader.getString("msg");
						
						Toast.makeText(Singup.this, msg, 3000).show();
						return;
						
					} catch (Exception e) {
						e.printStackTrace();
						msg = "注册失败";
					}				
					Toast.makeText(Singup.this, msg, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					progressDialog.dismiss();
					Toast.makeText(Singup.this, "请检查网络", Toast.LENGTH_LONG).show();
				}
			});
			break;
		case R.id.singup_spinner:
			// Opens the picker over mList; the item picked becomes the area text that the submit
			// step reads.
			showDialog(mList);
			break;
		}
	}

	private StartupUtil su;
	/**
	 * Like url, this is resolved when the activity object is created.
	 */
	private String SINGUPURL = StartupUtil.getHOST() + StartupUtil.getSINGUP();

	/**
	 * 判断手机号码是否正确
	 */
	public boolean isPhone(String mobiles) {
		// Matches the whole string: an optional prefix group, three digits from the listed
		// prefixes, then eight more digits. For example, 13800000000 passes, while the ten-digit
		// 1380000000 fails.
		String regExp = "(0|86|17951)?(13[0-9]|15[012356789]|17[678]|18[0-9]|14[57])[0-9]{8}";
		Pattern p = Pattern.compile(regExp);
		Matcher m = p.matcher(mobiles);
	
		return m.matches();
	}
	/**
	 * 判断姓名是否汉字
	 */
	public boolean isChinese(String name) {
		// matches() needs every character to lie in the range, so a name containing a space, digit
		// or Latin letter fails.
		String regExp = "[\\u4e00-\\u9fa5]+";
		Pattern p = Pattern.compile(regExp);
		Matcher m = p.matcher(name);
		return m.matches();
	}
	/**
	 * 通过值找出键
	 * */
	public String valueGetKey(Map map, String value) {
		// Scans every entry without stopping at the first match, so the last matching key is
		// returned; with no match, the result is an empty string.
		String id = "";
		Set set = map.entrySet();
		Iterator it = set.iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			if (entry.getValue().equals(value)) {
				id = (String) entry.getKey();
			}
		}

		return id;
	}

	/**
	 * 区域选择器
	 */
	public void showDialog(List<String> list) {
		builder = new Dialog(this);
		builder.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉默认标题栏

		// The dialog is shown before its content is set. The content then takes 80% of the display
		// width, e.g. 864 pixels on a screen 1080 pixels wide.
		builder.show();
		View viewDialog = LayoutInflater.from(this).inflate(R.layout.dialog_listview, null);
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width * 80 / 100, ViewGroup.LayoutParams.WRAP_CONTENT);
		builder.setContentView(viewDialog, layoutParams);

		ListView lv = (ListView) viewDialog.findViewById(R.id.listview);
		lv.setAdapter(new ArrayAdapter<String>(this, R.layout.dialog_listview_item, list));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Writes the chosen name into the area button, which is where the submit step
				// reads the area from.
				singup_spinner.setText(list.get(position));
				builder.cancel();
			}
		});
	}
}
