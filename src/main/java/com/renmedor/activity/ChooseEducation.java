/*
 * Inflates the education layout and looks up four of its buttons; no listeners are attached and
 * initData has an empty body, so nothing responds to input.
 */
package com.renmedor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.renmedor.jianli.R;

public class ChooseEducation extends Activity {
	
	/**
	 * Set only by initFindView; none of these fields is read anywhere else in the class.
	 */
	private Button btn_education,btn_educationnext;
	private Button addeducation,educationok;
	private EditText tv_show;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chooseeducaton);
		
		initFindView();

		initData();
	}

	
	private void initFindView() {
		btn_education = (Button) findViewById(R.id.btn_education);
		btn_educationnext = (Button) findViewById(R.id.btn_educationnext);
		addeducation     = (Button) findViewById(R.id.addeducation);
		educationok     = (Button) findViewById(R.id.educationok);
	}

	
	private void initData() {
		
	}
}
