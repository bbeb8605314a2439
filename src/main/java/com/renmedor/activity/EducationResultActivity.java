/*
 * Shows the result of an education check that arrives as a JSON string in the "json" intent extra.
 * onCreate looks up every label and value view, then branches on the boolean "type". When it is
 * true, the value views are filled from the object's string fields, and a worker thread decodes
 * the "picture" string into a Bitmap, which reaches the screen through handler on the main thread.
 * When it is false, the "不一致" text and a fixed wrong image are shown, and every name, ID and
 * detail row is hidden.
 */
package com.renmedor.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmedor.helper.GlobalHelper;
import com.renmedor.helper.imageHelp;
import com.renmedor.jianli.R;

import org.json.JSONException;
import org.json.JSONObject;

public class EducationResultActivity extends Activity {

	private TextView xueliResultText;
	private TextView userNameText;
	private TextView IDText;
	private ImageView xueliResultImage;
	private TextView userNameText_text;
	private TextView IDText_text;
	private TextView xueli_result_school_text;
	private TextView xueli_result_xueli_text;
	private TextView xueli_result_zhunaye_text;
	private TextView xueli_result_school;
	private TextView xueli_result_xueli;
	private TextView xueli_result_zhunaye;
	private TextView xueli_result_rushijian_text;
	private TextView xueli_result_rushijian;
	private TextView xueli_result_bishijian_text;
	private TextView xueli_result_bishijian;
	private TextView xueli_result_zhuangtai_text;
	private TextView xueli_result_zhuangtai;
	
	

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.educationresultactivity);
		((GlobalHelper)getApplicationContext()).addActivity(this);
		xueliResultText = (TextView) this.findViewById(R.id.xueliResultText);
		userNameText = (TextView) this.findViewById(R.id.xueli_result_username);
		IDText = (TextView) this.findViewById(R.id.xueli_result_ID);
		xueliResultImage = (ImageView) this.findViewById(R.id.xueliResultImage);
		okButton = (Button) this.findViewById(R.id.xueli_OK);
		userNameText_text = (TextView) this
				.findViewById(R.id.xueli_result_username_text);
		IDText_text = (TextView) this.findViewById(R.id.xueli_result_ID_text);
		xueli_result_school_text = (TextView) this
				.findViewById(R.id.xueli_result_school_text);
		xueli_result_xueli_text = (TextView) this
				.findViewById(R.id.xueli_result_xueli_text);
		xueli_result_zhunaye_text = (TextView) this
				.findViewById(R.id.xueli_result_zhunaye_text);
		xueli_result_school = (TextView) this
				.findViewById(R.id.xueli_result_school);
		xueli_result_xueli = (TextView) this
				.findViewById(R.id.xueli_result_xueli);
		xueli_result_zhunaye = (TextView) this
				.findViewById(R.id.xueli_result_zhunaye);
		xueli_result_rushijian_text = (TextView) this
				.findViewById(R.id.xueli_result_rushijian_text);
		xueli_result_rushijian = (TextView) this
				.findViewById(R.id.xueli_result_rushijian);
		xueli_result_bishijian_text = (TextView) this
				.findViewById(R.id.xueli_result_bishijian_text);
		xueli_result_bishijian = (TextView) this
				.findViewById(R.id.xueli_result_bishijian);
		xueli_result_zhuangtai_text = (TextView) this
				.findViewById(R.id.xueli_result_zhuangtai_text);
		xueli_result_zhuangtai = (TextView) this
				.findViewById(R.id.xueli_result_zhuangtai);
		
		// If parsing or a key lookup throws, the exception is only printed; control still reaches
		// the OK button wiring below, so the screen can be closed.
		String json = getIntent().getStringExtra("json");
		try {
			// r is final so the anonymous worker thread can still read it after onCreate has
			// returned.
			final JSONObject r = new JSONObject(json);
			if (r.getBoolean("type")) {
				xueliResultText.setText("一致");
				// The texts are set here on the main thread (only it may touch views). A missing
				// key throws, and the fields after it are left unset and no picture is decoded.
				userNameText.setText(r.getString("username"));
				IDText.setText(r.getString("useridentify"));
				xueli_result_school.setText(r.getString("school"));
				xueli_result_xueli.setText(r.getString("xueli"));
				xueli_result_zhunaye.setText(r.getString("zhuanye"));
				xueli_result_rushijian.setText(r.getString("time"));
				xueli_result_bishijian.setText(r.getString("endtime"));
				xueli_result_zhuangtai.setText(r.getString("zhuangtai"));
				// The decode runs on its own thread so onCreate returns without waiting; its only
				// output is one message to handler.
				new Thread() {
					@Override
					public void run() {
						Bitmap bit = null;
						try {
							// If "picture" is missing, bit stays null.
							bit = imageHelp.stringtoBitmap(r.getString("picture"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						// obtainMessage takes a pooled Message already targeted at handler;
						// sendMessage queues it for handleMessage on the looper that handler was
						// created on.
						Message msg = handler.obtainMessage();
						msg.obj = bit;
						handler.sendMessage(msg);
					}
				}.start();
			} else {
				xueliResultText.setText("不一致");
				userNameText.setVisibility(View.GONE);
				IDText.setVisibility(View.GONE);
				userNameText_text.setVisibility(View.GONE);
				IDText_text.setVisibility(View.GONE);
				xueliResultImage.setImageResource(R.drawable.wrong);
				xueli_result_bishijian_text.setVisibility(View.GONE);
				xueli_result_bishijian.setVisibility(View.GONE);
				xueli_result_zhuangtai_text.setVisibility(View.GONE);
				xueli_result_zhuangtai.setVisibility(View.GONE);
				xueli_result_rushijian_text.setVisibility(View.GONE);
				xueli_result_rushijian.setVisibility(View.GONE);
				xueli_result_zhunaye_text.setVisibility(View.GONE);
				xueli_result_xueli_text.setVisibility(View.GONE);
				xueli_result_school_text.setVisibility(View.GONE);
				xueli_result_zhunaye.setVisibility(View.GONE);
				xueli_result_xueli.setVisibility(View.GONE);
				xueli_result_school.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The listener is attached on both branches and after a parse failure, so OK always
		// finishes this screen.
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EducationResultActivity.this.finish();
			}
		});
	}

	private Button okButton;

	/**
	 * The handler is created during field initialisation, while the activity is being built on the
	 * main thread, so it binds to the main looper and handleMessage may change views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// msg.obj is null when the "picture" lookup failed, since bit was never assigned in
			// that case.
			Bitmap bit = (Bitmap) msg.obj;
			xueliResultImage.setImageBitmap(bit);

		}
	};

}
