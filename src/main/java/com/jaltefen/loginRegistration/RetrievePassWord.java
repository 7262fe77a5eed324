/*
 * Resets a password by SMS code. Requesting a code checks the phone format and sends the phone and
 * a timestamp. It also starts a content observer on SMS, whose handler fills in the code, and a
 * 60-second countdown that keeps the request button disabled. Submitting checks the fields in
 * order and sends phone, code and new password. On success it clears local storage and returns to
 * Login. The map, su and input fields are shared between the two button paths.
 */
package com.jaltefen.loginRegistration;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jaltefen.bottomNavigation.BaseActivity;
import com.jaltefen.bottomNavigation.R;
import com.jaltefen.location.MyApplication;
import com.jaltefen.myApplication.RequstUtils;
import com.jaltefen.sharePreference.LocalStorageKeeper;
import com.jaltefen.startup.StartupUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONObject;

/*
*
* 找回密码
* */
public class RetrievePassWord extends BaseActivity implements View.OnClickListener {
	private EditText retrievepassowrd_phone; // 手机号
	private EditText retrievepassword_verificationcode; // 验证码
	private EditText retrievepassword_password_one; // 第一次输入密码
	private EditText retrievepassword_password_two; // 第二次输入密码
	private ImageView retrievepassword_backlogin; // 返回登录
	private Button retrievepassword_obtain; // 获取验证码
	private Button retrievepassword_submit; // 提交密码
	private MyCountDownTimer countDownTimer;
	private Map<String, String> map = new HashMap<String, String>();//传递参数
	private StartupUtil su;
	private String codeUrl = StartupUtil.getHOST() + StartupUtil.getCode();
	private String update = StartupUtil.getHOST() + StartupUtil.getUpdatePassword();
	private String phone = "";
	private String verificationcode = "";
	private String password = "";
	private String confirmPassword = "";

	/**
	 * The message what value that handler accepts; SmsObserver is given the handler and is
	 * expected to send messages with this code and the code text in obj.
	 */
	public static final int MSG_RECEIYED_CODE = 1;
	private SmsObserver mObserver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication application = (MyApplication) getApplication();
		application.addActivity(this);
		setContentView(R.layout.retrievepassword);// 填写内容

		init();
	}

	public void init() {
		retrievepassword_backlogin = (ImageView) findViewById(R.id.retrievepassword_backlogin);
		retrievepassword_verificationcode = (EditText) findViewById(R.id.retrievepassword_verificationcode);
		retrievepassword_password_one = (EditText) findViewById(R.id.retrievepassword_password_one);
		retrievepassword_password_two = (EditText) findViewById(R.id.retrievepassword_password_two);
		retrievepassowrd_phone = (EditText) findViewById(R.id.retrievepassowrd_phone);
		retrievepassword_obtain = (Button) findViewById(R.id.retrievepassword_obtain);
		retrievepassword_submit = (Button) findViewById(R.id.retrievepassword_submit);
		retrievepassword_submit.setOnClickListener(this);
		retrievepassword_obtain.setOnClickListener(this);
		retrievepassword_backlogin.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The repeat-count check acts only on the first key-down of a held key. The event is still
		// passed to super, so its return value decides whether the key counts as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			overridePendingTransition(R.drawable.push_right_in,
					R.drawable.push_right_out);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.retrievepassword_backlogin: // 返回登录
			finish();

			break;
		case R.id.retrievepassword_obtain: // 获取验证码
			su = new StartupUtil();
			phone = retrievepassowrd_phone.getText().toString().trim();

			// An empty string never matches the pattern; the extra isEmpty check just skips the
			// regex for it.
			if (phone.isEmpty() || isPhone(phone) != true) {
				Toast.makeText(RetrievePassWord.this, "请填写正确手机号",
						Toast.LENGTH_SHORT).show();
			} else {
				String mtime = su.TimeStamp(RetrievePassWord.this);
				// map is not cleared on this path, so code and password keys put there by an
				// earlier submit are still present when getUrl builds the request.
				map.put("timestamp", mtime);
				map.put("phone", phone);
				String mmUrl = su.getUrl(map, codeUrl);
				// The observer and countdown start before the request is sent, so the button stays
				// disabled for 60 seconds even if the request fails.
				smsobserver();
				RequstUtils.get(mmUrl, null, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {

						try {
							String result = new String(responseBody, "UTF-8");// 地址接口返回信息
							JSONObject json = new JSONObject(result);
							String msg = json.getString("msg");
							// The server message is shown whatever the status, so success and
							// refusal look alike here.
							Toast.makeText(RetrievePassWord.this, msg,
									Toast.LENGTH_SHORT).show();
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Toast.makeText(RetrievePassWord.this,"请检查网络是否开启",Toast.LENGTH_LONG).show();
					}

				});
			}
			break;
		case R.id.retrievepassword_submit: // 提交密码
			su = new StartupUtil();

			phone = retrievepassowrd_phone.getText().toString().trim();
			verificationcode = retrievepassword_verificationcode.getText()
					.toString().trim();

			password = retrievepassword_password_one.getText().toString()
					.trim();
			confirmPassword = retrievepassword_password_two.getText().toString()
					.trim();
			// Checks run in order phone, code, empty password, match, and only the first failure
			// is shown. For example, "abc" and "abd" pass the first three and fail the match with
			// the mismatch toast.
			if (phone.isEmpty() || isPhone(phone) != true) {
				Toast.makeText(RetrievePassWord.this, "请填写正确手机号",
						Toast.LENGTH_SHORT).show();
			} else {
				if (verificationcode.isEmpty()) {
					Toast.makeText(RetrievePassWord.this, "验证不能为空",
							Toast.LENGTH_SHORT).show();
				} else if (password.isEmpty()) {
					Toast.makeText(RetrievePassWord.this, "密码不能为空",
							Toast.LENGTH_SHORT).show();
				} else if (!password.equals(confirmPassword)) {
					Toast.makeText(RetrievePassWord.this, "两次密码必须相同",
							Toast.LENGTH_SHORT).show();
				} else {
					String time = su.TimeStamp(RetrievePassWord.this);
					// Cleared here so entries from the code request do not go along with the
					// reset.
					map.clear();
					map.put("timestamp", time);
					map.put("phone", phone);
					map.put("code", verificationcode);
					map.put("password", password);
					String mUrl = su.getUrl(map, update);
					RequstUtils.get(mUrl, null, new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {

							try {
								String result = new String(responseBody,
										"UTF-8");// 地址接口返回信息
								JSONObject json = new JSONObject(result);
								String msg = json.getString("msg");
								String status = json.getString("status");
								// Unlike Login, status is not trimmed before comparing, so the
								// string must be exactly "true".
								if (status.equals("true")) {
									LocalStorageKeeper.clear(RetrievePassWord.this); // 清除原有数据信息
									// Clearing storage also drops the auto-login data Login reads,
									// so the new Login screen waits for manual input.
									Intent i = new Intent(RetrievePassWord.this,Login.class);
									startActivity(i);// 跳转登录
									finish();// 结束当前Activity
									Toast.makeText(RetrievePassWord.this, msg,
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(RetrievePassWord.this, msg,
											Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							Toast.makeText(RetrievePassWord.this, "请求失败",
									Toast.LENGTH_LONG).show();
						}
					});
				}
			}
			break;

		default:
			break;
		}
	}

    /**
     * The no-argument Handler binds to the looper of the thread creating the activity, the main
     * thread, so handleMessage may set the EditText text.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
        	if (msg.what == MSG_RECEIYED_CODE) {
        		String code = (String)msg.obj;
        		retrievepassword_verificationcode.setText(code);
        	}
        }
    };
    public void smsobserver() {
      retrievepassword_verificationcode.requestFocus();
      // Unregistering the previous observer keeps repeated code requests from stacking several
      // observers on the SMS provider.
      if (mObserver != null) {
    	  getContentResolver().unregisterContentObserver(mObserver); // 注销上一次的短信监听
      }
      mObserver = new SmsObserver(RetrievePassWord.this, handler);
      Uri uri = Uri.parse("content://sms");
      getContentResolver().registerContentObserver(uri, true, mObserver);
      // The button is turned back on only in MyCountDownTimer.onFinish.
      retrievepassword_obtain.setClickable(false);
      timer();
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Unregistering and cancelling stop SMS callbacks and ticks from touching views after the
    	// activity is gone.
    	if (mObserver!=null) {
    		getContentResolver().unregisterContentObserver(mObserver);//注销短信监听
  		}
    	if (countDownTimer != null) {
    		countDownTimer.cancel(); // 停止倒计时
    	}
    }

	public void timer() {

		// 60000 ms total with a tick every 1000 ms.
		countDownTimer = new MyCountDownTimer(60000, 1000);
		countDownTimer.start();
	}

	/**
	 * Inner class, so the callbacks update the enclosing activity's obtain button directly.
	 */
	class MyCountDownTimer extends CountDownTimer {
		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// The label switches from the seconds count to the Resending string and the button
			// becomes clickable again.
			retrievepassword_obtain.setText(R.string.Resending);
			retrievepassword_obtain.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division leaves whole seconds; for example, 42,500 ms left shows "42".
			retrievepassword_obtain.setText("" + millisUntilFinished / 1000);
		}

	}

	// 判断手机号格式是否正确

	public boolean isPhone(String mobiles) {
		// Optional prefix 0, 86 or 17951, then one of the listed three-digit starts, then exactly
		// eight digits. matches() needs the whole string to fit, so "13800000000" and
		// "8613800000000" pass, while "12000000000" fails because 12 is not listed.
		String regExp = "(0|86|17951)?(13[0-9]|15[012356789]|17[678]|18[0-9]|14[57])[0-9]{8}";
		Pattern p = Pattern.compile(regExp);
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}
}
