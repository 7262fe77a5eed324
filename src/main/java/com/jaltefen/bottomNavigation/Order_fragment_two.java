/*
 * Shows a list of orders of one fixed status for the stored delivery_id, with a grid of
 * first_addassort values above it that act as filters. GetOrder (run from onCreate) and
 * RefreshData (run when the page becomes visible) clear the shared parallel order lists, request
 * the full list, refill the lists and gvlist from the JSON reply, then resize the grid and rebind
 * the list. Tapping a grid cell calls Get_input, which requests only the matching orders. Row
 * buttons call GetDelete, GetSubmit or GetNotice; delete and submit then reload through Get_input
 * or GetOrder. Each list load stores its handler in latestHandler, so a success reply from an
 * earlier load is ignored.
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
 * Also handles taps on the two header icons, order_two_down and order_two_phones, through onClick
 * at the end of the class.
 */
public class Order_fragment_two extends Fragment implements View.OnClickListener {
    private GridView order_two_gridview;
    /**
     * Query parameters shared by every request method. Each method clears it first, so keys from
     * an earlier request, such as first_addassort or all_phone, do not carry into the next URL.
     */
    private Map<String, String> map = new HashMap<String, String>();
    private ListView order_two_listview;
    private RelativeLayout order_two_title;
    /**
     * dm.density as it is, so a density of 1.5 stays 1.5. All grid heights below are scaled by it
     * and cut to whole pixels.
     */
    private int three_line_height;
    /**
     * order_two_down toggles the height of the grid container; order_two_phones opens a
     * confirmation dialog.
     */
    private ImageView order_two_down, order_two_phones;
    /**
     * Only used when there are more than 9 grid cells. True means the next press expands the
     * container to all rows; false means the next press collapses it. AddGridView does not reset
     * it, so after a reload the next press follows the last toggle.
     */
    private boolean downswitch = true;
    /**
     * Display density, set in onViewCreated. It is 0 until then, and any height computed from it
     * would also be 0.
     */
    private float dpi;
    /**
     * Created only by GetOrder. Get_input and the load callbacks dismiss it without a null check,
     * so GetOrder must have run first, as onCreate ensures.
     */
    private ProgressDialog progressDialog = null;
    /** The handler of the latest list load; replies to earlier loads are dropped. */
    private AsyncHttpResponseHandler latestHandler;

    /**
     * Grid cells, one per entry of the reply's "first" field; ItemClickListener indexes this same
     * list.
     */
    private List<String> gvlist = new ArrayList<String>();
    /**
     * ids through call_statuss are parallel lists: index i of each one describes the same order,
     * and each is filled in the same loop iteration. MyListViewAdapter reads all of them at one
     * position, so they must always be cleared and filled together.
     */
    private List<String> ids = new ArrayList<String>();
    private List<String> names = new ArrayList<String>();
    private List<String> first_addassorts = new ArrayList<String>();
    private List<String> second_addassorts = new ArrayList<String>();
    private List<String> phones = new ArrayList<String>();
    private List<String> order_times = new ArrayList<String>();
    private List<String> platform_order_ids = new ArrayList<String>();
    private List<String> platform_names = new ArrayList<String>();
    private List<String> call_statuss = new ArrayList<String>();
    /**
     * Shared StartupUtil used by RefreshData; the other request methods create their own local
     * instance.
     */
    private StartupUtil su = new StartupUtil();
    /**
     * Each URL is the host plus one endpoint path, built once when the fragment is constructed.
     */
    private String urldelete = StartupUtil.getHOST() + StartupUtil.getOrderDelete();
    /**
     * Full-list endpoint, used by both GetOrder and RefreshData.
     */
    private String url = StartupUtil.getHOST() + StartupUtil.getOrderOneFirst();
    private String urlnotice = StartupUtil.getHOST() + StartupUtil.getOrderNotice();
    private String urlsubmit = StartupUtil.getHOST() + StartupUtil.getOrderSubmit();
    private String urlphone = StartupUtil.getHOST() + StartupUtil.getOrderPhones();
    /**
     * Filtered-list endpoint, used by Get_input.
     */
    private String urlinput = StartupUtil.getHOST() + StartupUtil.getOrderGetinput();
    /**
     * Overwritten by every successful list reply. GetOrder and RefreshData read it before checking
     * status, so a reply without all_id throws and nothing else in that reply is parsed.
     */
    private String all_id = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first load starts before the view exists. getActivity() is already set at this
        // point, so the progress dialog can be shown; the views that the reply fills are looked up
        // later, in onViewCreated.
        GetOrder("已配送");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.order_fragment_two, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        order_two_gridview = (GridView) view.findViewById(R.id.order_two_gridview);
        // A tap on a cell calls Get_input with that cell's text.
        order_two_gridview.setOnItemClickListener(new ItemClickListener());// 监听
        order_two_title = (RelativeLayout) view.findViewById(R.id.order_two_title);
        order_two_down = (ImageView) view.findViewById(R.id.order_two_down);
        order_two_phones = (ImageView) view.findViewById(R.id.order_two_phones);
        order_two_listview = (ListView) view.findViewById(R.id.order_two_listview);
        order_two_down.setOnClickListener(this);
        order_two_phones.setOnClickListener(this);
        // 获取显示窗口对象
        DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();
        // Kept as it is, for example 1.5 or 0.75. See the dpi field.
        dpi = dm.density;
    }

    /**
     * Sizes the grid container to fit its rows, then binds gvlist. Rows hold 3 cells: line =
     * ceil(size / 3), so 7 cells give 3 rows. Up to 9 cells, the height is dpi * 100 * line / 3
     * px; with dpi 2 and 3 rows that is 200. Above 9 cells, it is capped at dpi * 308 / 3, which
     * is 205 with dpi 2 because heights are cut to whole pixels.
     */
    public void AddGridView() {
        int line;
        if (gvlist.size() % 3 > 0) {
            line = gvlist.size() / 3 + 1;
        }
        else {
            line = gvlist.size() / 3;
        }

        if (gvlist.size() <= 9) {
            order_two_title.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    (int) (dpi * 100 * line / 3)));

        }
        else {
            order_two_title.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (dpi * 308 / 3)));
        }

        // 数据适配
        order_two_gridview.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.order_gridview_item,
                gvlist));
    }

    // 监听内部类
    class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            // position indexes gvlist directly; this works because the grid's adapter was built on
            // the same list.
            Get_input(gvlist.get(position));

        }

    }

    /**
     * Loads only the orders whose first_addassort matches the given value. Callers pass either a
     * grid cell or a "first:second" string built from a row. The order lists are cleared now and
     * the list gets a fresh adapter on them, so it is empty until the response arrives. This
     * method only dismisses the dialog left over from GetOrder and never shows a new one.
     */
    public void Get_input(final String first_addassort) {
        // Throws if GetOrder has never run, because progressDialog would still be null.
        progressDialog.dismiss();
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
        // getCount reads ids.size(), which is now 0, so the list shows empty until the reply is
        // handled.
        order_two_listview.setAdapter(new MyListViewAdapter(getActivity()));// 列表随之清空
        // This local instance hides the field su.
        StartupUtil su = new StartupUtil();
        String delivery_id = LocalStorageKeeper.select(getActivity(), "delivery_id");
        String time = su.TimeStamp(getActivity());
        // Uses the same status value as GetOrder, so the filter only narrows the list that is
        // already shown.
        map.put("status", "已配送");
        map.put("delivery_id", delivery_id);
        map.put("first_addassort", first_addassort);
        map.put("timestamp", time);
        String mUrl = su.getUrl(map, urlinput);
        System.out.println(mUrl);

        // latestHandler is assigned before the request is sent, so a success reply from an earlier
        // GetOrder, RefreshData or Get_input is dropped once this load starts.
        RequstUtils.get(mUrl, null, latestHandler = new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                    Throwable error) {
                if (getActivity() == null) return;// 已离开本页
                // Failure has no latestHandler check, so a failed older load still dismisses the
                // dialog and shows its toast.
                progressDialog.dismiss();
                Toast.makeText(getActivity(), "获取数据失败，请重新获取", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (getActivity() == null) return;// 已离开本页
                if (this != latestHandler) return;// 后来的加载已取代这一次
                progressDialog.dismiss();
                try {
                    String result = new String(responseBody, "UTF-8");
                    System.out.println(result);
                    JSONObject json = new JSONObject(result);
                    String status = json.getString("status");
                    String msg = json.getString("msg");
                    if (status.equals("true")) {
                        // Unlike the full-list loads, all_id is updated here only when status is
                        // "true".
                        all_id = json.getString("all_id");
                        JSONArray data = json.getJSONArray("data");
                        // All nine getString calls run before any add. A row that lacks a key
                        // throws before it touches the lists, so the lists stay aligned; rows
                        // added before it are kept.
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

                    }
                    else {
                        Toast.makeText(getActivity(), msg, 1000).show();
                        // If the server rejects the filter, this falls back to a full reload. That
                        // call shows a new progress dialog and replaces latestHandler.
                        GetOrder("已配送");// 再执行一次刷新
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached after both success and a caught parse error. The fresh adapter set on
                // the list makes it re-read whatever the lists now hold.
                MyListViewAdapter adpter = new MyListViewAdapter(getActivity());
                order_two_listview.setAdapter(new MyListViewAdapter(getActivity()));
                adpter.notifyDataSetChanged();
            }

        });

    }

    // 本页被选中时刷新数据
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The view check is needed because RefreshData's reply rebuilds the grid and list views;
        // before onViewCreated, this method may be called with no view.
        if (isVisibleToUser && getView() != null) {
            new GetDataTask().execute();
        }
    }

    /**
     * Starts RefreshData off the main thread. RefreshData only clears the lists and sends the
     * request; its reply is delivered through the main looper.
     */
    private class GetDataTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            RefreshData("已配送");

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Does nothing beyond the default. The UI update happens later in mHandler, when the
            // reply arrives, not when this task ends.
            super.onPostExecute(result);
        }
    }

    /**
     * Marks order id as completed for this delivery_id, then reloads the filtered list.
     * first_addassort here is the row's "first:second" string, which is passed on to Get_input
     * unchanged.
     */
    public void GetSubmit(String id, final String first_addassort) {

        map.clear();
        StartupUtil su = new StartupUtil();
        String delivery_id = LocalStorageKeeper.select(getActivity(), "delivery_id");
        String time = su.TimeStamp(getActivity());
        map.put("id", id);
        map.put("delivery_id", delivery_id);
        map.put("timestamp", time);
        // Sent with the same fixed status value as the list loads.
        map.put("status", "已配送");
        String mUrl = su.getUrl(map, urlsubmit);
        RequstUtils.get(mUrl, null, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                    Throwable error) {
                if (getActivity() == null) return;// 已离开本页
                Toast.makeText(getActivity(), "提交失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (getActivity() == null) return;// 已离开本页
                try {
                    String result = new String(responseBody, "UTF-8");
                    System.out.println(result);
                    JSONObject json = new JSONObject(result);
                    String msg = json.getString("msg");
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
               // Runs even if the reply could not be parsed, so the list is reloaded after any
               // success reply.
               Get_input(first_addassort);
            }

        });

    }

    /**
     * Sends a notice for order id to the given phone, with the stored lng and lat when they can be
     * read. Unlike delete and submit, it sends no delivery_id and does not reload the list
     * afterwards.
     */
    public void GetNotice(String id, String phone) {

        map.clear();
        StartupUtil su = new StartupUtil();
        String time = su.TimeStamp(getActivity());
        map.put("id", id);
        map.put("all_phone", phone);
        map.put("timestamp", time);
        // The location lookup has its own try block. If it throws, the request still goes out with
        // id, all_phone and timestamp only.
        try {
            String lng = LocalStorageKeeper.select(getActivity(), "lng");
            String lat = LocalStorageKeeper.select(getActivity(), "lat");
            map.put("lng", lng);
            map.put("lat", lat);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        String mUrl = su.getUrl(map, urlnotice);
        System.out.println("phone" + mUrl);
        RequstUtils.get(mUrl, null, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                    Throwable error) {
                if (getActivity() == null) return;// 已离开本页
                Toast.makeText(getActivity(), "拨号失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (getActivity() == null) return;// 已离开本页
                try {
                    String result = new String(responseBody, "UTF-8");
                    JSONObject json = new JSONObject(result);
                    String msg = json.getString("msg");
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });

    }

    /**
     * Deletes order id for this delivery_id. When first_addassort is not null, it reloads the same
     * filtered list through Get_input; otherwise it does a full reload through GetOrder, which
     * also shows a progress dialog.
     */
    public void GetDelete(String id, final String first_addassort) {

        map.clear();
        StartupUtil su = new StartupUtil();
        String delivery_id = LocalStorageKeeper.select(getActivity(), "delivery_id");
        String time = su.TimeStamp(getActivity());
        map.put("id", id);
        map.put("delivery_id", delivery_id);
        map.put("timestamp", time);
        String mUrl = su.getUrl(map, urldelete);
        RequstUtils.get(mUrl, null, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                    Throwable error) {
                if (getActivity() == null) return;// 已离开本页
                Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (getActivity() == null) return;// 已离开本页
                try {
                    String result = new String(responseBody, "UTF-8");
                    JSONObject json = new JSONObject(result);
                    String msg = json.getString("msg");
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The reload runs after any success reply, even if its JSON could not be parsed.
                if (first_addassort != null) {
                    Get_input(first_addassort);
                }
                else {
                    GetOrder("已配送");
                }

            }

        });

    }

    /**
     * Full reload without a progress dialog. The lists are cleared as soon as the request is
     * built, while the list still shows its old adapter. The reply is handed to mHandler instead
     * of updating views directly.
     */
    public void RefreshData(String status) {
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
        String delivery_id = LocalStorageKeeper.select(getActivity(), "delivery_id");
        String time = su.TimeStamp(getActivity());
        map.put("delivery_id", delivery_id);
        map.put("status", status);
        map.put("timestamp", time);
        String mUrl = su.getUrl(map, url);
        // The handler is bound to the main looper because this method is called from GetDataTask's
        // background thread, and the callbacks must touch views.
        RequstUtils.get(mUrl, null, latestHandler = new AsyncHttpResponseHandler(Looper.getMainLooper()) {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                    Throwable error) {
                if (getActivity() == null) return;// 已离开本页
                // Dismisses whatever dialog GetOrder left in progressDialog; RefreshData never
                // creates one itself.
                progressDialog.dismiss();
                // The lists were cleared before the request, so this shows an empty list.
                order_two_listview.setAdapter(new MyListViewAdapter(getActivity()));// 列表已在请求前清空
                Toast.makeText(getActivity(), "获取数据失败,请重新获取", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (getActivity() == null) return;// 已离开本页
                if (this != latestHandler) return;// 后来的加载已取代这一次
                progressDialog.dismiss();
                try {
                    String result = new String(responseBody, "UTF-8");
                    System.out.println(result);
                    JSONObject json = new JSONObject(result);
                    String status = json.getString("status");
                    // The value is not kept, but a reply without msg still throws here and skips
                    // the parse.
                    json.getString("msg");
                    all_id = json.getString("all_id");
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
                        // gvlist is cleared again right before it is refilled, so only this
                        // reply's cells are shown.
                        gvlist.clear();
                        String first = json.getString("first");
                        // Turns a JSON array string into cells by removing brackets and quotes and
                        // splitting on commas. For example, ["A","B"] becomes A and B. For [], the
                        // result is "", which split turns into one empty cell, so the grid gets
                        // one row. A value that contains a comma is split into two cells.
                        String mValue = first.replace("[", "");
                        String mValuer = mValue.replace("]", "");
                        first = mValuer.replace("\"", "");
                        String ary[] = first.split(",");
                        for (String s : ary) {
                            gvlist.add(s);
                        }
                        // The grid and list are rebuilt on mHandler's thread; no message fields
                        // are used, only what 0 signals.
                        mHandler.sendEmptyMessage(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        });

    }
    /**
     * Built with no looper, so it runs on the looper of the thread that constructs the fragment.
     * It rebuilds both views from the shared lists that RefreshData has just filled.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Log.i("lly", "gvlist = " + gvlist.size());

            AddGridView();
            final MyListViewAdapter adpter = new MyListViewAdapter(getActivity());
            order_two_listview.setAdapter(new MyListViewAdapter(getActivity()));
            adpter.notifyDataSetChanged();
            // Only background refreshes show this toast; GetOrder does not.
            Toast.makeText(getActivity(), "数据已更新", Toast.LENGTH_SHORT).show();

            super.handleMessage(msg);
        }

    };

    /**
     * Full reload with a progress dialog. Each call replaces the progressDialog field with a new
     * dialog, and that dialog is the one later dismissed by its own callbacks, by Get_input and by
     * RefreshData.
     */
    public void GetOrder(String status) {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("获取数据中，请稍候");
        // The user can close the spinner with Back; the request keeps running, and the reply is
        // still applied.
        progressDialog.setCancelable(true);
        progressDialog.show();
        // The lists are emptied now but the list is rebound only when the reply arrives, so the
        // list does not show the empty state in between.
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
        String delivery_id = LocalStorageKeeper.select(getActivity(), "delivery_id");
        String time = su.TimeStamp(getActivity());
        map.put("delivery_id", delivery_id);
        map.put("status", status);
        map.put("timestamp", time);
        String mUrl = su.getUrl(map, url);
        System.out.println(mUrl);

        RequstUtils.get(mUrl, null, latestHandler = new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                    Throwable error) {
                if (getActivity() == null) return;// 已离开本页
                progressDialog.dismiss();
                Toast.makeText(getActivity(), "获取数据失败，请重新获取", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (getActivity() == null) return;// 已离开本页
                if (this != latestHandler) return;// 后来的加载已取代这一次
                progressDialog.dismiss();
                try {
                    String result = new String(responseBody, "UTF-8");
                    System.out.println(result);
                    JSONObject json = new JSONObject(result);
                    String status = json.getString("status");
                    String msg = json.getString("msg");
                    // all_id is read before the status check, as in RefreshData, so a missing key
                    // skips the whole parse.
                    all_id = json.getString("all_id");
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
                        // Same "first" parsing as in RefreshData.
                        gvlist.clear();
                        String first = json.getString("first");
                        String mValue = first.replace("[", "");
                        String mValuer = mValue.replace("]", "");
                        first = mValuer.replace("\"", "");
                        String ary[] = first.split(",");
                        for (String s : ary) {
                            gvlist.add(s);
                        }

                        // The grid is resized and rebound only when status is "true"; on a
                        // rejected reply, the old cells stay.
                        AddGridView();
                    }
                    else {
                        // Shows the server's msg as the explanation when status is not "true".
                        Toast.makeText(getActivity(), msg, 1000).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The list is rebound after every success reply, whether accepted, rejected or
                // unparsable, so it shows the current contents of the lists.
                MyListViewAdapter adpter = new MyListViewAdapter(getActivity());
                order_two_listview.setAdapter(new MyListViewAdapter(getActivity()));
                adpter.notifyDataSetChanged();
            }

        });

    }

    /**
     * List adapter over the shared parallel lists. getView ignores convertView and inflates a
     * fresh row each time, so the listeners of each row capture only that row's holder and filter
     * key.
     */
    class MyListViewAdapter extends BaseAdapter {
        private LayoutInflater minflater;
        private Context context;

        public MyListViewAdapter(Context context) {
            super();
            this.context = context;
            minflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // The count comes from ids alone, so every other parallel list must be at least this
            // long, or getView throws.
            return ids.size();
        }

        @Override
        public Object getItem(int position) {
            // Row data is read straight from the lists in getView, not through getItem or
            // getItemId.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new holder for every row; it is stored with setTag but not read back here.
            final MyHolder m = new MyHolder();
            View itemView = minflater.inflate(R.layout.order_listview_item, parent, false);
            // The row's "first:second", taken now, so a later clear or reload of the lists does
            // not change it.
            final String first_addassort = first_addassorts.get(position) + ":"
                    + second_addassorts.get(position);
            m.order_item_text = (TextView) itemView.findViewById(R.id.order_item_text);
            m.order_item_text_time = (TextView) itemView.findViewById(R.id.order_item_text_time);
            m.order_item_id = (TextView) itemView.findViewById(R.id.order_item_id);
            m.order_item_address = (TextView) itemView.findViewById(R.id.order_item_address);
            m.order_item_name = (TextView) itemView.findViewById(R.id.order_item_name);
            m.order_item_phone = (TextView) itemView.findViewById(R.id.order_item_phone);
            m.order_item_shop = (Button) itemView.findViewById(R.id.order_item_shop);
            m.order_item_button_delete = (Button) itemView
                    .findViewById(R.id.order_item_button_delete);
            m.order_item_button_notification = (Button) itemView
                    .findViewById(R.id.order_item_button_notification);
            m.order_item_button_submit = (Button) itemView
                    .findViewById(R.id.order_item_button_submit);
            m.order_item_iamge = (ImageView) itemView.findViewById(R.id.order_item_iamge);
            m.order_item_button_delete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle("确认")
                            .setMessage("确认要删除吗？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The id comes from the row's text, set from ids when the row
                                    // was bound. A blank id stops the request and shows the
                                    // failure toast.
                                    String id = m.order_item_id.getText().toString().trim();
                                    if (!TextUtils.isEmpty(id)) {
                                        GetDelete(id, first_addassort);
                                    }
                                    else {
                                        Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
                                    }

                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).show();


                }
            });
            m.order_item_button_notification.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle("确认")
                            .setMessage("确认要通知本单吗？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    String id = m.order_item_id.getText().toString().trim();
                                    // The phone view holds underlined HTML text; toString returns
                                    // only the plain characters, so the tags are not sent.
                                    String phone = m.order_item_phone.getText().toString().trim();

                                    System.out.println("notification:" + id + "," + phone);
                                    // Both id and phone must be non-blank. Otherwise nothing is
                                    // sent and the failure toast is shown.
                                    if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(phone)) {
                                        GetNotice(id, phone);
                                    }
                                    else {
                                        Toast.makeText(getActivity(), "通知失败", Toast.LENGTH_SHORT).show();
                                    }

                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).show();

                }
            });
            m.order_item_phone.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String phone = m.order_item_phone.getText().toString().trim();
                    if (!TextUtils.isEmpty(phone)) {
                        // ACTION_CALL dials at once, with no dialer screen, and Android requires
                        // the CALL_PHONE permission for it.
                        Intent phoneIntent = new Intent(
                                "android.intent.action.CALL", Uri.parse("tel:" + phone));
                        // 启动
                        startActivity(phoneIntent);
                    }
                    else {
                        Toast.makeText(getActivity(), "拨打失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            m.order_item_button_submit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle("确认")
                            .setMessage("确认要成交本单吗？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    String id = m.order_item_id.getText().toString().trim();
                                    if (!TextUtils.isEmpty(id)) {
                                        GetSubmit(id, first_addassort);
                                    }
                                    else {
                                        Toast.makeText(getActivity(), "提交失败", Toast.LENGTH_SHORT).show();
                                    }

                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).show();

                }
            });
            // Stores the holder on the row view; the listeners above use the captured holder m
            // directly.
            itemView.setTag(m);

            // A call_status of "0" or "1" selects that level of the row image. Any other value
            // leaves the level as it was inflated.
            if (call_statuss.get(position).equals("0")) {
                m.order_item_iamge.getDrawable().setLevel(0);
            }
            if (call_statuss.get(position).equals("1")) {
                m.order_item_iamge.getDrawable().setLevel(1);
            }
            m.order_item_button_submit.setText("成交本单");
            m.order_item_id.setText(ids.get(position));
            m.order_item_name.setText(names.get(position));
            m.order_item_phone.setText(Html.fromHtml("<u>" + phones.get(position) + "</u>"));
            m.order_item_text.setText("#" + platform_order_ids.get(position));
            m.order_item_shop.setText(platform_names.get(position));
            m.order_item_text_time.setText(order_times.get(position));
            // The address joins the two parts with no separator, unlike the "first:second" key
            // passed to submit and delete.
            m.order_item_address.setText(first_addassorts.get(position)
                    + second_addassorts.get(position));

            return itemView;
        }
    }

    /**
     * Holds the views of one row so the click listeners can read the id and phone shown in that
     * row.
     */
    class MyHolder {
        TextView order_item_text, order_item_text_time, order_item_id, order_item_address,
                order_item_name, order_item_phone;
        Button order_item_shop, order_item_button_delete, order_item_button_notification,
                order_item_button_submit;
        ImageView order_item_iamge;
    };

    /**
     * Handles the two header icons that were registered in onViewCreated.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.order_two_down:

            // Same row count as AddGridView: ceil(size / 3), with 3 cells per row.
            int line;
            if (gvlist.size() % 3 > 0) {
                line = gvlist.size() / 3 + 1;
            }
            else {
                line = gvlist.size() / 3;
            }

            // With 9 cells or fewer, the height is always the full height of the rows, so the
            // button does not toggle. For example, 5 cells with dpi 2 give 2 rows and (int) 133.3
            // = 133 px.
            if (gvlist.size() <= 9) {

                order_two_title.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        (int) (dpi * 100 * line / 3)));
            }
            else {
                // With more than 9 cells, the height toggles. For example, 12 cells with dpi 2
                // give 4 rows: expanded is (int) 266.7 = 266 px, and collapsed is dpi * 306 / 3 =
                // 204 px.
                if (downswitch) {
                    order_two_title.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                            (int) (dpi * 100 * line / 3)));
                    downswitch = false;
                }
                else {
                    order_two_title.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                            (int) (dpi * 306 / 3)));
                    downswitch = true;
                }

            }

            break;
        case R.id.order_two_phones:

            // Confirming only shows a toast; this branch sends no request and starts no call.
            new AlertDialog.Builder(getActivity())
                    .setTitle("确认")
                    .setMessage("确认要一键拨号吗？")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Toast.makeText(getActivity(), "无法拨号。", Toast.LENGTH_SHORT).show();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).show();

            break;

        default:
            break;
        }

    }
}
