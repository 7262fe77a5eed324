/*
 * Shows the signed-in delivery account's invitation code and link and copies the link to the
 * clipboard. onCreate binds the views, then HttpGet requests the code and URL with a timestamp and
 * delivery_id, and the success callback writes them into the two labels. Clicking the button
 * copies the link label's current text; the back area closes the screen.
 */
package com.jaltefen.bottommy;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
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

public class Invitation_My extends BaseActivity implements View.OnClickListener{
	
	private RelativeLayout invitation_bakc_re;
	private TextView invitation_code,invitation_url;
	private Button invitation_my_button;
	private Map<String,String> map=new HashMap<String,String>();
	/**
	 * Request address built from StartupUtil's host and invitation path when the activity is
	 * constructed.
	 */
	private String url=StartupUtil.getHOST()+StartupUtil.getInvitation();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invitation_my);
		// Views are bound before the request so the labels exist when its answer is written.
		init();
		HttpGet();
	}
	
	public void HttpGet()
	{
		map.clear();
		StartupUtil su=new StartupUtil();
		String time=su.TimeStamp(this);
		String delivery_id=LocalStorageKeeper.select(this, "delivery_id");
		map.put("timestamp", time);
		map.put("delivery_id", delivery_id);
		String mUrl=su.getUrl(map, url);
		Log.i("TAG",mUrl);
		RequstUtils.get(mUrl, null, new AsyncHttpResponseHandler()
		{

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				// These locals start empty; inside the handler, url names this local rather than
				// the request address field.
				String code="",url="";
				try {
					String result=new String(arg2,"UTF-8");
					System.out.println(result);
					JSONObject json=new JSONObject(result);
					JSONObject data=json.getJSONObject("data");
					code=data.getString("code");
					url=data.getString("url");
				} catch (Exception e) {
				}
				invitation_code.setText(code);
				invitation_url.setText(url);
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				Toast.makeText(Invitation_My.this, "获取数据失败，请检查网络", Toast.LENGTH_SHORT).show();
			}
		});
	}

	public void init()
	{
		invitation_bakc_re=(RelativeLayout) findViewById(R.id.invitation_bakc_re);
		invitation_code=(TextView) findViewById(R.id.invitation_code);
		invitation_url=(TextView) findViewById(R.id.invitation_url);
		invitation_my_button=(Button) findViewById(R.id.invitation_my_button);
		invitation_my_button.setOnClickListener(this);
		invitation_bakc_re.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.invitation_bakc_re:
			finish();
			break;
			
		case R.id.invitation_my_button:
			// Copies whatever the link label holds at click time, which is empty before a
			// successful answer.
			String invaitation=invitation_url.getText().toString();
			ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			clip.setText(invaitation);
			Toast.makeText(this, "复制成功", Toast.LENGTH_SHORT).show();
			break;
			
		default:
			break;
		}
	}

}
