/*
 * Changes the signed-in user's password. The click listener first compares the typed old password
 * with the cached userinfo. It then checks that every field is filled, that the two new entries
 * match, and that old and new are both at least 8 characters; the first failed check shows a
 * toast. ChangeApply sends a ChangePwd request on a worker thread, and the handler field, back on
 * the UI thread, either stores the new password and opens mainMenuActivity or shows the server's
 * sInfo.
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
import android.widget.Toast;

import com.renmedor.helper.GlobalHelper;
import com.renmedor.helper.HttpClientToServer;
import com.renmedor.jianli.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePassWord extends Activity {
	private EditText yuanPwd, newPwd, confirmPwd;
	HttpClientToServer httpClientToServer;

	private Button apply;
	private ProgressDialog mLoadingDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changpwdactivity);
		((GlobalHelper) getApplicationContext()).addActivity(this);
		setTitle("修改密码");
		httpClientToServer = new HttpClientToServer(this);
		yuanPwd = (EditText) findViewById(R.id.yuanPwd);
		newPwd = (EditText) findViewById(R.id.NewPwd);
		confirmPwd = (EditText) findViewById(R.id.NewConfirmPwd);
		apply = (Button) findViewById(R.id.ChangPwd_Apply);
		apply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 修改密码
				if (!yuanPwd.getText().toString()
						.equals(httpClientToServer.userinfo.getPwd()))
					Toast.makeText(ChangePassWord.this, "原密码错误，请修改", Toast.LENGTH_LONG)
							.show();
				else if (newPwd.getText().toString().equals("")
						|| newPwd.getText().toString().equals("")
						|| confirmPwd.getText().toString().equals(""))
					Toast.makeText(ChangePassWord.this, "信息不完整，请完善", Toast.LENGTH_LONG)
							.show();
				else {
					// Length is checked on the old password as well as the new one: old "abcd1234"
					// with new "pass123" gives the too-short toast.
					if (!newPwd.getText().toString()
							.equals(confirmPwd.getText().toString()))
						Toast.makeText(ChangePassWord.this, "新密码两次输入不一致",
								Toast.LENGTH_LONG).show();
					else if (yuanPwd.getText().toString().length() >= 8
							&& newPwd.getText().toString().length() >= 8) {
						changePassWord(newPwd.getText().toString());
					} else
						Toast.makeText(ChangePassWord.this, "密码小于8位",
								Toast.LENGTH_LONG).show();
				}
			}

			// Always returns false, and the click handler ignores the result.
			private boolean changePassWord(String newPwd) {
				boolean bresult=false;
					ChangeApply(newPwd);
				return bresult;
			}
		});
	}

	private void ChangeApply(String pwd) {
		// Shown before the thread starts because the handler dismisses it as soon as the reply is
		// posted, whatever that reply is.
		mLoadingDialog = ProgressDialog.show(this, "诚信简历", "提交中请稍后…");
		final JSONObject object = new JSONObject();
		try {
			object.put("method", "ChangePwd");
			object.put("newpwd", pwd);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		new Thread() {
			public void run() {
				JSONObject r = doQueryApply(object);
				Message msg = handler.obtainMessage();
				msg.what = 0;
				msg.obj = r;
				handler.sendMessage(msg);
			};
		}.start();
	}

	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			mLoadingDialog.dismiss();
			if (msg.obj != null) {
				JSONObject r = (JSONObject) msg.obj;
				try {
					boolean bResult = r.getBoolean("bResult");
					if (bResult) {
						// Updates the cached password to the new value, so a later old-password
						// check on this screen compares against it.
						httpClientToServer.userinfo.setPwd(newPwd.getText().toString());
						httpClientToServer.ActivityHelp.MyToast("提交成功");
						Intent intent = new Intent();
						intent.setClass(ChangePassWord.this,
								mainMenuActivity.class);
						startActivity(intent);
					} else {
						httpClientToServer.ActivityHelp.MyAlartToast(r
								.getString("sInfo"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				httpClientToServer.ActivityHelp.MyToast("数据出错，请稍后再试");
			}
		}
	};

	/**
	 * Runs on the worker thread because doPost blocks. It returns null for an empty reply or
	 * unparseable JSON, which the handler reports as a data error.
	 */
	private JSONObject doQueryApply(JSONObject jsonob) {
		JSONObject r = null;
		try {
			String result = httpClientToServer.doPost(jsonob);
			if (result.equals(""))
				return null;
			else
				r = new JSONObject(result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return r;
	}
}
