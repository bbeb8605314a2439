/*
 * Shows up to four work-history entries fetched from the server and lets the user request or
 * revoke email certification for each entry. onCreate binds the views, makes every text field
 * read-only, hides the apply button and starts the first query through processThreadInit with an
 * empty string. Each request runs on a new background thread through doQueryApply, and the reply
 * returns to the UI thread through handler, where msg.what picks the branch: 0 query, 1 cancel, 2
 * certify request, 3 certification records. initView fills the fields from the query reply,
 * relabels the buttons of entries already certified, and then requests the records, which are
 * matched against the four email fields.
 */
package com.renmedor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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

/**
 * 职背景信息
 */
public class WorkInfoRenzheng extends Activity {
	/**
	 * Start date of the first entry. Each block of six fields below holds one entry: the suffixes
	 * none, 1, 2 and 3 go with WinCom1 to WinCom4.
	 */
	private EditText wdateStart; 
	private EditText WinCom1; 
	private EditText wcompany; 
	private EditText wposition; 
	private EditText wtel; 
	private EditText wcompanyemail; 

	private EditText wdateStart1; 
	private EditText WinCom2; 
	private EditText wcompany1; 
	private EditText wposition1; 
	private EditText wtel1; 
	private EditText wcompanyemail1; 

	private EditText wdateStart2; 
	private EditText WinCom3; 
	private EditText wcompany2; 
	private EditText wposition2; 
	private EditText wtel2; 
	private EditText wcompanyemail2;
 

	private EditText wdateStart3; 
	private EditText WinCom4; 
	private EditText wcompany3; 
	private EditText wposition3; 
	private EditText wtel3; 
	private EditText wcompanyemail3; 
	
	private Button apply;

	
	/**
	 * One certification button per entry. initView sets its tag, and the tag decides whether a
	 * click certifies or cancels.
	 */
	private Button workCertificate ;
	private Button workCertificate1;
	private Button workCertificate2;
	private Button workCertificate3;
	
	
	/**
	 * Sends every request through doPost and provides the ActivityHelp toast helper.
	 */
	HttpClientToServer httpClientToServer;

	/**
	 * Result labels, one per entry, made visible only when a certification record's email matches
	 * that entry's email field.
	 */
	private TextView jieguo1  ;
	private TextView jieguo2  ;
	private TextView jieguo3  ;
	private TextView jieguo4  ;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resumeworkinfo);
	   	((GlobalHelper) getApplicationContext()).addActivity(this);

		// Created before any listener or processThreadInit call, because all of them use it.
		httpClientToServer = new HttpClientToServer(this);
		
		apply = (Button) findViewById(R.id.work_Apply);
		
		wdateStart = (EditText)findViewById(R.id.wdateStart);
		wcompany= (EditText)findViewById(R.id.wcompany);
		wposition = (EditText)findViewById(R.id.wposition);
		wtel= (EditText)findViewById(R.id.wtel);
		wcompanyemail= (EditText)findViewById(R.id.wcompanyemail);

		wdateStart1 = (EditText)findViewById(R.id.wdateStart1);
		wcompany1 = (EditText)findViewById(R.id.wcompany1);
		wposition1 = (EditText)findViewById(R.id.wposition1);
		wtel1 = (EditText)findViewById(R.id.wtel1);
		wcompanyemail1 = (EditText)findViewById(R.id.wcompanyemail1);
		
		wdateStart2 = (EditText)findViewById(R.id.wdateStart2);
		wcompany2 = (EditText)findViewById(R.id.wcompany2);
		wposition2 = (EditText)findViewById(R.id.wposition2);
		wtel2 = (EditText)findViewById(R.id.wtel2);
		wcompanyemail2 = (EditText)findViewById(R.id.wcompanyemail2);
		
		wdateStart3 = (EditText)findViewById(R.id.wdateStart3);
		wcompany3 = (EditText)findViewById(R.id.wcompany3);
		wposition3 = (EditText)findViewById(R.id.wposition3);
		wtel3 = (EditText)findViewById(R.id.wtel3);
		wcompanyemail3 = (EditText)findViewById(R.id.wcompanyemail3);
		
		workCertificate = (Button) findViewById(R.id.workCertificate);
		workCertificate1 = (Button) findViewById(R.id.workCertificate1);
		workCertificate2 = (Button) findViewById(R.id.workCertificate2);
		workCertificate3 = (Button) findViewById(R.id.workCertificate3);
		// Gives initial focus to the first button rather than to a text field.
		workCertificate.requestFocus();
		
		WinCom4 = (EditText)findViewById(R.id.WInCom4);
		WinCom1 = (EditText)findViewById(R.id.WInCom1);
		WinCom2 = (EditText)findViewById(R.id.WInCom2);
		WinCom3 = (EditText)findViewById(R.id.WInCom3);

		jieguo1 = (TextView) findViewById(R.id.jieguo1);
		jieguo2 = (TextView) findViewById(R.id.jieguo2);
		jieguo3 = (TextView) findViewById(R.id.jieguo3);
		jieguo4 = (TextView) findViewById(R.id.jieguo4);
		
		workCertificate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The tag holds the cancel marker only after initView saw a positive jobstate. The
				// entry's email then goes to processThreadInit, and a non-empty value selects the
				// ResumeCancel branch. An empty email here would instead rerun the initial
				// ResumeQuery.
				if(v.getTag()=="撤销认证")//撤销认证
					processThreadInit(wcompanyemail.getText().toString());
				else
				{
					// Certifying needs both the email and WinCom1 filled. If either is empty, only
					// a toast is shown and nothing is sent.
					if(wcompanyemail.getText().toString().equals("")  || WinCom1.getText().toString().equals(""))
					{
						httpClientToServer.ActivityHelp.MyToast("认证邮箱不能为空");
					}
					else 
						workCertificate(wcompanyemail.getText().toString());
				}
				
			}
		});
		
		// Same flow as the first button, using the second entry's email and WinCom2.
		workCertificate1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(v.getTag()=="撤销认证")//撤销认证
					processThreadInit(wcompanyemail1.getText().toString());
				else
				{
					if(wcompanyemail1.getText().toString().equals("") || WinCom2.getText().toString().equals(""))
					{
						httpClientToServer.ActivityHelp.MyToast("认证邮箱不能为空");
					}
					else 
						workCertificate(wcompanyemail1.getText().toString());
				}
			}
		});

		// Same flow for the third entry, checking wcompanyemail2 and WinCom3.
		workCertificate2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(v.getTag()=="撤销认证")//撤销认证
					processThreadInit(wcompanyemail2.getText().toString());
				else 
				{
					if(wcompanyemail2.getText().toString().equals("") || WinCom3.getText().toString().equals(""))
					{
						httpClientToServer.ActivityHelp.MyToast("认证邮箱不能为空");
					}
					else 
						workCertificate(wcompanyemail2.getText().toString());
				}
			}
		});
		// Same flow for the fourth entry, checking wcompanyemail3 and WinCom4.
		workCertificate3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(v.getTag()=="撤销认证")//撤销认证
					processThreadInit(wcompanyemail3.getText().toString());
				else
				{
					if(wcompanyemail3.getText().toString().equals("")|| WinCom4.getText().toString().equals(""))
					{
						httpClientToServer.ActivityHelp.MyToast("认证邮箱不能为空");
					}
					else 
						workCertificate(wcompanyemail3.getText().toString());
				}
			}
		});
		// The screen only displays server data and triggers certification, so every field is
		// disabled and the apply button stays hidden with a listener that does nothing.
		apply.setVisibility(View.GONE);
		wdateStart.setEnabled(false);
		wcompany.setEnabled(false);
		wposition.setEnabled(false);
		wtel.setEnabled(false);
		wcompanyemail.setEnabled(false);
		WinCom1.setEnabled(false);

		wdateStart1.setEnabled(false);
		wcompany1.setEnabled(false);
		wposition1.setEnabled(false);
		wtel1.setEnabled(false);
		wcompanyemail1.setEnabled(false);
		WinCom2.setEnabled(false);
		
		wdateStart2.setEnabled(false);
		wcompany2.setEnabled(false);
		wposition2.setEnabled(false);
		wtel2.setEnabled(false);
		wcompanyemail2.setEnabled(false);
		WinCom3.setEnabled(false);

		wdateStart3.setEnabled(false);
		wcompany3.setEnabled(false);
		wposition3.setEnabled(false);
		wtel3.setEnabled(false);
		wcompanyemail3.setEnabled(false);
		WinCom4.setEnabled(false);
		
		apply.setVisibility(View.GONE);
		 apply.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}

			});
		// The empty argument selects the ResumeQuery branch. Its reply arrives as msg.what 0 and
		// is handed to initView.
		processThreadInit("");//初始化
	}
	/**
	 * Fills the four entries from the sData object of the query reply. Null input does nothing,
	 * and a false bResult gives a failure toast. A missing key throws JSONException, which is only
	 * printed: fields set before that point keep their text, and later steps, including the button
	 * tags and the records request, are skipped.
	 */
	private void initView(JSONObject result)
	{
		if(result !=null)
		 {
			 boolean bResult;
			 try {
				 bResult = result.getBoolean("bResult");
				 if(bResult)
				 {
					JSONObject t = result.getJSONObject("sData");
					
				 	String Date= t.getString("HJ_gzdata");

				 	wdateStart.setText(Date);
				 	WinCom1.setText(t.getString("gzjl1"));
				 	wcompany.setText(t.getString("HJ_gzdanwei"));
				 	wposition.setText(t.getString("HJ_zhiwu"));
				 	wtel.setText(t.getString("HJ_ydwdianhua"));
				 	wcompanyemail.setText(t.getString("hj_email"));

				 	Date= t.getString("HJ_gzdata1");
				 	wdateStart1.setText(Date);
				 	wcompany1.setText(t.getString("HJ_gzdanwei1"));
				 	WinCom2.setText(t.getString("gzjl2"));
				 	wposition1.setText(t.getString("HJ_zhiwu1"));
				 	wtel1.setText(t.getString("HJ_ydwdianhua1"));
				 	wcompanyemail1.setText(t.getString("hj_email1"));

				 	Date= t.getString("HJ_gzdata2");
				 	wdateStart2.setText(Date);
				 	wcompany2.setText(t.getString("HJ_gzdanwei2"));
				 	wposition2.setText(t.getString("HJ_zhiwu2"));
				 	wtel2.setText(t.getString("HJ_ydwdianhua2"));
				 	wcompanyemail2.setText(t.getString("hj_email2"));
				 	WinCom3.setText(t.getString("gzjl3"));
				 	
				 	Date= t.getString("HJ_gzdata3");
				 	wdateStart3.setText(Date);
				 	wcompany3.setText(t.getString("HJ_gzdanwei3"));
				 	wposition3.setText(t.getString("HJ_zhiwu3"));
				 	wtel3.setText(t.getString("HJ_ydwdianhua3"));
				 	wcompanyemail3.setText(t.getString("hj_email3"));
				 	WinCom4.setText(t.getString("gzjl4"));

				 	// A jobstate above 0 marks the entry as certified, so the button text and tag
				 	// switch to the cancel marker that the click listeners check. Zero or below
				 	// leaves the button unchanged.
				 	if(t.getInt("jobstate")>0)
				 	{
				 		workCertificate.setText("撤销认证");
				 		workCertificate.setTag("撤销认证");
				 	}
				 	if(t.getInt("jobstate1")>0)
				 	{
				 		workCertificate1.setText("撤销认证");
				 		workCertificate1.setTag("撤销认证");
				 	}
				 	if(t.getInt("jobstate2")>0)
				 	{
				 		workCertificate2.setText("撤销认证");
				 		workCertificate2.setTag("撤销认证");
				 	}
				 	if(t.getInt("jobstate3")>0)
				 	{
				 		workCertificate3.setText("撤销认证");
				 		workCertificate3.setTag("撤销认证");
				 	}
				 	// Records are requested only after the email fields are filled, because
				 	// handler matches each record against their current text.
				 	final JSONObject object1 = new JSONObject();
					try {
						object1.put("method", "ResumeCertificateRecords");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Runs off the UI thread. The reply comes back as msg.what 3.
					new Thread() {
						public void run() {
							JSONObject r = doQueryApply(object1);
							Message msg = handler.obtainMessage();
							msg.what = 3;
							msg.obj = r;
							handler.sendMessage(msg);
						};
					}.start();
				}
				else
				{
					httpClientToServer.ActivityHelp.MyToast("获取信息失败");
				}
			 } catch (JSONException e) {
					e.printStackTrace();
			}
		 }
	}
	/**
	 * Replaced by processThreadInit and workCertificate before each starts its thread.
	 * handleMessage dismisses whichever dialog is current at the time.
	 */
	private ProgressDialog mLoadingDialog  =  null;
	/**
	 * Created during construction on the UI thread, so handleMessage runs there and may update
	 * views. Worker threads only post messages to it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mLoadingDialog.dismiss();
			// A null obj means doPost returned an empty string or the reply did not parse as JSON.
			if(msg.obj == null)
			{
				httpClientToServer.ActivityHelp.MyToast("数据出错，请稍后再试");
				return;
			}
			JSONObject r = (JSONObject)msg.obj;
			// A refused cancel or request says so instead of claiming success.
			if ((msg.what == 1 || msg.what == 2) && !r.optBoolean("bResult"))
			{
				httpClientToServer.ActivityHelp.MyToast("提交失败");
				return;
			}
			if (msg.what == 0)
			{
				initView(r);
			}
			else if (msg.what == 1)
			{
				httpClientToServer.ActivityHelp.MyToast("提交成功");
			}
			else if (msg.what == 2)
			{
				httpClientToServer.ActivityHelp.MyToast("提交验证成功，请等候认证");
			}
			else if (msg.what == 3 && r != null)
			{
				// Each record's email is compared with the four email fields in order, and the
				// first match wins. If two entries share an email, only the earlier label is set.
				// A record that matches no field is ignored, and a later record for the same email
				// overwrites the label text.
				try {
					JSONArray js = r.getJSONArray("sData");
					for(int i = 0; i < js.length(); i++)
					{
						if(wcompanyemail.getText().toString().equals(js.getJSONObject(i).getString("email")))
						{
							jieguo1.setVisibility(View.VISIBLE);
							jieguo1.setText(js.getJSONObject(i).getString("result"));
						}
						else if(wcompanyemail1.getText().toString().equals(js.getJSONObject(i).getString("email")))
						{
							jieguo2.setVisibility(View.VISIBLE);
							jieguo2.setText(js.getJSONObject(i).getString("result"));
						}
						else if(wcompanyemail2.getText().toString().equals(js.getJSONObject(i).getString("email")))
						{
							jieguo3.setVisibility(View.VISIBLE);
							jieguo3.setText(js.getJSONObject(i).getString("result"));
						}
						else if(wcompanyemail3.getText().toString().equals(js.getJSONObject(i).getString("email")))
						{
							jieguo4.setVisibility(View.VISIBLE);
							jieguo4.setText(js.getJSONObject(i).getString("result"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};
	/**
	 * A non-empty argument is treated as an email to cancel (ResumeCancel, reply what 1). An empty
	 * or null argument sends ResumeQuery (reply what 0). The dialog is shown before the thread
	 * starts so handler has one to dismiss.
	 */
	private void processThreadInit(String biaoshi) {
		mLoadingDialog = ProgressDialog.show(this,"诚信简历","数据加载中请稍后…");
		final JSONObject object = new JSONObject();
		try {
			if(!TextUtils.isEmpty(biaoshi))
			{
			    object.put("method", "ResumeCancel");
				object.put("useremail",biaoshi);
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
			else
			{
				object.put("method", "ResumeQuery");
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
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Runs on the worker thread. Returns null for an empty reply or for text that JSONObject
	 * cannot parse.
	 */
	private JSONObject doQueryApply(JSONObject jsonob) {
		JSONObject r = null;
		String result  = "";
		try {
			result = httpClientToServer.doPost(jsonob);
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
	/**
	 * Sends ResumeCertificate for one email with rzemailtype 2. The reply comes back as msg.what
	 * 2, and success or failure is reported by toast.
	 */
	private void workCertificate(String email) {
		mLoadingDialog = ProgressDialog.show(this, "诚信简历", "正在提交…");
		final JSONObject object = new JSONObject();
		try {
			object.put("method", "ResumeCertificate");
			object.put("rzemail", email);
			object.put("rzemailtype", "2");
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
