/*
 * Builds a position string in a read-only text field through a two-step dialog picker. Add opens a
 * category list; choosing a category with at least one sub-item opens a second list, and a choice
 * there appends "category:item", with entries joined by "-". Remove drops the last entry, and OK
 * returns the text as the "position" extra with RESULT_OK and finishes.
 */
package com.renmedor.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.renmedor.jianli.R;
import com.renmedor.model.ProvinceModel;

import java.util.List;

public class ChoosePosition extends Activity implements android.view.View.OnClickListener {
	
	private EditText tv_show;
	private List<ProvinceModel> provinceList;
	private Button addposition,positionok,removeposition;
	private String sfirst,ssecond;


	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choosepostion);
		
		initFindView();
		initData();
		// A null key listener blocks typing, so only the buttons change the text.
		tv_show.setKeyListener(null);
	}

	
	private void initFindView() {
		tv_show = (EditText) findViewById(R.id.tv_show);
		addposition = (Button) findViewById(R.id.addposition);
		positionok   = (Button) findViewById(R.id.positionok); 
		removeposition = (Button) findViewById(R.id.removeposition); 
		addposition.setOnClickListener(this);
		positionok.setOnClickListener(this);
		removeposition.setOnClickListener(this);
	}

	
	private void initData() {
		analyXML();
	}
	
	private void analyXML(){
		getResources();
	}
	
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.removeposition:
			String ss=tv_show.getText().toString();
			// Cuts at the last "-": "A:x-B:y" becomes "A:x", and a single entry with no "-"
			// becomes empty.
			ss=ss.lastIndexOf("-")>=0 ? ss.substring(0, ss.lastIndexOf("-")) : "";
			tv_show.setText(ss);
			break;
		case R.id.addposition:
			createDialog(1);
			break;
		case R.id.positionok:
			Intent intent1 = new Intent(ChoosePosition.this, ResumeManage.class);
			intent1.putExtra("position", tv_show.getText().toString());
			setResult(RESULT_OK,intent1);
	        finish();
		default:
			
			break;
		}
	}
	
	
	
	/**
	 * The type 1 choice is kept in sfirst, so the type 2 dialog, opened before the first one is
	 * dismissed, can pair it with its own choice.
	 */
	public void createDialog(final int type) {
		ListView lv = new ListView(this);
		final Dialog dialog = new Dialog(this);
		if (type == 1) {
			ChooseRegion.ProvinceAdapter pAdapter = null;
			lv.setAdapter(pAdapter);
			dialog.setTitle("类别");
		} else if (type == 2) {
			ChooseRegion.CityAdapter cAdapter = null;
			lv.setAdapter(cAdapter);
			dialog.setTitle("职能");
		}
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				if (type == 1) {
					sfirst=provinceList.get(position).getProvince();
					if (provinceList.get(position).getCity_list().size() >= 1)
						createDialog(2);
				} else if (type == 2) {
					ssecond=(String) arg0.getItemAtPosition(position);
					String ss=tv_show.getText().toString();
					// The first entry has no separator: empty text becomes "A:x", then adding
					// "B:y" gives "A:x-B:y".
					if (ss.equals(""))
						tv_show.setText(sfirst+":"+ssecond);
					else
						tv_show.setText(ss+"-"+sfirst+":"+ssecond);
				}
				dialog.dismiss();
			}
		});
		dialog.setContentView(lv);
		dialog.show();
	}
}
