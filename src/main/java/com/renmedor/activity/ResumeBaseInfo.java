/*
 * Shows and edits a resume's basic details: it loads them from the server when opened and posts
 * changes back. The query on open, the submit and each image upload run on a new thread. Each
 * returns through one Handler, keyed by msg.what: 0 is the initial query, 1 a submit, 2 the stored
 * pictures fetched, and 3, 4 and 5 the uploads of the head picture and two certificates. Picking a
 * picture goes to the gallery (request 1), then to the system crop, whose request code is
 * loadtype, then to upload. The URL each successful upload returns is kept and sent with the next
 * submit.
 */
package com.renmedor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.renmedor.helper.GlobalHelper;
import com.renmedor.helper.HttpClientToServer;
import com.renmedor.helper.imageHelp;
import com.renmedor.jianli.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ResumeBaseInfo extends Activity {

	private TextView userName,ID,tel;
	private RadioButton male,female;
	private EditText nation,jiguan,xianzhudi,JAddress,JEmail,JQQOrMSN,JEducation,JSchool,JProsessional;
	private EditText JCertificateNo,JFather,JFaTel,JMother,JMoTel,JYear,JMonth,zzmm;
	private Button apply;
	private ImageView headpic,imagezhengshu1,imagezhengshu2;
	private TextView loadimage,loadzhengshu1,loadzhengshu2;
	/**
	 * Every server call in the file goes through this object; its ActivityHelp shows the toasts
	 * and its userinfo supplies the logged-in name and ID card.
	 */
	HttpClientToServer httpClientToServer;
	/**
	 * Written by loadImages on a background thread and read by the handler's code-2 branch; each
	 * stays null when the reply gives no picture path.
	 */
	Bitmap headbitmap=null,zhengshu1=null,zhengshu2=null;
	/**
	 * Set only from a successful upload reply (codes 3 to 5) and sent with the next submit; while
	 * null, the matching key is left out of the request.
	 */
	String headbitmapUrl=null,zhengshu1Url=null,zhengshu2Url=null;
	
	int loadtype =0;//加载的图片类型（头像，证书1，证书2,0为无，3为头像，4证书1，5证书2）
	/**
	 * One field serves all operations: each show replaces it, and the handler dismisses whatever
	 * it holds when any message arrives.
	 */
	private ProgressDialog mLoadingDialog = null;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resumebaseinfo);
		
		((GlobalHelper) getApplicationContext()).addActivity(this);
		httpClientToServer = new HttpClientToServer(this);
		userName = (EditText) findViewById(R.id.resume_name);
		ID = (EditText) findViewById(R.id.resume_ID);
		zzmm =(EditText) findViewById(R.id.resume_zzmm);
		male = (RadioButton) findViewById(R.id.maleradio);
		female = (RadioButton) findViewById(R.id.femalradio);
		
		nation = (EditText) findViewById(R.id.resume_nation);
		apply = (Button) findViewById(R.id.resumebaseinfoapply);
		jiguan = (EditText) findViewById(R.id.JJiGuan);
		xianzhudi = (EditText) findViewById(R.id.JNowAddress);
		JAddress = (EditText) findViewById(R.id.JAddress);
		tel =(EditText) findViewById(R.id.resume_tel);
	
		JEmail = (EditText) findViewById(R.id.JEmail);
		JQQOrMSN = (EditText) findViewById(R.id.JQQOrMSN);
		JEducation = (EditText) findViewById(R.id.JEducation);
		JSchool = (EditText) findViewById(R.id.JSchool);
		JProsessional = (EditText) findViewById(R.id.JProsessional);
		JCertificateNo = (EditText) findViewById(R.id.JCertificateNo);
		JFather = (EditText) findViewById(R.id.JFather);
		JFaTel = (EditText) findViewById(R.id.JFaTel);
		JMother = (EditText) findViewById(R.id.JMother);
		JMoTel = (EditText) findViewById(R.id.JMoTel);
		JYear = (EditText) findViewById(R.id.resume_year);
		JMonth = (EditText) findViewById(R.id.resume_month);
		
		headpic=(ImageView)findViewById(R.id.headpic);
		imagezhengshu1=(ImageView)findViewById(R.id.zhengshu1pic);
		imagezhengshu2=(ImageView)findViewById(R.id.zhengshu2pic);
		
		loadimage=(TextView)findViewById(R.id.loadimage);
		// The three picker links differ only in loadtype, which later becomes the crop request
		// code and so decides which image view and upload code the result goes to.
		loadimage.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View view) {
				
				loadtype = 3;
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(intent, 1);
			}
		});
		loadzhengshu1=(TextView)findViewById(R.id.loadzhengshu1);
		loadzhengshu1.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View view) {
				
				loadtype = 4;
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(intent, 1);
			}
		});
		loadzhengshu2=(TextView)findViewById(R.id.loadzhengshu2);
		loadzhengshu2.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View view) {
				
				loadtype = 5;
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(intent, 1);
			}
		});
		apply.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View view) {
				processThread();
			}
		});
		// Starts the initial query; the form is filled only when the handler receives code 0.
		processThreadInitView();
	}
	
	/**
	 * Fills the form from a ResumeQuery reply fetched on the calling thread, with the same field
	 * mapping as the handler's code-0 branch but without year, month or pictures; an empty reply
	 * leaves the form as it is.
	 */
	private void initResumeView(){	
		JSONObject object = new JSONObject();
		try {
			object.put("method", "ResumeQuery");
			String result = httpClientToServer.doPost(object);
			if (result.equals("")) {
			} else {
				JSONObject r = new JSONObject(result);
				boolean bResult = r.getBoolean("bResult");
				if (bResult) {
					JSONObject t = r.getJSONObject("sData");
					userName.setText(t
							.getString("HJ_name"));
					ID.setText(t.getString("HJ_shenfen"));
					tel.setText(t.getString("HJ_dianhua"));
					
					// Any value other than 男, an empty one included, checks female.
					String s = t.getString("hr_xingbie");
					if(s.equals("男"))
					{
						male.setChecked(true);
					}else{
						female.setChecked(true);
					}
					
					zzmm.setText(t.getString("zzmm"));
					nation.setText(t.getString("minzhu"));
					jiguan.setText(t.getString("HJ_jiguan"));
					xianzhudi.setText(t.getString("HJ_xzhuzhi"));
					JAddress.setText(t.getString("HJ_zhuzhi"));
					JEmail.setText(t.getString("Email"));
					JQQOrMSN.setText(t.getString("QQMSN"));
					JEducation.setText(t.getString("HJ_xueli"));
					JSchool.setText(t.getString("HJ_byxueyuan"));
					JProsessional.setText(t.getString("HJ_zhuanye"));
					JCertificateNo.setText(t.getString("HJ_zshaoma"));
					JFather.setText(t.getString("fuqin"));
					JFaTel.setText(t.getString("fuqindh"));
					JMother.setText(t.getString("muqin"));
					JMoTel.setText(t.getString("muqindh"));
					
				}
				else
				{
					httpClientToServer.ActivityHelp.MyAlartToast(r.getString("sInfo"));
					userName.setText(httpClientToServer.userinfo.getUserName());
					ID.setText(httpClientToServer.userinfo.getIDCard());
				}
			}
	
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void processThread(){
		// Education, email and telephone are required; if any is empty the user is told and the
		// method returns before the dialog is shown or anything is sent.
		if (JEducation.getText().toString().equals("")
				|| JEmail.getText().toString().equals("")
				|| tel.getText().toString().equals("")) {
			httpClientToServer.ActivityHelp.MyToast("信息不完整");
			return;
		}
		
		mLoadingDialog = ProgressDialog.show(ResumeBaseInfo.this, "诚信简历",
				"正在提交请稍后…");
		
		final JSONObject object = new JSONObject();
		try {
			object.put("method", "ResumeUpdte");
			
			object.put("resumetype", 1);
			object.put("juname", 		userName.getText().toString());
			object.put("jidentify", 	ID.getText().toString());
			object.put("jminzu",  	 	nation.getText().toString());
			object.put("jyear",   	 	JYear.getText().toString());
			object.put("jmonth",  	 	JMonth.getText().toString());
			object.put("jtel",  	 	tel.getText().toString());
			object.put("jemail",  		JEmail.getText().toString());
			object.put("jqqormsn",  	JQQOrMSN.getText().toString());
			// Sex is read from the radio state: male checked gives 男, otherwise 女, so a pair with
			// neither checked sends 女.
			object.put("jsex",  		male.isChecked()? "男":"女");
			object.put("jeducation",  	JEducation.getText().toString());
			object.put("jschool",  		JSchool.getText().toString());
			object.put("jprosessional", JProsessional.getText().toString());
			object.put("jcertificateno",JCertificateNo.getText().toString());
			object.put("jjiguan",  		jiguan.getText().toString());
			object.put("jaddress",  	JAddress.getText().toString());
			object.put("jnowaddress",  	xianzhudi.getText().toString());
			object.put("jfather",  		JFather.getText().toString());
			object.put("jfatel",  		JFaTel.getText().toString());
			object.put("jmother",  		JMother.getText().toString());
			object.put("jmotel",  		JMoTel.getText().toString());
			object.put("jzzmm",  		zzmm.getText().toString());
			object.put("jidentifyflag",	"");
			object.put("jeduflag",		"");
			// Picture keys are sent only after an upload in this screen has succeeded; a picture
			// loaded from the server on open leaves its URL null.
			if(null != headbitmapUrl)
			{
				object.put("jpicture",headbitmapUrl);
			}
			if(null != zhengshu1Url)
				object.put("jcertificate1",zhengshu1Url);
			if(null != zhengshu2Url)
				object.put("jcertificate2",zhengshu2Url);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Posts off the UI thread and hands the parsed reply, or null, to the handler as code 1.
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
	 * Shows the dialog and runs ResumeQuery on a new thread; the reply reaches the handler as code
	 * 0.
	 */
	private void processThreadInitView(){
		
		mLoadingDialog = ProgressDialog.show(ResumeBaseInfo.this, "诚信简历",
				"初始化请稍后…");
		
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
	 * Returns null for an empty reply or unparseable JSON; callers send it on and the handler
	 * reports a failed submit or upload.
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
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message dismisses the current dialog, including code 2, which arrives after
			// the code-0 message has already dismissed it.
			mLoadingDialog.dismiss();
			// Code 2 carries no object; it only shows the bitmaps that loadImages managed to
			// fetch.
			if(msg.what==2)
			{
				if(headbitmap!=null)
				headpic.setImageBitmap(headbitmap);
				if(zhengshu1!=null)
				imagezhengshu1.setImageBitmap(zhengshu1);
				if(zhengshu2!=null)
				imagezhengshu2.setImageBitmap(zhengshu2);
			}
			// obj is null for code 2 and whenever the reply was empty or not valid JSON, so those
			// messages skip result parsing; a failed submit or upload is still reported.
			if(msg.obj==null && (msg.what==1 || msg.what>=3))
				httpClientToServer.ActivityHelp.MyToast(msg.what>=3 ? "上传图片失败" : "提交失败");
			if(msg.obj!=null)
			{
				JSONObject r = (JSONObject) msg.obj;	
				try {
					// A reply without bResult throws here and is only logged, so no toast is
					// shown.
					boolean bResult = r.getBoolean("bResult");
					if(bResult)
					{
						// Code 0 starts the picture fetch first and then fills the form; a missing
						// key throws, which stops filling at that field and leaves the later
						// fields unchanged.
						if (msg.what == 0) {
							//解析json
							JSONObject t = r.getJSONObject("sData");
							
							//异步加载图片
							loadImages(t);
							userName.setText(t
									.getString("HJ_name"));
							ID.setText(t.getString("HJ_shenfen"));
							tel.setText(t.getString("HJ_dianhua"));
							
							String s = t.getString("hr_xingbie");
							if(s.equals("男"))
							{
								male.setChecked(true);
							}else{
								female.setChecked(true);
							}
							
							zzmm.setText(t.getString("zzmm"));
							nation.setText(t.getString("minzhu"));
							jiguan.setText(t.getString("HJ_jiguan"));
							xianzhudi.setText(t.getString("HJ_xzhuzhi"));
							JAddress.setText(t.getString("HJ_zhuzhi"));
							JEmail.setText(t.getString("Email"));
							JQQOrMSN.setText(t.getString("QQMSN"));
							JEducation.setText(t.getString("HJ_xueli"));
							JSchool.setText(t.getString("HJ_byxueyuan"));
							JProsessional.setText(t.getString("HJ_zhuanye"));
							JCertificateNo.setText(t.getString("HJ_zshaoma"));
							JFather.setText(t.getString("fuqin"));
							JFaTel.setText(t.getString("fuqindh"));
							JMother.setText(t.getString("muqin"));
							JMoTel.setText(t.getString("muqindh"));
							// A year or month that is 0 after trimming, for example " 0", shows as
							// an empty field; any other value is shown untrimmed.
							JYear.setText(t.getString("HJ_Year").trim().equals("0")?"":t.getString("HJ_Year"));
							JMonth.setText(t.getString("HJ_Month").trim().equals("0")?"":t.getString("HJ_Month"));
						}else if(msg.what == 1){
							httpClientToServer.ActivityHelp.MyToast("提交成功");
						}else if(msg.what==3)
						{
							// Keep the URL the server returned so the next submit sends it as
							// jpicture; codes 4 and 5 do the same for the two certificates.
							headbitmapUrl=r.getString("sInfo");
						}else if(msg.what==4)
						{
							zhengshu1Url=r.getString("sInfo");
						}else if(msg.what==5)
						{
							zhengshu2Url=r.getString("sInfo");
						}
					}else if(msg.what==0){
						// No resume to load: show why, and fill name and ID card from the login.
						httpClientToServer.ActivityHelp.MyAlartToast(r.getString("sInfo"));
						userName.setText(httpClientToServer.userinfo.getUserName());
						ID.setText(httpClientToServer.userinfo.getIDCard());
					}else{
						// A false bResult for a submit or an upload: codes 3 to 5 report a failed
						// upload and code 1 a failed submit.
						if(msg.what>=3)
						httpClientToServer.ActivityHelp.MyToast("上传图片失败");
						else
						httpClientToServer.ActivityHelp.MyToast("提交失败");
					}			
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null intent stops here; otherwise the picked image goes to crop at 150 by 150.
		if (requestCode == 1) {// 从相册选取图片后裁剪
			if (data != null) {
				
				startPhotoZoom(data.getData(), 150);
			}

		} else if (requestCode == 3)//剪裁完成
		{
			// Requests 3, 4 and 5 are the crop results started with loadtype; each setter does
			// nothing for a null intent or one without extras.
			setPicToViewHead(data);
		}else if (requestCode == 4) {
			
			setPicToViewZhengshu1(data);
		}else if (requestCode == 5) {
			
			
			setPicToViewZhengshu2(data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Starts the system crop action and asks for a square bitmap of size by size, returned inline
	 * in the result extras under data.
	 */
	private void startPhotoZoom(Uri uri, int size) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
		intent.putExtra("crop", "true");

		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		intent.putExtra("return-data", true);
		// loadtype is the request code, so the crop result comes back as 3, 4 or 5; if loadtype
		// were still 0, none of the branches in onActivityResult would take it.
		startActivityForResult(intent, loadtype);
	}

	/**
	 * Shows the cropped head picture at once, before the upload, then uploads it as code 3; the
	 * two setters below do the same for the certificates as codes 4 and 5.
	 */
	private void setPicToViewHead(Intent picdata) {
		if (picdata == null) {
			return;
		}
		Bundle bundle = picdata.getExtras();
		if (bundle != null) {
			Bitmap photo = bundle.getParcelable("data");
			headpic.setImageBitmap(photo);
			uploadImage(3, photo);
		}
	}
	private void setPicToViewZhengshu1(Intent picdata) {
		if (picdata == null) {
			return;
		}
		Bundle bundle = picdata.getExtras();
		if (bundle != null) {
			Bitmap photo = bundle.getParcelable("data");
			imagezhengshu1.setImageBitmap(photo);
			uploadImage(4, photo);
		}
	}
	private void setPicToViewZhengshu2(Intent picdata) {
		if (picdata == null) {
			return;
		}
		Bundle bundle = picdata.getExtras();
		if (bundle != null) {
			Bitmap photo = bundle.getParcelable("data");
			imagezhengshu2.setImageBitmap(photo);
			uploadImage(5, photo);
		}
	}
	/**
	 * Encodes the bitmap with imageHelp on the UI thread, shows the dialog, then uploads on a new
	 * thread; the reply reaches the handler under the given type, so only 3, 4 or 5 lead to a
	 * stored URL.
	 */
	private void uploadImage(final int type,Bitmap bitmap){
		
		final String base64Str = imageHelp.bitmaptoString(bitmap,20);
		mLoadingDialog = ProgressDialog.show(ResumeBaseInfo.this, "诚信简历", "图片上传中请稍后…");
		
		//用线程提交
		new Thread() {
			public void run() {
				JSONObject r = null;
				try {
					// A reply that is not valid JSON leaves r null, and the handler then reports
					// the failed upload.
					String result = httpClientToServer.uploadImage(base64Str);
					r = new JSONObject(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Message msg = handler.obtainMessage();
				msg.what=type;
				msg.obj=r;
				handler.sendMessage(msg);
			}
		}.start();
	}
	/**
	 * Fetches up to three stored pictures on a new thread, skipping empty paths, then sends code 2
	 * whether or not any fetch took place.
	 */
	private void loadImages(final JSONObject t){
		new Thread() {
			public void run() {
				
				try {
					// A missing key throws and skips the remaining pictures, but the code-2
					// message is still sent.
					if(t.getString("hj_pic") != null && !t.getString("hj_pic").equals(""))
					headbitmap = httpClientToServer.returnBitMap(t.getString("hj_pic"));
					if(t.getString("zhengshu1") != null && !t.getString("zhengshu1").equals(""))
					zhengshu1 = httpClientToServer.returnBitMap(t.getString("zhengshu1"));
					if(t.getString("zhengshu2") != null && !t.getString("zhengshu2").equals(""))
					zhengshu2 = httpClientToServer.returnBitMap(t.getString("zhengshu2"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// No obj is attached, so the handler skips result parsing for this message and
				// only runs its display step.
				Message msg = handler.obtainMessage();
				msg.what=2;
				handler.sendMessage(msg);
			}
		}.start();
	}
}
