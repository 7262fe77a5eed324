/*
 * Shows the undelivered orders of the stored delivery_id as a list, with a grid of category labels
 * above it that filters the list. GetOrder, RefreshData and Get_input each clear the nine parallel
 * order lists, build a URL from the shared map and send it. The reply refills the lists and, for
 * the first two, gvlist, and a fresh MyListViewAdapter then reads the lists by position. Only the
 * reply to the list load sent last is used, through latestHandler. The delete and submit buttons
 * on a row reload the list once the server replies; notify and the one-tap call send a request and
 * show its msg.
 */
package com.jaltefen.bottomNavigation;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jaltefen.myApplication.RequstUtils;
import com.jaltefen.sharePreference.LocalStorageKeeper;
import com.jaltefen.startup.StartupUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnClickListener for the two header icons, order_down and order_phones, which are
 * dispatched in onClick at the end of the class.
 */
public class Order_fragment_one extends Fragment implements OnClickListener{
	
	/**
	 * Query parameters for the request being built. Each request method clears it first and then
	 * refills it, so keys from different requests never mix. su.getUrl reads it once, before the
	 * send.
	 */
	private Map<String, String> map = new HashMap<String, String>();
	/**
	 * Used by order_down taps only when there are more than 9 labels. True means the next tap
	 * expands the header to its full row height; false means the next tap shrinks it back to the
	 * fixed height.
	 */
	private boolean downswitch=true;
	/**
	 * A new dialog is created by each GetOrder and Get_input call. The success and failure
	 * handlers dismiss whichever dialog the field holds when they run.
	 */
	private ProgressDialog progressDialog = null;
	/** The handler of the latest list load; replies to earlier loads are dropped. */
	private AsyncHttpResponseHandler latestHandler;
	/**
	 * These view references are assigned in onViewCreated and are null before then; the request
	 * handlers use them only when a reply arrives.
	 */
	private GridView order_gridview;
	private RelativeLayout order_one_title;
	private ImageView order_down;
	private ImageView order_phones;
	private ListView order_listview;
	
	/**
	 * Category labels for the grid, parsed from the response's "first" field. The size of the list
	 * sets the header height, and a tap on cell i passes gvlist.get(i) to Get_input.
	 */
	private List<String> gvlist=new ArrayList<String>();
	/**
	 * ids through call_statuss are parallel lists: index i of each describes the same order. One
	 * loop per response fills them together, and MyListViewAdapter reads them all at the same
	 * position, with ids.size() as the row count, so they must stay the same length.
	 */
	private List<String> ids=new ArrayList<String>();
	private List<String> names=new ArrayList<String>();
	private List<String> first_addassorts=new ArrayList<String>();
	private List<String> second_addassorts=new ArrayList<String>();
	private List<String> phones=new ArrayList<String>();
	private List<String> order_times=new ArrayList<String>();
	private List<String> platform_order_ids=new ArrayList<String>();
	private List<String> platform_names=new ArrayList<String>();
	private List<String> call_statuss=new ArrayList<String>();
	
	/**
	 * Shared instance used only by RefreshData; the other request methods create their own local
	 * StartupUtil.
	 */
	private StartupUtil su = new StartupUtil();
	/**
	 * Each endpoint URL joins the host to one path from StartupUtil; url is used by both GetOrder
	 * and RefreshData.
	 */
	private String urldelete=StartupUtil.getHOST()+StartupUtil.getOrderDelete();
	private String url=StartupUtil.getHOST()+StartupUtil.getOrderOneFirst();
	private String urlnotice=StartupUtil.getHOST()+StartupUtil.getOrderNotice();
	private String urlsubmit=StartupUtil.getHOST()+StartupUtil.getOrderSubmit();
	private String urlphone=StartupUtil.getHOST()+StartupUtil.getOrderPhones();
	private String urlinput=StartupUtil.getHOST()+StartupUtil.getOrderGetinput();

	
	/**
	 * all_phone and all_id come from a list response and are sent by All_phone. While either is
	 * empty, the one-tap call shows the failure toast and sends no request.
	 */
	private String all_phone="";
	private String all_id="";
	/**
	 * Stays 0 until onViewCreated runs, so any header height computed before that is 0.
	 */
	private float dpi;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The first load starts before the view is returned; the list and grid are touched only in
		// the reply handler.
		GetOrder("未配送");
		
		return inflater.inflate(R.layout.order_fragment_one, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		

		order_gridview=(GridView)view.findViewById(R.id.order_gridview);
		//OnItemClickListener，响应gridview中的item单击事件
		order_gridview.setOnItemClickListener(new ItemClickListener());

		
		order_one_title=(RelativeLayout)view.findViewById(R.id.order_one_title);
		order_down=(ImageView)view.findViewById(R.id.order_down);
		order_phones=(ImageView)view.findViewById(R.id.order_phones);
		order_listview=(ListView)view.findViewById(R.id.order_listview);
		order_down.setOnClickListener(this);
		order_phones.setOnClickListener(this);
		
		DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();
		 // The density is used as it is, for example 1.5 or 0.75; each header height computed from
		 // it is cut to whole pixels.
		 dpi = dm.density;

	}
	
	//自定义gridview
	public void AddGridView()
	{
		//按每行3个计算行数
		int line;
		// Rows for a 3-column grid, rounded up: 7 labels give 7/3+1 = 3 rows, and 6 give 6/3 = 2.
		if(gvlist.size()%3>0)
		{
			 line=gvlist.size()/3+1;
		}else
		{
			 line=gvlist.size()/3;
		}
	
		// Up to 9 entries (3 rows), the header grows with the row count, cut to whole pixels: with
		// 1 row and dpi 2, 1*2*100/3 = 66; with 3 rows, 200. Past 9 entries the height is fixed:
		// with dpi 2, 308*2/3 = 205.
		if(gvlist.size()<=9)
		{
			//设置线性相对布局
			order_one_title.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (line * dpi * 100/3)));
		}else
		{
			order_one_title.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (308 * dpi/3)));
		}
		
		//gridview的样式布局
		order_gridview.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.order_gridview_item, gvlist));
	}
	
	
	/**
	 * Loads the undelivered orders of one category for the stored delivery_id and replaces the
	 * list with them, leaving the grid as it is. It shares latestHandler with GetOrder and
	 * RefreshData, so whichever of the three was sent last owns the list. On a status other than
	 * "true" it shows msg and falls back to a full GetOrder.
	 */
	public  void Get_input(final String first_addassort)
	{
		progressDialog = new ProgressDialog(getActivity());  //创建进度条对象
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);  //使用圆形旋转样式
        progressDialog.setMessage("获取数据中，请稍候"); //显示值
        // Back can close the dialog while the request is pending; the reply handlers still call
        // dismiss on it afterwards.
        progressDialog.setCancelable(true);
        progressDialog.show();  //显示
		
		// The shared map and the nine order lists are cleared before the request is sent, and the
		// list is given a fresh adapter on them, so it is empty until the response fills it.
		map.clear();
		ids.clear();
		names.clear();
		first_addassorts.clear();
		second_addassorts.clear();
		order_times.clear();
		phones.clear();
		platform_order_ids.clear();
		platform_names.clear();
		call_statuss.clear();
		order_listview.setAdapter(new MyListViewAdapter(getActivity()));// 列表随之清空
		
		StartupUtil su =new StartupUtil();
		// delivery_id is read from local storage under that key on every call, so a change there
		// applies from the next request on.
		String delivery_id=LocalStorageKeeper.select(getActivity(), "delivery_id");
		String time=su.TimeStamp(getActivity());
		
		// The status is fixed here, whereas GetOrder takes its status from the caller.
		map.put("status", "未配送");
		map.put("delivery_id", delivery_id);
		map.put("first_addassort",first_addassort);
		map.put("timestamp", time);
		
		// The URL is built from the map as it stands now. Any later request method clears the map,
		// so the URL must be built before another request is started.
		String mUrl=su.getUrl(map, urlinput);
		System.out.println(mUrl);
		// The new handler goes into latestHandler as the request is sent. A reply to any earlier
		// GetOrder, Get_input or RefreshData request then fails the identity check in its own
		// onSuccess and is dropped.
		RequstUtils.get(mUrl, null, latestHandler = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				if (getActivity() == null) return;// 已离开本页
				if (this != latestHandler) return;// 后来的加载已取代这一次
				progressDialog.dismiss();
				String result;
				try {
					// Decoding or parsing can throw. The catch then keeps whatever rows were added
					// before the error, and the list is still rebuilt below.
					result = new String(arg2,"UTF-8");
					System.out.println(result);
					JSONObject json=new JSONObject(result);
					String status=json.getString("status");
					String msg=json.getString("msg");
					// Only the exact text "true" counts as success; a missing status key throws
					// and leaves the lists empty, as they were cleared before sending.
					if(status.equals("true"))
					{
						// Unlike GetOrder, this method updates all_phone and all_id only on
						// success, so after a failed reply All_phone still sends the values of the
						// previous load.
						all_phone=json.getString("all_phone");
						all_id=json.getString("all_id");
						
						JSONArray data=json.getJSONArray("data");
						// Each element must have all nine keys, because getString throws on a
						// missing one. The nine adds come after all nine reads, so an error stops
						// at that order and the lists stay equal in length.
						for (int i = 0; i < data.length(); i++) {
							
							JSONObject temp=(JSONObject)data.get(i);
							String id=temp.getString("id");
							String name=temp.getString("name");
							String first_addassort=temp.getString("first_addassort");
							String second_addassort=temp.getString("second_addassort");
							String phone=temp.getString("phone");
							String order_time=temp.getString("order_time");
							String platform_order_id=temp.getString("platform_order_id");
							String platform_name=temp.getString("platform_name");
							String call_status=temp.getString("call_status");
							
							ids.add(id);
							names.add(name);
							first_addassorts.add(first_addassort);
							second_addassorts.add(second_addassort);
							phones.add(phone);
							order_times.add(order_time);
							platform_order_ids.add(platform_order_id);
							platform_names.add(platform_name);
							call_statuss.add(call_status);
						}
					}else
					{
						Toast.makeText(getActivity(), msg, 1000).show();
						// This reload replaces latestHandler. The adapter set below is later
						// overwritten when the reply to GetOrder arrives.
						GetOrder("未配送");
					}
				} catch (Exception e) {
					  e.printStackTrace();
				  }	
				MyListViewAdapter adpter=new MyListViewAdapter(getActivity());
				// The adapter reads the shared lists at draw time, so setting a new one shows
				// their current contents, including an empty list after an error.
				order_listview.setAdapter(new MyListViewAdapter(getActivity()));
				adpter.notifyDataSetChanged();
				
			}
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				if (getActivity() == null) return;// 已离开本页
				progressDialog.dismiss();
				Toast.makeText(getActivity(), "获取数据失败，请重新获取", Toast.LENGTH_SHORT).show();
			}
			
		});
	}
	
	
	//订单拨打电话
	public  void All_phone()
	{
		// Sends all_id and all_phone from the last loaded list, together with the stored
		// coordinates, in one request. The reply's msg is shown as a toast, and the list is not
		// reloaded.
		map.clear();
		
		StartupUtil su = new StartupUtil();
		String time=su.TimeStamp(getActivity());
		System.out.println(all_id+","+all_phone);
		// TextUtils.isEmpty treats null and "" alike, so this branch is skipped while either value
		// is still the initial empty string.
		if(!TextUtils.isEmpty(all_id)&&!TextUtils.isEmpty(all_phone))
		{
			map.put("timestamp", time);
			map.put("all_id", all_id);
			map.put("all_phone", all_phone);
			// Both values are read before either is put, so a failed read sends the request
			// without lng and without lat.
			try {
				String lng=LocalStorageKeeper.select(getActivity(), "lng");
				String lat=LocalStorageKeeper.select(getActivity(), "lat");
				map.put("lng", lng);
				map.put("lat", lat);
			} catch (Exception e) {
				
				e.printStackTrace();
			}
			String mUrl=su.getUrl(map, urlphone);
			System.out.println(mUrl);
			// This handler is not stored in latestHandler, so it leaves any list load in progress
			// untouched.
			RequstUtils.get(mUrl, null, new AsyncHttpResponseHandler() {
				
				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					if (getActivity() == null) return;// 已离开本页
					try {
						String result =new String(arg2,"UTF-8");
						JSONObject json=new JSONObject(result);
						String msg=json.getString("msg");
						Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
					if (getActivity() == null) return;// 已离开本页
					Toast.makeText(getActivity(), "拨号失败", Toast.LENGTH_SHORT).show();
				}
			});
			
		}else
		{
			Toast.makeText(getActivity(), "拨号失败", Toast.LENGTH_SHORT).show();
		}
		
	}
	
	
	

	//提交配送本单
	public void GetSubmit(String id,final String input)
	{
		
		// Marks order id through urlsubmit with the stored delivery_id. It then reloads via
		// Get_input whether or not the server reported success; only a network failure skips the
		// reload.
		map.clear();
		StartupUtil su = new StartupUtil();
		String delivery_id=LocalStorageKeeper.select(getActivity(), "delivery_id");
		String time=su.TimeStamp(getActivity());
		

		map.put("id", id);
		map.put("delivery_id", delivery_id);
		map.put("timestamp", time);
		// The status sent here is the same fixed value the list is loaded with.
		map.put("status", "未配送");
		
		String mUrl=su.getUrl(map, urlsubmit);
		RequstUtils.get(mUrl, null, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				if (getActivity() == null) return;// 已离开本页
				
				try {
					String result=new String(arg2,"UTF-8");
					System.out.println(result);
					JSONObject json=new JSONObject(result);
					String msg=json.getString("msg");
					Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs after the toast, even when parsing failed. input is the row's
				// "first:second" text and is passed unchanged to Get_input as first_addassort.
				Get_input(input);
				
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				if (getActivity() == null) return;// 已离开本页
				Toast.makeText(getActivity(), "提交失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	
	//通知本单
	public void GetNotice(String id,final String phone)
	{
		// Notifies one order by sending its id, its phone and the stored coordinates. Only the
		// reply's msg is shown; neither the list nor latestHandler changes.
		map.clear();
		StartupUtil su = new StartupUtil();
		String time=su.TimeStamp(getActivity());
		
		map.put("id", id);
		// The single phone number is sent under the same key that All_phone uses for the whole
		// list.
		map.put("all_phone", phone);
		map.put("timestamp", time);
		
		try {
			String lng=LocalStorageKeeper.select(getActivity(), "lng");
			String lat=LocalStorageKeeper.select(getActivity(), "lat");
			map.put("lng", lng);
			map.put("lat", lat);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String mUrl=su.getUrl(map, urlnotice);
		Log.i("lly", "this is two"+mUrl);
 		RequstUtils.get(mUrl, null, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				if (getActivity() == null) return;// 已离开本页
				String result;
				try {
					result = new String(arg2,"UTF-8");
					JSONObject json=new JSONObject(result);
					String msg=json.getString("msg");
					Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				if (getActivity() == null) return;// 已离开本页
				Toast.makeText(getActivity(), "通知失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	
	
	//删除订单
	public  void GetDelete(String id,final String input)
	{
		// Deletes order id, then reloads: the category view via Get_input when input is non-empty,
		// otherwise the full list via GetOrder. A network failure leaves the list as it was.
		map.clear();
		StartupUtil su = new StartupUtil();
		String delivery_id=LocalStorageKeeper.select(getActivity(), "delivery_id");
		String time=su.TimeStamp(getActivity());
		
		map.put("id", id);
		map.put("delivery_id", delivery_id);
		map.put("timestamp", time);
		
		String mUrl=su.getUrl(map, urldelete);
		RequstUtils.get(mUrl, null, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				if (getActivity() == null) return;// 已离开本页
				
				try {
					String result=new String(arg2,"UTF-8");
					JSONObject json=new JSONObject(result);
					String msg=json.getString("msg");
					Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			// Rows pass first + ":" + second, which always holds at least the colon and so is
			// never empty; the GetOrder branch needs a caller that passes null or "".
			if(!TextUtils.isEmpty(input))
				{
					System.out.println("执行了input");
					Get_input(input);
				}else
				{
					System.out.println("执行了order");
					GetOrder("未配送");
				}
			}
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				if (getActivity() == null) return;// 已离开本页
				Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
			}
		});
		
	}
	
	
	//刷新数据方法
	public void RefreshData(String status)
	{
		// Reloads the full list and the grid for the given status without creating a progress
		// dialog. Its reply hands all view work to mHandler. GetDataTask calls it from
		// doInBackground, so these clears and the request setup run on the task's thread.
		ids.clear();
		gvlist.clear();
		names.clear();
		first_addassorts.clear();
		second_addassorts.clear();
		order_times.clear();
		phones.clear();
		platform_order_ids.clear();
		platform_names.clear();
		call_statuss.clear();
		
		map.clear();

		
		String delivery_id=LocalStorageKeeper.select(getActivity(), "delivery_id");
		// Uses the shared su field rather than a local instance.
		String time=su.TimeStamp(getActivity());
		
		map.put("delivery_id", delivery_id);
		map.put("status", status);	
		map.put("timestamp", time);
		
		String mUrl=su.getUrl(map, url);
		// Built with the main Looper, so its callbacks are delivered on the main thread even
		// though the request is sent from the task's thread.
		RequstUtils.get(mUrl, null, latestHandler = new AsyncHttpResponseHandler(Looper.getMainLooper()) {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				if (getActivity() == null) return;// 已离开本页
				if (this != latestHandler) return;// 后来的加载已取代这一次
				// Dismisses the dialog left in the field by the last GetOrder or Get_input, since
				// this method creates none.
				progressDialog.dismiss();
				String result;
				
				try {
					result = new String(arg2,"UTF-8");
					System.out.println(result);
					JSONObject json=new JSONObject(result);
					String status=json.getString("status");
					String msg=json.getString("msg");
					// Read before the status check, so all_phone and all_id are updated even when
					// the status is not "true".
					all_phone=json.getString("all_phone");
					all_id=json.getString("all_id");
					
					if(status.equals("true"))
					{
						JSONArray data=json.getJSONArray("data");
						
						for (int i = 0; i < data.length(); i++) {
							
							JSONObject temp=(JSONObject)data.get(i);
							String id=temp.getString("id");
							String name=temp.getString("name");
							String first_addassort=temp.getString("first_addassort");
							String second_addassort=temp.getString("second_addassort");
							String phone=temp.getString("phone");
							String order_time=temp.getString("order_time");
							String platform_order_id=temp.getString("platform_order_id");
							String platform_name=temp.getString("platform_name");
							String call_status=temp.getString("call_status");
							
							ids.add(id);
							names.add(name);
							first_addassorts.add(first_addassort);
							second_addassorts.add(second_addassort);
							phones.add(phone);
							order_times.add(order_time);
							platform_order_ids.add(platform_order_id);
							platform_names.add(platform_name);
							call_statuss.add(call_status);
						}
						
						gvlist.clear();
						// The "first" field is read as text, stripped of brackets and quotes, then
						// split on commas: ["A","B"] becomes A,B and then the entries A and B. An
						// empty array [] leaves "", which split returns as one empty string, so
						// the grid shows one blank cell.
						String mValue=json.getString("first").replace("[", "");
						String mValuer=mValue.replace("]", "");
						String first=mValuer.replace("\"", "");
						String[] ary=first.split(",");
						
						for(String s : ary)
						{
							gvlist.add(s);
						}
						
						// The message carries no data; handleMessage reads gvlist and the order
						// lists directly.
						mHandler.sendEmptyMessage(0);
						
					}else
					{
						// On a status other than "true" there is no toast and no view update; the
						// lists stay as they were cleared at the start.
						return;
					}
					
					
					
				  } catch (Exception e) {
					e.printStackTrace();
				  }
				
			 }
			
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				if (getActivity() == null) return;// 已离开本页
				progressDialog.dismiss();
				order_listview.setAdapter(new MyListViewAdapter(getActivity()));// 列表已在请求前清空
				Toast.makeText(getActivity(), "获取数据失败,请重新获取", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	//订单获取的方法
	public  void GetOrder(String status)
	{
		// Loads the orders of the given status, fills the nine lists and the grid labels, sizes
		// the header, sets the grid and list adapters and shows msg. It makes the first load, is
		// the fallback of Get_input, and is the reload after GetDelete when input is empty.
		progressDialog = new ProgressDialog(getActivity());  //创建进度条对象
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);  //使用圆形旋转样式
        progressDialog.setMessage("获取数据中，请稍候"); //显示值
        progressDialog.setCancelable(true);
        progressDialog.show();  //显示
		
		ids.clear();
		gvlist.clear();
		names.clear();
		first_addassorts.clear();
		second_addassorts.clear();
		order_times.clear();
		phones.clear();
		platform_order_ids.clear();
		platform_names.clear();
		call_statuss.clear();
		
		map.clear();

		StartupUtil su = new StartupUtil();
		String delivery_id=LocalStorageKeeper.select(getActivity(), "delivery_id");
		String time=su.TimeStamp(getActivity());
		
		map.put("delivery_id", delivery_id);
		map.put("status", status);
		map.put("timestamp", time);
		
		String mUrl=su.getUrl(map, url);
		// Stored in latestHandler, as with the other list loads.
		RequstUtils.get(mUrl, null, latestHandler = new AsyncHttpResponseHandler() {
		        @Override
		        public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
		        	if (getActivity() == null) return;// 已离开本页
		        	if (this != latestHandler) return;// 后来的加载已取代这一次
		        	progressDialog.dismiss();
		        	
			        try {
				          String result = new String(arg2,"UTF-8");
				          System.out.println(result);
				          JSONObject json=new JSONObject(result);
				          String status=json.getString("status");
				          String msg=json.getString("msg");
				          all_phone=json.getString("all_phone");
				          all_id=json.getString("all_id");
				          
				          if(status.equals("true"))
				          {
					  				JSONArray data=json.getJSONArray("data");
							  		for (int i = 0; i < data.length(); i++) {
							  			
							  			JSONObject temp=(JSONObject)data.get(i);
							  			String id=temp.getString("id");
							  			String name=temp.getString("name");
							  			String first_addassort=temp.getString("first_addassort");
							  			String second_addassort=temp.getString("second_addassort");
							  			String phone=temp.getString("phone");
							  			String order_time=temp.getString("order_time");
							  			String platform_order_id=temp.getString("platform_order_id");
							  			String platform_name=temp.getString("platform_name");
							  			String call_status=temp.getString("call_status");
							  			
							  			ids.add(id);
							  			names.add(name);
							  			first_addassorts.add(first_addassort);
							  			second_addassorts.add(second_addassort);
							  			phones.add(phone);
							  			order_times.add(order_time);
							  			platform_order_ids.add(platform_order_id);
							  			platform_names.add(platform_name);
							  			call_statuss.add(call_status);
							  		}
							  		gvlist.clear();
					  				String mValue=json.getString("first").replace("[", "");
					  				String mValuer=mValue.replace("]", "");
					  				String first=mValuer.replace("\"", "");
					  				String[] ary=first.split(",");
					  				for(String s : ary)
					  				{
					  					gvlist.add(s);
					  				}
					  				// Needs gvlist filled and dpi set; it sizes the header from
					  				// the label count and attaches a new grid adapter.
					  				AddGridView();
					  				Toast.makeText(getActivity(), msg, 1000).show();
				          }
				  		
			           } catch (Exception e) {
				     e.printStackTrace();
			       }
			       MyListViewAdapter adpter=new MyListViewAdapter(getActivity());
			       // Reached on success, on a status other than "true" and after a parse error, so
			       // in each case the list ends up showing the current contents of the shared
			       // lists.
			       order_listview.setAdapter(new MyListViewAdapter(getActivity()));
			       adpter.notifyDataSetChanged();
			     }
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				if (getActivity() == null) return;// 已离开本页
				progressDialog.dismiss();
				Toast.makeText(getActivity(), "获取数据失败,请重新获取", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
//本页被选中时刷新数据
@Override
public void setUserVisibleHint(boolean isVisibleToUser) {
	super.setUserVisibleHint(isVisibleToUser);
	// setUserVisibleHint can be called before onCreateView; the getView check skips the refresh
	// while the views are still null.
	if (isVisibleToUser && getView() != null) {
		new GetDataTask().execute();
	}
}

/**
 * Runs RefreshData off the main thread. The task returns nothing and onPostExecute adds no work,
 * so results reach the views only through RefreshData's handler and mHandler.
 */
private class GetDataTask extends AsyncTask<Void, Void, Void> {

	@Override
	protected Void doInBackground(Void... params) {
	        	RefreshData("未配送");
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
    }
 
}

//刷新数据后同时更改gridview
Handler mHandler = new Handler() {
	
	// Bound to the Looper of the thread that constructed the fragment. It is the only place where
	// RefreshData's results reach the views: it resizes and refills the grid, rebuilds the list
	// from the shared lists and shows a toast. The message's what value is not checked.
	@Override
	public void handleMessage(Message msg) 
	{	
		Log.i("lly", "gvlist = "+gvlist.size());
		AddGridView();
		MyListViewAdapter  adpter=new MyListViewAdapter(getActivity());
		order_listview.setAdapter(new MyListViewAdapter(getActivity()));
		adpter.notifyDataSetChanged();
		
		Toast.makeText(getActivity(), "数据已更新", Toast.LENGTH_SHORT).show();
		super.handleMessage(msg);
	};
};
	

	/**
	 * Adapter over the nine shared lists, with no copy: getCount is ids.size(), and getView reads
	 * the same position from each list. The lists must therefore stay equal in length for as long
	 * as the list can draw rows.
	 */
	class MyListViewAdapter extends BaseAdapter {

		private LayoutInflater minflater;
		private Context context;
		public MyListViewAdapter(Context context) {
			this.context=context;
			minflater=LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return ids.size();
		}

		/**
		 * getItem returns null and getItemId returns 0; rows find their data by position in the
		 * shared lists instead.
		 */
		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) { 
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			// A new holder and a freshly inflated view for every row; convertView is not reused,
			// so each call rebuilds all listeners.
			final MyHolder m = new MyHolder();
			View view=minflater.inflate(R.layout.order_listview_item, parent, false);
			// 本行的 "first:second"，在绑定时取下，之后列表清空或重载也不变
			final String input=first_addassorts.get(position)+":"+second_addassorts.get(position);
			
			m.order_item_text=(TextView)view.findViewById(R.id.order_item_text);
			m.order_item_text_time=(TextView)view.findViewById(R.id.order_item_text_time);
			m.order_item_id=(TextView)view.findViewById(R.id.order_item_id);
			m.order_item_address=(TextView)view.findViewById(R.id.order_item_address);
			m.order_item_name=(TextView)view.findViewById(R.id.order_item_name); 
			m.order_item_phone=(TextView)view.findViewById(R.id.order_item_phone); 
			m.order_item_shop=(Button)view.findViewById(R.id.order_item_shop);
			m.order_item_button_delete=(Button)view.findViewById(R.id.order_item_button_delete);
			m.order_item_button_notification=(Button)view.findViewById(R.id.order_item_button_notification);
			m.order_item_button_submit=(Button)view.findViewById(R.id.order_item_button_submit);
			m.order_item_iamge=(ImageView)view.findViewById(R.id.order_item_iamge);
			
			//给Delete按钮添加响应事件
			m.order_item_button_delete.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(getActivity())  
			        .setTitle("确认")  
			        .setMessage("确认要删除吗？")  
			        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// The id is read from the row's TextView, not from ids. The action
							// therefore uses the id shown on screen, and the address taken when the
							// row was bound.
							String id=m.order_item_id.getText().toString().trim();
							// An empty id shows the failure toast instead of sending a request.
							if(!TextUtils.isEmpty(id))
							{
								GetDelete(id, input); 
							}else
							{
								Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
							}
						}

						
					})  
			        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							
						}
					})  
			        .show();  
				}
			});
			
			
			//电话号码的设置
			m.order_item_phone.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v) {
					// The TextView holds the underlined text from Html.fromHtml; toString drops
					// the underline span and leaves the plain text.
					String phone=m.order_item_phone.getText().toString().trim();
					if(!TextUtils.isEmpty(phone))
					{
						// ACTION_CALL dials at once instead of opening the dialer, and needs the
						// CALL_PHONE permission.
						Intent phoneIntent = new Intent("android.intent.action.CALL",
          				Uri.parse("tel:" + phone));
						startActivity(phoneIntent);
					}else
					{
						Toast.makeText(getActivity(), "拨打失败", Toast.LENGTH_SHORT).show();
					}
				}
				
			});
			
			//给Notification按钮添加响应事件
			m.order_item_button_notification.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
						new AlertDialog.Builder(getActivity())  
				        .setTitle("确认")  
				        .setMessage("确认要通知本单吗？")  
				        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									// Both id and phone are read from the row's TextViews at tap
									// time; either being empty blocks the request.
									String id=m.order_item_id.getText().toString().trim();
									String phone=m.order_item_phone.getText().toString().trim();
									if(!TextUtils.isEmpty(id)&&!TextUtils.isEmpty(phone))
									{
										GetNotice(id,phone); 
									}else
									{
										Toast.makeText(getActivity(), "通知失败", Toast.LENGTH_SHORT).show();
									}
								}

								
							})  
				        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								
							}
						})  
				        .show();
			}
			});
			
			//给配送本单的按钮添加响应事件
			m.order_item_button_submit.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(getActivity())  
			        .setTitle("确认")  
			        .setMessage("确认要配送本单吗？")  
			        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								String id=m.order_item_id.getText().toString().trim();
								if(!TextUtils.isEmpty(id))
								{
									// input was fixed when the row was bound, so the reload after
									// submitting uses that value even if the list has changed
									// since.
									GetSubmit(id,input);
								}else
								{
									Toast.makeText(getActivity(), "提交失败", Toast.LENGTH_SHORT).show();
								}
							}

							
						})  
			        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							
						}
					})  
			        .show();  
				}
				
			});
			
			//将myholder和view绑定在一起
			view.setTag(m);
			
			//判断是否已拨打
			
			if(call_statuss.get(position).equals("0"))
			{
				// The icon's drawable level follows call_status: "0" sets level 0, "1" sets level
				// 1, and any other value leaves the level unchanged.
				m.order_item_iamge.getDrawable().setLevel(0);
			}
			if(call_statuss.get(position).equals("1"))
			{
				m.order_item_iamge.getDrawable().setLevel(1);
			}
			
			m.order_item_button_submit.setText("配送本单");
			// The id is written to the row's TextView here; the delete, notify and submit handlers
			// read it back from there.
			m.order_item_id.setText(ids.get(position));
			m.order_item_name.setText(names.get(position));
			// The phone is wrapped in <u> tags so it shows underlined; the click listener above
			// dials it.
			m.order_item_phone.setText(Html.fromHtml("<u>"+phones.get(position)+"</u>"));
			m.order_item_text.setText("#"+platform_order_ids.get(position));
			m.order_item_shop.setText(platform_names.get(position));
			m.order_item_text_time.setText(order_times.get(position));
			// The address is shown without a separator, while input above joins the same two parts
			// with a colon.
			m.order_item_address.setText(first_addassorts.get(position)+second_addassorts.get(position));

			return view;
		}
	}
	
	
	
	
	/**
	 * Holds one row's views so the listeners can reach them; each getView call creates a new
	 * holder and tags the row view with it.
	 */
	class MyHolder
	{
		TextView order_item_text;
		TextView order_item_text_time;
		TextView order_item_id;
		TextView order_item_address;
		TextView order_item_name;
		TextView order_item_phone;
		Button order_item_shop;
		Button order_item_button_delete;
		Button order_item_button_notification;
		Button order_item_button_submit;
		ImageView order_item_iamge;
	}


	/**
	 * A grid tap loads the orders of the tapped label through Get_input; position indexes gvlist
	 * as shown by the last grid adapter.
	 */
	class ItemClickListener implements OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
		{
			Get_input(gvlist.get(position));
		}
		
	}
	
	/**
	 * order_down resizes the grid header; order_phones asks for confirmation and then runs
	 * All_phone.
	 */
	@Override
	public void onClick(View v) {
		 switch (v.getId()) {
		 	case R.id.order_down:
	            int line;
	            // Same row count and same 9-label limit as AddGridView; up to 9 labels the tap
	            // sets the header to the height it already has.
	            if(gvlist.size()%3>0)
				{
					 line=gvlist.size()/3+1;
				}else
				{
					 line=gvlist.size()/3;
				} 	
				if(gvlist.size()<=9)
				{
					//设置线性相对布局
					order_one_title.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (line * dpi * 100/3)));
				}else
				{
	            // Beyond 9 labels the tap alternates, starting with expand because downswitch
	            // begins true. With 12 labels and dpi 2, line is 4, so the expanded height is
	            // (int)(4*2*100/3) = 266 and the collapsed height is (int)(306*2/3) = 204.
	            if(downswitch){
	            	order_one_title.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (line * dpi * 100/3)));
	                downswitch = false;
	            }else{ 	
	            	order_one_title.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (306 * dpi/3)));
	                downswitch = true;
	            }
				}
	            break;
	            
	        case R.id.order_phones:
	        	// The dialog only gates All_phone; cancel does nothing.
	        	new AlertDialog.Builder(getActivity())  
		        .setTitle("确认")  
		        .setMessage("确认要一键拨号吗？")  
		        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							All_phone();
						}

						
					})  
		        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						
					}
				})  
		        .show();  
	        	break;
	            
	        default:
	            break;
	    }
	}
}
