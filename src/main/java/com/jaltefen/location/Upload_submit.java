/*
 * Order upload screen. onCreate binds the views and calls GetAll, which fills the shop and
 * platform lists used by the pick dialogs. The photo is picked through ACTION_GET_CONTENT and kept
 * as imageUri. Submitting runs a chain: validation, then a spinner and a disabled button, then
 * GetToken, then Upload, then Submit. Upload reads the photo bytes and posts them with the token;
 * Submit sends the order with the returned key. Every path out of the chain ends in done, which
 * closes the spinner and re-enables the button, and a "true" status from Submit also finishes the
 * screen.
 */
package com.jaltefen.location;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jaltefen.bottomNavigation.BaseActivity;
import com.jaltefen.bottomNavigation.R;
import com.jaltefen.myApplication.RequstUtils;
import com.jaltefen.sharePreference.LocalStorageKeeper;
import com.jaltefen.startup.StartupUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 上传平台订单：选择店铺和平台，填写订单号和金额，选择订单照片；提交时先取上传凭证，
 * 把照片传到图片存储，再把订单连同照片的key提交给服务器
 * */
public class Upload_submit extends BaseActivity implements View.OnClickListener {
	/**
	 * Request code that onActivityResult checks, so that only the photo picker's result is
	 * handled.
	 */
	private static final int PICK_IMAGE = 1;//选择照片的请求码
	private RelativeLayout upload_submit_bakc;//返回
	private TextView upload_submit_dp_textview;//店铺
	private TextView upload_submit_pt_textview;//平台
	private EditText upload_submit_platform_id_edittext;//平台订单号
	private EditText upload_submit_jine_textview;//金额
	private RelativeLayout upload_submit_tp_relativeLayout;//选择照片
	private ImageView upload_submit_tp_imageview;//订单照片
	private Button upload_submit_button;//提交
	/**
	 * The most recent list dialog; mShowDialog replaces it on each call.
	 */
	private Dialog builder;
	/**
	 * Created for each submit. done relies on it being non-null, which holds because the chain can
	 * only start after it is created.
	 */
	private ProgressDialog progressDialog = null;
	/**
	 * Null until a photo is picked; submission is refused while it is null.
	 */
	private Uri imageUri = null;//选中的订单照片
	/**
	 * Filled once by GetAll. The dialogs show empty lists until that reply arrives, and they stay
	 * empty if it fails.
	 */
	private List<String> shops = new ArrayList<String>();//店铺列表
	private List<String> platforms = new ArrayList<String>();//平台列表
	/**
	 * Shared by GetAll, GetToken and Submit, each of which clears it and turns it into a URL
	 * before returning.
	 */
	private Map<String, String> map = new HashMap<String, String>();
	private String getallUrl = StartupUtil.getHOST() + StartupUtil.getUploadSubmitGetall();
	private String qinUrl = StartupUtil.getHOST() + StartupUtil.getGetqin();
	private String submitUrl = StartupUtil.getHOST() + StartupUtil.getUploadSubmit();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upload_submit);
		init();
		GetAll();
	}

	public void init() {
		upload_submit_bakc = (RelativeLayout) findViewById(R.id.upload_submit_bakc);
		upload_submit_dp_textview = (TextView) findViewById(R.id.upload_submit_dp_textview);
		upload_submit_pt_textview = (TextView) findViewById(R.id.upload_submit_pt_textview);
		upload_submit_platform_id_edittext = (EditText) findViewById(R.id.upload_submit_platform_id_edittext);
		upload_submit_jine_textview = (EditText) findViewById(R.id.upload_submit_jine_textview);
		upload_submit_tp_relativeLayout = (RelativeLayout) findViewById(R.id.upload_submit_tp_relativeLayout);
		upload_submit_tp_imageview = (ImageView) findViewById(R.id.upload_submit_tp_imageview);
		upload_submit_button = (Button) findViewById(R.id.upload_submit_button);

		upload_submit_bakc.setOnClickListener(this);
		upload_submit_dp_textview.setOnClickListener(this);
		upload_submit_pt_textview.setOnClickListener(this);
		upload_submit_tp_relativeLayout.setOnClickListener(this);
		upload_submit_button.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.upload_submit_bakc://返回
			finish();
			break;
		case R.id.upload_submit_dp_textview://选择店铺
			mShowDialog(shops, upload_submit_dp_textview);
			break;
		case R.id.upload_submit_pt_textview://选择平台
			mShowDialog(platforms, upload_submit_pt_textview);
			break;
		case R.id.upload_submit_tp_relativeLayout://从手机里选择订单照片
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.setType("image/*");
			// The chosen image comes back through onActivityResult with request code PICK_IMAGE.
			startActivityForResult(i, PICK_IMAGE);
			break;
		case R.id.upload_submit_button://提交
			// Fields are trimmed, so whitespace-only input counts as empty. Text fields are
			// checked before the photo.
			if (text(upload_submit_dp_textview).length() == 0 || text(upload_submit_pt_textview).length() == 0
					|| text(upload_submit_platform_id_edittext).length() == 0 || text(upload_submit_jine_textview).length() == 0) {
				Toast.makeText(this, "请填写完整的订单信息", Toast.LENGTH_SHORT).show();
			} else if (imageUri == null) {
				Toast.makeText(this, "请选择订单照片", Toast.LENGTH_SHORT).show();
			} else {
				// Stays disabled until done runs at the end of the chain.
				upload_submit_button.setClickable(false);//防止多次点击
				progressDialog = new ProgressDialog(this);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage("提交中，请稍候");
				// Back can dismiss the spinner while the requests keep running; the button stays
				// disabled until done.
				progressDialog.setCancelable(true);
				progressDialog.show();
				// Starts the chain GetToken → Upload → Submit.
				GetToken();
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelling or getting no data leaves any earlier photo selected.
		if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
			imageUri = data.getData();//选中的照片
			// Shows the chosen photo as a preview.
			upload_submit_tp_imageview.setImageURI(imageUri);
		}
	}

	//界面关闭时关掉还开着的进度条，免得迟到的回复在窗口没了以后再去关它
	@Override
	protected void onDestroy() {
		// Null check, because the screen can close before any submit has created the dialog.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Text with surrounding whitespace removed. It is used for validation and for the values
	 * Submit sends.
	 */
	private String text(TextView tv) {
		return tv.getText().toString().trim();
	}

	/**
	 * 获取店铺和平台列表
	 */
	public void GetAll() {
		StartupUtil su = new StartupUtil();
		map.clear();
		map.put("timestamp", su.TimeStamp(this));
		map.put("delivery_id", LocalStorageKeeper.select(this, "delivery_id"));
		RequstUtils.get(su.getUrl(map, getallUrl), null, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] response) {
				try {
					JSONObject json = new JSONObject(new String(response, "UTF-8"));
					// A missing "shops" key throws before platforms are read. Entries are appended
					// to the lists the dialogs already hold, so later dialogs see them.
					JSONArray shop = json.getJSONArray("shops");//店铺
					for (int i = 0; i < shop.length(); i++) {
						shops.add(shop.getString(i));
					}
					JSONArray platform = json.getJSONArray("platforms");//平台
					for (int i = 0; i < platform.length(); i++) {
						platforms.add(platform.getString(i));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				Toast.makeText(Upload_submit.this, "请检查网络", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 获取图片存储的上传凭证和上传地址，然后上传照片
	 */
	public void GetToken() {
		StartupUtil su = new StartupUtil();
		map.clear();
		map.put("timestamp", su.TimeStamp(this));
		map.put("delivery_id", LocalStorageKeeper.select(this, "delivery_id"));
		RequstUtils.get(su.getUrl(map, qinUrl), null, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] response) {
				// Kept when the reply is not JSON or lacks a key; replaced by the server's msg
				// when status is not "true".
				String msg = "获取上传凭证失败";
				try {
					JSONObject json = new JSONObject(new String(response, "UTF-8"));
					if (json.getString("status").equals("true")) {
						// On success the chain moves on, and return skips done so the spinner
						// stays up.
						Upload(json.getString("up_url"), json.getString("token"));
						return;
					}
					msg = json.getString("msg");
				} catch (Exception e) {
					e.printStackTrace();
				}
				done(msg);
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				done("请检查网络");
			}
		});
	}

	/**
	 * 把选中的照片上传到图片存储，得到照片的key后提交订单
	 */
	public void Upload(String upUrl, String token) {
		// The whole photo is read into memory before it is posted.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			// A URI that can no longer be opened or read ends the chain with "照片读取失败".
			InputStream in = getContentResolver().openInputStream(imageUri);
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			done("照片读取失败");
			return;
		}
		// A new client posts the raw bytes as application/octet-stream, with the token passed as
		// the "token" query parameter on upUrl.
		new AsyncHttpClient().post(this, upUrl + "?token=" + token, new ByteArrayEntity(out.toByteArray()),
				"application/octet-stream", new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] response) {
				try {
					JSONObject json = new JSONObject(new String(response, "UTF-8"));
					// The reply must be JSON with a "key"; otherwise the catch ends the chain with
					// "照片上传失败".
					Submit(json.getString("key"));//照片在存储里的key
				} catch (Exception e) {
					e.printStackTrace();
					done("照片上传失败");
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				done("照片上传失败");
			}
		});
	}

	/**
	 * 提交订单，成功后关闭本界面
	 */
	public void Submit(String key) {
		StartupUtil su = new StartupUtil();
		map.clear();
		map.put("timestamp", su.TimeStamp(this));
		map.put("delivery_id", LocalStorageKeeper.select(this, "delivery_id"));
		map.put("shop_name", text(upload_submit_dp_textview));//店铺
		map.put("platform_name", text(upload_submit_pt_textview));//平台
		map.put("platform_order_id", text(upload_submit_platform_id_edittext));//平台订单号
		map.put("sum_price", text(upload_submit_jine_textview));//金额
		map.put("pic", key);//照片的key
		// The order fields, the photo key, delivery_id and timestamp go through getUrl and are
		// sent with a GET request.
		RequstUtils.get(su.getUrl(map, submitUrl), null, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] response) {
				// Both default to empty, so a reply that cannot be parsed shows an empty toast and
				// keeps the screen open for another try.
				String msg = "";
				String status = "";
				try {
					JSONObject json = new JSONObject(new String(response, "UTF-8"));
					status = json.getString("status");
					msg = json.getString("msg");
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs before finish, so the spinner is closed and the button restored even when
				// the screen stays open.
				done(msg);
				if (status.equals("true")) {
					finish();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				done("请检查网络");
			}
		});
	}

	//关闭进度条，恢复提交按钮，提示msg
	private void done(String msg) {
		// Every caller is inside the submit chain, which starts only after progressDialog has been
		// created.
		progressDialog.dismiss();
		upload_submit_button.setClickable(true);
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 选择列表弹窗，选中的一项写入tv
	 */
	public void mShowDialog(final List<String> list, final TextView tv) {
		// A new dialog on every tap; the field then refers to the newest one.
		builder = new Dialog(this);
		builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
		builder.show();
		View viewDialog = LayoutInflater.from(this).inflate(R.layout.dialog_listview, null);
		Display display = getWindowManager().getDefaultDisplay();
		// Dialog width is 80% of the display width, so a 1080 px wide screen gives 864 px; the
		// height wraps the list.
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(display.getWidth() * 80 / 100,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		builder.setContentView(viewDialog, params);
		ListView lv = (ListView) viewDialog.findViewById(R.id.listview);
		// The adapter reads the same list object that GetAll appends to.
		lv.setAdapter(new ArrayAdapter<String>(this, R.layout.dialog_listview_item, list));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The chosen name goes into tv, where validation and Submit later read it back
				// through text().
				tv.setText(list.get(position));
				builder.dismiss();
			}
		});
	}
}
