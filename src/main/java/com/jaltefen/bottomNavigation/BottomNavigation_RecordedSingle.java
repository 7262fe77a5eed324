/*
 * Runs an order-entry screen where the user builds rows of station, building and phone, with the
 * phone typed or dictated, and sends all rows to the server in one GET request.
 * Station-to-building data is read in onCreateView from a stored JSON string into map. The list
 * shows item, whose last entry is the editable row itemmap, and MyListViewAdapter draws the rows
 * and handles their clicks. Dictation, started from the last row, passes through the recognizer
 * callbacks into printResult, which puts the text into that row through setResult. GetSubmit joins
 * the committed rows with the tracked text of the trailing row (addchangkey, addchangvalue,
 * addchangphone), then the response callbacks reset or restore the list.
 */
package com.jaltefen.bottomNavigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jaltefen.iflytek.speech.util.ApkInstaller;
import com.jaltefen.iflytek.speech.util.JsonParser;
import com.jaltefen.location.RecordedSingle_title_location;
import com.jaltefen.location.Upload_order;
import com.jaltefen.myApplication.RequstUtils;
import com.jaltefen.sharePreference.LocalStorageKeeper;
import com.jaltefen.startup.StartupUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lifecycle order matters here: onCreate seeds item with the trailing row, onCreateView fills map
 * and creates the recognizers, and onViewCreated builds the adapter and the result field.
 * printResult writes to both of those.
 */
public class BottomNavigation_RecordedSingle extends Fragment implements OnClickListener {
	private static String TAG = BottomNavigation_RecordedSingle.class
			.getSimpleName();

	private Button record_submit;
	private RelativeLayout intent_Location, intent_first_upload;
	private TextView voice_textview;
	/**
	 * Index of the row whose dictation icon was last pressed, or -1 until then. printResult passes
	 * it to setResult so the dictated phone appears in that row.
	 */
	public int postion = -1;
	private ListView recordedsingle_listview;
	private MyListViewAdapter adapter;
	// 存放站名对应的楼栋
	private Map<String, String> map = new HashMap<String, String>();
	// 用做装数据（站名、楼栋、电话）
	private Map<String, String> mapr = new HashMap<String, String>();
	private EditText mResultText;
	/**
	 * Scratch list of building names for the building picker, refilled on each building-button
	 * click.
	 */
	private List<String> valuelist = new ArrayList<String>();
	/**
	 * Scratch list of station names, refilled on each station-button click on the last row. Its
	 * order follows the HashMap map, so it is not sorted.
	 */
	private List<String> keylist = new ArrayList<String>();
	/**
	 * The picker dialog currently open from mShowDialog. Each call replaces it, and an item click
	 * dismisses the one stored here.
	 */
	private Dialog builder;

	/**
	 * Rows shown by the list, each a map with first (station), second (building) and phone.
	 * Committed rows come first and the trailing editable row comes last.
	 */
	List<Map<String, String>> item = new ArrayList<Map<String, String>>();
	/**
	 * Map object of the trailing editable row. initmap and a failed submit re-add this same
	 * instance, and the add-row icon writes the chosen station and building into it.
	 */
	Map<String, String> itemmap = new HashMap<String, String>();

	private SpeechRecognizer mIat;// 语音识别对象
	private RecognizerDialog mIatDialog;// 语音识别ｄｉａｌｏｇ
	private SharedPreferences mSharedPreferences;// 缓存
	private String mEngineType = "cloud";// 云或本地
	/**
	 * Partial results keyed by their sn field. LinkedHashMap keeps arrival order, so joining the
	 * values rebuilds the sentence in order, and a repeated sn overwrites its earlier text.
	 */
	private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();// 结果

	/**
	 * Station and building of the last row at the moment dictation began, shown with the dictated
	 * phone through setResult. The add-row icon clears them.
	 */
	public String getkey = "";
	public String getvalue = "";
	/**
	 * Order-submit endpoint, which GetSubmit hands together with mapr to StartupUtil.getUrl.
	 */
	private String url = StartupUtil.getHOST() + StartupUtil.getOrderInput();
	/**
	 * Latest text of a station button, building button and phone field, kept by the TextWatchers
	 * in getView. GetSubmit appends them as the trailing row's values.
	 */
	private String addchangkey = "";
	private String addchangvalue = "";
	private String addchangphone = "";
	/**
	 * Notice title from the stored JSON, shown in voice_textview. Tapping that view opens the
	 * notice page.
	 */
	private String notify = "";

	// 语音初始化
	int ret = 0;// 结果返回码
	/**
	 * Handed to both the recognizer and the dialog. On a successful init it applies setParam;
	 * otherwise it only logs the code.
	 */
	private InitListener mInitListener = new InitListener() {
		@Override
		public void onInit(int code) {
			if (code == ErrorCode.SUCCESS) {
				setParam();
			} else {
				Log.d(TAG, "SpeechRecognizer init() code = " + code);
			}

		}
	};
	// 带对话框方法//////////////////////////////////////////////////////////////////////
	private RecognizerDialogListener mRecognizerDialogListener = new RecognizerDialogListener() {

		// isLast is ignored here, so every result the dialog delivers is merged by printResult
		// under its sn.
		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			printResult(results);

		}

		/**
		 * 识别回调错误.
		 */
		@Override
		public void onError(SpeechError error) {

		}

	};

	// 不带对话框方法/////////////////////////////////////////////////////////////////////
	private RecognizerListener mRecognizerListener = new RecognizerListener() {
		@Override
		public void onVolumeChanged(int volume, byte[] data) {
			Log.d(TAG, "返回音频数据：" + data.length);
		}

		@Override
		public void onResult(final RecognizerResult results, boolean isLast) {
			Log.d(TAG, results.getResultString());
			// Without the dialog, only the final result is shown.
			if (isLast) {
				printResult(results);
			}
		}

		@Override
		public void onEndOfSpeech() {
		}

		@Override
		public void onBeginOfSpeech() {
		}

		@Override
		public void onError(SpeechError error) {
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

		}
	};

	/**
	 * Extracts the text of one recognition result, files it under its sn and rejoins all stored
	 * pieces. It writes the whole into mResultText, addchangphone and the adapter's override for
	 * row postion. Example: pieces with sn 1 "138" and sn 2 "0000" give "1380000".
	 */
	private void printResult(RecognizerResult results) {
		String text = JsonParser.parseIatResult(results.getResultString());

		String sn = null;
		// 读取json结果中的sn字段
		try {
			JSONObject resultJson = new JSONObject(results.getResultString());
			sn = resultJson.optString("sn");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// If the sn could not be read, the text is stored under a null key, which HashMap allows.
		mIatResults.put(sn, text);

		StringBuffer resultBuffer = new StringBuffer();
		for (String key : mIatResults.keySet()) {
			resultBuffer.append(mIatResults.get(key));
		}

		mResultText.setText(resultBuffer.toString());
		// Moves the cursor after the last character of the joined text.
		mResultText.setSelection(mResultText.length());
		addchangphone = resultBuffer.toString();
		adapter.setResult(resultBuffer.toString(), getkey, getvalue, postion);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Seeds item with the trailing row before any view exists, so the adapter has a row to
		// draw from the start.
		initmap();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View parentView = inflater.inflate(
				R.layout.bottomnavigation_recordedsingle, container, false);
		// Stored JSON holding notify, notify_url and data.all_address. A JSONException stops the
		// parse and keeps whatever stations were read before it.
		String result = LocalStorageKeeper.select(getActivity(), "first");
		try {
			Log.i("lly", result);
			JSONObject re = new JSONObject(result);
			notify = re.getString("notify");
			LocalStorageKeeper.keepString(getActivity(), "notify_url",
					re.getString("notify_url"));
			JSONArray allAddress = re.getJSONObject("data").getJSONArray("all_address");

			for (int i = 0; i < allAddress.length(); i++) {
				// 拿到json格式里的每行对象
				JSONObject temp = (JSONObject) allAddress.get(i);
				String key = temp.getString("first");
				String mValuer = temp.getString("second");
				// Strips the brackets from the building list, so ["1","2"] becomes "1","2". The
				// quotes are removed later, when the building picker opens.
				mValuer = mValuer.replace("[", "");
				mValuer = mValuer.replace("]", "");

				map.put(key, mValuer);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		for (int i = 0; i < valuelist.size(); i++) {
			System.out.println(valuelist.get(i));
		}

		// 使用SpeechRecognizer对象，可根据回调消息自定义界面；
		mIat = SpeechRecognizer.createRecognizer(getActivity(), mInitListener);
		// 使用SpeechDialog，界面简洁，易于使用
		mIatDialog = new RecognizerDialog(getActivity(), mInitListener);

		// The same preference file that setParam and the dictation icon read for engine options
		// and the choice of dialog.
		mSharedPreferences = getActivity().getSharedPreferences(
				"com.iflytek.setting", Activity.MODE_PRIVATE);
		mInstaller = new ApkInstaller(getActivity());

		return parentView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mResultText = (EditText) view.findViewById(R.id.iat_text);
		intent_Location = (RelativeLayout) view
				.findViewById(R.id.intent_Location);
		record_submit = (Button) view.findViewById(R.id.record_submit);
		intent_first_upload = (RelativeLayout) view
				.findViewById(R.id.intent_first_upload);
		voice_textview = (TextView) view.findViewById(R.id.voice_textview);

		// 开始进行加载listView
		recordedsingle_listview = (ListView) view
				.findViewById(R.id.recordedsingle_listview);
		// Built here, after onCreate has already seeded item.
		adapter = new MyListViewAdapter(getActivity());
		recordedsingle_listview.setAdapter(adapter);
		voice_textview.setText(LocalStorageKeeper.select(getActivity(), "head"));// 更新头部
		// 设置监听器
		intent_first_upload.setOnClickListener(this);
		intent_Location.setOnClickListener(this);
		record_submit.setOnClickListener(this);
		voice_textview.setOnClickListener(this);
		// 提示改进公告标题
		voice_textview.setText(notify);
		mEngineType = "cloud";

	}

	/**
	 * Appends the trailing editable row and resets itemmap to the placeholders. It runs in
	 * onCreate and after a successful submit has cleared item, so the list then ends with exactly
	 * this row.
	 */
	public void initmap() {
		itemmap.put("first", "请选择");
		itemmap.put("second", "请选择");
		itemmap.put("phone", " ");
		item.add(itemmap);
	}

	// 进行提交数据
	public void GetSubmit() {

		// Only the station and the phone are checked here; the building value is sent as tracked.
		if (!TextUtils.isEmpty(addchangkey) &&  !TextUtils.isEmpty(addchangphone)) {
			// Drops the trailing editable row, whose map is itemmap, so the loop only joins
			// committed rows; the list is told at once, so it never lays out a row that item no
			// longer holds. onSuccess puts a fresh trailing row back through initmap, and
			// onFailure puts this one back, showing what was entered, so a retry sends every row
			// shown.
			item.remove(item.size() - 1);// 删除多余的一行
			adapter.notifyDataSetChanged();
			// The button ignores taps until a response callback makes it clickable again.
			record_submit.setClickable(false);
			mapr.clear();
			StartupUtil su = new StartupUtil();
			String time = su.TimeStamp(getActivity());
			String delivery_id = LocalStorageKeeper.select(getActivity(),
					"delivery_id");
			String delivery_name = LocalStorageKeeper.select(getActivity(),
					"delivery_name");
			String phone = LocalStorageKeeper.select(getActivity(), "phone");
			String area_id = LocalStorageKeeper.select(getActivity(), "area_id");
			String kess = "";
			String seconds = "";
			String phones = "";
			// Joins each committed row into three comma-terminated lists, in row order.
			for (int i = 0; i < item.size(); i++) {
				kess += item.get(i).get("first") + ",";
				seconds += item.get(i).get("second") + ",";
				phones += item.get(i).get("phone") + ",";
			}
			String lng = "";
			String lat = "";
			try {
				lng = LocalStorageKeeper.select(getActivity(), "lng");
				lat = LocalStorageKeeper.select(getActivity(), "lat");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			mapr.put("lng", lng);
			mapr.put("lat", lat);

			// Placeholder entries are cut out and the trailing row's tracked values appended.
			// Example: rows A/1/111 and B/2/222 plus a trailing C/3/333 give first "A,B,C,",
			// second "1,2,3," and phone "111,222,333,".
			mapr.put("first", kess.replace("请选择,", "") + addchangkey + ",");
			mapr.put("second",
					seconds.replace("请选择,", "") + addchangvalue + ",");
			// A phone of a single space, the trailing row's initial value, becomes " ," in the
			// join and is removed here.
			mapr.put("phone", phones.replace(" ,", "") + addchangphone + ",");

			mapr.put("timestamp", time);
			mapr.put("delivery_id", delivery_id);
			mapr.put("delivery_name", delivery_name);
			mapr.put("delivery_phone", phone);
			mapr.put("area_id", area_id);

			String mUrl = su.getUrl(mapr, url);
			Log.i("lly", "this one" + mUrl);
			RequstUtils.get(mUrl, null, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] response) {
					// Callbacks can arrive after the fragment has left its activity. Returning
					// then avoids calls made with a null context.
					if (getActivity() == null) return;// 已离开本页
					getkey = "";
					getvalue = "";
					addchangkey = "";
					addchangvalue = "";
					addchangphone = "";
					record_submit.setClickable(true);
					// A body that is not JSON with a msg field only skips the toast; the reset
					// below still runs.
					try {
						String s = new String(response, "UTF-8");
						JSONObject json = new JSONObject(s);
						String mess = json.getString("msg");
						Toast.makeText(getActivity(), mess, Toast.LENGTH_SHORT)
								.show();

					} catch (Exception e) {
						e.printStackTrace();
					}
					// Rebuilds the list as one fresh trailing row and drops the dictation
					// override, so the values just sent are not drawn again.
					item.clear();// 清空之前的数据
					initmap();
					adapter.setResult("", "", "", -1);// 语音填入的那一行也清掉
					adapter.notifyDataSetChanged();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] errorResponse, Throwable e) {
					if (getActivity() == null) return;// 已离开本页
					record_submit.setClickable(true);
					item.add(itemmap);
					// No separate notifyDataSetChanged is needed, because setResult issues one.
					adapter.setResult(addchangphone, addchangkey, addchangvalue, item.size() - 1);// 填过的内容照旧显示
					Toast.makeText(getActivity(), "提交失败,请检查网络是否连接",
							Toast.LENGTH_SHORT).show();
				}
			});

		} else {
			Toast.makeText(getActivity(), "提交失败", Toast.LENGTH_SHORT).show();

		}

	}

	/**
	 * Draws each row of item and wires its controls. On the last row, the station button opens the
	 * station picker and the icons start dictation or commit the row. On earlier rows, the station
	 * button offers deletion.
	 */
	class MyListViewAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Context context;
		private String phone;
		private String key;
		private String value;
		private int position;

		/**
		 * Stores a one-row override with the dictated phone and the station and building chosen at
		 * dictation time, or with what a failed submit puts back. getView shows it in place of
		 * item data for that row.
		 */
		public void setResult(String phone, String key, String value,
				int position) {
			this.phone = phone;
			this.key = key;
			this.value = value;
			this.position = position;
			// Goes through the fragment's adapter field, which refers to this instance once
			// onViewCreated has run.
			adapter.notifyDataSetChanged();
		}

		public MyListViewAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Row count follows item directly, so every change to item needs a notify call before
			// the list redraws it.
			return item.size();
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
		public View getView(final int index, View convertView, ViewGroup parent) {
			// A new row view and holder are inflated on every call and convertView is never
			// reused, so listeners are not stacked onto a recycled view.
			final MyHolder holder = new MyHolder();
			convertView = inflater.inflate(R.layout.recordedsingle_list_item,
					parent, false);
			holder.record_one = (Button) convertView
					.findViewById(R.id.record_one);
			holder.record_two = (Button) convertView
					.findViewById(R.id.record_two);
			holder.record_autocompletetextview = (EditText) convertView
					.findViewById(R.id.record_autocompletetextview);
			holder.record_image = (ImageView) convertView
					.findViewById(R.id.record_image);
			holder.record_image1 = (ImageView) convertView
					.findViewById(R.id.record_image1);

			// The override applies only while its phone is non-empty and the row index matches its
			// position.
			if (!TextUtils.isEmpty(phone) && position == index) {
				holder.record_one.setText(key);
				holder.record_autocompletetextview.setText(phone);
				holder.record_two.setText(value);
			} else {
				holder.record_one.setText(item.get(index).get("first"));
				holder.record_two.setText(item.get(index).get("second"));
				holder.record_autocompletetextview.setText(item.get(index).get(
						"phone"));

			}
			holder.record_one.setEnabled(true);
			holder.record_two.setEnabled(true);
			holder.record_autocompletetextview.setEnabled(true);
			holder.record_image.setEnabled(true);
			holder.record_image1.setEnabled(true);
			holder.record_autocompletetextview
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							item.size();

						}
					});
			holder.record_one.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					keylist.clear();
					// Only the last row picks a station; tapping a committed row asks to delete it
					// instead.
					if (item.size() - 1 == index) {
						// 存放站名
						Set<Map.Entry<String, String>> entryseSet = map
								.entrySet();
						for (Map.Entry<String, String> entry : entryseSet) {
							keylist.add(entry.getKey());
						}
						mShowDialog(keylist, holder.record_one);
					} else {
						new AlertDialog.Builder(getActivity())
								.setTitle("删除!!!").setMessage("确定要删除本行吗?")
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface d,
															int which) {
														// index is the position captured when the row was
														// drawn. The redraw afterwards rebinds every row to
														// its new index.
														item.remove(index);
														for (int m = 0; m < item
																.size(); m++) {
															System.out
																	.println(item
																			.get(m));
														}
														adapter.notifyDataSetChanged();

													}
												}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

													@Override
													public void onClick(DialogInterface dialog,
															int which) {

													}
												}).show();
					}

				}
			});

			holder.record_two.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 拿到button里的值
					String key = holder.record_one.getText()
							.toString().trim();
					// Returns while the station shows the placeholder, or while it is empty on a
					// committed row.
					if (key.equals("请选择")
							|| (TextUtils.isEmpty(key) && item.size() - 1 != index)) {
						return;
					}
					valuelist.clear();
					// Example: a stored value "1","2" loses its quotes and becomes 1,2, and the
					// tokenizer yields 1 and 2 for the picker. StringTokenizer skips empty pieces
					// between commas.
					String buildings = map.get(key).replace("\"", "");// 拿到所有楼栋
					StringTokenizer st = new StringTokenizer(buildings, ",");
					while (st.hasMoreElements()) {
						valuelist.add(st.nextToken());
					}
					mShowDialog(valuelist, holder.record_two);
				}
			});

			holder.record_image.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					/**
					 * 使用SpeechRecognizer对象，可根据回调消息自定义界面；
					 */
					postion = index;
					String key = holder.record_one.getText()
							.toString().trim();
					String value = holder.record_two.getText()
							.toString().trim();
					// Dictation is allowed only on the last row with a real station chosen; the
					// building may still be empty.
					if (key.equals("请选择") || TextUtils.isEmpty(key)
							|| item.size() - 1 != index) {
						return;
					}
					holder.record_image.setEnabled(true);
					getkey = key;
					getvalue = value;
					// 清空显示内容
					mResultText.setText(null);
					mIatResults.clear();
					// The stored preference chooses between the recognizer dialog and silent
					// listening, defaulting to the dialog. On the silent path, ret keeps the start
					// code.
					boolean isShowDialog = mSharedPreferences.getBoolean(
							getString(R.string.pref_key_iat_show), true);
					if (isShowDialog) {
						// 显示听写对话框
						mIatDialog
								.setListener(mRecognizerDialogListener);
						mIatDialog.show();
					} else {
						// 不显示听写对话框
						ret = mIat.startListening(mRecognizerListener);
					}
				}
			});
			holder.record_image1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					getkey="";
					getvalue="";
					String key = holder.record_one.getText()
							.toString().trim();
					String value = holder.record_two.getText()
							.toString().trim();
					String phone = holder.record_autocompletetextview.getText()
							.toString().trim();
					// Commits the last row only when station, building and phone are all filled
					// and the station is not the placeholder.
					if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)
							|| TextUtils.isEmpty(phone) || key.equals("请选择")
							|| item.size() - 1 != index) {
						
						return;
					}
					// The trailing row keeps this station and building, so the next row starts
					// with them. Its phone stays as initmap set it.
					itemmap.put("first", key);
					itemmap.put("second", value);
					Map<String, String> mapitems = new HashMap<String, String>();
					mapitems.put("first", key);
					mapitems.put("second", value);
					mapitems.put("phone", phone);
					// Inserting at index puts the new committed row before the trailing row, which
					// moves to index + 1.
					item.add(index, mapitems);
					addchangphone = "";// 新的末行电话为空
					adapter.setResult("", "", "", -1);// 这一行已记入 item
					holder.record_image1.setEnabled(true);
					adapter.notifyDataSetChanged();
				}
			});

			holder.record_one.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable s) {
					// These watchers are added after the texts were set above, so redrawing a row
					// leaves the tracked fields alone. Only later picks or typing in any row
					// update them.
					addchangkey = holder.record_one.getText()
							.toString().trim();
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}
			});

			holder.record_two.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable s) {
					addchangvalue = holder.record_two.getText()
							.toString().trim();
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}
			});

			holder.record_autocompletetextview
					.addTextChangedListener(new TextWatcher() {
						@Override
						public void afterTextChanged(Editable s) {
							addchangphone = holder.record_autocompletetextview
									.getText().toString().trim();
						}

						@Override
						public void beforeTextChanged(CharSequence s,
								int start, int count, int after) {
						}

						@Override
						public void onTextChanged(CharSequence s, int start,
								int before, int count) {
						}
					});

			convertView.setTag(holder);
			return convertView;

		}

	}

	class MyHolder {
		public Button record_one;
		public Button record_two;
		public EditText record_autocompletetextview;
		public ImageView record_image;
		public ImageView record_image1;
	}

	/**
	 * Shows list in a dialog without a title and writes the tapped entry into tv. When tv is a row
	 * button, its TextWatcher then updates addchangkey or addchangvalue.
	 */
	public void mShowDialog(final List<String> list, final TextView tv) {
		builder = new Dialog(getActivity());
		builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
		builder.show();
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View viewDialog = inflater.inflate(R.layout.dialog_listview, null);
		WindowManager wm = getActivity().getWindowManager();
		Display d = wm.getDefaultDisplay(); // 获取屏幕宽、高用
		int width = d.getWidth();
		// Dialog width is 80% of the screen width; a 1080 px screen gives 864 px, with integer
		// division rounding down.
		LayoutParams params = new LayoutParams(width * 80 / 100,
				LayoutParams.WRAP_CONTENT);
		builder.setContentView(viewDialog, params);
		ListView lv = (ListView) viewDialog.findViewById(R.id.listview);
		lv.setAdapter(new ArrayAdapter<String>(getActivity(),
				R.layout.dialog_listview_item, list));
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				tv.setText(list.get(position));
				builder.dismiss();

			}
		});
	}

	@Override
	public void onClick(View v) {
		// Dispatches clicks on the header views and the submit button by view id.
		switch (v.getId()) {
		case R.id.intent_first_upload:
			Intent order = new Intent(getActivity(), Upload_order.class);
			startActivity(order);
			break;

		case R.id.intent_Location:
			Intent location = new Intent(getActivity(),
					RecordedSingle_title_location.class);
			startActivity(location);
			break;

		case R.id.voice_textview:
			startActivity(new Intent(getActivity(),
					RecordedSingle_NotifyWebView.class));
			break;
		case R.id.record_submit:
			GetSubmit();
			break;
		default:
			break;
		}
	}

	// ///////////////////////////////////////////////////语音component

	public void setParam() {
		// 清空参数
		mIat.setParameter(SpeechConstant.PARAMS, null);
		// 设置听写引擎
		mIat.setParameter(SpeechConstant.ENGINE_TYPE, mEngineType);
		// 设置返回结果格式
		mIat.setParameter(SpeechConstant.RESULT_TYPE, "json");

		 // Any value other than en_us is sent as zh_cn with that value as the accent, so the
		 // default gives the accent mandarin.
		 String lag = mSharedPreferences.getString("iat_language_preference",
		 "mandarin");
		 if (lag.equals("en_us")) {
		 // 设置语言
		 mIat.setParameter(SpeechConstant.LANGUAGE, "en_us");
		 } else {
		 //设置语言
		 mIat.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
		 // 设置语言区域
		 mIat.setParameter(SpeechConstant.ACCENT, lag);
		 }

		// 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
		mIat.setParameter(SpeechConstant.VAD_BOS,
				mSharedPreferences.getString("iat_vadbos_preference", "4000"));

		// 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入,
		// 自动停止录音
		mIat.setParameter(SpeechConstant.VAD_EOS,
				mSharedPreferences.getString("iat_vadeos_preference", "1000"));

		// 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
		mIat.setParameter(SpeechConstant.ASR_PTT,
				mSharedPreferences.getString("iat_punc_preference", "0"));

		// 设置音频保存路径，保存音频格式为wav，设置路径为sd卡请注意WRITE_EXTERNAL_STORAGE权限
		mIat.setParameter(SpeechConstant.AUDIO_FORMAT, "wav");
		// The recording is saved as a WAV file in the msc folder of external storage. The
		// end-point values above default to 4000 before speech and 1000 after it.
		mIat.setParameter(SpeechConstant.ASR_AUDIO_PATH, Environment
				.getExternalStorageDirectory() + "/msc/iat.wav");
	}

	/**
	 * Cancels any running session and releases the recognizer created in onCreateView.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// 退出时释放连接
		mIat.cancel();
		mIat.destroy();
	}

	ApkInstaller mInstaller;

}
