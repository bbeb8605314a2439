/*
 * Collects a name and ID number, prefilled from the stored user info, and submits them as an
 * EduCertificate request once the user confirms a dialog. The request runs on a worker thread
 * through doQueryApply, and the reply returns to handler on the UI thread. handler either opens
 * EducationResultActivity with the first sData record as a JSON string and finishes this screen,
 * or shows the server's sInfo message.
 */
package com.renmedor.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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

import net.tsz.afinal.FinalActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *学历认证
 */
public class XueliActivity extends FinalActivity {
	private EditText userName;
	private EditText IDCard;
	private Button apply;
	
	HttpClientToServer httpClientToServer;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xuelicentity);
	   	((GlobalHelper) getApplicationContext()).addActivity(this);
		setTitle("身份认证");
		httpClientToServer = new HttpClientToServer(this);
		userName = (EditText)findViewById(R.id.xueli_userName);
		IDCard = (EditText)findViewById(R.id.xueli_IDcard);
		apply = (Button)findViewById(R.id.xueli_Apply);
		userName.setText(httpClientToServer.userinfo.getUserName());

		IDCard.setText(httpClientToServer.userinfo.getIDCard());
		apply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				confirm();
			}
		
			// Only the positive button sends the request. The negative button just closes the
			// dialog.
			private void confirm() {
				new AlertDialog.Builder(XueliActivity.this)
						.setTitle("需要支付3诚信币，确认继续吗？")
						.setIcon(android.R.drawable.ic_dialog_info)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,	int which) {
										processThreadDoQuery();
										dialog.cancel();
									}
								})
						.setNegativeButton("返回",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,	int which) {
										dialog.cancel();
									}
								}).show();
			}
		});
	
	}
	private ProgressDialog mLoadingDialog = null;
	/**
	 * Sends the current text of both fields, so any edits made after prefill are what gets
	 * submitted.
	 */
	private void processThreadDoQuery() {
		mLoadingDialog = ProgressDialog.show(this, "诚信简历", "学历认证中请稍后…");
	
		final JSONObject object = new JSONObject();
		try {
			object.put("method", "EduCertificate");
			object.put("selname", userName.getText().toString());
			object.put("selidentify",IDCard.getText().toString());
		} catch (JSONException e) {
			e.printStackTrace();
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
	/**
	 * Returns null for an empty reply or for unparseable JSON. handler then only dismisses the
	 * dialog and shows nothing else.
	 */
	private JSONObject doQueryApply(JSONObject jsonob) {
		JSONObject r = null;
		try {
			String result = httpClientToServer.doPost(jsonob);
			if(result.equals(""))
				r = null;
			else
			{
				r = new JSONObject(result);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return r;
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mLoadingDialog.dismiss();

			if (msg.obj != null) {

				JSONObject r = (JSONObject) msg.obj;
				try {
					boolean bResult = r.getBoolean("bResult");
					if (bResult) {
					 	// Only the first sData element is passed on. An empty array throws
					 	// JSONException, which is only printed.
					 	JSONObject res = r.getJSONArray("sData").getJSONObject(0);
						
						Intent intent1 = new Intent(XueliActivity.this,EducationResultActivity.class);
						intent1.putExtra("json",res.toString());
						startActivity(intent1);
						finish();
					} else {
						String s = r.getString("sInfo");
						// An sInfo of the literal text null, or an empty one, gets a generic
						// communication-failure toast instead of the server's message.
						if(s.equals("null")||s.equals(""))
							httpClientToServer.ActivityHelp
								.MyToast("通信失败");
						else
							httpClientToServer.ActivityHelp
								.MyAlartToast(r.getString("sInfo"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	};

}
