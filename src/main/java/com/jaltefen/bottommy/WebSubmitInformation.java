/*
 * Self-signing form that collects name, ID number, bank card, bank branch, address and grade. On
 * submit, every field must be non-empty after trimming and both agreement boxes must be checked.
 * The values, plus delivery_id and timestamp, are then turned into a URL by StartupUtil.getUrl and
 * sent with RequstUtils.get. The server's msg is shown as a toast. The submit button is disabled
 * while the request is pending and re-enabled in both callbacks.
 */
package com.jaltefen.bottommy;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jaltefen.bottomNavigation.BaseActivity;
import com.jaltefen.bottomNavigation.R;
import com.jaltefen.myApplication.RequstUtils;
import com.jaltefen.sharePreference.LocalStorageKeeper;
import com.jaltefen.startup.StartupUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 自主签约信息：姓名、身份证号、银行卡号、开户行、地址、等级，须勾选两项协议后提交
 */
public class WebSubmitInformation extends BaseActivity implements View.OnClickListener {

	private RelativeLayout websubmit_bakc;// 返回
	private EditText full_name_web, id_web, bankcard_web, open_an_account_web, address_web, grade_web;
	private CheckBox agree_web_one, agree_web_two;
	private Button web_submit;
	/**
	 * Reused on every submit and cleared first, so no key from an earlier attempt is carried over.
	 */
	private Map<String, String> map = new HashMap<String, String>();
	/**
	 * Fixed when the activity is constructed, from StartupUtil's host and path getters.
	 */
	private String url = StartupUtil.getHOST() + StartupUtil.getInformation();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.websubmitinformation);
		init();
	}

	public void init() {
		websubmit_bakc = (RelativeLayout) findViewById(R.id.websubmit_bakc);
		full_name_web = (EditText) findViewById(R.id.full_name_web);
		id_web = (EditText) findViewById(R.id.id_web);
		bankcard_web = (EditText) findViewById(R.id.bankcard_web);
		open_an_account_web = (EditText) findViewById(R.id.open_an_account_web);
		address_web = (EditText) findViewById(R.id.address_web);
		grade_web = (EditText) findViewById(R.id.grade_web);
		agree_web_one = (CheckBox) findViewById(R.id.agree_web_one);
		agree_web_two = (CheckBox) findViewById(R.id.agree_web_two);
		web_submit = (Button) findViewById(R.id.web_submit);
		websubmit_bakc.setOnClickListener(this);
		web_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.websubmit_bakc:
			finish();
			break;
		case R.id.web_submit:
			String full_name = full_name_web.getText().toString().trim();
			String id_card = id_web.getText().toString().trim();
			String bankcard = bankcard_web.getText().toString().trim();
			String open_an_account = open_an_account_web.getText().toString().trim();
			String address = address_web.getText().toString().trim();
			String grade = grade_web.getText().toString().trim();
			// Fields are trimmed first, so whitespace-only input counts as empty. Missing fields
			// are reported before unchecked agreements.
			if (TextUtils.isEmpty(full_name) || TextUtils.isEmpty(id_card) || TextUtils.isEmpty(bankcard)
					|| TextUtils.isEmpty(open_an_account) || TextUtils.isEmpty(address) || TextUtils.isEmpty(grade)) {
				Toast.makeText(this, "请填写完整信息", Toast.LENGTH_SHORT).show();
			} else if (!agree_web_one.isChecked() || !agree_web_two.isChecked()) {
				Toast.makeText(this, "请阅读并同意协议", Toast.LENGTH_SHORT).show();
			} else {
				// Stays unclickable until onSuccess or onFailure runs, which prevents a second
				// request while one is pending.
				web_submit.setClickable(false);// 禁止多重点击
				map.clear();
				StartupUtil su = new StartupUtil();
				map.put("delivery_id", LocalStorageKeeper.select(this, "delivery_id"));
				map.put("timestamp", su.TimeStamp(this));
				map.put("full_name", full_name);
				map.put("id_card", id_card);
				map.put("bankcard", bankcard);
				map.put("open_an_account", open_an_account);
				map.put("address", address);
				map.put("grade", grade);
				// The eight entries go through getUrl and are sent with a GET request, so all
				// values travel in the URL.
				String mUrl = su.getUrl(map, url);
				RequstUtils.get(mUrl, null, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						// Stays empty if the body is not JSON or has no "msg", in which case the
						// toast shows empty text.
						String msg = "";
						try {
							// The response bytes are decoded as UTF-8 before JSON parsing.
							String result = new String(arg2, "UTF-8");
							JSONObject json = new JSONObject(result);
							msg = json.getString("msg");
						} catch (Exception e) {
							e.printStackTrace();
						}
						Toast.makeText(WebSubmitInformation.this, msg, Toast.LENGTH_SHORT).show();
						// Re-enabled whatever the server answered, so a rejected form can be
						// corrected and sent again.
						web_submit.setClickable(true);// 恢复点击
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
						// Any transport failure or error status lands here; the form keeps its
						// contents.
						web_submit.setClickable(true);// 恢复点击
						Toast.makeText(WebSubmitInformation.this, "请检查网络是否连接", Toast.LENGTH_SHORT).show();
					}
				});
			}
			break;
		default:
			break;
		}
	}
}
