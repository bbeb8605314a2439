/*
 * Selection screen offering register and login; each opens its own screen and finishes this one.
 * An introduce button, bound through the annotation to btnClick, opens its screen and keeps this
 * one underneath. The update check starts before any view is looked up.
 */
package com.renmedor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.renmedor.jianli.R;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class FirstSelectActivity extends FinalActivity {

	private Button register;
	private Button login;
	/**
	 * The click="btnClick" attribute ties this button to the public method of that name, so the
	 * method's name and signature must stay as they are.
	 */
	@ViewInject(click = "btnClick", id = R.id.imgBtnintroduce)
	ImageButton introduce;
	private ImageView image_sfz;
	private ImageView image_xl;

	/**
	 * Unlike register and login, this does not call finish, so Back from the introduction returns
	 * here.
	 */
	public void btnClick(View v) {
		Intent intent1 = new Intent(FirstSelectActivity.this,
				IntroduceActivity.class);
		startActivity(intent1);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.firselect);
		UpdateManager mUpdateManager = new UpdateManager(this);
		mUpdateManager.checkUpdate();
		register = (Button) findViewById(R.id.register);
		login = (Button) findViewById(R.id.login);
		image_sfz = (ImageView) findViewById(R.id.sfz);
		image_xl = (ImageView) findViewById(R.id.xl);
		register.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent1 = new Intent(FirstSelectActivity.this,
						RegisterActivity.class);
				startActivity(intent1);
				finish();
			}
		});

		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent1 = new Intent(FirstSelectActivity.this,
						LoginActivity.class);
				startActivity(intent1);
				finish();
			}
		});
	}
}
