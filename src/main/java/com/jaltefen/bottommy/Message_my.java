/*
 * Sends feedback text typed by the delivery account to the server. init binds the back area, the
 * text box and the submit button; a submit click checks the trimmed text, puts delivery_id,
 * timestamp and content into the shared map, builds a signed URL and sends it as a GET. The button
 * is disabled while the request runs and re-enabled in both callbacks, and the server's msg or a
 * network notice is toasted.
 */
package com.jaltefen.bottommy;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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

public class Message_my extends BaseActivity implements View.OnClickListener{
	
	private RelativeLayout message_my_bakc;
	private EditText message_edittext;
	private Button message_submit;
	private Map<String,String> map=new HashMap<String,String>();
	/**
	 * Feedback endpoint from StartupUtil's host and content path, fixed at construction.
	 */
	private String url=StartupUtil.getHOST()+StartupUtil.getContent();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_my_get);
		init();
	}

	public void init()
	{
		message_my_bakc=(RelativeLayout) findViewById(R.id.message_my_bakc);
		message_edittext=(EditText) findViewById(R.id.message_edittext);
		message_submit=(Button) findViewById(R.id.message_submit);
		message_submit.setOnClickListener(this);
		message_my_bakc.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.message_my_bakc:
			finish();
			break;
			
		case R.id.message_submit:
			String text=message_edittext.getText().toString().trim();
			// Needs at least two characters after trimming: "a" is rejected, "ab" is sent.
			if(text.length()>1)
			{
				message_submit.setClickable(false);//禁止多重点击
				map.clear();
				StartupUtil su=new StartupUtil();
				String delivery_id=LocalStorageKeeper.select(this, "delivery_id");
				String time=su.TimeStamp(this);
				map.put("delivery_id", delivery_id);
				map.put("timestamp", time);
				// The text goes into the query string built by getUrl rather than a request body.
				map.put("content", text);
				String mUrl=su.getUrl(map, url);
				RequstUtils.get(mUrl, null, new AsyncHttpResponseHandler(){

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						// Stays empty when the reply cannot be parsed, so the toast then shows no
						// text.
						String msg="";
						try {
							String result=new String(arg2,"UTF-8");
							JSONObject json=new JSONObject(result);
							msg=json.getString("msg");
						} catch (Exception e) {
							e.printStackTrace();
						}
						Toast.makeText(Message_my.this, msg, Toast.LENGTH_SHORT).show();
						message_submit.setClickable(true);//恢复点击
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						message_submit.setClickable(true);//恢复点击
						Toast.makeText(Message_my.this, "请检查网络是否连接", Toast.LENGTH_SHORT).show();
					}
				});
			}
			else
			{
				Toast.makeText(this, "请填写内容", Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}

}
