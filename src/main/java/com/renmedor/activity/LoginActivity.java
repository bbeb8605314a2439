/*
 * Takes a user name and password, posts a "Login" request on a background thread and handles the
 * answer on the main thread. processThreadLogin shows a progress dialog and starts the thread; the
 * thread calls doQueryApply and passes its result to handler, which dismisses the dialog. When
 * "bResult" is true, the "sData" fields and the typed password are stored in the GlobalHelper
 * application object and the main menu replaces this screen. Otherwise the server's "sInfo" is
 * shown as a long toast.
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
import android.widget.EditText;

import com.renmedor.helper.GlobalHelper;
import com.renmedor.helper.HttpClientToServer;
import com.renmedor.jianli.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 */
public class LoginActivity extends Activity {
	HttpClientToServer httpClientToServer;
	private EditText username, password;
	private Button login;
	private ProgressDialog mLoadingDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loginactivity);
		((GlobalHelper) getApplicationContext()).addActivity(this);
		setTitle("登录");
		httpClientToServer = new HttpClientToServer(this);
		username = (EditText) findViewById(R.id.username);
		password = (EditText) findViewById(R.id.password);
		login = (Button) findViewById(R.id.login);
		login.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Both fields only have to be non-empty; text made only of spaces still passes.
				if (username.getText().toString().equals("")
						|| password.getText().toString().equals("")) {
					httpClientToServer.ActivityHelp.MyToast("请输入用户名和密码");
				} else {
					processThreadLogin();
				}
			}
		});
	}

	private void processThreadLogin() {
		// Only handler dismisses this dialog, so the thread sends one message on every path, with
		// null standing for failure.
		mLoadingDialog = ProgressDialog.show(this, "诚信简历", "正在登录请稍后…");
		final JSONObject object = new JSONObject();
		try {
			object.put("method", "Login");
			object.put("username", username.getText().toString());
			object.put("password", password.getText().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The request object is built first on the main thread, because it reads the text fields;
		// only the network call runs on the new thread.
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
	 * The handler is bound to the thread that builds the activity, so handleMessage runs where
	 * views and toasts can be used.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mLoadingDialog.dismiss();
			// A null result covers both a failed request and an answer that is not JSON.
			if (msg.obj == null) {
				httpClientToServer.ActivityHelp.MyToast("通信失败");
				return;
			}
			JSONObject r = (JSONObject) msg.obj;
			try {
				if (r.getBoolean("bResult")) {
					JSONObject sData = r.getJSONObject("sData");
					GlobalHelper userinfo = (GlobalHelper) getApplicationContext();
					userinfo.setLoginID(sData.getString("loginid"));
					userinfo.setUserName(sData.getString("username"));
					userinfo.setIDCard(sData.getString("idcard"));
					// The password is read from the field when the answer arrives, not taken from
					// the request that was sent.
					userinfo.setPwd(password.getText().toString());
					startActivity(new Intent(LoginActivity.this, mainMenuActivity.class));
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
		// doPost(JSONObject) adds a "loginid" field before sending, and an answer that is not JSON
		// leaves r as null.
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
