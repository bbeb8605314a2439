/*
 * Takes name, ID card, phone and email, requires the agreement checkbox, then posts a "Register"
 * request on a background thread. processThreadRegister builds the JSON and shows a progress
 * dialog, and the thread hands doQueryApply's result to handler on the main thread. On success,
 * the entered name and ID card plus the server's "sInfo", passed as "pwd", go to
 * RegisterFinishActivity, and this screen finishes. On failure, "sInfo" is shown as a long toast.
 */
package com.renmedor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.renmedor.helper.GlobalHelper;
import com.renmedor.helper.HttpClientToServer;
import com.renmedor.jianli.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册
 */
public class RegisterActivity extends Activity {
	HttpClientToServer httpClientToServer;
	private EditText username, IDCard, phone, email;
	private CheckBox xieyi;
	private Button register;
	private ProgressDialog mLoadingDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registeractivity);
		((GlobalHelper) getApplicationContext()).addActivity(this);
		setTitle("注册");
		httpClientToServer = new HttpClientToServer(this);
		username = (EditText) findViewById(R.id.username_reg);
		IDCard = (EditText) findViewById(R.id.IDCard_reg);
		phone = (EditText) findViewById(R.id.Phone_reg);
		email = (EditText) findViewById(R.id.email_reg);
		xieyi = (CheckBox) findViewById(R.id.check_xieyi);
		register = (Button) findViewById(R.id.register_reg);
		register.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Empty fields are checked before the checkbox, so an incomplete form shows the
				// incomplete message even when the box is unchecked.
				if (username.getText().toString().equals("")
						|| IDCard.getText().toString().equals("")
						|| phone.getText().toString().equals("")
						|| email.getText().toString().equals("")) {
					httpClientToServer.ActivityHelp.MyToast("信息不完整，请完善");
				} else if (!xieyi.isChecked()) {
					httpClientToServer.ActivityHelp.MyToast("请阅读并同意用户协议");
				} else {
					processThreadRegister();
				}
			}
		});
	}

	private void processThreadRegister() {
		// Only handler dismisses this dialog, so the thread must send one message on every path.
		mLoadingDialog = ProgressDialog.show(this, "诚信简历", "正在注册请稍后…");
		final JSONObject object = new JSONObject();
		try {
			object.put("method", "Register");
			object.put("name", username.getText().toString());
			object.put("idcard", IDCard.getText().toString());
			object.put("phone", phone.getText().toString());
			object.put("email", email.getText().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Only the network call runs here; the field values were already copied into the JSON on
		// the main thread.
		new Thread() {
			public void run() {
				JSONObject r = doQueryApply(object);
				Message msg = handler.obtainMessage();
				msg.what = 0;
				msg.obj = r;
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * The handler is bound to the activity's creating thread, so its callback can start activities
	 * and read the fields.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mLoadingDialog.dismiss();
			// A null result stands for a failed request or an answer that is not JSON.
			if (msg.obj == null) {
				httpClientToServer.ActivityHelp.MyToast("通信失败");
				return;
			}
			JSONObject r = (JSONObject) msg.obj;
			try {
				if (r.getBoolean("bResult")) {
					Intent intent = new Intent(RegisterActivity.this, RegisterFinishActivity.class);
					intent.putExtra("name", username.getText().toString());
					intent.putExtra("idcard", IDCard.getText().toString());
					// On success "sInfo" carries the value passed on as the password; on failure
					// the same key carries the message shown below.
					intent.putExtra("pwd", r.getString("sInfo"));
					startActivity(intent);
					finish();
				} else {
					httpClientToServer.ActivityHelp.MyAlartToast(r.getString("sInfo"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				httpClientToServer.ActivityHelp.MyToast("通信失败");
			}
		}
	};

	/**
	 * Returns null for doPost's "error" / "exception" and for text that is not JSON.
	 */
	private JSONObject doQueryApply(JSONObject jsonob) {
		// doPost(JSONObject) adds "loginid" from GlobalHelper, which is still an empty string
		// unless a login has set it.
		JSONObject r = null;
		try {
			String result = httpClientToServer.doPost(jsonob);
			if (result == null || result.equals("") || result.equals("error") || result.equals("exception"))
				return null;
			r = new JSONObject(result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return r;
	}
}
