/*
 * Lets the user build a list of two-level picks and hands it back to the calling screen. The
 * "type" extra chooses which raw XML file analyXML loads into provinceList. The add button opens a
 * first dialog of top-level names; that choice stores sfirst and cityList and opens a second
 * dialog, whose choice appends "first:second" to tv_show. The remove button drops the last
 * "-"-separated part, and OK returns the field text as the "info" result. Because sfirst and
 * cityList carry state from the first dialog to the second, the second dialog always follows the
 * first.
 */
package com.renmedor.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Xml;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.renmedor.helper.GlobalHelper;
import com.renmedor.jianli.R;
import com.renmedor.model.ProvinceModel;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Two-level pick (place, function or industry, by the extra "type") appended to tv_show as
 * "first:second", parts joined by "-". OK returns the text in the extra "info".
 */
public class ChooseRegion extends Activity implements android.view.View.OnClickListener {

	/**
	 * The field holding the built list; onCreate clears its key listener, so it changes only
	 * through the buttons and dialogs.
	 */
	private EditText tv_show;
	/**
	 * Entries parsed from the current XML file, in file order.
	 */
	private List<ProvinceModel> provinceList;
	private Button addregion, removeregion, regionok;
	/**
	 * sfirst is set by the first dialog and then serves as the second dialog's title and as the
	 * part before ":".
	 */
	private String sfirst, ssecond;
	private String regionType;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chooseregion);
		((GlobalHelper) getApplicationContext()).addActivity(this);

		// "position" selects one file and "education" another; any other value, or a missing
		// extra, selects the address file.
		regionType = getIntent().getStringExtra("type");
		initFindView();
		initData();
		// With no key listener the field still shows text, but typing cannot change it.
		tv_show.setKeyListener(null);
	}

	private void initFindView() {
		tv_show = (EditText) findViewById(R.id.tv_show);
		addregion = (Button) findViewById(R.id.addregion);
		removeregion = (Button) findViewById(R.id.removeregion);
		regionok = (Button) findViewById(R.id.regionok);
		addregion.setOnClickListener(this);
		removeregion.setOnClickListener(this);
		regionok.setOnClickListener(this);
	}

	private void initData() {
		if ("position".equals(regionType)) {
			setTitle("选择职能");
			analyXML(R.raw.zhineng);
		} else if ("education".equals(regionType)) {
			setTitle("选择行业");
			analyXML(R.raw.hangye);
		} else {
			setTitle("选择地区");
			analyXML(R.raw.address);
		}
	}

	/**
	 * Reads <province name=".."><city name=".."/>..</province> entries from a raw XML file.
	 */
	private void analyXML(int rawId) {
		// The list is replaced before parsing, so a failed parse leaves an empty or partial list
		// and never an older one.
		provinceList = new ArrayList<ProvinceModel>();
		ProvinceModel province = null;
		try {
			InputStream in = getResources().openRawResource(rawId);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG) {
					if ("province".equals(parser.getName())) {
						province = new ProvinceModel();
						province.setProvince(parser.getAttributeValue(null, "name"));
						province.setCity_list(new ArrayList<String>());
						provinceList.add(province);
					} else if ("city".equals(parser.getName()) && province != null) {
						province.getCity_list().add(parser.getAttributeValue(null, "name"));
					}
				}
				event = parser.next();
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.removeregion:
			// For "A:x-B:y" the last "-" is at index 3, so the field becomes "A:x"; pressing again
			// empties it.
			String ss = tv_show.getText().toString();
			// A single part has no "-": removing it leaves the field empty.
			if (ss.lastIndexOf("-") >= 0)
				ss = ss.substring(0, ss.lastIndexOf("-"));
			else
				ss = "";
			tv_show.setText(ss);
			break;
		case R.id.addregion:
			createDialog(1);
			break;
		case R.id.regionok:
			// The intent only carries the result extra back through setResult, and no new screen
			// is started from it.
			Intent intent1 = new Intent(ChooseRegion.this, ResumeManage.class);
			intent1.putExtra("info", tv_show.getText().toString());
			setResult(RESULT_OK, intent1);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * The child entries of the top-level item picked in the first dialog; the second dialog both
	 * lists and indexes into this same list.
	 */
	private List<String> cityList;

	/**
	 * Type 1 lists the top-level names and type 2 lists cityList; any other type shows an empty
	 * list with no title.
	 */
	public void createDialog(final int type) {
		ListView lv = new ListView(this);
		final Dialog dialog = new Dialog(this);
		if (type == 1) {
			lv.setAdapter(new ProvinceAdapter(this, provinceList));
			dialog.setTitle("类别");
		} else if (type == 2) {
			lv.setAdapter(new CityAdapter(this, cityList));
			dialog.setTitle(sfirst);
		}
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				dialog.dismiss();
				// The second dialog opens only when the chosen entry has at least one child; with
				// none, nothing is appended.
				if (type == 1) {
					sfirst = provinceList.get(position).getProvince();
					cityList = provinceList.get(position).getCity_list();
					if (cityList.size() >= 1)
						createDialog(2);
				} else if (type == 2) {
					ssecond = cityList.get(position);
					String ss = tv_show.getText().toString();
					// The first part is written without a separator and later parts are joined
					// with "-", so picks A/x then B/y give "A:x" and then "A:x-B:y".
					if (ss.equals(""))
						tv_show.setText(sfirst + ":" + ssecond);
					else
						tv_show.setText(ss + "-" + sfirst + ":" + ssecond);
				}
			}
		});
		dialog.setContentView(lv);
		dialog.show();
	}

	/**
	 * Names are added in list order, so a tapped position maps straight to
	 * provinceList.get(position).
	 */
	public static class ProvinceAdapter extends ArrayAdapter<String> {
		public ProvinceAdapter(Context context, List<ProvinceModel> list) {
			super(context, android.R.layout.simple_list_item_1);
			for (ProvinceModel p : list)
				add(p.getProvince());
		}
	}

	/**
	 * Shows the given list of strings as it is.
	 */
	public static class CityAdapter extends ArrayAdapter<String> {
		public CityAdapter(Context context, List<String> list) {
			super(context, android.R.layout.simple_list_item_1, list);
		}
	}
}
