/*
 * Shows an education record of up to four rows and lets the user request or revoke email
 * certification for each row. On creation it posts a ResumeQuery from a background thread, and the
 * reply comes back to the main-thread handler. The handler fills the rows through initView, which
 * then fetches certification records that are matched to rows by email. Each network call runs on
 * its own thread and reports through the same handler with a message code: 0 for the query, 1 for
 * update or cancel, 2 for a certification request and 3 for records. All of these calls share one
 * progress dialog field, which the handler dismisses after each reply.
 */
package com.renmedor.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.renmedor.helper.GlobalHelper;
import com.renmedor.helper.HttpClientToServer;
import com.renmedor.jianli.R;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EducationRenzheng extends Activity{

	/**
	 * Four rows of the same six fields. The suffixes none, 1, 2 and 3 match the server keys with
	 * the same suffix in initView and processThread.
	 */
	private EditText EDateStart, ESchool, EProsessional, EEducation, ETeacherEmail, EInSchool;
	private EditText EDateStart1, ESchool1, EProsessional1, EEducation1, ETeacherEmail1, EInSchool1;
	private EditText EDateStart2, ESchool2, EProsessional2, EEducation2, ETeacherEmail2, EInSchool2;
	private EditText EDateStart3, ESchool3, EProsessional3, EEducation3, ETeacherEmail3, EInSchool3;
	private Spinner spinnerEnglish, spinnerComputer;
	/**
	 * One certificate button per row. A button whose tag initView set to the revoke text sends a
	 * cancel instead of a new request.
	 */
	private Button educationCertificate,educationCertificate1,educationCertificate2,educationCertificate3,apply;
	/**
	 * Result labels for rows 0 to 3, made visible only when a certification record carrying that
	 * row's email arrives.
	 */
	private TextView jieguo1,jieguo2,jieguo3,jieguo4;
	private ArrayAdapter<String> adapterEnglish, adapterComputer;
	HttpClientToServer httpClientToServer;
	
	private Calendar calendar = null;
	
	/**
	 * Spinner position i is sent and read back as level i + 1, so each array must keep four
	 * entries in this order to match the server's codes 1 to 4.
	 */
	private static final String[] EnglishLevel = {"熟练", "较熟", "一般", "不习"};
	private static final String[] ComputerLevel = {"熟练", "较熟", "一般", "不习"};
	
	/**
	 * Shared by every request. Each new request overwrites it, so the handler and onDestroy only
	 * ever dismiss the most recent dialog.
	 */
	private ProgressDialog mLoadingDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.resumeeducation);
		
		((GlobalHelper)getApplicationContext()).addActivity(this);

		// Created before any listener or request below can use it.
		httpClientToServer = new HttpClientToServer(this);
		
		EDateStart = (EditText) this.findViewById(R.id.EDateStart);
		ESchool = (EditText) this.findViewById(R.id.ESchool);
		EProsessional = (EditText) this.findViewById(R.id.EProsessional);
		EEducation = (EditText) this.findViewById(R.id.EEducation);
		ETeacherEmail = (EditText) this.findViewById(R.id.ETeacherEmail);
		EInSchool = (EditText) this.findViewById(R.id.EInSchool);
		
		EDateStart1 = (EditText) this.findViewById(R.id.EDateStart1);
		ESchool1 = (EditText) this.findViewById(R.id.ESchool1);
		EProsessional1 = (EditText) this.findViewById(R.id.EProsessional1);
		EEducation1 = (EditText) this.findViewById(R.id.EEducation1);
		ETeacherEmail1 = (EditText) this.findViewById(R.id.ETeacherEmail1);
		EInSchool1 = (EditText) this.findViewById(R.id.EInSchool1);
		
		EDateStart2 = (EditText) this.findViewById(R.id.EDateStart2);
		ESchool2 = (EditText) this.findViewById(R.id.ESchool2);
		EProsessional2 = (EditText) this.findViewById(R.id.EProsessional2);
		EEducation2 = (EditText) this.findViewById(R.id.EEducation2);
		ETeacherEmail2 = (EditText) this.findViewById(R.id.ETeacherEmail2);
		EInSchool2 = (EditText) this.findViewById(R.id.EInSchool2);
		
		EDateStart3 = (EditText) this.findViewById(R.id.EDateStart3);
		ESchool3 = (EditText) this.findViewById(R.id.ESchool3);
		EProsessional3 = (EditText) this.findViewById(R.id.EProsessional3);
		EEducation3 = (EditText) this.findViewById(R.id.EEducation3);
		ETeacherEmail3 = (EditText) this.findViewById(R.id.ETeacherEmail3);
		EInSchool3 = (EditText) this.findViewById(R.id.EInSchool3);

		spinnerEnglish = (Spinner) this.findViewById(R.id.spinnerEnglish);
		spinnerComputer = (Spinner) this.findViewById(R.id.spinnerComputer);
		
		// 将可选内容与ArrayAdapter连接起来
		adapterEnglish = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, EnglishLevel);
		// 设置下拉列表的风格
		adapterEnglish.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 将adapter 添加到spinner中
		spinnerEnglish.setAdapter(adapterEnglish);
		
		adapterComputer = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, ComputerLevel);
		adapterComputer.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerComputer.setAdapter(adapterComputer);
		
		educationCertificate = (Button) this.findViewById(R.id.educationCertificate);
		educationCertificate1 = (Button) this.findViewById(R.id.educationCertificate1);
		educationCertificate2 = (Button) this.findViewById(R.id.educationCertificate2);
		educationCertificate3 = (Button) this.findViewById(R.id.educationCertificate3);
		educationCertificate.requestFocus();
		jieguo1=(TextView) this.findViewById(R.id.jieguo1);
		jieguo2=(TextView) this.findViewById(R.id.jieguo2);
		jieguo3=(TextView) this.findViewById(R.id.jieguo3);
		jieguo4=(TextView) this.findViewById(R.id.jieguo4);
		// Each of the four listeners does one of three things for its own row. If the tag marks
		// the row as certified, it revokes by that row's email. If both the email and performance
		// fields are filled, it requests certification. Otherwise it only shows a toast.
		educationCertificate.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(v.getTag()=="撤销认证"){
					processThread(ETeacherEmail.getText().toString());
				}else if(ETeacherEmail.getText().toString().equals("")||EInSchool.getText().toString().equals("")){
					httpClientToServer.ActivityHelp.MyToast("认证邮箱和表现不能为空");
				}else{
				educationCertificate(ETeacherEmail.getText().toString());
				}
			}
		});
		educationCertificate1.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(v.getTag()=="撤销认证"){
					processThread(ETeacherEmail1.getText().toString());
				}else if(ETeacherEmail1.getText().toString().equals("")||EInSchool1.getText().toString().equals("")){
					httpClientToServer.ActivityHelp.MyToast("认证邮箱和表现不能为空");
				}else{
					educationCertificate(ETeacherEmail1.getText().toString());
				}
				}
		});
		educationCertificate2.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(v.getTag()=="撤销认证"){
					processThread(ETeacherEmail2.getText().toString());
				}else if(ETeacherEmail2.getText().toString().equals("")||EInSchool2.getText().toString().equals("")){
					httpClientToServer.ActivityHelp.MyToast("认证邮箱和表现不能为空");
				}else{
					educationCertificate(ETeacherEmail2.getText().toString());
				}
			}
		});
		educationCertificate3.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(v.getTag()=="撤销认证"){
					processThread(ETeacherEmail3.getText().toString());
				}else if(ETeacherEmail3.getText().toString().equals("")||EInSchool3.getText().toString().equals("")){
					httpClientToServer.ActivityHelp.MyToast("认证邮箱和表现不能为空");
				}else{
					educationCertificate(ETeacherEmail3.getText().toString());
					}
				}
		});
		
		apply = (Button)this.findViewById(R.id.educationApply);
		// Submit is hidden and every row field below is disabled, so the screen shows rows and
		// drives certification but gives no way to edit them.
		apply.setVisibility(View.GONE);
		
		EDateStart.setEnabled(false);
		ESchool.setEnabled(false);
		EProsessional.setEnabled(false);
		EEducation.setEnabled(false);
		ETeacherEmail.setEnabled(false);
		EInSchool.setEnabled(false);
		
		EDateStart2.setEnabled(false);
		ESchool2.setEnabled(false);
		EProsessional2.setEnabled(false);
		EEducation2.setEnabled(false);
		ETeacherEmail2.setEnabled(false);
		EInSchool2.setEnabled(false);
		
		EDateStart3.setEnabled(false);
		ESchool3.setEnabled(false);
		EProsessional3.setEnabled(false);
		EEducation3.setEnabled(false);
		ETeacherEmail3.setEnabled(false);
		EInSchool3.setEnabled(false);
		
		EDateStart1.setEnabled(false);
		ESchool1.setEnabled(false);
		EProsessional1.setEnabled(false);
		EEducation1.setEnabled(false);
		ETeacherEmail1.setEnabled(false);
		EInSchool1.setEnabled(false);
		
			
		TableRow en=(TableRow) this.findViewById(R.id.english);
		TableRow co=(TableRow) this.findViewById(R.id.computer);
		// The level rows are hidden, yet initView still sets their spinners and processThread
		// still sends their positions.
		en.setVisibility(View.GONE);
		co.setVisibility(View.GONE);
		
			apply.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					processThread("");
					
				}
				
			});
		// Starts the load chain: query, then initView, then the certification records.
		processThreadInitView();
	}

	/**
	 * Runs on the main thread from the handler for code 0, after the handler has already checked
	 * bResult once. It copies each row's six server fields into its EditTexts, sets the level
	 * spinners, marks rows with a positive edustate as revocable, and then starts the records
	 * request. A missing key throws JSONException, which is printed and ends the method, so later
	 * rows, buttons and the records request are skipped.
	 */
	private void initView(JSONObject r) {
		boolean bResult;
		try {
			bResult = r.getBoolean("bResult");
			if (bResult) 
			{
				JSONObject t = r.getJSONObject("sData");
				
				String Date = t.getString("HJ_nianyue");
				EDateStart.setText(Date);
				ESchool.setText(t.getString("Hj_xuexiao"));
				EProsessional.setText(t.getString("HJ_kemu"));
				EEducation.setText(t.getString("Hj_zhengshu"));
				ETeacherEmail.setText(t.getString("ls_email"));
				EInSchool.setText(t.getString("biaoxian"));
				
				Date = t.getString("HJ_nianyue1");
				EDateStart1.setText(Date);
				ESchool1.setText(t.getString("Hj_xuexiao1"));
				EProsessional1.setText(t.getString("HJ_kemu1"));
				EEducation1.setText(t.getString("Hj_zhengshu1"));
				ETeacherEmail1.setText(t.getString("ls_email1"));
				EInSchool1.setText(t.getString("biaoxian1"));
				
				Date = t.getString("HJ_nianyue2");
				EDateStart2.setText(Date);
				ESchool2.setText(t.getString("Hj_xuexiao2"));
				EProsessional2.setText(t.getString("HJ_kemu2"));
				EEducation2.setText(t.getString("Hj_zhengshu2"));
				ETeacherEmail2.setText(t.getString("ls_email2"));
				EInSchool2.setText(t.getString("biaoxian2"));
				
				Date = t.getString("HJ_nianyue3");
				EDateStart3.setText(Date);
				ESchool3.setText(t.getString("Hj_xuexiao3"));
				EProsessional3.setText(t.getString("HJ_kemu3"));
				EEducation3.setText(t.getString("Hj_zhengshu3"));
				ETeacherEmail3.setText(t.getString("ls_email3"));
				EInSchool3.setText(t.getString("biaoxian3"));


				// Server levels start at 1 while spinner positions start at 0, so a stored 3
				// selects position 2. A value below 1 leaves the spinner on its default first
				// item.
				if (t.getString("Hj_yingyu") != null && t.getInt("Hj_yingyu") >= 1)
					spinnerEnglish.setSelection(t.getInt("Hj_yingyu") - 1);
				if (t.getString("HJ_diannao") != null && t.getInt("HJ_diannao") >= 1)
					spinnerComputer.setSelection(t.getInt("HJ_diannao") - 1);

				// A positive state switches the button to revoke. Both the text and the tag
				// change, and the tag is what the click listener tests.
				if(t.getInt("edustate")>0){
					educationCertificate.setText("撤销认证");
					educationCertificate.setTag("撤销认证");
				}
				if(t.getInt("edustate1")>0){
					educationCertificate1.setText("撤销认证");
					educationCertificate1.setTag("撤销认证");
				}
				if(t.getInt("edustate2")>0){
				educationCertificate2.setText("撤销认证");
				educationCertificate2.setTag("撤销认证");
				}
				if(t.getInt("edustate3")>0){
				educationCertificate3.setText("撤销认证");
				educationCertificate3.setTag("撤销认证");
				}
				// The records request is sent only after the rows are filled, because the code 3
				// branch matches record emails against the email fields set above.
				JSONObject object1 = new JSONObject();
				try {
					object1.put("method", "ResumeCertificateRecords");
				} catch (JSONException e) {

					e.printStackTrace();
				}
				// Reports with code 3 but opens no progress dialog of its own.
				new Thread() {
					public void run() {
						JSONObject r = doQueryApply(object1);
						Message msg = handler.obtainMessage();
						msg.what = 3;
						msg.obj = r;
						handler.sendMessage(msg);
					};
				}.start();

			} else {
				httpClientToServer.ActivityHelp.MyToast("获取信息失败");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Builds a date picker for the EditText whose view id equals the dialog id, starting at the
	 * current date, and writes the picked date into that field.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		calendar = Calendar.getInstance();

		Dialog dialog = new DatePickerDialog(EducationRenzheng.this, new DatePickerDialog.OnDateSetListener() {

			// DatePicker months are zero-based, hence month + 1: picking month 0 writes 1月.
			@Override
			public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
				((EditText) EducationRenzheng.this.findViewById(id)).setText(new StringBuilder().append(year).append("年")
						.append((month + 1)).append("月").append(dayOfMonth).append("日"));
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));

		return dialog;
	}
	/**
	 * A non-empty email sends ResumeCancel for that address, while an empty one sends ResumeUpdte
	 * with all four rows and both levels. A revoke click on a row whose email field is empty
	 * therefore sends the full update. Either way the reply arrives as code 1, which only shows a
	 * toast and leaves the buttons as they are.
	 */
	private void processThread(final String biaoshi){
		mLoadingDialog = ProgressDialog.show(EducationRenzheng.this,"诚信简历", "正在提交请稍后…");
		JSONObject object = new JSONObject();
		try {
			if (!TextUtils.isEmpty(biaoshi)) {
				object.put("method", "ResumeCancel");
				object.put("useremail", biaoshi);
			} else {
				object.put("method", "ResumeUpdte");
				object.put("resumetype", 2);
				object.put("edate", EDateStart.getText().toString());
				object.put("eschool", ESchool.getText().toString());
				object.put("eprosessional", EProsessional.getText().toString());
				object.put("eeducation", EEducation.getText().toString());
				object.put("eteacherEmail", ETeacherEmail.getText().toString());
				object.put("eInSchool", EInSchool.getText().toString());
				
				object.put("edate1", EDateStart1.getText().toString());
				object.put("eschool1", ESchool1.getText().toString());
				object.put("eprosessional1", EProsessional1.getText().toString());
				object.put("eeducation1", EEducation1.getText().toString());
				object.put("eteacherEmail1", ETeacherEmail1.getText().toString());
				object.put("einSchool1", EInSchool1.getText().toString());
				
				object.put("edate2", EDateStart2.getText().toString());
				object.put("eschool2", ESchool2.getText().toString());
				object.put("eprosessional2", EProsessional2.getText().toString());
				object.put("eeducation2", EEducation2.getText().toString());
				object.put("eteacherEmail2", ETeacherEmail2.getText().toString());
				object.put("einSchool2", EInSchool2.getText().toString());
				
				object.put("edate3", EDateStart3.getText().toString());
				object.put("eschool3", ESchool3.getText().toString());
				object.put("eprosessional3", EProsessional3.getText().toString());
				object.put("eeducation3", EEducation3.getText().toString());
				object.put("eteacherEmail3", ETeacherEmail3.getText().toString());
				object.put("einSchool3", EInSchool3.getText().toString());
				
				// Positions are shifted up by one to the server's 1-based level codes, the reverse
				// of the shift in initView.
				object.put("eenglish", spinnerEnglish.getSelectedItemPosition() + 1);
				object.put("ecomputer", spinnerComputer.getSelectedItemPosition() + 1);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The post runs off the main thread, and the result is passed to the handler, which
		// changes views on the main thread.
		new Thread() {
			public void run() {
				JSONObject r = doQueryApply(object);
				Message msg = handler.obtainMessage();
				msg.obj = r;
				msg.what = 1;
				handler.sendMessage(msg);
			};
		}.start();
	}
	/**
	 * Opens the initial loading dialog and fetches the saved resume. Reply code 0 leads to
	 * initView.
	 */
	private void processThreadInitView() {
		mLoadingDialog = ProgressDialog.show(EducationRenzheng.this, "诚信简历", "初始化请稍后…");
		JSONObject object = new JSONObject();
		try {
			object.put("method", "ResumeQuery");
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
	 * Returns the parsed reply, or null when the server returns an empty string or text that is
	 * not valid JSON. The handler treats null as a data error. Called only from the worker threads
	 * started in this class.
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

	/**
	 * Created with the activity on the main thread, so its messages run there. A null reply gets a
	 * generic error toast. Otherwise a false bResult gives the same failure toast for every code,
	 * and true dispatches on the code.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg != null) {
				JSONObject r = (JSONObject) msg.obj;
				if (r == null) {
					httpClientToServer.ActivityHelp.MyToast("数据出错，请稍后再试");
				} else {
					try {
						boolean bResult = r.getBoolean("bResult");
						if (bResult) {
							if (msg.what == 1) {
								httpClientToServer.ActivityHelp.MyToast("提交成功");
							} else if(msg.what==0) {
								initView(r);
							}else if(msg.what==2){
								httpClientToServer.ActivityHelp.MyToast("提交验证成功，请等候认证");
				 			}else if(msg.what==3){
				 				// Each record goes to the first row whose email equals the
				 				// record's email. A record that matches no row is ignored. If two
				 				// rows share an email, only the earlier row shows the result.
				 				JSONArray js=r.getJSONArray("sData");
				 				for(int i=0;i<js.length();i++){
				 					if(ETeacherEmail.getText().toString().equals(js.getJSONObject(i).getString("email"))){
				 						jieguo1.setVisibility(View.VISIBLE);
				 						jieguo1.setText(js.getJSONObject(i).getString("result"));
				 						
				 					}else if(ETeacherEmail1.getText().toString().equals(js.getJSONObject(i).getString("email"))){
				 						jieguo2.setVisibility(View.VISIBLE);
				 						jieguo2.setText(js.getJSONObject(i).getString("result"));
				 						
				 					}else if(ETeacherEmail2.getText().toString().equals(js.getJSONObject(i).getString("email"))){
				 						jieguo3.setVisibility(View.VISIBLE);
				 						jieguo3.setText(js.getJSONObject(i).getString("result"));
				 						
				 					}else if(ETeacherEmail3.getText().toString().equals(js.getJSONObject(i).getString("email"))){
				 						jieguo4.setVisibility(View.VISIBLE);
				 						jieguo4.setText(js.getJSONObject(i).getString("result"));
				 						
				 					}
				 				}
							}
						} else {
							httpClientToServer.ActivityHelp.MyToast("提交失败");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			// Runs for every code, including a null reply. Code 3 shows no dialog of its own, so
			// this dismisses the last dialog shown again; after onDestroy it is already dismissed.
			mLoadingDialog.dismiss();
		}
	};

	@Override
	protected void onDestroy() {
		// A reply that arrives after the screen is gone must not touch the dialog's removed window.
		if (mLoadingDialog != null)
			mLoadingDialog.dismiss();
		super.onDestroy();
	}

	//教育验证数据 
	private void educationCertificate(final String email){
		// Asks the server to send certification for one row's email, always with type "1". The
		// reply is code 2, which only shows a toast and leaves the button unchanged until the next
		// load.
		mLoadingDialog = ProgressDialog.show(EducationRenzheng.this, "诚信简历","正在提交" );
		JSONObject object = new JSONObject();
		try {
			object.put("method", "ResumeCertificate");
			object.put("rzemail", email);
			object.put("rzemailtype", "1");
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
			};
		}.start();
	}
	
}
