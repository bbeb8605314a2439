/*
 * Shows and edits the job-intention part of a resume. On creation it posts a ResumeQuery request
 * from a worker thread, and the main-thread handler fills the text fields, three spinners and a
 * checkbox from the reply's sData, then downloads up to three pictures in another thread. Adding a
 * picture goes through a gallery pick, a square 150-pixel crop and a Base64 upload, and the URL
 * from a successful upload is kept for the next submit. Submitting checks the required inputs,
 * maps spinner positions to server codes and posts a ResumeUpdte request. All network work runs
 * off the main thread and reports back through one Handler keyed by msg.what: 0 query, 1 submit, 2
 * pictures downloaded, 3 to 5 uploads.
 */
package com.renmedor.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.renmedor.helper.GlobalHelper;
import com.renmedor.helper.HttpClientToServer;
import com.renmedor.helper.imageHelp;
import com.renmedor.jianli.R;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class ResumeManage extends Activity{
	
	private static final int	DATE_Start	= 0;
	private static final int	DATE_End	= 1;
	
	/**
	 * Index 0 of each option array is a placeholder. processThreadApply refuses to submit while
	 * any spinner still sits at position 0, and it is the spinner positions, not the labels, that
	 * get mapped to server codes.
	 */
	private static final String[] AToPosTimes = {"请选择", "一个月以内","即时","1-3天","待定","一周以内"};
	/**
	 * Positions 1 to 12 are sent as 29 minus the position, while 13 and 14 get their own codes.
	 * Inserting or reordering an entry therefore shifts the codes in both processThreadApply and
	 * the handler.
	 */
	private static final String[] AMoneys = {"请选择", "面议","1500以下","1500-1999","2000-2999","3000-4499",
											"4500-5999","6000-7999","8000-9999","10000-14999","15000-19999",
											"20000-29999","30000-39999","40000-49999","50000及以上"};
	/**
	 * Positions 1 to 4 are sent as 1, 16, 1263 and 1264, and the handler maps these codes back
	 * when loading.
	 */
	private static final String[] AJobTypes = {"请选择", "全职","兼职","全职/兼职","寒/暑假工"};
	
	private EditText AWorkPos;		//期望工作职位
	private EditText AEducation;
	private EditText APosition;		//应聘职位
	private EditText ADiscripte;	//自我描述
	
	private Spinner spinnerAMoneys;
	private Spinner spinnerJobTypes;
	private Spinner spinnerToPosTime;
	
	private Button editEducation;
	private Button editBaseInfo;
	private Button editWorkInfo;
	
	private Button apply;
	private LinearLayout baseinfo;
	private LinearLayout education;
	private LinearLayout workinfo;
	private CheckBox 	aagreeCK;
	private ImageView 	headpic;
	private ImageView 	imagezhengshu1;
	private ImageView 	imagezhengshu2;
	
	private	TextView	loadimage;
	private	TextView	loadzhengshu1;
	private	TextView	loadzhengshu2;
	
	private ProgressDialog mLoadingDialog = null;
	private ArrayAdapter<String> adapterJobTypes;
	private ArrayAdapter<String> adapterAMoneys;
	private ArrayAdapter<String> adapterToPosTime;
	private Calendar calendar = null;
	/**
	 * Shared by every request. It is created in onCreate before any worker thread starts, and its
	 * ActivityHelp shows all toasts.
	 */
	HttpClientToServer httpClientToServer;

	/**
	 * Records which picture the next gallery pick is for: 3 is the head photo, 4 the first
	 * certificate and 5 the second. The load links set it before the pick, then it is reused as
	 * the crop request code and, through the crop result, as the upload message code.
	 */
	int loadtype = 0;
	
	/**
	 * Written by the loadImages worker thread, then read on the main thread once message 2
	 * arrives.
	 */
	Bitmap headbitmap = null;
	Bitmap zhengshu1 = null;
	Bitmap zhengshu2 = null;
	/**
	 * Server URLs of pictures uploaded in this session. Each stays null until its upload reply has
	 * bResult true.
	 */
	String headbitmapUrl = null; 
	String zhengshu1Url = null; 
	String zhengshu2Url = null; 

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
        setContentView(R.layout.resume_main_page);
        
        ((GlobalHelper)getApplicationContext()).addActivity(ResumeManage.this);
        setTitle("简历管理");
        
        httpClientToServer = new HttpClientToServer(this);
		
        AWorkPos = (EditText) findViewById(R.id.AWorkPos);
        AEducation = (EditText) findViewById(R.id.AEducation);
        APosition = (EditText) findViewById(R.id.APosition);
        ADiscripte = (EditText) findViewById(R.id.ADiscripte);
        
		// The three ChooseRegion pickers differ only in the type extra and the request code (10,
		// 11, 12). onActivityResult uses the request code to route the chosen text back to the
		// matching field.
		AWorkPos.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(ResumeManage.this , ChooseRegion.class);
				intent.putExtra("type", "workpos");
				startActivityForResult(intent, 10);
			}
		});
		
		APosition.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(ResumeManage.this , ChooseRegion.class);
				intent.putExtra("type", "position");
				startActivityForResult(intent, 11);
			}
		});
		
		AEducation.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(ResumeManage.this , ChooseRegion.class);
				intent.putExtra("type", "education");
				startActivityForResult(intent, 12);
			}
		});
		
        headpic = (ImageView) findViewById(R.id.headpic);
        imagezhengshu1 = (ImageView) findViewById(R.id.zhengshu1pic);
        imagezhengshu2 = (ImageView) findViewById(R.id.zhengshu2pic);
        aagreeCK = (CheckBox) findViewById(R.id.aagreeCK);
        
        spinnerJobTypes = (Spinner) findViewById(R.id.AJobType);
        adapterJobTypes = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, AJobTypes);
        adapterJobTypes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerJobTypes.setAdapter(adapterJobTypes);
        
        spinnerAMoneys = (Spinner) findViewById(R.id.AMoney);
        adapterAMoneys = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, AMoneys);
        adapterAMoneys.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerAMoneys.setAdapter(adapterAMoneys);
        
        spinnerToPosTime = (Spinner) findViewById(R.id.AToPosTime);
        adapterToPosTime = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, AToPosTimes);
        adapterToPosTime.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerToPosTime.setAdapter(adapterToPosTime);
        
        editEducation = (Button)findViewById(R.id.editEducation);
        editBaseInfo = (Button)findViewById(R.id.editbaseinfo);
        editWorkInfo = (Button)findViewById(R.id.editworkinfo);
        
        baseinfo = (LinearLayout)findViewById(R.id.baseinfo);
        education = (LinearLayout)findViewById(R.id.education);
        workinfo = (LinearLayout)findViewById(R.id.workinfo);
        
        loadimage = (TextView)findViewById(R.id.loadimage);
        // Each load link sets loadtype before starting the pick. The pick itself always uses
        // request code 1, so only loadtype remembers which image is the target.
        loadimage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				loadtype = 3;
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(intent, 1);
			}
		});
        
        loadzhengshu1 = (TextView)findViewById(R.id.loadzhengshu1);
        loadzhengshu1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				
				loadtype = 4;
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(intent, 1);
			}
		});
        
        loadzhengshu2 = (TextView)findViewById(R.id.loadzhengshu2);
        loadzhengshu2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				
				loadtype = 5;
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(intent, 1);
			}
		});
        
        apply = (Button)findViewById(R.id.resumeApply);
        apply.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				processThreadApply();
			}
        	
        });
        
        // The three sections open separate editors and expect no result back.
        education.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(ResumeManage.this , ResumeEducation.class);
				startActivity(intent);								
			}
		});
        
        baseinfo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(ResumeManage.this , ResumeBaseInfo.class);
				startActivity(intent);								
			}
		});
        
        workinfo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(ResumeManage.this , ResumeWorkInfo.class);
				startActivity(intent);								
			}
		});
        
        // Runs last in onCreate because the query reply fills the views looked up above.
        initResumeView();		
	}
	
	@Override
	protected Dialog onCreateDialog(final int id) {
		// A fresh Calendar is read each time the dialog is built, so the picker opens on the
		// current date.
		calendar = Calendar.getInstance();
		// the dialog id is also the id of the EditText that receives the date
		Dialog dialog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					// The picker reports months starting from 0, so month 0 is written as 1.
					public void onDateSet(DatePicker view, int year,
							int month, int dayOfMonth) {
						((EditText) findViewById(id)).setText(year + "年" + (month + 1) + "月"
								+ dayOfMonth + "日");

					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		return dialog;
	}
	
	private void initResumeView(){
		processThreadInitView();
	}
	
	/**
	 * Request codes form a chain. Code 1 is the gallery pick, which starts a crop whose request
	 * code is loadtype, so the cropped image returns as 3, 4 or 5. Codes 10 to 12 are ChooseRegion
	 * results. Each branch acts only when data is non-null.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == 1) {

			if (data != null) {
				startPhotoZoom(data.getData(), 150);
			}
		} else if (requestCode == 3) {
			if (data != null) {
				setPicToViewHead(data);
			}

		} else if (requestCode == 4) {
			if (data != null) {
				setPicToViewZhengshu1(data);
			}

		} else if (requestCode == 5) {
			if (data != null) {
				setPicToViewZhengshu2(data);
			}

		} else if (requestCode == 10){
			if (data != null) {
				Bundle bundle = data.getExtras();
				String result = bundle.getString("info");
				// An empty info string leaves the current text unchanged.
				if(result.equals("")==false){
					AWorkPos.setText(result);
				}
			}
		} else if (requestCode == 11){
			if (data != null) {
				Bundle bundle = data.getExtras();
				String result = bundle.getString("info");
				if(result.equals("")==false){
					APosition.setText(result);
				}
			}
		} else if (requestCode == 12){
			if (data != null) {
				Bundle bundle = data.getExtras();
				String result = bundle.getString("info");
				if(result.equals("")==false){
					AEducation.setText(result);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void startPhotoZoom(Uri uri, int size) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");

		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		// The cropped bitmap comes back inline in the result extras under data, which the
		// setPicToView methods read.
		intent.putExtra("return-data", true);

		// Using loadtype as the request code is what routes the crop result to the right picture.
		startActivityForResult(intent, loadtype);
	}

	/**
	 * Shows the cropped bitmap at once, before the upload finishes. The type argument 3 becomes
	 * the handler message code for the upload reply.
	 */
	private void setPicToViewHead(Intent picdata) {
		Bundle bundle = picdata.getExtras();
		if (bundle != null) {
			Bitmap photo = bundle.getParcelable("data");
			headpic.setImageBitmap(photo);
			uploadImage(3,photo);
		}
	}
	
	private void setPicToViewZhengshu1(Intent picdata) {
		Bundle bundle = picdata.getExtras();
		if (bundle != null) {
			Bitmap photo = bundle.getParcelable("data");
			imagezhengshu1.setImageBitmap(photo);
			uploadImage(4,photo);
		}
	}

	private void setPicToViewZhengshu2(Intent picdata) {
		Bundle bundle = picdata.getExtras();
		if (bundle != null) {
			Bitmap photo = bundle.getParcelable("data");
			imagezhengshu2.setImageBitmap(photo);
			uploadImage(5,photo);
		}
	}
	
	/**
	 * Downloads each picture whose URL in sData is non-empty. A missing key throws JSONException
	 * and stops the remaining downloads, but message 2 is still sent, so the handler shows
	 * whatever finished.
	 */
	private void loadImages(final JSONObject sData){
		new Thread() {
			public void run() {
				try {
					if(sData.getString("hj_pic")!=null && sData.getString("hj_pic").equals("")==false){
						headbitmap = httpClientToServer.returnBitMap(sData.getString("hj_pic"));
					}
					
					if(sData.getString("zhengshu1")!=null && sData.getString("zhengshu1").equals("")==false){
						zhengshu1 = httpClientToServer.returnBitMap(sData.getString("zhengshu1"));
					}
					
					if(sData.getString("zhengshu2")!=null && sData.getString("zhengshu2").equals("")==false){
						zhengshu2 = httpClientToServer.returnBitMap(sData.getString("zhengshu2"));
					}
					
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				Message msg = handler.obtainMessage();
				msg.what = 2;
				ResumeManage.this.handler.sendMessage(msg);
			}
		}.start();
	}
	
	private void uploadImage(final int type , Bitmap bitmap){
		// The bitmap is encoded on the main thread before the progress dialog appears; only the
		// network call runs in the worker.
		final String base64Str = imageHelp.bitmaptoString(bitmap,20);
		mLoadingDialog = ProgressDialog.show(ResumeManage.this, "诚信简历",
				"图片上传中请稍后…");
		new Thread() {
			public void run() {
				String result;
				JSONObject response = null;
				try {
					// If the reply cannot be parsed, response stays null and the handler reports
					// the failed upload.
					result = httpClientToServer.uploadImage(base64Str);
					response = new JSONObject(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				Message msg = handler.obtainMessage();
				msg.what = type;
				msg.obj = response;
				ResumeManage.this.handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Work place, position and all three spinners are required; education and description may be
	 * empty.
	 */
	private void processThreadApply() {
		if (AWorkPos.getText().toString().equals("")
				|| APosition.getText().toString().equals("")
				|| spinnerJobTypes.getSelectedItemPosition() == 0
				|| spinnerToPosTime.getSelectedItemPosition() == 0
				|| spinnerAMoneys.getSelectedItemPosition() == 0 ){
			httpClientToServer.ActivityHelp.MyToast("信息不完整");
			return;
		}
		
		mLoadingDialog = ProgressDialog.show(ResumeManage.this, "诚信简历",
				"正在提交请稍后…");
		// If a put fails the exception is only logged, and the partly filled object is still
		// posted.
		final JSONObject object = new JSONObject();
		try {
			object.put("method", "ResumeUpdte");
			object.put("resumetype", 5);
			
			// Position 1 is sent unchanged as 1. The other positions get the codes that the
			// handler maps back when message 0 arrives.
			int i = spinnerJobTypes.getSelectedItemPosition();
			if(i==2){
				i = 16;
			}
			if(i==3){
				i = 1263;
			}
			if(i==4){
				i = 1264;
			}
			object.put("ajobtype", i); 
			
			// Example: position 2 is sent as 29 - 2 = 27, and a stored 27 comes back as 29 - 27 =
			// 2. Position 13 sends 15 and position 14 sends 4, both outside the 17 to 28 range
			// used by positions 1 to 12.
			i = spinnerAMoneys.getSelectedItemPosition();
			if(i<=12){
				i = 29 - i;
			}else if(i==13){
				i = 15;
			}else if(i==14){
				i = 4;
			}
			object.put("amoney", i);
			
			object.put("aworkpos", AWorkPos.getText().toString());
			
			// Position 1 sends 1268, 2 sends 6, 3 sends 29, 4 sends 1267 and 5 sends 30. These
			// codes follow no order, so each pair is listed explicitly here and in the handler.
			i = spinnerToPosTime.getSelectedItemPosition();
			if(i==1){
				i = 1268;
			}else if(i==2){
				i = 6;
			}else if(i==3){
				i = 29;
			}else if(i==4){
				i = 1267;
			}else if(i==5){
				i = 30;
			}
			
			object.put("atopostime", i);
			object.put("adiscripte", ADiscripte.getText().toString());
			object.put("aposition", APosition.getText().toString());
			object.put("aeducation", AEducation.getText().toString());
			// The checkbox is sent as the string 1 or 0, while loading reads tong as an int and
			// compares it with 1.
			object.put("aagree", aagreeCK.isChecked()?"1":"0");
			// Like ResumeBaseInfo, picture URLs are sent only once an upload in this session succeeded.
			if(null != headbitmapUrl)
				object.put("jpicture",headbitmapUrl);
			if(null != zhengshu1Url)
				object.put("jcertificate1",zhengshu1Url);
			if(null != zhengshu2Url)
				object.put("jcertificate2",zhengshu2Url);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		new Thread() {

			public void run() {

				JSONObject response = doQueryApply(object);
				Message msg = handler.obtainMessage();
				msg.what = 1;
				msg.obj = response;
				ResumeManage.this.handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Shows the init dialog, which the handler dismisses when message 0 arrives.
	 */
	private void processThreadInitView() {
		mLoadingDialog = ProgressDialog.show(ResumeManage.this, "诚信简历",
				"初始化请稍后…");
		final JSONObject object = new JSONObject();
		try {
			object.put("method", "ResumeQuery");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		new Thread() {

			public void run() {
				JSONObject response = doQueryApply(object);
				Message msg = handler.obtainMessage();
				msg.what = 0;
				msg.obj = response;
				ResumeManage.this.handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * A blocking call, used only from worker threads. It returns null when the server sends an
	 * empty string or when the reply is not JSON.
	 */
	private JSONObject doQueryApply(JSONObject jsonObject) {
		String result;
		JSONObject response = null;
		try {
			result = httpClientToServer.doPost(jsonObject);
			// An empty reply is turned into null, which the handler reports only for a submit.
			if (result.equals("")) {
				response = null;
			} else {
				response = new JSONObject(result);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Created as a field on the main thread, so it handles messages on the main looper and may
	 * touch views.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// Every message dismisses the current progress dialog, since mLoadingDialog holds only
			// the most recently shown one.
			if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}

			int what = msg.what;

			if (what == 2) {
				if (headbitmap != null) headpic.setImageBitmap(headbitmap);
				if (zhengshu1 != null) imagezhengshu1.setImageBitmap(zhengshu1);
				if (zhengshu2 != null) imagezhengshu2.setImageBitmap(zhengshu2);
			}
			// Message 2 from loadImages carries no obj, so after showing the downloaded pictures
			// it stops here. Failed parses in upload or query also arrive with a null obj and stop
			// here; a failed submit or upload gets a toast first.
			if (msg.obj == null && (what == 1 || what >= 3))
				httpClientToServer.ActivityHelp.MyToast(what >= 3 ? "上传图片失败" : "提交失败");
			if (msg.obj == null)
				return;
			JSONObject response = (JSONObject) msg.obj;

			try {
				Boolean bResult = response.getBoolean("bResult");
				if (bResult == true) {
					if (msg.what == 0) {
						JSONObject sData = response.getJSONObject("sData");
						loadImages(sData);
						
						Integer i;
						// Before parsing, the value is checked for an empty string and for the
						// literal text null.
						if(sData.getString("qz_lx")!=null && sData.getString("qz_lx").equals("")==false && sData.getString("qz_lx").equals("null")==false){
							i = Integer.parseInt(sData.getString("qz_lx"));
							// Server code 16 maps to position 2, 1263 to 3 and 1264 to 4. Any
							// other value, including 1, is used as the position as it is.
							if(i==16){
								i=2;
							}else if(i==1263){
								i=3;
							}else if(i==1264){
								i=4;
							}
							
							spinnerJobTypes.setSelection(i);
						}
						if(sData.getString("qz_yx")!=null && sData.getString("qz_yx").equals("")==false && sData.getString("qz_yx").equals("null")==false){
							i = Integer.parseInt(sData.getString("qz_yx"));
							// Example: a stored 17 gives position 12 and 28 gives position 1.
							// Codes 15 and 4 are the two values below 17 that have their own
							// positions.
							if(i>=17){
								i = 29 - i;
							}else if(i==4){
								i = 14;
							}else if(i==15){
								i = 13;
							}
							spinnerAMoneys.setSelection(i);
						}
						if(sData.getString("qz_dg")!=null && sData.getString("qz_dg").equals("")==false && sData.getString("qz_dg").equals("null")==false){
							i = Integer.parseInt(sData.getString("qz_dg"));
							
							if(i==1268){
								i = 1;
							}else if(i==6){
								i = 2;
							}else if(i==29){
								i = 3;
							}else if(i==1267){
								i = 4;
							}else if(i==30){
								i = 5;
							}
							
							spinnerToPosTime.setSelection(i);
						}
						// These fields are set directly. getString throws if a key is absent, and
						// the catch below then ends the fill at that field.
						AWorkPos.setText(sData.getString("qz_qiwang"));
						AEducation.setText(sData.getString("qz_hy"));
						APosition.setText(sData.getString("qz_zn"));
						ADiscripte.setText(sData.getString("qz_sm"));
						aagreeCK.setChecked(sData.getInt("tong")==1);
					}
					else if(msg.what == 1){
						httpClientToServer.ActivityHelp.MyToast("提交成功");
					}
					else if(msg.what == 3){
						// The sInfo of a successful upload reply is the picture URL that
						// processThreadApply later sends.
						headbitmapUrl = response.getString("sInfo");
					}
					else if(msg.what == 4){
						zhengshu1Url = response.getString("sInfo");
					}
					else if(msg.what == 5){
						zhengshu2Url = response.getString("sInfo");
					}
				} else {
					// A failed upload gets a fixed message, while a failed query or submit shows
					// the server's sInfo text.
					if(msg.what >= 3){
						httpClientToServer.ActivityHelp.MyToast("上传图片失败");
					} else {
						httpClientToServer.ActivityHelp.MyAlartToast(response.getString("sInfo"));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
}
