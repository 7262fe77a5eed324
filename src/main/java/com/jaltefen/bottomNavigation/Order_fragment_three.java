/*
 * A fragment that shows orders of one fixed status as a grid of categories above a list of orders,
 * and lets the user delete, notify, mark or call them. GetOrder and RefreshData load both the grid
 * and the list. Get_input reloads only the list, for one category. Each order is held as one index
 * across ten parallel lists that MyListViewAdapter reads live, so every load clears all of them
 * and adds to all of them together. Each request is built from the shared map through
 * StartupUtil.getUrl. latestHandler ensures that only the newest list load's reply is applied.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
 * Handles clicks on the two title icons itself, telling them apart by view id in onClick.
 */
public class Order_fragment_three extends Fragment implements View.OnClickListener{
   /**
    * Shared by every request builder: each one clears it, fills it and turns it into a URL at
    * once. An entry is only meaningful until the next getUrl call.
    */
   private Map<String, String> map = new HashMap<String, String>();
   /**
    * Replaced by each GetOrder and Get_input call. RefreshData does not create one; it dismisses
    * whichever dialog was shown last.
    */
   private ProgressDialog progressDialog = null;
   /** The handler of the latest list load; replies to earlier loads are dropped. */
   private AsyncHttpResponseHandler latestHandler;
   private  GridView order_three_gridview;
   /**
    * Used only in onClick when there are more than nine categories. When true, the next tap
    * expands the title to all grid rows; when false, it collapses it. It starts true.
    */
   private boolean downswitch = true;
   private ListView order_three_listview;
   private RelativeLayout order_three_title;
   /**
    * Category names from the reply's "first" field, shown in the grid. A tapped cell's text is
    * passed as is to Get_input.
    */
   private List<String> gvlist = new ArrayList<String>();
   /**
    * Parallel to the other eight order lists: index i is the same order in all of them. Each load
    * adds to all nine after reading every field of an item, so they stay the same length. The
    * adapter takes its row count from this one.
    */
   private List<String> ids =new ArrayList<String>();
   private List<String> names = new ArrayList<String>();
   private List<String> first_addassorts = new ArrayList<String>();
   private List<String> second_addassorts = new ArrayList<String>();
   private List<String> phones = new ArrayList<String>();
   private List<String> order_times = new ArrayList<String>();
   private List<String> platform_order_ids = new ArrayList<String>();
   private List<String> platform_names = new ArrayList<String>();
   private List<String> call_statuss = new ArrayList<String>();
   private ImageView order_three_down;
   private ImageView order_three_phones;
   private StartupUtil su = new StartupUtil();
   /**
    * Each URL is built once when the fragment is constructed, as the host followed by a fixed
    * path. Both come from StartupUtil.
    */
   private String urldelete = su.getHOST() + su.getOrderDelete();
   private String url = su.getHOST() + su.getOrderOneFirst();
   private String urlnotice = su.getHOST() + su.getOrderNotice();
   private String urlsubmit = su.getHOST() + su.getOrderSubmit();
   private String urlphone = su.getHOST() + su.getOrderPhones();
   private String urlinput = su.getHOST() + su.getOrderGetinput();
    /**
     * Set by the list loads from the reply and read later by All_phone. Both start empty, so the
     * bulk dial shows its failure toast until a load has stored them.
     */
    private String all_phone = "";
    private String all_id = "";

    float dpi;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       // The first load starts before any view exists. Its reply fills the grid and list through
       // the fields assigned in onViewCreated.
       GetOrder("已成交");


    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Not attached here; the fragment manager adds the returned view to container itself.
        return inflater.inflate(R.layout.order_fragment_three, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        order_three_gridview = (GridView)view.findViewById(R.id.order_three_gridview);
        // A grid tap loads the list filtered by that category.
        order_three_gridview.setOnItemClickListener(new ItemClickListener());
        order_three_title = (RelativeLayout) view.findViewById(R.id.order_three_title);
        order_three_down = (ImageView) view.findViewById(R.id.order_three_down);
        order_three_phones = (ImageView)view.findViewById(R.id.order_three_phones);
        order_three_listview = (ListView)view.findViewById(R.id.order_three_listview);
        // Both icons go to this class's onClick, which switches on the view id.
        order_three_down.setOnClickListener(this);
        order_three_phones.setOnClickListener(this);
        DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();
        // The density is used as it is, for example 1.5 or 0.75. Every title height in this class
        // scales by this value and is cut to whole pixels.
        dpi = dm.density;


    }





    /**
     * Sizes the title area to the grid. rows = ceil(size / 3), and with up to nine items the
     * height is dpi * 100 * rows / 3. For example, 7 items give 3 rows, which is 100 * dpi, or 150
     * px at density 1.5. Above nine items the height is fixed at dpi * 308 / 3, or 154 px at 1.5.
     */
    public void AddGridView(){

        int line;
        // Ceiling division: 7 % 3 = 1, so 7 / 3 + 1 = 3 rows. 6 gives 2 rows, and 0 gives 0 rows,
        // which makes the height 0.
        if (gvlist.size()%3>0){
            line = gvlist.size()/3+1;
        }else{
            line = gvlist.size()/3;
        }

        // The grid shows gvlist's strings with one text item layout per cell.
        order_three_gridview.setAdapter(new ArrayAdapter(getActivity(),R.layout.order_gridview_item, gvlist));


            // The computation uses float math before the cast, so one row at density 1.5 gives 100
            // * 1 / 3 * 1.5 = 50 px.
            if(gvlist.size()<=9){
                order_three_title.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int) (dpi*100*line/3)));
            }else{
                order_three_title.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int) (dpi*308/3)));
            }
        }

     /**
      * Passes the text of the tapped cell, at the same index in gvlist, to Get_input.
      */
     class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {

            Get_input(gvlist.get(position));

        }
    }

    /**
     * Loads the orders of one grid category. The order lists are emptied, and the list with them,
     * but gvlist is kept, so the grid stays as it is while the list shows only this category.
     */
    public  void Get_input(String first_addassort){

        // The dialog is cancelable, so the user can dismiss it while the request is still running.
        // The reply's dismiss then acts on the same dialog object.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("获取数据中，请稍候");
        progressDialog.setCancelable(true);
        progressDialog.show();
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
        // A new adapter over the emptied lists makes the list show no rows while waiting.
        order_three_listview.setAdapter(new MyListViewAdapter(getActivity()));// 列表随之清空
        StartupUtil su=new StartupUtil();
        String delivery_id= LocalStorageKeeper.select(getActivity(),"delivery_id");
        String time=su.TimeStamp(getActivity());
        // The status is always the fixed string; only the category changes between calls.
        map.put("status", "已成交");
        map.put("delivery_id",delivery_id);
        map.put("first_addassort",first_addassort);
        map.put("timestamp",time);
        // The URL is built now, so clearing map in a later request does not change this one.
        String murl = su.getUrl(map, urlinput);
        System.out.println(murl);
        // latestHandler is assigned in the same expression that sends the request. A later
        // GetOrder, Get_input or RefreshData replaces it before this reply can arrive.
        RequstUtils.get(murl, null, latestHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // getActivity() is null once the fragment is detached; returning here avoids
                // toasts and dialog work without a context.
                if (getActivity() == null) return;// 已离开本页
                progressDialog.dismiss();
                Toast.makeText(getActivity(),"获取数据失败，请重新获取",Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (getActivity() == null) return;// 已离开本页
                // A stale reply is dropped before dismissing the dialog, so the dialog stays up
                // for the newer load. onFailure has no such check, so a failed older load still
                // dismisses the current dialog.
                if (this != latestHandler) return;// 后来的加载已取代这一次
                progressDialog.dismiss();


                try {
                    String result = new String(responseBody, "UTF-8");
                    System.out.println(result);
                    JSONObject json = new JSONObject(result);
                    // getString throws when a key is missing. The catch below then skips the rest,
                    // but the list is still redrawn with whatever was already added.
                    String status = json.getString("status");
                    String msg = json.getString("msg");

                    // status is compared as the text "true"; any other value takes the else
                    // branch.
                    if(status.equals("true")){

                        // Here all_phone and all_id change only on a true status. GetOrder and
                        // RefreshData read them before the check.
                        all_phone = json.getString("all_phone");
                        all_id = json.getString("all_id");
                        JSONArray data = json.getJSONArray("data");

                        // All fields of an item are read before any list is added to. An item
                        // missing a key throws before touching the lists, so earlier items stay
                        // and the lists remain aligned.
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject temp = (JSONObject) data.get(i);
                            String id = temp.getString("id");
                            String name = temp.getString("name");
                            String first_addassort = temp.getString("first_addassort");
                            String second_addassort = temp.getString("second_addassort");
                            String phone = temp.getString("phone");
                            String order_time = temp.getString("order_time");
                            String platform_order_id = temp.getString("platform_order_id");
                            String platform_name = temp.getString("platform_name");
                            String call_status = temp.getString("call_status");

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
                    }else{
                        // On a false status the message is shown and a full GetOrder runs. That
                        // clears the grid too and replaces latestHandler.
                        Toast.makeText(getActivity(),msg,1000).show();
                        GetOrder("已成交");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                MyListViewAdapter adpter = new MyListViewAdapter(getActivity());
                // A new adapter is attached in every success path, so the list re-reads ids.size()
                // and shows exactly what was parsed, even after an exception.
                order_three_listview.setAdapter(new MyListViewAdapter(getActivity()));
                adpter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Sends one bulk dial request with the id and phone lists from the last load. Without both
     * values nothing is sent and a failure toast appears.
     */
    public void All_phone(){
        map.clear();
        StartupUtil su =new StartupUtil();
        String time = su.TimeStamp(getActivity());

        if((!TextUtils.isEmpty(all_id))&&(!TextUtils.isEmpty(all_phone))){
            map.put("timestamp",time);
            map.put("all_id",all_id);
            map.put("all_phone", all_phone);

            // If reading the location fails, the error is only logged and the request goes out
            // without lng and lat.
            try {
                String lng = LocalStorageKeeper.select(getActivity(), "lng");
                String lat = LocalStorageKeeper.select(getActivity(), "lat");
                map.put("lng", lng);
                map.put("lat", lat);
            }catch (Exception e){
                e.printStackTrace();
            }

            String murl= su.getUrl(map,urlphone);
            // Not a list load, so latestHandler is not touched and a list reload in flight is not
            // affected.
            RequstUtils.get(murl,null,new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    if (getActivity() == null) return;// 已离开本页
                    Toast.makeText(getActivity(),"拨号失败",Toast.LENGTH_SHORT).show();
                }
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                    try {
                        String result = new String(responseBody,"UTF-8");
                        JSONObject json = new JSONObject(result);
                        String msg = json.getString("msg");
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });

        }else{
            // Reached when no load has stored both values yet, or the reply carried empty ones.
            Toast.makeText(getActivity(),"拨号失败",Toast.LENGTH_SHORT).show();
        }

    }
    /**
     * first_addassort is the row's category pair as built in getView, for example "A:B". After
     * the reply, whether or not it succeeded, the list is reloaded filtered by first_addassort, or
     * in full when first_addassort is null.
     */
    public void GetDelete(String id,final String first_addassort){

        // The map is cleared here as well, so nothing from the previous request leaks into this
        // one.
        map.clear();
        StartupUtil su = new StartupUtil();
        String delivery_id = LocalStorageKeeper.select(getActivity(), "delivery_id");
        String time = su.TimeStamp(getActivity());
        map.put("id",id);
        map.put("delivery_id",delivery_id);
        map.put("timestamp",time);

        String murl = su.getUrl(map,urldelete);

        RequstUtils.get(murl,null,new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                  if (getActivity() == null) return;// 已离开本页
                  Toast.makeText(getActivity(),"删除失败",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The reply is only checked for detachment, not against latestHandler. The reload
                // that follows becomes the latest list load itself.
                if (getActivity() == null) return;// 已离开本页

                try {
                    String result = new String(responseBody,"UTF-8");
                    JSONObject json = new JSONObject(result);
                    String msg = json.getString("msg");
                    // The server's msg is shown as is; a reply without msg only logs the
                    // exception.
                    Toast.makeText(getActivity(),msg,Toast.LENGTH_SHORT).show();


                }catch (Exception e){
                    e.printStackTrace();
                }
                System.out.println(first_addassort);
                // getView always passes a concatenated, non-null string, so from a row this always
                // takes the filtered path. GetOrder runs only for callers that pass null.
                if(first_addassort != null){
                    // Get_input receives the row's "first:second" pair here. A grid tap passes
                    // only the grid cell text.
                    Get_input(first_addassort);
                }else {
                    GetOrder("已成交");
                }





            }
        });
    }
    /**
     * Sends a notice for one order, using the row's id and phone. The phone goes under the same
     * key, all_phone, as the bulk dial. The list is not reloaded afterwards.
     */
    public void GetNotice(String id,String phone){

        map.clear();
        StartupUtil su = new StartupUtil();
        String time = su.TimeStamp(getActivity());
        map.put("id", id);
        map.put("all_phone", phone);
        map.put("timestamp", time);
        // As in All_phone, a failure reading the location only drops lng and lat from the request.
        try {
            String lng = LocalStorageKeeper.select(getActivity(), "lng");
            String lat = LocalStorageKeeper.select(getActivity(), "lat");
            map.put("lng", lng);
            map.put("lat", lat);
        }catch (Exception e){
            e.printStackTrace();
        }

        String murl = su.getUrl(map,urlnotice);
        System.out.println("phone"+murl);

        RequstUtils.get(murl,null,new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (getActivity() == null) return;// 已离开本页
                Toast.makeText(getActivity(),"拨号失败",Toast.LENGTH_SHORT).show();
             }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (getActivity() == null) return;// 已离开本页
                try {

                    String result = new String(responseBody,"UTF-8");

                    JSONObject json = new JSONObject(result);
                    String msg = json.getString("msg");
                    Toast.makeText(getActivity(),msg,Toast.LENGTH_SHORT).show();

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Marks one order with the fixed status. Whatever the outcome, the list is then reloaded
     * filtered by first_addassort.
     */
    public void GetSubmit(String id,final String first_addassort){

        // Same request shape as GetDelete, plus the status to set.
        map.clear();
        StartupUtil su = new StartupUtil();
        String delivery_id = LocalStorageKeeper.select(getActivity(), "delivery_id");
        String time = su.TimeStamp(getActivity());
        map.put("id",id);
        map.put("delivery_id", delivery_id);
        map.put("timestamp", time);
        // The status sent is the same fixed string this fragment lists, and it also appears as the
        // button text in getView.
        map.put("status", "已成交");

        String murl = su.getUrl(map,urlsubmit);
        RequstUtils.get(murl,null,new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (getActivity() == null) return;// 已离开本页
                Toast.makeText(getActivity(),"提交失败",Toast.LENGTH_SHORT).show();
                      }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (getActivity() == null) return;// 已离开本页
                try {

                    String result = new String(responseBody,"UTF-8");
                    System.out.println(result);
                    JSONObject json = new JSONObject(result);
                    String msg = json.getString("msg");
                    Toast.makeText(getActivity(),msg,Toast.LENGTH_SHORT).show();
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Runs even when the reply could not be parsed, but not on an HTTP failure, which
                // only shows a toast.
                Get_input(first_addassort);
            }
        });
    }

    /**
     * Called from GetDataTask.doInBackground, so the clearing and URL building here run on a
     * background thread. The reply's callbacks run on the main thread, and the grid and list are
     * drawn through mHandler.
     */
    public void RefreshData(String status){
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
        // gvlist is cleared here as well as after parsing, so a failure leaves both the grid data
        // and the list data empty.
        map.clear();
        String delivery_id = LocalStorageKeeper.select(getActivity(), "delivery_id");
        String time = su.TimeStamp(getActivity());

        map.put("delivery_id", delivery_id);
        map.put("status", status);
        map.put("timestamp", time);
        String murl = su.getUrl(map,url);
        // The main Looper makes the loopj handler deliver onSuccess and onFailure on the main
        // thread, even though the request is sent from a worker thread.
        RequstUtils.get(murl,null, latestHandler = new AsyncHttpResponseHandler(Looper.getMainLooper()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (getActivity() == null) return;// 已离开本页
                if (this != latestHandler) return;// 后来的加载已取代这一次
                // Dismisses the last dialog created by GetOrder or Get_input; this load shows none
                // of its own.
                progressDialog.dismiss();
                try {
                    String result = new String(responseBody,
                            "UTF-8");
                    System.out.println(result);
                    JSONObject json = new JSONObject(result);
                    String status = json.getString("status");
                    String msg = json.getString("msg");
                    // all_phone and all_id are read before status is checked, so a reply without
                    // them fails the whole parse and leaves the lists empty.
                    all_phone = json.getString("all_phone");
                    all_id = json.getString("all_id");

                    // On a false status nothing is redrawn and no message is shown; the lists
                    // simply stay cleared.
                    if (status.equals("true")) {

                        JSONArray data = json.getJSONArray("data");

                        for (int i = 0; i < data.length(); i++) {
                            JSONObject temp = (JSONObject) data.get(i);
                            String id = temp.getString("id");
                            String name = temp.getString("name");
                            String first_addassort = temp.getString("first_addassort");
                            String second_addassort = temp.getString("second_addassort");
                            String phone = temp.getString("phone");
                            String order_time = temp.getString("order_time");
                            String platform_order_id = temp.getString("platform_order_id");
                            String platform_name = temp.getString("platform_name");
                            String call_status = temp.getString("call_status");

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


                        Log.i("lly","RefreshData gvlist.clear()2");
                        gvlist.clear();
                        // "first" holds a JSON array that is read as text and split by hand. For
                        // example, ["A","B"] becomes A,B, which splits into two cells. An empty
                        // array becomes "", which split turns into one empty cell.
                        String mValue = json.getString("first");
                        mValue = mValue.replace("[", "");
                        mValue = mValue.replace("]", "");
                        mValue = mValue.replace("\"", "");
                        String[] ary = mValue.split(",");
                        for(String s:ary){
                            gvlist.add(s);
                        }
                        //GridView显示
                        mHandler.sendEmptyMessage(0);



                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (getActivity() == null) return;// 已离开本页
                progressDialog.dismiss();
                // The lists were emptied before the request, so a new adapter here shows an empty
                // list.
                order_three_listview.setAdapter(new MyListViewAdapter(getActivity()));// 列表已在请求前清空
                Toast.makeText(getActivity(),"获取数据失败,请重新获取",Toast.LENGTH_SHORT).show();
                           }
        });

    }

    /**
     * Handles every message the same way, whatever its what value: it redraws the grid from gvlist
     * and the list from the order lists, then shows an update toast. RefreshData only sends
     * message 0.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Log.i("lly","gvlist = " + gvlist.size());
            AddGridView();
            MyListViewAdapter adpter = new MyListViewAdapter(getActivity());
            order_three_listview.setAdapter(new MyListViewAdapter(getActivity()));
            adpter.notifyDataSetChanged();
            Toast.makeText(getActivity(),"数据已更新",Toast.LENGTH_SHORT).show();
            super.handleMessage(msg);
        }
    };

    //本页被选中时刷新数据
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // getView() is null until onCreateView has returned. A visibility hint that arrives
        // earlier therefore starts no refresh, and onCreate's GetOrder covers the first load.
        if (isVisibleToUser && getView() != null) {
            new GetDataTask().execute();
        }
    }

        /**
         * Only moves the RefreshData call off the main thread. The HTTP request is asynchronous
         * anyway, so onPostExecute runs before the reply arrives.
         */
        private class GetDataTask extends AsyncTask<Void,Void,Void> {
        @Override
        protected Void doInBackground(Void... params) {
            RefreshData("已成交");
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            super.onPostExecute(result);
        }
    }




    @Override
    public void onClick(View v) {

        int line;

        switch (v.getId()){
            case R.id.order_three_down:
                // Same ceiling row count as in AddGridView.
                if (gvlist.size()%3>0){
                    line = gvlist.size()/3+1;
                }else{
                    line = gvlist.size()/3;
                }


                // Up to nine categories always use the full row height and never toggle. Above
                // nine, each tap alternates between all rows and dpi * 306 / 3. For example, 13
                // items give 5 rows: about 166.7 dp expanded, which is 250 px at 1.5, and 153 px
                // collapsed. AddGridView sets its own collapsed height without changing
                // downswitch.
                if(gvlist.size()<=9){
                    order_three_title.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int) (dpi*100*line/3)));
                }else{
                        if (downswitch) {

                        order_three_title.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int) (dpi*100*line/3)));

                        downswitch =false;
                    } else {
                        order_three_title.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int) (dpi*306/3)));
                        downswitch =true;
                    }
                }


                break;
            case R.id.order_three_phones:
                // The bulk dial is sent only after the user confirms; the negative button does
                // nothing.
                new AlertDialog.Builder(getActivity()).setTitle("确认").setMessage("确认要一键拨号吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                          All_phone();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();

                break;


        }

    }
    /**
     * Full reload: clears the categories and every order list, then refills both from the status
     * query. The grid is drawn directly in the callback, because the callback runs on the thread
     * that owns the views.
     */
    public void GetOrder(String status){

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("获取数据中，请稍候");
        progressDialog.setCancelable(true);
        progressDialog.show();

        gvlist.clear();
        ids.clear();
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
        String delivery_id = LocalStorageKeeper.select(getActivity(),"delivery_id");
        String time = su.TimeStamp(getActivity());


        map.put("delivery_id",delivery_id);
        map.put("status",status);
        map.put("timestamp",time);
        String murl = su.getUrl(map,url);
        System.out.println(murl);
        RequstUtils.get(murl,null,latestHandler = new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (getActivity() == null) return;// 已离开本页
                progressDialog.dismiss();
                Toast.makeText(getActivity(),"获取数据失败，请重新获取",Toast.LENGTH_SHORT).show();
             }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (getActivity() == null) return;// 已离开本页
                if (this != latestHandler) return;// 后来的加载已取代这一次
                progressDialog.dismiss();

                try {
                    String result = new String(responseBody,"UTF-8");
                    System.out.println(result);
                    JSONObject json = new JSONObject(result);
                    String status = json.getString("status");
                    String msg = json.getString("msg");
                    // Read before the status check, as in RefreshData, so a reply without these
                    // keys skips both the grid and the list data.
                    all_phone = json.getString("all_phone");
                    all_id = json.getString("all_id");
                    if(status.equals("true")){

                        JSONArray data = json.getJSONArray("data");

                        for (int i = 0; i < data.length(); i++) {
                            JSONObject temp = (JSONObject) data.get(i);
                            String id = temp.getString("id");
                            String name = temp.getString("name");
                            String first_addassort = temp.getString("first_addassort");
                            String second_addassort = temp.getString("second_addassort");
                            String phone = temp.getString("phone");
                            String order_time = temp.getString("order_time");
                            String platform_order_id = temp.getString("platform_order_id");
                            String platform_name = temp.getString("platform_name");
                            String call_status = temp.getString("call_status");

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
                        String mValue = json.getString("first");
                        mValue = mValue.replace("[", "");
                        mValue = mValue.replace("]", "");
                        mValue = mValue.replace("\"", "");
                        String[] ary = mValue.split(",");
                        for(String s:ary){
                            gvlist.add(s);
                        }
                        Log.i("lly", "gvlist.size() = " +gvlist.size());
                         // The grid is redrawn only on a true status. On false, gvlist was cleared
                         // but the grid adapter is not rebuilt.
                         AddGridView();
                            Toast.makeText(getActivity(),msg,1000).show();

                    }else{
                        Toast.makeText(getActivity(),msg,1000).show();
                    }


                } catch (Exception e) {

                    e.printStackTrace();
                }
                MyListViewAdapter adpter = new MyListViewAdapter(getActivity());
                // A new adapter is attached in every success path, including a false status or a
                // parse failure, so the list always reflects the current lists.
                order_three_listview.setAdapter(new MyListViewAdapter(getActivity()));
                adpter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Reads the fragment's order lists live at each getView call, so its rows change whenever the
     * lists change. getItem and getItemId carry no data.
     */
    class MyListViewAdapter extends BaseAdapter {
            private Context context;
            private LayoutInflater minflater;

        public MyListViewAdapter(Context context) {
            this.context = context;
            minflater = LayoutInflater.from(context);

        }

        @Override
        public int getCount() {
            // Only ids is counted. The other lists are indexed by the same position and are filled
            // in step with it.
            return ids.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
              // A new holder and a new row view are made for every call, so each row's listeners
              // capture only that row's holder and position.
              final  MyHolder holder = new MyHolder();
              // the row's "first:second", taken now, so a later clear or reload of the lists does not change it
              final String first_addassort = first_addassorts.get(position)+":"+second_addassorts.get(position);

                // a fresh row is inflated every time, so the listeners always see this position
                convertView = minflater.inflate(R.layout.order_listview_item, parent, false);
                holder.order_item_text = (TextView) convertView.findViewById(R.id.order_item_text);
                holder.order_item_text_time = (TextView)convertView.findViewById(R.id.order_item_text_time);
                holder.order_item_id = (TextView)convertView.findViewById(R.id.order_item_id);
                holder.order_item_address= (TextView)convertView.findViewById(R.id.order_item_address);
                holder.order_item_name =(TextView) convertView.findViewById(R.id.order_item_name);
                holder.order_item_phone = (TextView)convertView.findViewById(R.id.order_item_phone);
                holder.order_item_shop =(Button) convertView.findViewById(R.id.order_item_shop);
                holder.order_item_button_delete = (Button)convertView.findViewById(R.id.order_item_button_delete);
                holder.order_item_button_notification=(Button) convertView.findViewById(R.id.order_item_button_notification);
                holder.order_item_button_submit = (Button)convertView.findViewById(R.id.order_item_button_submit);
                holder.order_item_iamge = (ImageView)convertView.findViewById(R.id.order_item_iamge);
                holder.order_item_button_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(getActivity()).setTitle("确认").setMessage("确认要删除吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // The id is read from the row's text view when the user confirms,
                                // not from the lists, so clearing the lists meanwhile does not
                                // change it.
                                String id = holder.order_item_id.getText().toString().trim();
                                if(!TextUtils.isEmpty(id)){
                                    // The reload filter is the one taken when the row was bound.
                                    GetDelete(id,first_addassort);
                                }else{
                                    Toast.makeText(getActivity(),"删除失败",Toast.LENGTH_SHORT).show();

                                }
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();

                    }

                });
                // The phone text is underlined through Html.fromHtml, and toString on the
                // resulting Spanned drops the markup, so only the number is dialed. ACTION_CALL
                // dials at once and needs the CALL_PHONE permission.
                holder.order_item_phone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        String phone = holder.order_item_phone.getText().toString().trim();
                        if(!TextUtils.isEmpty(phone)){
                            Intent phoneIntent = new Intent(
                                    "android.intent.action.CALL", Uri.parse("tel:"
                                    + phone));
                            startActivity(phoneIntent);
                        }else{
                            Toast.makeText(getActivity(),"拨打失败",Toast.LENGTH_SHORT).show();
                        }

                    }
                });
                holder.order_item_button_notification.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(getActivity()).setTitle("确认").setMessage("确认要通知本单吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String id = holder.order_item_id.getText().toString().trim();
                                String phone = holder.order_item_phone.getText().toString().trim();
                                System.out.println("notification:"+ id + "," + phone);
                                // A notice needs both the id and the phone text; otherwise only a
                                // failure toast is shown.
                                if((!TextUtils.isEmpty(id))&&(!TextUtils.isEmpty(phone))){
                                    GetNotice(id,phone);
                                }else{
                                    Toast.makeText(getActivity(),"通知失败",Toast.LENGTH_SHORT).show();
                                }

                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();
                    }
                });
                // The tag is set, but the holder is never read back, because rows are always
                // inflated fresh.
                convertView.setTag(holder);

            // A call_status of "0" or "1" selects that level of the row image's drawable. Any
            // other value leaves the level as inflated.
            if(call_statuss.get(position).equals("0")){
                holder.order_item_iamge.getDrawable().setLevel(0);
            }
            if(call_statuss.get(position).equals("1")){
                holder.order_item_iamge.getDrawable().setLevel(1);
            }

            holder.order_item_button_submit.setText("已成交");
            holder.order_item_id.setText(ids.get(position));
            holder.order_item_name.setText((names.get(position)));
            // Wrapped in an underline tag, so the phone looks like a link; tapping it dials.
            holder.order_item_phone.setText(Html.fromHtml("<u>"+phones.get(position)+"</u>"));
            holder.order_item_text.setText("#"+platform_order_ids.get(position));
            holder.order_item_shop.setText(platform_names.get(position));
            holder.order_item_text_time.setText(order_times.get(position));
            // The two category parts are joined with no separator, for example "A" and "B" give
            // "AB". The filter key built above uses "A:B".
            holder.order_item_address.setText(first_addassorts.get(position)+""+second_addassorts.get(position));


            return convertView;


        }
    }
    /**
     * Holds the views of one row for the listeners created in getView.
     */
    class MyHolder {

        TextView order_item_text_time;
        TextView order_item_id;
        TextView order_item_text;
        TextView order_item_address;

        TextView order_item_name ;
        TextView order_item_phone;
        Button order_item_shop ;
        Button order_item_button_submit;
        Button  order_item_button_delete;
        Button order_item_button_notification;
        ImageView order_item_iamge;




    }
}
