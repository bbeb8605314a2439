/*
 * Collects the delivery details for one gift and submits an exchange request. The gift comes from
 * the "giftID" extra. The apply button checks that the extra and all five fields are non-empty,
 * shows a blocking dialog, and builds a JSON request with method "Exchange". A worker thread posts
 * that request through doQueryApply. handler then dismisses the dialog and shows a toast for a
 * network failure, for success, or for a false bResult.
 */
package com.renmedor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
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

public class GiftExchangActivity extends Activity {
	private EditText gift_username;
	private EditText gift_telephone;
	private EditText gift_postcode;
	private EditText gift_email;
	private EditText gift_address;
	private Button gift_apply;
	private ProgressDialog mLoadingDialog = null;
	HttpClientToServer httpClientToServer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.giftexchangeacitivity);
		((GlobalHelper) getApplicationContext()).addActivity(this);
		httpClientToServer = new HttpClientToServer(this);
		gift_username = (EditText) this.findViewById(R.id.gift_username);
		gift_telephone = (EditText) this.findViewById(R.id.gift_telephone);
		gift_postcode = (EditText) this.findViewById(R.id.gift_postcode);
		gift_email = (EditText) this.findViewById(R.id.gift_email);
		gift_address = (EditText) this.findViewById(R.id.gift_address);
		gift_apply = (Button) this.findViewById(R.id.gift_apply);
		// Read once in onCreate and captured by the click listener; null or empty makes every
		// press show the reselect toast instead of sending a request.
		final String giftID = getIntent().getStringExtra("giftID");
		gift_apply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (giftID == null || giftID.equals("")) {
					Toast.makeText(GiftExchangActivity.this,
							"请重新选择礼品", Toast.LENGTH_LONG)
							.show();
				} else {

					// Fields are compared with "" without trimming, so a field holding only spaces
					// counts as filled in.
					if (gift_postcode.getText().toString().equals("")
							|| (gift_email.getText().toString().equals(""))
							|| gift_username.getText().toString().equals("")
							|| gift_telephone.getText().toString().equals("")
							|| gift_address.getText().toString().equals("")) {
						Toast.makeText(GiftExchangActivity.this,
								"信息不完整，请完善", Toast.LENGTH_LONG).show();
					} else {
						// The dialog blocks input until handleMessage dismisses it.
						mLoadingDialog = ProgressDialog.show(
								GiftExchangActivity.this, "诚信简历",
								"提交中…");
						final JSONObject object = new JSONObject();
						try {
							object.put("method", "Exchange");
							object.put("giftid", giftID);
							object.put("gtelephone", gift_telephone.getText()
									.toString());
							object.put("gaddress", gift_address.getText()
									.toString());
							object.put("gname", gift_username.getText()
									.toString());
							object.put("gmail", gift_email.getText().toString());
							object.put("gpostcode", gift_postcode.getText()
									.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// The HTTP post runs off the main thread; the parsed reply, or null,
						// travels to handler in msg.obj.
						new Thread() {
							@Override
							public void run() {
								JSONObject r = doQueryApply(object);
								Message msg = handler.obtainMessage();
								msg.obj = r;
								handler.sendMessage(msg);
							}
						}.start();
					}
				}
			}
		});
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dismissing first means a failure reply also unblocks the screen before any toast
			// appears.
			mLoadingDialog.dismiss();
			if (msg != null) {
				if (msg.obj == null) {
					httpClientToServer.ActivityHelp.MyToast("联网失败");
				} else {
					JSONObject obj = (JSONObject) msg.obj;
					boolean bResult = false;
					try {
						// A reply without a boolean bResult throws here; the exception is printed
						// and no toast is shown.
						bResult = obj.getBoolean("bResult");
						if (bResult) {
							httpClientToServer.ActivityHelp.MyToast("提交成功，敬请等候礼品到来！");
						} else {
							httpClientToServer.ActivityHelp.MyToast("积分不够");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
		}
	};

	/**
	 * Posts jsonob and maps the literal replies "exception" and "error" to null; any other body is
	 * parsed as a JSON object, and a body that is not valid JSON also yields null once the stack
	 * trace is printed.
	 */
	private JSONObject doQueryApply(JSONObject jsonob) {
		JSONObject r = null;
		try {
			String result = httpClientToServer.doPost(jsonob);
			if (result.equals("exception") || result.equals("error")) {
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
