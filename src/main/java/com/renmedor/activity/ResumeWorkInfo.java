/*
 * Edits up to four work-history slots of a resume and asks the server to verify slot emails, with
 * all server calls going through HttpClientToServer on worker threads. Slot n (0 to 3) is a date,
 * company, position, phone and email box plus WinCom(n+1), a verify button and the result text
 * jieguo(n+1). onCreate binds the views and calls processThreadInit, which fetches the saved
 * profile and then the verification records; saving and verifying start from button clicks. Each
 * worker posts its JSON reply, or null, to handler with a what code (0 profile, 1 save, 2 verify
 * request, 3 records), and handler updates the views on the main thread.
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
import android.widget.TextView;

import com.renmedor.helper.GlobalHelper;
import com.renmedor.helper.HttpClientToServer;
import com.renmedor.jianli.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResumeWorkInfo extends Activity {
	private EditText wcompanyemail;
	private EditText WinCom1;
	private EditText wcompanyemail1;
	private EditText WinCom2;
	private EditText wcompanyemail2;
	private EditText WinCom3; 
	private EditText wcompanyemail3;
	private EditText WinCom4;
	/**
	 * Shared by every request: its doPost runs on the worker threads, and its ActivityHelp shows
	 * toasts on the main thread.
	 */
	HttpClientToServer httpClientToServer;
	/**
	 * Holds the dialog of the latest request; handler dismisses it on every reply, so during the
	 * initial load both replies dismiss the same dialog.
	 */
	private ProgressDialog mLoadingDialog = null;
	private EditText wdateStart;
	private EditText wcompany;
	private EditText wposition;
	private EditText wtel;
	private EditText wdateStart1;
	private EditText wcompany1;
	private EditText wposition1;
	private EditText wtel1;
	private EditText wdateStart2;
	private EditText wcompany2;
	private EditText wposition2;
	private EditText wtel2;
	private EditText wdateStart3;
	private EditText wcompany3;
	private EditText wposition3;
	private EditText wtel3;
	private Button apply;
	private Button workCertificate;
	private Button workCertificate1;
	private Button workCertificate2;
	private Button workCertificate3;
	private TextView jieguo1;
	private TextView jieguo2;
	private TextView jieguo3;
	private TextView jieguo4;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.resumeworkinfo);
		TextView  title= (TextView)findViewById(R.id.title);
		title.setText("工作经历编辑");
		((GlobalHelper) getApplicationContext()).addActivity(this);
		// 工作经验
		httpClientToServer = new HttpClientToServer(this);
		apply = (Button)findViewById(R.id.work_Apply);
		wdateStart = (EditText) findViewById(R.id.wdateStart);
		wcompany = (EditText) findViewById(R.id.wcompany);
		wposition = (EditText) findViewById(R.id.wposition);
		wtel  = (EditText) findViewById(R.id.wtel);
		wcompanyemail  = (EditText) findViewById(R.id.wcompanyemail);
		wdateStart1 = (EditText) findViewById(R.id.wdateStart1);
		wcompany1 = (EditText) findViewById(R.id.wcompany1);
		wposition1 = (EditText) findViewById(R.id.wposition1);
		wtel1  = (EditText) findViewById(R.id.wtel1);
		wcompanyemail1  = (EditText) findViewById(R.id.wcompanyemail1);
		wdateStart2 = (EditText) findViewById(R.id.wdateStart2);
		wcompany2 = (EditText) findViewById(R.id.wcompany2);
		wposition2 = (EditText) findViewById(R.id.wposition2);
		wtel2  = (EditText) findViewById(R.id.wtel2);
		wcompanyemail2  = (EditText) findViewById(R.id.wcompanyemail2);
		wdateStart3 = (EditText) findViewById(R.id.wdateStart3);
		wcompany3 = (EditText) findViewById(R.id.wcompany3);
		wposition3 = (EditText) findViewById(R.id.wposition3);
		wtel3  = (EditText) findViewById(R.id.wtel3);
		wcompanyemail3 = (EditText) findViewById(R.id.wcompanyemail3);
		//结果
		jieguo1 = (TextView)findViewById(R.id.jieguo1);
		jieguo2 = (TextView)findViewById(R.id.jieguo2);
		jieguo3 = (TextView)findViewById(R.id.jieguo3);
		jieguo4 = (TextView)findViewById(R.id.jieguo4);
		
		
		//认证
		workCertificate = (Button)findViewById(R.id.workCertificate);
		workCertificate1 = (Button)findViewById(R.id.workCertificate1);
		workCertificate2 = (Button)findViewById(R.id.workCertificate2);
		workCertificate3 = (Button)findViewById(R.id.workCertificate3);
		WinCom4 = (EditText) findViewById(R.id.WInCom4);
		WinCom1 = (EditText) findViewById(R.id.WInCom1);
		WinCom2 = (EditText) findViewById(R.id.WInCom2);
		WinCom3 = (EditText) findViewById(R.id.WInCom3);
		
		
		workCertificate.setVisibility(View.GONE);
		workCertificate1.setVisibility(View.GONE);
		workCertificate2.setVisibility(View.GONE);
		workCertificate3.setVisibility(View.GONE);
		// Each verify listener requires that slot's email box and its WinCom box to be non-empty
		// but sends only the email; slot 0 pairs wcompanyemail with WinCom1, slot 1 pairs
		// wcompanyemail1 with WinCom2, and so on.
		workCertificate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (wcompanyemail.getText().toString().equals("")||WinCom1.getText().toString().equals("")){
					httpClientToServer.ActivityHelp.MyToast("认证邮箱不能为空");
				}else{
					workCertificate(wcompanyemail.getText().toString());
				}
			}
		});
		workCertificate1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (wcompanyemail1.getText().toString().equals("")||WinCom2.getText().toString().equals("")){
					httpClientToServer.ActivityHelp.MyToast("认证邮箱不能为空");
				}else{
					workCertificate(wcompanyemail1.getText().toString());
				}
			}
		});
		workCertificate2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (wcompanyemail2.getText().toString().equals("")||WinCom3.getText().toString().equals("")){
					httpClientToServer.ActivityHelp.MyToast("认证邮箱不能为空");
				}else{
					workCertificate(wcompanyemail2.getText().toString());
				}
			}
		});
		workCertificate3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (wcompanyemail3.getText().toString().equals("")||WinCom4.getText().toString().equals("")){
					httpClientToServer.ActivityHelp.MyToast("认证邮箱不能为空");
				}else{
					workCertificate(wcompanyemail3.getText().toString());
				}
			}
		});
		apply.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				processThreadApply();
			}
		});
		// Runs only after all views and listeners are bound, because the replies it triggers write
		// into those views.
		processThreadInit();
	}

	/**
	 * Created as a field while the activity is constructed on the main thread, so it is bound to
	 * the main looper and handleMessage can touch views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dismissed before any branching, so every reply closes the dialog whatever its
			// content.
			mLoadingDialog.dismiss();
			// A save or verification reply must have arrived with bResult true; else the error toast.
			if (msg.what == 0 || msg.what == 3 || (msg.obj != null && ((JSONObject) msg.obj).optBoolean("bResult"))) {
				JSONObject r = (JSONObject) msg.obj;
				// Codes 0 and 3 pass the check even with a null or failed reply, because initView
				// tests null and bResult itself and the what==3 branch skips null; for example, a
				// save reply {"bResult":false} with what=1 fails the check and shows the error
				// toast.
				if (msg.what == 0) {
					initView(r);
				} else if (msg.what == 1) {
					httpClientToServer.ActivityHelp.MyToast("提交成功");
				}else if (msg.what == 2) {
					httpClientToServer.ActivityHelp.MyToast("提交验证成功，请等候认证");
				}else if (msg.what == 3 && r != null) {
						try {
							// Each record is matched by exact string equality of its "email"
							// against the slot emails, in slot order. A matching slot hides its
							// verify button and shows the record's "result" text; then the next
							// record is matched.
							JSONArray js = r.getJSONArray("sData");
							// A record stops at its first matching slot, so if two slots hold the
							// same email only the earlier one is updated; a record whose email is
							// "" matches the first slot whose email box is empty.
							for(int i=0;i<js.length();i++){
								if(wcompanyemail.getText().toString().equals(js.getJSONObject(i).getString("email"))){
									workCertificate.setVisibility(View.GONE);
									jieguo1.setVisibility(View.VISIBLE);
									jieguo1.setText(js.getJSONObject(i).getString("result"));
									continue;
								}
								if(wcompanyemail1.getText().toString().equals(js.getJSONObject(i).getString("email"))){
									workCertificate1.setVisibility(View.GONE);
									jieguo2.setVisibility(View.VISIBLE);
									jieguo2.setText(js.getJSONObject(i).getString("result"));
									continue;
								}
								if(wcompanyemail2.getText().toString().equals(js.getJSONObject(i).getString("email"))){
									workCertificate2.setVisibility(View.GONE);
									jieguo3.setVisibility(View.VISIBLE);
									jieguo3.setText(js.getJSONObject(i).getString("result"));
									continue;
								}
								if(wcompanyemail3.getText().toString().equals(js.getJSONObject(i).getString("email"))){
									workCertificate3.setVisibility(View.GONE);
									jieguo4.setVisibility(View.VISIBLE);
									jieguo4.setText(js.getJSONObject(i).getString("result"));
									continue;
								}
								
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					
				}
			} else {
				httpClientToServer.ActivityHelp.MyToast("数据出错，请稍后再试");
			}
		}
	};

	/**
	 * Handles the what=0 reply; a null result does nothing, and bResult false only shows the
	 * failure toast. HJ_gzdata and all four jobstate values are read before any text is written,
	 * so if one of them is missing the JSONException is printed and no box is filled; a key
	 * missing later, say gzjl3, leaves the boxes already set and skips the rest.
	 */
	private void initView(JSONObject result) {
		if (result != null) {
			try {
				boolean bResult = result.getBoolean("bResult");
				if (bResult) {
					JSONObject t = result.getJSONObject("sData");
					String Date = t.getString("HJ_gzdata");
					int jobstate  = t.getInt("jobstate");
					// A jobstate above 0 removes the key listeners of that slot's six boxes so
					// they no longer take typing; setText below still fills them, and a value of 0
					// or less leaves them editable.
					if(jobstate>0){
						wdateStart.setKeyListener(null);
						WinCom1.setKeyListener(null);
						wcompany.setKeyListener(null);
						wposition.setKeyListener(null);
						wtel.setKeyListener(null);
						wcompanyemail.setKeyListener(null);
					}
					int jobstate1  = t.getInt("jobstate1");
					if(jobstate1>0){
						wdateStart1.setKeyListener(null);
						WinCom2.setKeyListener(null);
						wcompany1.setKeyListener(null);
						wposition1.setKeyListener(null);
						wtel1.setKeyListener(null);
						wcompanyemail1.setKeyListener(null);
					}
					int jobstate2  = t.getInt("jobstate2");
					if(jobstate2>0){
						wdateStart2.setKeyListener(null);
						WinCom3.setKeyListener(null);
						wcompany2.setKeyListener(null);
						wposition2.setKeyListener(null);
						wtel2.setKeyListener(null);
						wcompanyemail2.setKeyListener(null);
					}
					
					int jobstate3  = t.getInt("jobstate3");
					if(jobstate3>0){
						wdateStart3.setKeyListener(null);
						WinCom4.setKeyListener(null);
						wcompany3.setKeyListener(null);
						wposition3.setKeyListener(null);
						wtel3.setKeyListener(null);
						wcompanyemail3.setKeyListener(null);
					}
					// Slot 0 reads HJ_gzdata, HJ_gzdanwei, HJ_zhiwu, HJ_ydwdianhua, hj_email and
					// gzjl1; slots 1 to 3 add the suffix 1 to 3 to the first five keys and read
					// gzjl2 to gzjl4.
					wdateStart.setText(Date);
					WinCom1.setText(t.getString("gzjl1"));
					wcompany.setText(t.getString("HJ_gzdanwei"));
					wposition.setText(t.getString("HJ_zhiwu"));
					wtel.setText(t.getString("HJ_ydwdianhua"));
					wcompanyemail.setText(t.getString("hj_email"));
					Date = t.getString("HJ_gzdata1");
					wdateStart1.setText(Date);
					wcompany1.setText(t.getString("HJ_gzdanwei1"));
					WinCom2.setText(t.getString("gzjl2"));
					wposition1.setText(t.getString("HJ_zhiwu1"));
					wtel1.setText(t.getString("HJ_ydwdianhua1"));
					wcompanyemail1.setText(t.getString("hj_email1"));
					Date = t.getString("HJ_gzdata2");
					wdateStart2.setText(Date);
					wcompany2.setText(t.getString("HJ_gzdanwei2"));
					wposition2.setText(t.getString("HJ_zhiwu2"));
					wtel2.setText(t.getString("HJ_ydwdianhua2"));
					wcompanyemail2.setText(t.getString("hj_email2"));
					WinCom3.setText(t.getString("gzjl3"));
					Date = t.getString("HJ_gzdata3");
					wdateStart3.setText(Date);
					wcompany3.setText(t.getString("HJ_gzdanwei3"));
					wposition3.setText(t.getString("HJ_zhiwu3"));
					wtel3.setText(t.getString("HJ_ydwdianhua3"));
					wcompanyemail3.setText(t.getString("hj_email3"));
					WinCom4.setText(t.getString("gzjl4"));
				} else {
					httpClientToServer.ActivityHelp.MyToast("获取信息失败");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Two requests, each on its own thread: the profile (reply what=0) and the verification
	 * records (reply what=3). The records thread waits for the profile thread, so what=3 comes
	 * after what=0 has filled the emails it matches.
	 */
	private void processThreadInit() {
		// Both replies dismiss this dialog; the what=0 message is queued before the records
		// request even starts, so the profile reply is the one that closes it.
		mLoadingDialog = ProgressDialog.show(this, "诚信简历", "数据加载中请稍后…");
		final JSONObject object = new JSONObject();
		try {
			object.put("method", "ResumeQuery");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Kept in a final local so that the records thread can join it.
		final Thread query = new Thread() {
			public void run() {
				JSONObject r = doQueryApply(object);
				Message msg = handler.obtainMessage();
				msg.what = 0;
				msg.obj = r;
				handler.sendMessage(msg);
			}
		};
		query.start();
		//获取认证记录
		final JSONObject object1 = new JSONObject();
		try {
			object1.put("method", "ResumeCertificateRecords");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new Thread() {
			public void run() {
				// An interrupt is swallowed, so in that case the records request goes out without
				// waiting for the profile reply.
				try { query.join(); } catch (InterruptedException e) { }
				JSONObject r = doQueryApply(object1);
				Message msg = handler.obtainMessage();
				msg.what = 3;
				msg.obj = r;
				handler.sendMessage(msg);
			}
		}.start();
		
	}

	/**
	 * Sends all four slots in one ResumeUpdte request with resumetype 3 and each box's current
	 * text, an empty box as "", including boxes locked by initView. Keys are wdate, wcompany,
	 * wposition, wtel and wcompanyemail, with suffix 1 to 3 for later slots, plus wincom1 to
	 * wincom4 from WinCom1 to WinCom4; the reply comes back as what=1.
	 */
	private void processThreadApply() {
		mLoadingDialog = ProgressDialog.show(this, "诚信简历", "正在提交请稍后…");
		final JSONObject object = new JSONObject();
		try {
			object.put("method", "ResumeUpdte");
			object.put("resumetype", 3);
			object.put("wdate", wdateStart.getText().toString());
			object.put("wcompany", wcompany.getText().toString());
			object.put("wposition", wposition.getText().toString());
			object.put("wtel",wtel.getText().toString());
			object.put("wcompanyemail", wcompanyemail.getText().toString());
			object.put("wincom1",WinCom1.getText().toString());
			
			object.put("wdate1", wdateStart1.getText().toString());
			object.put("wcompany1", wcompany1.getText().toString());
			object.put("wposition1", wposition1.getText().toString());
			object.put("wtel1", wtel1.getText().toString());
			object.put("wcompanyemail1", wcompanyemail1.getText().toString());
			object.put("wincom2", WinCom2.getText().toString());
			
			object.put("wdate2", wdateStart2.getText().toString());
			object.put("wcompany2", wcompany2.getText().toString());
			object.put("wposition2", wposition2.getText().toString());
			object.put("wtel2",wtel2.getText().toString());
			object.put("wcompanyemail2",wcompanyemail2.getText().toString());
			object.put("wincom3",WinCom3.getText().toString());
			
			object.put("wdate3", wdateStart3.getText().toString());
			object.put("wcompany3", wcompany3.getText().toString());
			object.put("wposition3", wposition3.getText().toString());
			object.put("wtel3", wtel3.getText().toString());
			object.put("wcompanyemail3",wcompanyemail3.getText().toString());
			object.put("wincom4",WinCom4.getText().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new Thread() {
			public void run() {
				JSONObject r = doQueryApply(object);
				Message msg = handler.obtainMessage();
				msg.what = 1;
				msg.obj = r;
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Called only from worker threads, since doPost blocks on the network. Returns null when the
	 * server answers with an empty string or with text that does not parse as a JSON object (the
	 * JSONException is printed and r stays null); handler treats that null as a failure for codes
	 * 1 and 2.
	 */
	private JSONObject doQueryApply(JSONObject jsonob) {
		JSONObject r = null;
		try {
			String result = httpClientToServer.doPost(jsonob);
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
	//提交验证
	private void workCertificate(String email){
		mLoadingDialog = ProgressDialog.show(this, "诚信简历", "正在提交…");
		final JSONObject object = new JSONObject();
		try {
			object.put("method", "ResumeCertificate");
			object.put("rzemail",email);
			object.put("rzemailtype","2");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new Thread() {
			public void run() {
				JSONObject r = doQueryApply(object);
				Message msg = handler.obtainMessage();
				msg.what = 2;
				msg.obj = r;
				handler.sendMessage(msg);
			}
		}.start();
	}
}
