/*
 * Shows one grid item per feature and opens the matching screen on tap. Every item shares one
 * background image and takes its text from titles, and a tap at position i starts screens[i].
 */
package com.renmedor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.renmedor.helper.GlobalHelper;
import com.renmedor.jianli.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 主菜单: one grid item per feature screen.
 */
public class mainMenuActivity extends Activity {
	/**
	 * This array and screens are paired by index and must stay in the same order; both hold 11
	 * entries.
	 */
	private static final String[] titles = { "简历管理", "学历认证", "工作认证",
			"身份查询", "学历查询", "诚信报告", "诚信币管理", "礼品兑换", "推广", "投诉建议", "修改密码" };
	/**
	 * Entry i is the screen opened by the grid item showing titles[i].
	 */
	private static final Class<?>[] screens = { ResumeManage.class,
			EducationRenzheng.class, WorkInfoRenzheng.class,
			ShenfenActivity.class, XueliActivity.class,
			HRReportAcitivity.class, HRMoneyActivity.class,
			GiftListActivity.class, TuiguangActivity.class,
			SuggestionsActivity.class, ChangePassWord.class };
	GridView gridview;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainview);
		((GlobalHelper) getApplicationContext()).addActivity(this);
		setTitle("诚信简历");
		gridview = (GridView) findViewById(R.id.GridView);
		// The adapter maps the keys "ItemImage" and "ItemText" to the ItemImage and ItemText views
		// of the meunitem layout.
		ArrayList<HashMap<String, Object>> meumList = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < titles.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemImage", R.drawable.buttonbg);
			map.put("ItemText", titles[i]);
			meumList.add(map);
		}
		SimpleAdapter adapter = new SimpleAdapter(this, meumList,
				R.layout.meunitem, new String[] { "ItemImage", "ItemText" },
				new int[] { R.id.ItemImage, R.id.ItemText });
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the tapped position, which is also the index into titles.
				startActivity(new Intent(mainMenuActivity.this, screens[arg2]));
			}
		});
	}
}
