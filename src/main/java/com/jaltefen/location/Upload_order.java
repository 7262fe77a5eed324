/*
 * Shows the orders a delivery person uploaded on one chosen day, with a thumbnail, a shop, a
 * source, an amount and a time per row, plus the uploaded and total counts. HTTPGET sends a signed
 * GET with the stored delivery_id, a timestamp and the date. It fills six parallel lists from the
 * JSON reply and then sets a new ItemAdapter over them. The refresh button, the first load in
 * onCreate and a successful delete all lead back to HTTPGET. The query map and the progressDialog
 * field are shared by the load and delete requests, and upload_init must run before the first
 * load.
 */
package com.jaltefen.location;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.jaltefen.bottomNavigation.MainActivity;
import com.jaltefen.bottomNavigation.R;
import com.jaltefen.myApplication.RequstUtils;
import com.jaltefen.sharePreference.LocalStorageKeeper;
import com.jaltefen.startup.StartupUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Row data lives in fields of the activity, and the adapter reads it by index, so every reply
 * writes straight into the lists the visible list is built from.
 */
public class Upload_order extends AbsListViewBaseActivity {

	private TextView upload_number;
	private TextView upload_setnumber;
	private TextView secet_time;//订单时间选择框
	private RelativeLayout upload_bakc;
	private RelativeLayout order_upload;//下边订单上传按钮
	DisplayImageOptions options;
	private Button select_time_button;
	/**
	 * Reused for every request: HTTPGET and delete each clear it and put their own parameters
	 * before building a URL, so its contents only describe the most recent request.
	 */
	private Map<String, String> map = new HashMap<String, String>();
	/**
	 * Endpoint base built once when the activity object is created; getUrl later combines it with
	 * the parameters in map.
	 */
	private String URL = StartupUtil.getHOST()+StartupUtil.getUpload();
	private String deleteUrl = StartupUtil.getHOST()+StartupUtil.getUploadDelete();
	/**
	 * Replaced each time a load or delete opens a spinner, so every dismiss call acts on whichever
	 * dialog was created last.
	 */
	private ProgressDialog progressDialog = null;
	/** The handler of the latest load; replies to earlier loads are dropped. */
	private AsyncHttpResponseHandler latestHandler;
	/**
	 * Start value for the date picker, in "yyyy年MM月dd日 HH:mm" form, taken once when the activity
	 * object is built rather than when the picker opens.
	 */
	private String timer = time();
	
	/**
	 * The six lists are parallel: index i in each one belongs to the same order, and getCount
	 * takes its size from img alone, so they are only filled and cleared together.
	 */
	List<String> img = new ArrayList<String>();//缩略图路径
	List<String> dianpu = new ArrayList<String>();
	List<String> pingtai = new ArrayList<String>();
	List<String> jine = new ArrayList<String>();
	List<String> riqi = new ArrayList<String>();
	List<String> delete_id = new ArrayList<String>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upload_order);
		
		upload_number = (TextView)findViewById(R.id.upload_number);//上传订单数
		upload_setnumber = (TextView)findViewById(R.id.upload_setnumber);//订单总数
		secet_time = (TextView)findViewById(R.id.secet_time);//需要查询的时间
		upload_bakc = (RelativeLayout)findViewById(R.id.upload_bakc);//返回布局
		order_upload = (RelativeLayout)findViewById(R.id.order_upload);//上传订单布局
		
		//设置点击普通按钮的监听
		order_upload.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	Intent i = new Intent(Upload_order.this, Upload_submit.class);
				startActivity(i);
            }
        });
		
		//设置点击返回按钮的监听
		upload_bakc.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	// Starts MainActivity with a slide-right transition; this activity is not finished
            	// here.
            	Intent i = new Intent(Upload_order.this, MainActivity.class);
				startActivity(i);
				overridePendingTransition(R.drawable.push_right_in, R.drawable.push_right_out);
            }
        });
		
		//监听选择时间操作
		secet_time.setText(mTime());
		select_time_button = (Button)findViewById(R.id.select_time_button);
		select_time_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Whatever text the box holds, including a value the picker wrote into it, becomes
				// the date parameter.
				String time = secet_time.getText().toString().trim();//客户选择的需要查询得日期
				progressDialog = new ProgressDialog(Upload_order.this);
				 progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);//圆圈
				 progressDialog.setMessage("数据载入中，请稍候");
				 progressDialog.setCancelable(true);//可以取消
				 progressDialog.show();
				//清空列表值
				img.clear();
				dianpu.clear();
				pingtai.clear();
				jine.clear();
				riqi.clear();
				delete_id.clear();
				map.clear();//重新加载缓存
				//调用接口
				HTTPGET(time);
			}
		});
		
		//监听时间框的操作
		secet_time.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
			        // The picker is opened with timer as its start value and writes its result
			        // into secet_time.
			        DateTimePickDialogUtil da = new DateTimePickDialogUtil(Upload_order.this,timer);
			        da.dateTimePicKDialog(secet_time);
			}
		});
		
		//IMG初始化操作
		upload_init();
		
		//订单上传加载操作
		 progressDialog = new ProgressDialog(Upload_order.this);
		 // The first load opens its own spinner because HTTPGET only dismisses the dialog and
		 // never shows one.
		 progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		 progressDialog.setMessage("数据载入中，请稍候");
		 progressDialog.setCancelable(true);//可以取消
		 progressDialog.show();
		 //调用方法异步获取数据
		 HTTPGET(StartupUtil.time());//获取当前系统日期
		
	}
	
	/**
	 * Empties the rows and tells the current adapter, so the old orders vanish while waiting, then
	 * sends the GET whose handler becomes latestHandler. Each call overwrites latestHandler, so
	 * after two quick calls only the second reply fills the lists.
	 */
	public void HTTPGET(String date){
		//清空缓存数据
		img.clear();
		dianpu.clear();
		pingtai.clear();
		jine.clear();
		riqi.clear();
		delete_id.clear();
		//通知列表数据已清空（首次加载前还没有适配器）
		if (listView.getAdapter() != null) {
			((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
		}
		//清空缓存
		map.clear();
		
		//获取时间戳生成token
		StartupUtil su = new StartupUtil();
		// A fresh timestamp goes into every request as the timestamp parameter.
		String time = su.TimeStamp(Upload_order.this);
		
		//获取登录后存储的用户信息
		String delivery_id = LocalStorageKeeper.select(this, "delivery_id");
		
		//设置参数
		map.put("delivery_id", delivery_id);//快递员ID
		map.put("timestamp", time);//当前时间戳
		map.put("date", date);//日期
	
		//生成完整HTTP接口地址
		String mUrl = su.getUrl(map, URL);
		//get方式提交接口请求服务器获取数据
		RequstUtils.get(mUrl, null, latestHandler = new AsyncHttpResponseHandler() {
		    @Override
		    public void onSuccess(int arg0, Header[] arg1,byte[] response) {
		    	// A reply overtaken by a later load is dropped, so its rows are not added too.
		    	if (this != latestHandler) {
		    		return;
		    	}
		    	// Holds the server's msg for the toast, and a parse error replaces it with the
		    	// failure text.
		    	String msg = "";
		        try {
		            String result = new String(response, "UTF-8");
		            //JSON解析
		            JSONObject json = new JSONObject(result);
		            String status = json.getString("status");//操作结果
		            msg = json.getString("msg");//提示信息
		            // status is compared as the string "true", so any other value, including a
		            // missing data array, takes the branch that only shows the total.
		            if (status.equals("true")) {
		            	//成功并获取数据
		            	String url = json.getString("url");//缩略图访问地址前半部
		            	String end_url = json.getString("end_url");//缩略图访问地址后半部分
		            	String phone_order = json.getString("phone_order");//订单总数
		            	
		            	JSONArray datajson = json.getJSONArray("data");//data数组
		            	// Every field of a row is read before anything is added, so a missing key
		            	// throws before that row touches any list and the six lists stay the same
		            	// length. Rows added before the error remain.
		            	for(int i =0;i<datajson.length();i++){
		            	JSONObject temp = (JSONObject) datajson.get(i);
		            	String id = temp.getString("id");//要删除使用的订单ID
		            	String shop_name = temp.getString("shop_name");//店铺名称
		            	// The value is not kept, but a row without delivery_id still throws here
		            	// and ends the loop.
		            	temp.getString("delivery_id");//配送员id
		            	String platform_name = temp.getString("platform_name");//订单来源
		            	String platform_order_id = temp.getString("platform_order_id");//订单号
		            	String sum_price = temp.getString("sum_price");//订单的付款金额
		            	String add_time = temp.getString("add_time");//录入系统的时间
		            	String pic = temp.getString("pic");//缩略图路径码
		            	// The thumbnail address is the three parts joined as they are, with no
		            	// separator added.
		            	img.add(url + pic + end_url);
		            	dianpu.add(shop_name);
		            	// For example, platform "A" with order number "42" shows as "A(#42)".
		            	pingtai.add(platform_name + "(#" + platform_order_id + ")");
		            	jine.add(sum_price);
		            	riqi.add(add_time);
		            	delete_id.add(id);
		            	}
		            	
		            	 //上传订单数:datajson.length()
		 			    upload_number.setText(datajson.length()+"单");
		 			    //订单总数：phone_order
		 			    upload_setnumber.setText(phone_order+"单");
		            	
		            	
		            } else {
		            	//失败时只获取订单总数
		            	String phone_order = json.getString("phone_order");//订单总数
		            	 //上传订单数:0单
		 			    upload_number.setText("0"+"单");
		 			    //订单总数：phone_order
		 			    upload_setnumber.setText(phone_order+"单");
		            }
		        	
		        } catch (Exception e) {
		            e.printStackTrace();
		            msg = "数据加载失败";
		        }
		        // This runs even after a parse error. In that case the toast says the load failed,
		        // and the list is rebuilt from whatever rows were added.
		        Toast.makeText(Upload_order.this, msg,Toast.LENGTH_SHORT).show();
		        // Dismisses whichever dialog the field holds now, which may be one opened by a
		        // later delete.
		        progressDialog.dismiss(); //取消 progressDialog
		        //刷新列表
		        listView.setAdapter(new ItemAdapter());
				ItemAdapter i = new ItemAdapter();
	            i.notifyDataSetChanged();
		    }
		    @Override
		    public void onFailure(int arg0, Header[] arg1,byte[] arg2, Throwable arg3) {
		    	// The lists stay as HTTPGET emptied them, so the screen shows no rows until a
		    	// later load succeeds.
		    	progressDialog.dismiss(); //取消 progressDialog
		    	Toast.makeText(Upload_order.this,"请检查网络",Toast.LENGTH_SHORT).show();
		    }
		});//异步处理
	}//HTTPGET END 
	
	public void upload_init(){
		// Thumbnails show a stub while loading and the error image for an empty address or a
		// failed load or decode, and are cached both in memory and on disk.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.upload_stub) // 设置图片下载期间显示的图片
		.showImageForEmptyUri(R.drawable.upload_img_error) // 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.upload_img_error) // 设置图片加载或解码过程中发生错误显示的图片
		.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
		.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中		
		.build(); // 构建完成
		// HTTPGET asks this listView for its adapter, so upload_init has to run before the first
		// load in onCreate.
		listView = (ListView) findViewById(R.id.upload_listview); // 获取ListView
	}
	
	// A dialog still open when the screen goes would be dismissed by a late reply after its
	// window is gone.
	@Override
	protected void onDestroy() {
		progressDialog.dismiss();
		super.onDestroy();
	}
	
	// back
	@Override
	public void onBackPressed() {
		// Emptying the shared set makes every thumbnail fade in again the next time it is
		// displayed.
		AnimateFirstDisplayListener.displayedImages.clear();//清除缓存
		super.onBackPressed();
	}
	
	/**
	 * 返回单天日期
	 */
	public String time(){
		// Formats the current moment as year, month, day, hour and minute with 年, 月 and 日 markers;
		// in this file it only seeds timer.
		long currentTime = System.currentTimeMillis();//距离1970年1月1日本毫秒数
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
		Date date = new Date(currentTime);// 时间戳
		return formatter.format(date);
	}
	
	/**
	 * 返回单天日期
	 */
	public String mTime(){
		// Same clock read but date only, in yyyy-MM-dd form, for the text first shown in the date
		// box.
		long currentTime = System.currentTimeMillis();//距离1970年1月1日本毫秒数
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date(currentTime);// 时间戳
		return formatter.format(date);
	}
	
	
	/**
	 * 自定义 ListView 适配器
	 */
	class ItemAdapter extends BaseAdapter {
		
	    @Override
	    public int getCount() {
	        // The row count comes from img, and the other five lists are read at the same index,
	        // so they must be at least as long.
	        return img.size();//返回图片总数
	    }

	    @Override
	    public Object getItem(int position) {
	        // Returns the boxed position itself, not the order's data.
	        return position;
	    }

	    @Override
	    public long getItemId(int position) {
	        return position;
	    }

	    @Override
	    public View getView(final int position, View convertView, ViewGroup parent) {
	        // A new row is inflated on every call and convertView is not used, so each row gets
	        // fresh views and a fresh delete listener.
	        View view = getLayoutInflater().inflate(R.layout.upload_item_list_image, parent, false);
	        ViewHolder holder = new ViewHolder();
	        holder.upload_dianpu = ((TextView) view.findViewById(R.id.upload_dianpu));//店铺名称
	        holder.upload_pingtai = ((TextView) view.findViewById(R.id.upload_pingtai));///订单来源（订单号）
	        holder.upload_jine = ((TextView) view.findViewById(R.id.upload_jine));//金额
	        holder.upload_riqi = ((TextView) view.findViewById(R.id.upload_riqi));//录入时间
	        holder.upload_delete_id = ((TextView) view.findViewById(R.id.upload_delete_id));//删除使用ID
	        holder.upload_image = ((ImageView) view.findViewById(R.id.upload_image));//缩略图
	        holder.upload_delete_image = ((ImageView) view.findViewById(R.id.upload_delete_image));//删除按钮
	        
	        final String id = delete_id.get(position);//这一行订单的删除ID
	        //设置删除按钮监听操作
	        holder.upload_delete_image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
			         // Nothing is sent until the user confirms, and the cancel button only closes
			         // the dialog.
			         new AlertDialog.Builder(Upload_order.this)
			           .setTitle("确认")
			           .setMessage("确认要删除吗？")
			           .setPositiveButton("确定", new DialogInterface.OnClickListener() {
			               @Override
			               public void onClick(DialogInterface arg0, int arg1) {
			            	 //进度条
							 progressDialog = new ProgressDialog(Upload_order.this);
							 progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
							 progressDialog.setMessage("删除中");
							 progressDialog.setCancelable(true);//可以取消
							 progressDialog.show();
			            	 //调用删除方法
			            	 String delivery_id = LocalStorageKeeper.select(Upload_order.this, "delivery_id");//快递员ID
			            	 // The id is taken when the row is built, so a reload while this dialog
			            	 // is open cannot change which order is deleted.
			            	 delete(delivery_id, id);
			            	 }			
			           }).
			           setNegativeButton("取消", new DialogInterface.OnClickListener() {
			               @Override
			               public void onClick(DialogInterface arg0, int arg1) {
			               }
			           }).show();
				}
			});
	        holder.upload_dianpu.setText(dianpu.get(position));//店铺名称
	        holder.upload_pingtai.setText(pingtai.get(position));//订单来源
	        holder.upload_jine.setText(jine.get(position));//金额
	        holder.upload_riqi.setText(riqi.get(position));//录入系统时间
	        // The delete id is also written into a view on the row, next to the visible fields.
	        holder.upload_delete_id.setText(delete_id.get(position));//删除使用ID
	        //图片绑定
	        imageLoader.displayImage(img.get(position), holder.upload_image, options, animateFirstListener);
	        view.setTag(holder);//绑定到视图
	        return view;
	    }
	    
	    /**
	     * Each adapter has its own listener, but the set of addresses already shown is static and
	     * shared by all of them.
	     */
	    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	    
	    
	  //删除操作
		public void delete(String delivery_id,String id){
			//获取时间戳生成token
			StartupUtil su = new StartupUtil();
			// delete shares map with HTTPGET, so the clear below drops any load parameters still
			// held before the delete parameters are put in.
			String time = su.TimeStamp(Upload_order.this);
			//设置参数
			map.clear();
			map.put("timestamp", time);//当前时间戳
			map.put("delivery_id", delivery_id);//快递员ID
			map.put("id", id);//订单ID
		
			//生成完整HTTP接口地址
			String mUrl = su.getUrl(map, deleteUrl);
			//get方式提交接口请求服务器获取数据
			RequstUtils.get(mUrl, null, new AsyncHttpResponseHandler() {
			    @Override
			    public void onSuccess(int arg0, Header[] arg1,byte[] response) {
			    	// If the reply cannot be parsed, msg stays empty, and the list is reloaded
			    	// either way.
			    	String msg = "";
			        try {
			            String result = new String(response, "UTF-8");
			            //JSON解析
			            JSONObject json = new JSONObject(result);
			            msg = json.getString("msg");//信息提示
			        } catch (Exception e) {
			            e.printStackTrace();
			        }
			        // The reload below takes its date from the date box, so it refreshes the day
			        // currently shown rather than today, and it runs without a spinner.
			        progressDialog.dismiss(); //取消 progressDialog
			        //提示
			        Toast.makeText(Upload_order.this, msg, Toast.LENGTH_SHORT).show();
			        
			        //提交后重新调用数据展示方法刷新
			     
			        String time = secet_time.getText().toString().trim();//客户选择的需要查询得日期
					//调用接口
					HTTPGET(time);
			    }//success END
			    @Override
			    public void onFailure(int arg0, Header[] arg1,byte[] arg2, Throwable arg3) {
			    	 // On failure nothing is reloaded, so the order stays in the list as it was.
			    	 progressDialog.dismiss(); //取消 progressDialog
					 //提示
				     Toast.makeText(Upload_order.this, "请检查网络是否通畅", Toast.LENGTH_SHORT).show();
			    }//failure END
			});//get END
		}//delete END

	    
	   //======================== 以下是内部类 ======================================

		private class ViewHolder {
			public ImageView upload_image;//缩略图
			public ImageView upload_delete_image;//删除按钮
			public TextView upload_delete_id;//删除的使用ID
			public TextView upload_dianpu;//店铺名称
			public TextView upload_riqi;//添加时间
			public TextView upload_pingtai;//订单来源+订单号
			public TextView upload_jine;//订单金额
		}
	}//内部类END
	
	
	/**
	 * Fades a thumbnail in over 500 ms the first time its address finishes loading; later loads of
	 * the same address appear at once until the set is cleared on back press.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static and synchronized because every listener instance reads and adds to this one list
		 * from the image loader's callbacks.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A null bitmap leaves the address unrecorded, so a later successful load of it still
			// fades in.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	
	
}
