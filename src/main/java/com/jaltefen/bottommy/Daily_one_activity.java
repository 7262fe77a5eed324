/*
 * Collects a leave reason and two times from the screen and submits them as one GET request with
 * apply_for set to 1. onCreate inflates the layout, and init routes all four clickable views to
 * this activity's onClick. onClick either closes the screen, opens a date-time picker bound to one
 * of the two time labels, or validates and submits. On submit it fills the shared map, turns it
 * into a request URL through StartupUtil and disables the submit button. Whichever async callback
 * runs re-enables the button and shows the server's msg or a network error toast.
 */
package com.jaltefen.bottommy;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jaltefen.bottomNavigation.BaseActivity;
import com.jaltefen.bottomNavigation.R;
import com.jaltefen.location.LeaveDateTimePickDialogUtil;
import com.jaltefen.myApplication.RequstUtils;
import com.jaltefen.sharePreference.LocalStorageKeeper;
import com.jaltefen.startup.StartupUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 个人中心的请假申请界面
 *
 */
public class Daily_one_activity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout daily_one_bakc;
    private EditText adily_one_edittext;
    private TextView one_time_daily;
    private TextView two_time_daily;
    /**
     * Evaluated once, when the activity object is constructed. Every picker opened later therefore
     * starts from the creation time, not from the moment of the click.
     */
    private String timer=time();
    private Button daily_one_submit;
    /**
     * Reused across submissions. It is cleared before each fill so keys from an earlier attempt
     * are not carried into the next URL.
     */
    private Map<String,String> map =new HashMap<String,String>();
    /**
     * Built from StartupUtil's static getters at construction time. The other two application
     * screens build the same base URL and differ only in the apply_for value they send.
     */
    private String url =StartupUtil.getHOST()+StartupUtil.getDailyOne();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.daily_one);
        init();
    }
    public void init(){
        daily_one_bakc=(RelativeLayout)findViewById(R.id.daily_one_bakc);
        adily_one_edittext=(EditText)findViewById(R.id.adily_one_edittext);
        one_time_daily=(TextView)findViewById(R.id.one_time_daily);
        two_time_daily=(TextView)findViewById(R.id.two_time_daily);
        daily_one_submit=(Button)findViewById(R.id.daily_one_submit);
        
        daily_one_submit.setOnClickListener(this);
        one_time_daily.setOnClickListener(this);
        two_time_daily.setOnClickListener(this);
        // Every listener is this activity, so onClick must have a case for each of these four ids;
        // an id without a case falls through the switch and does nothing.
        daily_one_bakc.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.daily_one_bakc://返回
                finish();
                break;
            case R.id.one_time_daily://弹出一个选择拿时间的窗口
                // A new picker helper is created on every click and seeded with timer. Submit
                // later reads the start time back from this label's text, so whatever the picker
                // leaves there is what gets sent.
                LeaveDateTimePickDialogUtil da=new LeaveDateTimePickDialogUtil(this,timer);
                da.dateTimePicKDialog(one_time_daily);
                break;
            case R.id.two_time_daily://弹出一个选择拿时间的窗口
                LeaveDateTimePickDialogUtil dad=new LeaveDateTimePickDialogUtil(this,timer);
                dad.dateTimePicKDialog(two_time_daily);
                break;
            case R.id.daily_one_submit://提交请假申请
            	// StartupUtil is instantiated per submit because TimeStamp and getUrl are instance
            	// methods, while the host and path getters used for url are static.
            	StartupUtil su=new StartupUtil();
            	final String reason=adily_one_edittext.getText().toString().trim();//请假原因
            	String start= one_time_daily.getText().toString().trim();//开始时间
            	String end =two_time_daily.getText().toString().trim();//结束时间
            	String delivery_id = LocalStorageKeeper.select(this,
						"delivery_id");
            	String time= su.TimeStamp(this);
            	// Only the reason is checked. Because it was trimmed, a reason made only of spaces
            	// has length 0 and takes the toast branch below.
            	if(reason.length()>0){
            		// Clicks are blocked from here until onSuccess or onFailure runs. Both
            		// callbacks restore clickability, so the button cannot stay disabled once a
            		// response or error arrives.
            		daily_one_submit.setClickable(false);///防止多次点击
        			map.clear();///先进性清空
            		 map.put("reason", reason);
            		 map.put("start", start);
            		 map.put("end", end);
            		 map.put("timestamp", time);
            		 map.put("apply_for", "1");
            		 map.put("delivery_id", delivery_id);
            		 String mUrl = su.getUrl(map, url);///这是封装了请求的链接
            		 // The loopj handler is created on the UI thread and posts its callbacks back
            		 // to it. That is what lets both callbacks update the button and show toasts
            		 // directly.
            		 RequstUtils.get(mUrl, null,  new AsyncHttpResponseHandler() {
						
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							String msg="";
							try {
								// If decoding or JSON parsing fails, or the object has no msg key,
								// the exception is only printed. msg then stays empty and the
								// toast below shows blank text.
								String result=new String(responseBody,"UTF-8");// 返回的数据
								JSONObject js=new JSONObject(result);
								msg=js.getString("msg");//json返回的信息
								
							} catch (Exception e) {
								e.printStackTrace();
							}
							Toast.makeText(Daily_one_activity.this, msg, Toast.LENGTH_SHORT).show();
							daily_one_submit.setClickable(true);
						}
						
						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							// Reached on a non-success status or a transport error. The button is
							// re-enabled so the user can submit again.
							daily_one_submit.setClickable(true);
							Toast.makeText(Daily_one_activity.this, "提交失败，请检查网络", Toast.LENGTH_SHORT).show();
						}
					});
            	}else{
            		Toast.makeText(this, "请填写原因", Toast.LENGTH_SHORT).show();
            	}
            	
            	break;
        }
    }
    ///把当前时间转换为想要的样式返回
    public String time(){
    	// Uses the device's default locale and time zone. For 2:05 pm the time part reads 14:05,
    	// on a 24-hour clock with month and day padded to two digits.
    	long currentTime = System.currentTimeMillis();
    	SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
		Date date = new Date(currentTime);
    	return formatter.format(date);
    }
}
