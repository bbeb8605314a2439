/*
 * Shows the result of an identity check that arrives as JSON text in the intent extra "json". When
 * "type" is true it shows a match with username and useridentify and loads the "picture" URL into
 * a bitmap on a worker thread, which posts the bitmap to handler for display. When "type" is false
 * it shows a mismatch with a fixed drawable, a parse error shows a failure text, and the OK button
 * only closes the screen.
 */
package com.renmedor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmedor.helper.GlobalHelper;
import com.renmedor.jianli.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class ShenFenResultActivity extends Activity {
	private TextView shenfenResultText;
	private TextView userNameText;
	private TextView IDText;
	private ImageView shenfenResultImage;
	private Button okButton;
	private TextView userNameText_text;
	private TextView IDText_text;
	private TextView IDText1;
	private TextView shenfenQuerryResultText;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.shenfenresultactivity);
		((GlobalHelper) getApplicationContext()).addActivity(this);
		shenfenResultText = (TextView)findViewById(R.id.shenfenResultText);
		userNameText = (TextView)findViewById(R.id.shenfen_result_username);
		IDText = (TextView)findViewById(R.id.shenfen_result_ID);
		shenfenResultImage = (ImageView)findViewById(R.id.shenfenResultImage);
		okButton = (Button)findViewById(R.id.shenfen_OK);
		userNameText_text = (TextView)findViewById(R.id.shenfen_result_username_text);
		IDText_text = (TextView)findViewById(R.id.shenfen_result_ID_text);
		IDText1 = (TextView)findViewById(R.id.shenfen_result_ID1);
		shenfenQuerryResultText = (TextView)findViewById(R.id.shenfenQuerryResultText);
	
		//得到的是json数据
		Intent intent = getIntent(); //获得intent对象
		String json = intent.getStringExtra("json"); //获取发送来数据
		try {
			final JSONObject r = new JSONObject(json);
			// A missing or non-boolean type goes to the catch below and shows the failure text.
			if (r.getBoolean("type")) {
				shenfenResultText.setText("一致");
				// The image thread starts before the texts are set, so if username or useridentify
				// is then missing, the catch shows failure while the picture still loads.
				new Thread(){
	                public void run(){
	                    Bitmap bitmap = null;
						try {
							bitmap = returnBitMap(r.getString("picture"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
	                    Message msg = handler.obtainMessage();
	                    msg.obj=bitmap;
	                    handler.sendMessage(msg);
	                }
	            }.start();
	           
				userNameText.setText(r.getString("username"));
				IDText.setText(r.getString("useridentify"));
				IDText1.setText(r.getString("useridentify"));
				shenfenQuerryResultText.setText("查询成功");
			}else {
				shenfenResultText.setText("不一致");
				shenfenQuerryResultText.setText("查询成功");
				shenfenResultImage.setImageResource(R.drawable.wrong);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			shenfenQuerryResultText.setText("查询失败");
		}
		
		
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	/**
	 * Created during construction on the main thread, so the image is set on the UI thread; it
	 * ignores what and treats obj as a Bitmap, which is null when loading failed.
	 */
	private Handler handler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            
            Bitmap bitmap = (Bitmap)msg.obj;
            shenfenResultImage.setImageBitmap(bitmap);
            }
    };
    
	/**
	 * Does blocking network I/O and is therefore called from the worker thread. Returns null for a
	 * malformed URL, for an I/O error, or for a stream that BitmapFactory cannot decode.
	 */
	public Bitmap returnBitMap(String url){  
	      URL myFileUrl = null;    
	      Bitmap bitmap = null;    
	              try {    
	                   myFileUrl = new URL(url);    
	              } catch (MalformedURLException e) {    
	                   e.printStackTrace();    
	                   return bitmap;    
	              }    
	              try {    
	                  HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();    
	                  conn.setDoInput(true);    
	                  conn.connect();    
	                  InputStream is = conn.getInputStream();    
	                  bitmap = BitmapFactory.decodeStream(is);    
	                  is.close();    
	              } catch (IOException e) {    
	                  e.printStackTrace();    
	              }    
	              
	      return bitmap;
	} 
}
