/*
 * Lists the gifts that can be exchanged for points in a grid. onCreate calls initGiftList, which
 * shows a blocking dialog and posts a "GiftList" request on a worker thread. The raw reply goes to
 * handler, which reads the points balance from sInfo and builds one grid item per sData entry. A
 * click on an item opens GiftExchangActivity with that gift's id, or shows a toast when the
 * balance check fails. A second path through loadPicture delivers a list of maps with what 2, and
 * handler shows it with a SimpleAdapter.
 */
package com.renmedor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.renmedor.helper.GfitAdapter;
import com.renmedor.helper.GlobalHelper;
import com.renmedor.helper.HttpClientToServer;
import com.renmedor.jianli.R;
import com.renmedor.model.ImageAndText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftListActivity extends Activity {
	GridView gridview;
	HttpClientToServer httpClientToServer;
	private ProgressDialog mLoadingDialog = null;
	/**
	 * Points balance taken from the latest successful reply's sInfo; it stays 0 until a reply
	 * arrives and is read by the click checks.
	 */
	double currentMoney = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.giftlistacitivity);
		((GlobalHelper) getApplicationContext()).addActivity(this);
		gridview = (GridView) findViewById(R.id.MenuGridView);
		httpClientToServer = new HttpClientToServer(this);
		initGiftList();
	}

	private void initGiftList() {
		final JSONObject object = new JSONObject();
		mLoadingDialog = ProgressDialog.show(GiftListActivity.this, "诚信简历",
				"礼品获取中请稍后…");
		try {
			object.put("method", "GiftList");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new Thread() {
			@Override
			public void run() {
				// The raw reply string is forwarded unparsed with what 0; parsing happens in
				// handler on the main thread.
				String result = httpClientToServer.doPost(object);
				Message msg = handler.obtainMessage();
				msg.what = 0;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		}.start();

	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message dismisses the dialog, whichever path sent it.
			mLoadingDialog.dismiss();
			// what 2 is sent only by loadPicture, whose maps hold either a downloaded Bitmap or,
			// for entries not reached, the original string under ItemImage.
			if (msg.what == 2) {
				final ArrayList<HashMap<String, Object>> meumList = (ArrayList<HashMap<String, Object>>) msg.obj;
				SimpleAdapter adapter = new SimpleAdapter(
						GiftListActivity.this, meumList, R.layout.meunitem,
						new String[] { "ItemImage", "ItemText" }, // 与布局文件中id一致
						new int[] { R.id.ItemImage, R.id.ItemText });
				// SimpleAdapter cannot bind a Bitmap by itself; this binder sets it on the
				// ImageView and returns false for anything else, so strings fall back to the
				// default binding.
				adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
					public boolean setViewValue(View view, Object data,
							String textRepresentation) {
						if (view instanceof ImageView && data instanceof Bitmap) {
							ImageView iv = (ImageView) view;
							iv.setImageBitmap((Bitmap) data);
							return true;
						} else
							return false;
					}
				});
				gridview.setAdapter(adapter);
				/**
				 * 
				 * 添加点击
				 * 
				 * 
				 * 
				 */

				gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {

						if (currentMoney < 0 - Double.valueOf(meumList.get(arg2).get("gjf").toString())) {
							Toast.makeText(GiftListActivity.this,
									"积分尚不够兑换，请努力赚取积分", Toast.LENGTH_LONG).show();
						} else {
							Intent intent = new Intent();
							intent.setClass(GiftListActivity.this,
									GiftExchangActivity.class);
							intent.putExtra("giftID", meumList.get(arg2).get("giftID").toString());
							startActivity(intent);
						}
					}
				});

			}
			if (msg.obj != null) {

				String res = (String) msg.obj;
				JSONObject r;
				boolean bResult = false;
				try {
					r = new JSONObject(res);
					bResult = r.getBoolean("bResult");
					if (bResult) {
						// sInfo doubles as the balance: "" gives 0 and "120.5" gives 120.5.
						if (r.getString("sInfo").equals("")) {
							currentMoney = 0;
						} else {
							currentMoney = Double
									.valueOf(r.getString("sInfo"));
						}
						final JSONArray o1 = r.getJSONArray("sData");
						List<ImageAndText> list = new ArrayList<ImageAndText>();
						for (int i = 0; i < o1.length(); i++) {
							// Each gift becomes an image URL, baseurl followed by gpic, and a
							// caption; for example, gname "Cup" and gjf "30" give "Cup积分：30".
							list.add(new ImageAndText(
									httpClientToServer.baseurl
											+ o1.getJSONObject(i).getString(
													"gpic"), o1.getJSONObject(i)
											.getString("gname")
											+ "积分："
											+ o1.getJSONObject(i).getString(
													"gjf")));

						}
						gridview.setAdapter(new GfitAdapter(
								GiftListActivity.this, list, gridview));
						gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> arg0,
									View arg1, int arg2, long arg3) {
								try {
									// arg2 indexes o1 directly, which works because list was built
									// from sData in the same order; a gjf that is not a number or
									// a missing key is printed and the click is ignored.
									if (currentMoney < 0-Double.valueOf(o1.getJSONObject(arg2).getString("gjf"))) {
										Toast.makeText(GiftListActivity.this,
												"积分尚不够兑换，请努力赚取积分", Toast.LENGTH_LONG).show();
									} else {
										Intent intent = new Intent();
										intent.setClass(
												GiftListActivity.this,
												GiftExchangActivity.class);
										// The exchange screen receives the gift's "id" field as
										// its giftID extra.
										intent.putExtra("giftID",
												o1.getJSONObject(arg2).getString("id"));
										startActivity(intent);
									}
								} catch (NumberFormatException e) {
									e.printStackTrace();
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
						});
					} else {
						// When bResult is false, sInfo carries the message shown in the alert.
						httpClientToServer.ActivityHelp.MyAlartToast(r
								.getString("sInfo"));

					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Invalid JSON or any missing key ends here with a generic toast; the grid
					// keeps whatever it showed before.
					httpClientToServer.ActivityHelp.MyToast("数据出错，请稍后再试");
				}
			}
		}
	};

	/**
	 * Posts jsonob and parses the reply as a JSON object; an empty reply or one that is not valid
	 * JSON yields null.
	 */
	private JSONObject doQueryApply(JSONObject jsonob) {
		JSONObject r = null;
		try {
			String result = httpClientToServer.doPost(jsonob);
			if (result.equals("")) {
				r = null;
			} else {
				r = new JSONObject(result);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return r;
	}

	/**
	 * 装载本服务器上的图片给其每一列的图片更新为有效值，否则保持为匿名图
	 */
	protected void loadPicture(final ArrayList<HashMap<String, Object>> meumList) {
		// Downloads each ItemImage URL in list order and replaces the string with the Bitmap in
		// place. An exception stops the loop, but the what 2 message is still sent, so later
		// entries keep their URL strings.
		new Thread() {
			@Override
			public void run() {
				try {
					for (int i = 0; i < meumList.size(); i++) {
						Bitmap b = httpClientToServer
								.returnBitMap(meumList.get(i).get("ItemImage")
										.toString());
						(meumList.get(i)).put("ItemImage", b);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				// 向主线程发送消息
				Message msg = handler.obtainMessage();
				msg.what = 2;
				msg.obj = meumList;
				handler.sendMessage(msg);

			}
		}.start();
	}

}
