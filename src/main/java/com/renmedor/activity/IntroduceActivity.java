/*
 * Shows an intro screen, starts AdService at once, and after 2000 ms opens LoginActivity and
 * finishes itself.
 */
package com.renmedor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.renmedor.helper.GlobalHelper;
import com.renmedor.jianli.R;
import com.renmedor.service.AdService;

import java.util.Timer;
import java.util.TimerTask;

public class IntroduceActivity extends Activity
{
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.indroduceactivity);
		((GlobalHelper) getApplicationContext()).addActivity(this);
		// The task runs once, on the Timer's background thread, 2000 ms after scheduling.
		Timer tExit = new Timer();
		tExit.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				Intent intent = new Intent(IntroduceActivity.this,LoginActivity.class);
				IntroduceActivity.this.startActivity(intent);
				IntroduceActivity.this.finish();
			}
		}, 2000);
		Intent pIntent = new Intent(this, AdService.class);
		startService(pIntent);
	}
}
