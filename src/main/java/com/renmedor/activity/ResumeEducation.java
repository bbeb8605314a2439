/*
 * Lets the user view and edit up to four education entries of a resume, plus English and computer
 * skill levels, and exchanges them with a server as JSON. onCreate binds the views and starts a
 * "ResumeQuery" request; the reply fills the form through initView and locks any entry the server
 * marks with a positive state. Each request (query, update, certificate) shows a progress dialog,
 * runs doQueryApply on a new thread and posts the parsed reply to handler with what 0, 1 or 2. The
 * handler runs on the main thread, reports the outcome and dismisses the dialog. mLoadingDialog is
 * shared: every request overwrites it, and the handler dismisses whichever dialog it refers to at
 * that moment.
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
import android.widget.TextView;

import com.renmedor.helper.GlobalHelper;
import com.renmedor.helper.HttpClientToServer;
import com.renmedor.jianli.R;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class ResumeEducation extends Activity {
	/**
	 * Slot 0 of the four education entries; its JSON keys carry no suffix, while slots 1 to 3
	 * append their digit, for example eschool versus eschool1.
	 */
	private EditText EDateStart;
	private EditText EDateEnd;
	private EditText ESchool;
	private EditText EProsessional;
	private EditText EEducation;
	private EditText ETeacherEmail;
	private EditText EInSchool;
	
	private EditText EDateStart1;
	private EditText EDateEnd1;
	private EditText ESchool1;
	private EditText EProsessional1;
	private EditText EEducation1;
	private EditText ETeacherEmail1;
	private EditText EInSchool1;
	
	private EditText EDateStart2;
	private EditText EDateEnd2;
	private EditText ESchool2;
	private EditText EProsessional2;
	private EditText EEducation2;
	private EditText ETeacherEmail2;
	private EditText EInSchool2;
	
	private EditText EDateStart3;
	private EditText EDateEnd3;
	private EditText ESchool3;
	private EditText EProsessional3;
	private EditText EEducation3;
	private EditText ETeacherEmail3;
	private EditText EInSchool3;
	
	/**
	 * Skill-level pickers; the selected position plus one is the value exchanged with the server.
	 */
	private Spinner spinnerEnglish;
	private Spinner spinnerComputer;
	
	/**
	 * One certificate button per slot, each sending that slot's teacher email for verification.
	 */
	private Button educationCertificate;
	
	private Button educationCertificate1;
	
	private Button educationCertificate2;
	
	private Button educationCertificate3;

	private Button apply;
	
	/**
	 * Set only while building the date dialog, to seed it with today's date.
	 */
	private Calendar c = null;
	/**
	 * The progress dialog of the most recent request; the handler dismisses it when any reply
	 * arrives.
	 */
	private ProgressDialog mLoadingDialog = null;
	/**
	 * Index i here corresponds to server value i + 1, so the first entry is level 1.
	 */
	private static final String[] EnglishLevel = { "熟练", "较熟", "一般", "不习" };
	private static final String[] ComputerLevel = { "熟练", "较熟", "一般", "不习" };
	private ArrayAdapter<String> adapterEnglish;
	private ArrayAdapter<String> adapterComputer;
	
	/**
	 * Sends requests with doPost and shows toasts through its ActivityHelp member.
	 */
	HttpClientToServer httpClientToServer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resumeeducation);
		
		TextView textview=(TextView)findViewById(R.id.title);
		textview.setText("教育经历编辑");
		((GlobalHelper) getApplicationContext()).addActivity(this);
		
		// Created before any request starts, because doQueryApply and every toast in this class go
		// through it.
		httpClientToServer=new HttpClientToServer(this);

		EDateStart = (EditText) findViewById(R.id.EDateStart);
		ESchool = (EditText) findViewById(R.id.ESchool);
		EProsessional = (EditText) findViewById(R.id.EProsessional);
		EEducation = (EditText) findViewById(R.id.EEducation);
		ETeacherEmail = (EditText) findViewById(R.id.ETeacherEmail);
		EInSchool = (EditText) findViewById(R.id.EInSchool);
		
		EDateStart1 = (EditText) findViewById(R.id.EDateStart1);
		ESchool1 = (EditText) findViewById(R.id.ESchool1);
		EProsessional1 = (EditText) findViewById(R.id.EProsessional1);
		EEducation1 = (EditText) findViewById(R.id.EEducation1);
		ETeacherEmail1 = (EditText) findViewById(R.id.ETeacherEmail1);
		EInSchool1 = (EditText) findViewById(R.id.EInSchool1);
		
		EDateStart2 = (EditText) findViewById(R.id.EDateStart2);
		ESchool2 = (EditText) findViewById(R.id.ESchool2);
		EProsessional2 = (EditText) findViewById(R.id.EProsessional2);
		EEducation2 = (EditText) findViewById(R.id.EEducation2);
		ETeacherEmail2 = (EditText) findViewById(R.id.ETeacherEmail2);
		EInSchool2 = (EditText) findViewById(R.id.EInSchool2);
		
		EDateStart3 = (EditText) findViewById(R.id.EDateStart3);
		ESchool3 = (EditText) findViewById(R.id.ESchool3);
		EProsessional3 = (EditText) findViewById(R.id.EProsessional3);
		EEducation3 = (EditText) findViewById(R.id.EEducation3);
		ETeacherEmail3 = (EditText) findViewById(R.id.ETeacherEmail3);
		EInSchool3 = (EditText) findViewById(R.id.EInSchool3);

		spinnerEnglish = (Spinner) findViewById(R.id.spinnerEnglish);
		spinnerComputer = (Spinner) findViewById(R.id.spinnerComputer);
		// Both spinners are backed by fixed four-item arrays, so selections stay in the range 0 to
		// 3.
		adapterEnglish = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, EnglishLevel);
		adapterEnglish
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerEnglish.setAdapter(adapterEnglish);

		adapterComputer = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, ComputerLevel);
		adapterComputer
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerComputer.setAdapter(adapterComputer);

		educationCertificate = (Button) findViewById(R.id.educationCertificate);
		
		educationCertificate1 = (Button) findViewById(R.id.educationCertificate1);
		
		educationCertificate2 = (Button) findViewById(R.id.educationCertificate2);
		
		educationCertificate3 = (Button) findViewById(R.id.educationCertificate3);
		
		// All four certificate buttons start hidden; their listeners below can only fire once a
		// button is made visible.
		educationCertificate.setVisibility(View.GONE);
		educationCertificate1.setVisibility(View.GONE);
		educationCertificate2.setVisibility(View.GONE);
		educationCertificate3.setVisibility(View.GONE);
		
		// Both the teacher email and the performance text must be non-empty, but only the email is
		// sent in the certificate request.
		educationCertificate
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						
						if (ETeacherEmail.getText().toString().equals("") || EInSchool.getText().toString().equals("")) {
							httpClientToServer.ActivityHelp.MyToast("认证邮箱和表现不能为空");
						} else {
							
							educationCertificate(ETeacherEmail.getText().toString());
						}
					}
					
				});
		
		educationCertificate1
		.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				if (ETeacherEmail1.getText().toString().equals("") || EInSchool1.getText().toString().equals("")) {
					httpClientToServer.ActivityHelp.MyToast("认证邮箱和表现不能为空");
				} else {
					
					educationCertificate(ETeacherEmail1.getText().toString());
				}
			}
			
		});
		
		educationCertificate2
		.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				if (ETeacherEmail2.getText().toString().equals("") || EInSchool2.getText().toString().equals("")) {
					httpClientToServer.ActivityHelp.MyToast("认证邮箱和表现不能为空");
				} else {
					
					educationCertificate(ETeacherEmail2.getText().toString());
				}
			}
			
		});
		
		educationCertificate3
		.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				if (ETeacherEmail3.getText().toString().equals("") || EInSchool3.getText().toString().equals("")) {
					httpClientToServer.ActivityHelp.MyToast("认证邮箱和表现不能为空");
				} else {
					
					educationCertificate(ETeacherEmail3.getText().toString());
				}
			}
			
		});

		// Passing an empty marker makes processThread build the full update request rather than
		// the cancel request.
		apply = (Button) findViewById(R.id.educationApply);
		apply.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				processThread("");
			}
		});
		
		// The initial load starts last, so all views exist before the reply handler writes into
		// them.
		processThreadInitView();
	}


	/**
	 * Fills the form from a reply whose sData object holds the stored values. Each slot's state is
	 * read first and applied before any text is set.
	 */
	private void initView(JSONObject r){
		boolean bResult;
		try {
			bResult = r.getBoolean("bResult");

			if (bResult) {
				JSONObject t = r.getJSONObject("sData");
				String Date =t.getString("HJ_nianyue");
				int edustate=t.getInt("edustate");
				// A positive state removes the key listeners, so the slot's text fields no longer
				// accept typed input, though setText below still fills them.
				if(edustate>0){
					EDateStart.setKeyListener(null);
					ESchool.setKeyListener(null);
					EProsessional.setKeyListener(null);
					EEducation.setKeyListener(null);
					ETeacherEmail.setKeyListener(null);
					EInSchool.setKeyListener(null);
				}
				int edustate1=t.getInt("edustate1");
				if(edustate1>0){
					EDateStart1.setKeyListener(null);
					ESchool1.setKeyListener(null);
					EProsessional1.setKeyListener(null);
					EEducation1.setKeyListener(null);
					ETeacherEmail1.setKeyListener(null);
					EInSchool1.setKeyListener(null);
				}
				int edustate2=t.getInt("edustate2");
				if(edustate2>0){
					EDateStart2.setKeyListener(null);
					ESchool2.setKeyListener(null);
					EProsessional2.setKeyListener(null);
					EEducation2.setKeyListener(null);
					ETeacherEmail2.setKeyListener(null);
					EInSchool2.setKeyListener(null);
				}
				int edustate3=t.getInt("edustate3");
				if(edustate3>0){
					EDateStart3.setKeyListener(null);
					ESchool3.setKeyListener(null);
					EProsessional3.setKeyListener(null);
					EEducation3.setKeyListener(null);
					ETeacherEmail3.setKeyListener(null);
					EInSchool3.setKeyListener(null);
				}
				
				// The server keys are mixed-case and differ from the update keys: Hj_xuexiao is
				// read here, but eschool is sent on update.
				EDateStart.setText(Date);
				ESchool.setText(t.getString("Hj_xuexiao")) ;
				EProsessional.setText(t.getString("HJ_kemu")) ;
				EEducation.setText(t.getString("Hj_zhengshu")) ;
				ETeacherEmail.setText(t.getString("ls_email")) ;
				EInSchool.setText(t.getString("biaoxian")) ;
				
				Date =t.getString("HJ_nianyue1");
				
				EDateStart1.setText(Date);
				ESchool1.setText(t.getString("Hj_xuexiao1")) ;
				EProsessional1.setText(t.getString("HJ_kemu1")) ;
				EEducation1.setText(t.getString("Hj_zhengshu1")) ;
				ETeacherEmail1.setText(t.getString("ls_email1")) ;
				EInSchool1.setText(t.getString("biaoxian1")) ;
				
				Date =t.getString("HJ_nianyue2");
				
				EDateStart2.setText(Date);
				ESchool2.setText(t.getString("Hj_xuexiao2")) ;
				EProsessional2.setText(t.getString("HJ_kemu2")) ;
				EEducation2.setText(t.getString("Hj_zhengshu2")) ;
				ETeacherEmail2.setText(t.getString("ls_email2")) ;
				EInSchool2.setText(t.getString("biaoxian2")) ;
				
				Date =t.getString("HJ_nianyue3");
				
				EDateStart3.setText(Date);
				ESchool3.setText(t.getString("Hj_xuexiao3")) ;
				EProsessional3.setText(t.getString("HJ_kemu3")) ;
				EEducation3.setText(t.getString("Hj_zhengshu3")) ;
				ETeacherEmail3.setText(t.getString("ls_email3")) ;
				 EInSchool3.setText(t.getString("biaoxian3")) ;
				
				
				// The server stores levels from 1 upward, so subtracting one gives the spinner
				// index; for example, a value of 2 selects position 1, the second entry. A value
				// below 1 leaves the spinner at its default.
				if (t.getString("Hj_yingyu") != null && t.getInt("Hj_yingyu")>=1)
					spinnerEnglish.setSelection(t.getInt("Hj_yingyu")-1);
				if (t.getString("HJ_diannao") != null && t.getInt("HJ_diannao")>=1)
					spinnerComputer.setSelection(t.getInt("HJ_diannao")-1);
			} else {
				httpClientToServer.ActivityHelp.MyToast("获取信息失败");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * The dialog id is also used as the view id of the EditText that receives the date. The picked
	 * date is written as year, then month plus one, then day, each followed by its Chinese unit.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		c = Calendar.getInstance();
		Dialog dialog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker dp, int year,
							int month, int dayOfMonth) {
						// Calendar月份是从0开始,所以month要加1
						((EditText) findViewById(id)).setText(new StringBuilder()
								.append(year).append("年")
								.append(month + 1).append("月")
								.append(dayOfMonth).append("日"));
					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c
						.get(Calendar.DAY_OF_MONTH));
		return dialog;
	}

	
	/**
	 * A non-empty biaoshi sends a cancel request carrying it as useremail; an empty one sends
	 * every field of all four slots as an update with resumetype 2.
	 */
	private void processThread(final String biaoshi) {
		mLoadingDialog = ProgressDialog.show(this, "诚信简历", "正在提交请稍后…");
		final JSONObject object = new JSONObject();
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
				object.put("eteacheremail", ETeacherEmail.getText().toString());
				object.put("einschool", EInSchool.getText().toString());
				object.put("edate1", EDateStart1.getText().toString());
				object.put("eschool1", ESchool1.getText().toString());
				object.put("eprosessional1", EProsessional1.getText().toString());
				object.put("eeducation1", EEducation1.getText().toString());
				object.put("eteacheremail1", ETeacherEmail1.getText().toString());
				object.put("einschool1", EInSchool1.getText().toString());
				object.put("edate2", EDateStart2.getText().toString());
				object.put("eschool2", ESchool2.getText().toString());
				object.put("eprosessional2", EProsessional2.getText().toString());
				object.put("eeducation2", EEducation2.getText().toString());
				object.put("eteacheremail2", ETeacherEmail2.getText().toString());
				object.put("einschool2", EInSchool2.getText().toString());
				object.put("edate3", EDateStart3.getText().toString());
				object.put("eschool3", ESchool3.getText().toString());
				object.put("eprosessional3", EProsessional3.getText().toString());
				object.put("eeducation3", EEducation3.getText().toString());
				object.put("eteacheremail3", ETeacherEmail3.getText().toString());
				object.put("einschool3", EInSchool3.getText().toString());
				// Converts the zero-based spinner position back to the server's 1-based level; for
				// example, position 3 is sent as 4.
				object.put("eenglish", spinnerEnglish.getSelectedItemPosition() + 1);
				object.put("ecomputer", spinnerComputer.getSelectedItemPosition() + 1);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The network call runs off the main thread. The reply returns through handler with what
		// set to 1, so the handler reports it as a submission.
		new Thread() {
			public void run() {
				JSONObject r = doQueryApply(object);
				Message msg = handler.obtainMessage();
				msg.obj = r;
				msg.what = 1;
				handler.sendMessage(msg);
			}
		}.start();
	}
	/**
	 * Loads the stored resume. Its reply arrives with what set to 0, which routes it to initView.
	 */
	private void processThreadInitView() {
		mLoadingDialog = ProgressDialog.show(this, "诚信简历", "初始化请稍后…");
		final JSONObject object = new JSONObject();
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
			}
		}.start();
	}
	/**
	 * Runs on a worker thread and returns the parsed reply. It returns null when the server
	 * answers with an empty string or with text that is not valid JSON.
	 */
	private JSONObject doQueryApply(JSONObject jsonob) {
		JSONObject r = null;
		try {
			String result = httpClientToServer.doPost(jsonob);
			// An empty reply is turned into null, which the handler reports as a data error.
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
	 * Asks the server to verify one education entry through the given teacher email. Its reply
	 * arrives with what set to 2.
	 */
	private void  educationCertificate(final String email){
		mLoadingDialog = ProgressDialog.show(this, "诚信简历", "正在提交");
		final JSONObject object = new JSONObject();
		try {
			object.put("method", "ResumeCertificate");
			object.put("rzemail", email);
			// The type is sent as the string "1", not as a number.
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
			}
		}.start();
	}
	/**
	 * The no-argument Handler binds to the looper of the thread that creates the activity, so
	 * handleMessage runs where views and dialogs may be touched.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg != null) {
				JSONObject r = (JSONObject) msg.obj;
				// A null reply means no parseable answer from the server, whatever kind of request
				// was sent.
				if (r == null) {
					httpClientToServer.ActivityHelp.MyToast("数据出错，请稍后再试");
				} else {
					boolean bResult;
					try {
						bResult = r.getBoolean("bResult");
						if (bResult) {
							// The what code tells the three request kinds apart: 0 is the initial
							// query, 1 the update, 2 the certificate request.
							if (msg.what == 1) {
								httpClientToServer.ActivityHelp.MyToast("提交成功");
							}else if(msg.what == 0){
								initView(r);
							}
							else if(msg.what == 2){
								httpClientToServer.ActivityHelp.MyToast("提交验证成功，请等候认证");
							}
						} else {
							httpClientToServer.ActivityHelp.MyToast("提交失败");
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			// Runs for every delivered message, including null and failed replies, so the progress
			// dialog never stays on screen after a reply.
			mLoadingDialog.dismiss();
		}
	};
}
