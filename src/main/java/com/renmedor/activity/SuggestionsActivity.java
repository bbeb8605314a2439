/*
 * Collects a phone number, a message and a category, then posts a "Suggestions" request on a
 * background thread and reports the outcome with toasts. The spinner listener stores the selected
 * position in the shared field type, and that number is sent as the category. The button handler
 * refuses to send unless both text fields are non-empty. It shows a progress dialog and builds the
 * JSON on the UI thread, and the worker passes doQueryApply's result to the handler. The handler
 * dismisses the dialog and shows success, the server's "sInfo", or a communication failure when
 * the result is null.
 */
package com.renmedor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.renmedor.helper.GlobalHelper;
import com.renmedor.helper.HttpClientToServer;
import com.renmedor.jianli.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 投诉与建议
 */
public class SuggestionsActivity extends Activity {

	HttpClientToServer httpClientToServer;

	private Spinner spinner;
	private EditText tel;
	private EditText contont;
	private Button sugess_apply;
	private ArrayAdapter<String> adapter;
	private ProgressDialog mLoadingDialog = null;
	/**
	 * The server receives the index into this array, so reordering the entries changes what each
	 * sent value means.
	 */
	private static final String[] typeNames = { "反馈", "建议",
			"咨询", "投诉"};
	/**
	 * Holds the spinner position, from 0 to 3. It stays 0, the first entry, until a selection
	 * event arrives.
	 */
	private int type = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.suggestionsactivity);
		((GlobalHelper)getApplicationContext()).addActivity(this);
		this.setTitle("投诉建议");
		httpClientToServer = new HttpClientToServer(this);
		spinner = (Spinner) findViewById(R.id.spinner1);
		sugess_apply = (Button) findViewById(R.id.suges_Apply);
		contont = (EditText) findViewById(R.id.suges_content);
		tel = (EditText) findViewById(R.id.sugges_tel);
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, typeNames);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new SpinnerSelectedListener());
		spinner.setVisibility(View.VISIBLE);

		sugess_apply.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only the empty string is rejected; input made only of spaces passes and is sent.
				if (!tel.getText().toString().equals("")
						&& !contont.getText().toString().equals("")) {

					try {
						// The dialog is shown before the thread starts so the handler always has
						// one to dismiss.
						mLoadingDialog = ProgressDialog.show(SuggestionsActivity.this, "诚信简历", "正在提交请稍后…");
						JSONObject object = new JSONObject();
						object.put("method", "Suggestions");
						object.put("telNum", tel.getText().toString());
						// The category goes as an integer position, not as the label text.
						object.put("type", type);
						object.put("content", contont.getText().toString());

						// The anonymous thread captures the effectively final object built above.
						new Thread() {
							@Override
							public void run() {
								JSONObject r = doQueryApply(object);
								Message msg = handler.obtainMessage();
								msg.what = 0;
								msg.obj = r;
								handler.sendMessage(msg);
							}
						}.start();
					} catch (JSONException e1) {
						e1.printStackTrace();
					}

				} else {
					httpClientToServer.ActivityHelp.MyToast("信息不完整");
				}
			}
		});
	}

	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// arg2 is the adapter position, which lines up with the index in typeNames.
			type = arg2;
		}

		/**
		 * Nothing is reset here, so the previous category is kept.
		 */
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mLoadingDialog.dismiss();
			if (msg.obj != null) {
				JSONObject r = (JSONObject) msg.obj;
				try {
					boolean bResult = r.getBoolean("bResult");
					if (bResult) {
						httpClientToServer.ActivityHelp.MyToast("提交成功");
					}else {
						httpClientToServer.ActivityHelp.MyAlartToast(r.getString("sInfo"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else {
				// A null result covers both an empty reply and one that doQueryApply could not
				// parse as JSON.
				httpClientToServer.ActivityHelp.MyToast("通信失败");
			}

		}
	};
	/**
	 * Called from the worker thread; an empty string becomes null and a JSONException is
	 * swallowed, again leaving null.
	 */
	private JSONObject doQueryApply(JSONObject jsonob) {
		String result;
		JSONObject r = null;
		try {

			result = httpClientToServer.doPost(jsonob);
			if (result.equals("")) {
				r = null;
			} else {
				r = new JSONObject(result);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return r;
	}
}
