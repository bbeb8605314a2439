/*
 * Shows the last registration screen. It fills three text fields from string extras of the
 * launching Intent, and its button opens LoginActivity and then closes this screen.
 */
package com.renmedor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.renmedor.helper.GlobalHelper;
import com.renmedor.jianli.R;

public class RegisterFinishActivity extends Activity {
	private EditText username;
	private EditText IDCard;
	private EditText email;
	private Button register;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registerfinishactivity);
		((GlobalHelper) getApplicationContext()).addActivity(this);
		//得到上一个页面Intent
		Intent intentRusult = getIntent();
		// The three views are looked up only after setContentView, because findViewById searches
		// the layout set just before.
		username = (EditText)findViewById(R.id.username_reg);
		IDCard = (EditText)findViewById(R.id.IDCard_reg);
		email = (EditText)findViewById(R.id.email_reg);
		// If an extra is missing, getStringExtra returns null and TextView.setText shows it as
		// empty text.
		username.setText(intentRusult.getStringExtra("name"));
		IDCard.setText(intentRusult.getStringExtra("idcard"));
		email.setText(intentRusult.getStringExtra("pwd"));
		register = (Button)findViewById(R.id.register_reg);
		register.setOnClickListener(new View.OnClickListener() {
			//监听注册按钮 并跳到登陆页
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegisterFinishActivity.this,LoginActivity.class);
				RegisterFinishActivity.this.startActivity(intent);
				// Finishing after starting the login screen removes this screen from the back
				// stack, so Back from login does not come here again.
				RegisterFinishActivity.this.finish();
			}
		});
	}
}
