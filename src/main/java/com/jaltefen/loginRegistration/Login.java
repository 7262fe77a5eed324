/*
 * Drives sign-in. It checks whether the installed build is older than the version the server last
 * reported, and fills and submits the form on its own when a remember-me login was saved. A login
 * first fetches a server timestamp if none is stored. It then sends the credentials, stores the
 * returned user fields, registers the user id as a push alias, and opens MainActivity. Success and
 * failure callbacks share the progressDialog and map fields and turn the submit button back on.
 */
package com.jaltefen.loginRegistration;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jaltefen.bottomNavigation.BaseActivity;
import com.jaltefen.bottomNavigation.MainActivity;
import com.jaltefen.bottomNavigation.R;
import com.jaltefen.location.MyApplication;
import com.jaltefen.myApplication.RequstUtils;
import com.jaltefen.sharePreference.LocalStorageKeeper;
import com.jaltefen.startup.StartupUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 登录界面
 * */
public class Login extends BaseActivity implements View.OnClickListener {

	private TextView login_Registered,login_Forget; //注册，找回密码
	private Button login_submit; //登录
	private EditText login_username,login_password;//帐号，密码
	private CheckBox login_remember;
	/**
	 * Static, so the last back-press time survives across Login instances; onKeyDown reads and
	 * writes it.
	 */
	private static long exitTime = 0L; //退出时的时间
	private MyApplication application;
	private Map<String, String> map = new HashMap<String, String>();//传递参数
	private ProgressDialog progressDialog = null;//显示滚动条
	private StartupUtil su;
	/**
	 * Built once per instance from StartupUtil's static host and login path; login() passes it to
	 * su.getUrl with the parameters.
	 */
	private String url = StartupUtil.getHOST() + StartupUtil.getLOGIN();//登录接口地址
	private String myString = "hello";
	private String SDK = Build.VERSION.SDK;
	private String MODEL = Build.MODEL;
	private String RELEASE = Build.VERSION.RELEASE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires the manifest's application class to be MyApplication; registering the
		// activity lets onKeyDown close every tracked activity at once.
		application=(MyApplication) getApplication();
		application.addActivity(this);
		setContentView(R.layout.login);
		// Runs before init, so the update prompt can already be showing when init starts an
		// automatic login.
		showDialog();
		init();

	}

	public void init() {

		login_Registered = (TextView) findViewById(R.id.login_Registered);
		login_Forget = (TextView) findViewById(R.id.login_Forget);
		login_submit = (Button) findViewById(R.id.login_submit);

		login_username = (EditText) findViewById(R.id.login_username);
		login_password = (EditText) findViewById(R.id.login_password);
		login_remember = (CheckBox) findViewById(R.id.login_Remember);

		login_Registered.setOnClickListener(this);
		login_Forget.setOnClickListener(this);
		login_submit.setOnClickListener(this);

		// AutoLogin, Account and Password are written by doLogin only when the remember box was
		// checked on a login that fetched a timestamp.
		if(LocalStorageKeeper.selectBoolean(Login.this, "AutoLogin")){

			String name = LocalStorageKeeper.select(Login.this, "Account");
			String password = LocalStorageKeeper.select(Login.this, "Password");
			login_username.setText(name);
			login_password.setText(password);
			// Goes through the same path as a button press, so an empty saved field still ends in
			// the empty-field toast.
			doLogin();
		}


	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.login_submit:
				doLogin();
				break;

			case R.id.login_Registered:
				Intent intentsingup = new Intent(Login.this, Singup.class);
				startActivity(intentsingup);
				overridePendingTransition(R.drawable.push_left_in,R.drawable.push_left_out);
				break;
			case R.id.login_Forget: //忘记密码
				Intent forget = new Intent(Login.this,RetrievePassWord.class);
				startActivity(forget);
				overridePendingTransition(R.drawable.push_left_in,R.drawable.push_left_out);
				break;

			default:
				break;

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			// Two presses within 2000 ms exit. For example, a press at 10,000 ms shows the toast
			// and records the time; a press at 11,500 ms gives a gap of 1500, so the app exits; a
			// press at 12,500 ms instead would only show the toast again.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				application.finishAllActivity();
				System.exit(0);
			}
			// Returning true consumes the back key, so the default finish on a single press never
			// happens.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


	/*
	* 检查app版本
	* 是否有新版本，需要更新
	* */
	public boolean showDialog(){

		boolean showDialog = false;
		// The int versionCode is widened to float, so it becomes text like "12.0" and is parsed
		// back as a double for the comparison.
		String versionCode = String.valueOf(getVersionCode(Login.this));
		String version = LocalStorageKeeper.select(Login.this, "mVersion");
		// With no stored mVersion, which doLogin saves from the timestamp response, the check is
		// skipped and the method returns false.
		if(TextUtils.isEmpty(version)==false){

			// Worked case: installed code 12 gives "12.0" and 12.0; stored "13" gives 13.0; 12.0 <
			// 13.0, so the dialog is shown and doLogin goes no further.
			if(Double.parseDouble(versionCode)<Double.parseDouble(version)){
				Log.i("lly",""+Double.parseDouble(versionCode)+Double.parseDouble(version));
				// The dialog has only an update button and cannot be closed by an outside tap, so
				// the user can only go to the update link or leave the screen.
				AlertDialog dialog =  new AlertDialog.Builder(this)
						.setMessage("发现新版本,请更新")
						.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								String url = LocalStorageKeeper.select(Login.this, "url");
								// Either branch finishes the activity, so the user cannot go on to
								// log in with the outdated build.
								if(url!=null){
									Uri content_url = Uri.parse(url);
									Intent i = new Intent(android.content.Intent.ACTION_VIEW,content_url);
									startActivity(i);
									finish();
								}else{
									Toast.makeText(Login.this,"更新失败，请检查网络是否连接后重启应用",Toast.LENGTH_SHORT).show();
									finish();
								}

							}
						})
						.create();
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				showDialog = true;

			}
		}
		return showDialog;
	}

	void logins(){

		// Reads the username and password keys that login()'s success handler stores. Nothing is
		// sent unless both are non-empty.
		String username = LocalStorageKeeper.select(Login.this, "username");
		String password = LocalStorageKeeper.select(Login.this, "password");

		if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置样式
			progressDialog.setMessage("登录中，请稍候");
			progressDialog.setCancelable(true);// 设置进度条是否可以按退回键取消
			progressDialog.show();
			login(username, password);
		}
	}

	void  login(final String name, final String pass){

		// The button stays off until one of the callbacks below turns it back on, which blocks
		// duplicate submissions while the request is in flight.
		login_submit.setClickable(false);
		su = new StartupUtil();
		String time = su.TimeStamp(Login.this);
		// map is a field and is not cleared, so keys from earlier calls stay; these three are
		// overwritten each time.
		map.put("username", name);
		map.put("password", pass);
		map.put("timestamp", time);
		String mUrl = su.getUrl(map, url);
		// 请求地址含帐号和密码，不写入日志
		Log.i("lly","this is login url");
		RequstUtils.get(mUrl, null, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String msg = "";
				String status = "";
				String id = "";
				String head = "";
				try {
					String result = new String(responseBody, "UTF-8");// 地址接口返回信息
					// 返回信息含密码，不写入日志
					Log.i("lly","this is login url:");
					// The whole raw response is kept under "first" before parsing, so it is saved
					// even if the parsing below fails.
					LocalStorageKeeper.keepString(Login.this, "first", result);
					JSONObject statusjson = new JSONObject(result);
					// msg and status are read before "data", so a response without a data object
					// still keeps its status and message for the branch below.
					msg = statusjson.getString("msg");
					status = statusjson.getString("status");
					JSONObject datajson = statusjson.getJSONObject("data");
					id = datajson.getString("id");
					String area_id = datajson.getString("area_id");
					String username = datajson.getString("username");
					String shop_id = datajson.getString("shop_id");
					String password = datajson.getString("password");
					String name = datajson.getString("name");
					String phone = datajson.getString("phone");
					// head is never assigned from the response, so an empty string is always
					// stored under "head".
					LocalStorageKeeper.keepString(Login.this, "head", head);
					LocalStorageKeeper.keepString(Login.this, "delivery_name",name);
					LocalStorageKeeper.keepString(Login.this, "delivery_id", id);
					LocalStorageKeeper.keepString(Login.this, "shop_id", shop_id);
					LocalStorageKeeper.keepString(Login.this, "phone", phone);
					LocalStorageKeeper.keepString(Login.this, "area_id", area_id);
					LocalStorageKeeper.keepString(Login.this, "username", username);
					LocalStorageKeeper.keepString(Login.this, "password", password);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// On any parse failure before status is read, status stays "", so the code falls
				// into the else branch and toasts msg, which may also be empty.
				if (status.trim().equals("true")) {
					// MainActivity opens only when the push service accepts the alias, that is,
					// when the result code is 0; any other code leaves the user here with a retry
					// toast.
					JPushInterface.setAlias(Login.this, id, new TagAliasCallback() {
								@Override
								public void gotResult(int i, String s, Set<String> set) {

									if(i!=0){
										Toast.makeText(Login.this,"网络连接失败，请重试",Toast.LENGTH_SHORT).show();
									}else{
										Toast.makeText(Login.this,"登录成功",Toast.LENGTH_SHORT).show();
										Intent intent = new Intent(Login.this,MainActivity.class);
										startActivity(intent);

									}

								}
							});
					// The spinner is dismissed right after the alias request is made, without
					// waiting for its callback.
					progressDialog.dismiss();
					login_submit.setClickable(true);

				} else {
					progressDialog.dismiss();
					login_submit.setClickable(true);
					Toast.makeText(Login.this, msg, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Only this callback checks for null; both callers create progressDialog before
				// calling login.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				login_submit.setClickable(true);
				Toast.makeText(Login.this,"请检查网络",Toast.LENGTH_LONG).show();
			}
		});
	}

	public float getVersionCode(Context context)// 获取版本号
	{
		return getPackageInfo(context).versionCode;
	}

	/**
	 * Returns null when the package lookup throws, and getVersionCode reads versionCode from that
	 * result.
	 */
	private PackageInfo getPackageInfo(Context context) {
		PackageInfo pi = null;

		try {
			PackageManager pm = context.getPackageManager();
			pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
			return pi;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return pi;
	}


	public String getMyData(){
		return this.myString;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

        @Override
        protected void onDestroy() {
            super.onDestroy();
            Thread.interrupted();
        }

	/*
	*
	* 登录逻辑
	* */
        private void doLogin(){

			// A true result means the update dialog was just shown, and no login is attempted.
			if (!showDialog()) {

		        String timestamp = LocalStorageKeeper.select(
		        		Login.this, "timestamp");
		        // Both fields are trimmed, so input made only of spaces counts as empty.
		        final String name = login_username.getText().toString().trim();
		        final String pass = login_password.getText().toString().trim();

				if (TextUtils.isEmpty(name) || TextUtils.isEmpty(pass)) {
					Toast.makeText(Login.this, "帐号或密码为空", Toast.LENGTH_LONG)
							.show();
				} else {
					progressDialog = new ProgressDialog(Login.this);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置样式
					progressDialog.setMessage("登录中，请稍候");
					progressDialog.setCancelable(true);// 设置进度条是否可以按退回键取消
					progressDialog.show();
					// With no value under "timestamp", the server timestamp endpoint is called
					// first and login happens inside its success handler; otherwise login runs at
					// once.
					if (TextUtils.isEmpty(timestamp)) {
            	        String url = StartupUtil.getHOST() + StartupUtil.getTIMESTAMP(); /* 时间戳URL */
            			RequstUtils.get(url, null, new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
								try {
									String result = new String(responseBody, "UTF-8");// 地址接口返回信息
									// fastjson maps the response onto a StartupUtil instance; the
									// expiry value comes from StartupUtil's static getter, not
									// from this parsed object.
									StartupUtil json = JSON.parseObject(result, StartupUtil.class);
		            				String mTime = StartupUtil.getTimer();//过期时间点
		            				String status = json.status;
		            				if (status.trim().equals("true")) {// status=true 表示连接成功

		            					LocalStorageKeeper.keepString(
		            							Login.this, "Time", json.timestamp);
		            					LocalStorageKeeper.keepString(
		            							Login.this, "mTime", mTime);
		            					LocalStorageKeeper.keepString(
		            							Login.this, "mVersion", json.version);
		            					login(name, pass);

		            					// Remember-me data is written only on this path, after the
		            					// login request has been sent, not when it succeeds.
		            					if (login_remember.isChecked()) {
		            	                    LocalStorageKeeper.keepBoolean(
		            								Login.this, "AutoLogin", true);
		            	                    LocalStorageKeeper.keepString(Login.this, "Account", name);
		            	                    LocalStorageKeeper.keepString(Login.this, "Password", pass);
		            					}
		            				} else {
		            					progressDialog.dismiss();
		            					Toast.makeText(Login.this,"网络连接失败，请检查网络", Toast.LENGTH_LONG).show();
		            				}
								} catch (Exception e) {
									e.printStackTrace();
									progressDialog.dismiss();
									Toast.makeText(Login.this,"网络连接失败，请检查网络", Toast.LENGTH_LONG).show();
								}
							}

							@Override
							public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
								progressDialog.dismiss();
								Toast.makeText(Login.this,"网络连接失败，请检查网络", Toast.LENGTH_LONG).show();
							}
						});
					} else {
						login(name, pass);
					}
				}
			}
	    }
}
