/*
 * Entry screen with three image buttons. Register and introduce open their screens on top of this
 * one, while login opens the login screen and finishes this one, so Back does not return here.
 * Every time it is created, it also starts an update check and starts AdService.
 */
package com.renmedor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.renmedor.helper.GlobalHelper;
import com.renmedor.jianli.R;
import com.renmedor.service.AdService;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class FirstPageActivity extends FinalActivity {

	private ImageButton register;
	private ImageButton login;
	/**
	 * The annotation binds the view with id imgBtnintroduce to this field and routes its clicks to
	 * btnClick by name, so renaming that method breaks the click.
	 */
	@ViewInject(click = "btnClick", id = R.id.imgBtnintroduce)
	ImageButton introduce;

	public void btnClick(View v) {
		Intent intent1 = new Intent(FirstPageActivity.this,
				IntroduceActivity.class);
		startActivity(intent1);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.firstpageactivity);
		register = (ImageButton) findViewById(R.id.imgBtnregister);
		((GlobalHelper)getApplicationContext()).addActivity(this);
		login = (ImageButton) findViewById(R.id.imgBtnlogin);
		register.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent1 = new Intent(FirstPageActivity.this,
						RegisterActivity.class);
				startActivity(intent1);
			}
		});

		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent1 = new Intent(FirstPageActivity.this,
						LoginActivity.class);
				startActivity(intent1);
				finish();
			}
		});
		// These run on every onCreate, including recreation after a configuration change;
		// startService on a service that is already running delivers another start request rather
		// than creating a second instance.
		UpdateManager mUpdateManager =new UpdateManager(this);
    	mUpdateManager.checkUpdate();
    	// 启动AdService
        Intent pIntent = new Intent(this, AdService.class);
        this.startService(pIntent);
		
	}
}
