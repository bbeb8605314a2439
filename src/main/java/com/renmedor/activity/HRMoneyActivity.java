/*
 * Shows an account's coin balance and two paged record lists in three tabs, fetching each from the
 * server on worker threads. onCreate and the first tab call monneyQuery, whose reply fills the
 * balance text. The other two tabs set currentQueryTpe and call loadData for a first page, while
 * pulls on either list run GetDataTask, which calls loadData or onMore. Every worker thread posts
 * its parsed JSON reply to mUIHandler, which alone changes dataBuy, dataUse and the page counters,
 * and picks the list by the message's arg1. businessMethod creates the adapters that every list
 * reply notifies, so onCreate runs it before any tab can start loadData.
 */
package com.renmedor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TabHost;
import android.widget.TextView;

import com.renmedor.helper.GlobalHelper;
import com.renmedor.helper.HttpClientToServer;
import com.renmedor.helper.PullToRefreshBase;
import com.renmedor.helper.PullToRefreshListView;
import com.renmedor.jianli.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HRMoneyActivity extends Activity {

	/**
	 * Message.what codes for list replies: loadData's replies replace a list, while WHAT_DID_MORE
	 * replies, handled together with WHAT_DID_REFRESH, append to it.
	 */
	private static final int WHAT_DID_LOAD_DATA = 0;
	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_MORE = 2;
	private ProgressDialog mLoadingDialog = null;
	private PullToRefreshListView mPullRefreshListViewUse;
	private ListView mListViewUse;
	private PullToRefreshListView mPullRefreshListViewBuy;
	private ListView mListViewBuy;
	private Button buyOnline;
	/**
	 * Values sent as the request's option and carried back as arg1. TAB_USE's value 3 also serves
	 * as the what of the balance reply, which keeps it apart from the list codes 0 to 2; TAB_GET
	 * equals WHAT_DID_REFRESH but is only sent as an option.
	 */
	private static final int TAB_GET = 1;
	private static final int TAB_BUY = 2;
	private static final int TAB_USE = 3;
	private TextView showMoney;
	TabHost.TabSpec tabSpec;
	HttpClientToServer httpClientToServer;
	SimpleAdapter adapterUse;
	SimpleAdapter adapterBuy;
	/**
	 * Row maps backing adapterBuy and adapterUse, each with Desprice, Number and Date keys; only
	 * mUIHandler changes them, on the UI thread, before notifying the adapter.
	 */
	List<HashMap<String, Object>> dataBuy = new ArrayList<HashMap<String, Object>>();
	List<HashMap<String, Object>> dataUse = new ArrayList<HashMap<String, Object>>();
	/**
	 * Set on tab change before loadData. Each request carries it as the message's arg1, so a reply
	 * goes to the list it was asked for even when the tab changed meanwhile.
	 */
	private int currentQueryTpe = 0;
	/**
	 * Per-tab page counters that onMore sends as pageindex: a first-page load sets them to 1, each more adds 1.
	 */
	private int BuyIndex = 0;
	private int UseIndex = 0;
	/**
	 * Built during construction on the main thread, so handleMessage runs there, which is what
	 * lets replies from the worker threads touch views and adapters. Each case reads the reply
	 * from msg.obj, where null means doQueryApply got no usable reply.
	 */
	private Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case WHAT_DID_LOAD_DATA:
				JSONObject r = (JSONObject) msg.obj;
				try {
					// A null reply or a false bResult leaves the list unchanged; a missing bResult
					// key throws and is logged by the catch below. An exception partway through
					// the loop keeps the rows added so far.
					boolean bResult = r != null && r.getBoolean("bResult");
					if (bResult) {
						if (msg.arg1 == TAB_BUY) {
							// A first-page reply replaces the whole list, so a reload after paging
							// drops the appended pages.
							dataBuy.clear();
							JSONArray o1 = r.getJSONArray("sData");
							for (int i = 0; i < o1.length(); i++) {

								HashMap<String, Object> map = new HashMap<String, Object>();
								String sdesprice = o1.getJSONObject(i).getString(
										"Desprice");
								// cut the description at the first separator and drop the coin prefix
								Integer sindex = sdesprice.length();
								// Each separator moves the cut only if found after index 0 and
								// before the current cut. Example: "ab cd:ef" cuts at the space
								// (2), not the colon (5), giving "ab"; a string with no separator
								// past index 0 stays whole.
								Integer sindex0 = sdesprice.indexOf(':');
								if (sindex0 > 0 && sindex0 < sindex)
									sindex = sindex0;
								Integer sindex1 = sdesprice.indexOf(' ');
								if (sindex1 > 0 && sindex1 < sindex)
									sindex = sindex1;
								Integer sindex2 = sdesprice.indexOf('：');
								if (sindex2 > 0 && sindex2 < sindex)
									sindex = sindex2;
								Integer sindex3 = sdesprice.indexOf('，');
								if (sindex3 > 0 && sindex3 < sindex)
									sindex = sindex3;
								if (sindex > 0) {
									sdesprice = sdesprice.substring(0, sindex);
								}
								// The prefix is three characters, hence substring(3); it is
								// checked after the cut, so it is dropped only when it starts the
								// kept part.
								if (sdesprice.startsWith("诚信币")) {
									sdesprice = sdesprice.substring(3,
											sdesprice.length());
								}
								map.put("Desprice", sdesprice);
								map.put("Number",
										o1.getJSONObject(i).getString("Number"));
								map.put("Date",
										o1.getJSONObject(i).getString("Date"));
								dataBuy.add(map);
							}

							// The first page was requested as pageindex 0, so the next onMore asks
							// for page 1.
							BuyIndex = 1;
							adapterBuy.notifyDataSetChanged();
							mPullRefreshListViewBuy.onRefreshComplete();

						}

						else {
							// Any arg1 other than TAB_BUY, including the initial currentQueryTpe
							// of 0, lands in the use list, whose descriptions are stored
							// untrimmed.
							dataUse.clear();
							JSONArray o1 = r.getJSONArray("sData");
							for (int i = 0; i < o1.length(); i++) {
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("Desprice", o1.getJSONObject(i)
										.getString("Desprice"));
								map.put("Number",
										o1.getJSONObject(i).getString("Number"));
								map.put("Date",
										o1.getJSONObject(i).getString("Date"));
								dataUse.add(map);
							}
							UseIndex = 1;
							adapterUse.notifyDataSetChanged();
							mPullRefreshListViewUse.onRefreshComplete();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case WHAT_DID_REFRESH:
			// Appends instead of clearing, then advances the counter: after a first load BuyIndex
			// is 1, onMore asks for page 1, and this reply sets it to 2.
			case WHAT_DID_MORE:
				JSONObject a = (JSONObject) msg.obj;
				try {
					boolean bResult = a != null && a.getBoolean("bResult");
					if (bResult) {
						if (msg.arg1 == TAB_BUY) {
							JSONArray o1 = a.getJSONArray("sData");
							for (int i = 0; i < o1.length(); i++) {

								HashMap<String, Object> map = new HashMap<String, Object>();
								// Same trimming as the first-page case; a change to one copy must
								// be matched in the other, or rows from the two reply kinds will
								// read differently.
								String sdesprice = o1.getJSONObject(i).getString(
										"Desprice");
								// cut the description at the first separator and drop the coin prefix
								Integer sindex = sdesprice.length();
								Integer sindex0 = sdesprice.indexOf(':');
								if (sindex0 > 0 && sindex0 < sindex)
									sindex = sindex0;
								Integer sindex1 = sdesprice.indexOf(' ');
								if (sindex1 > 0 && sindex1 < sindex)
									sindex = sindex1;
								Integer sindex2 = sdesprice.indexOf('：');
								if (sindex2 > 0 && sindex2 < sindex)
									sindex = sindex2;
								Integer sindex3 = sdesprice.indexOf('，');
								if (sindex3 > 0 && sindex3 < sindex)
									sindex = sindex3;
								if (sindex > 0) {
									sdesprice = sdesprice.substring(0, sindex);
								}
								if (sdesprice.startsWith("诚信币")) {
									sdesprice = sdesprice.substring(3,
											sdesprice.length());
								}
								map.put("Desprice", sdesprice);
								map.put("Number",
										o1.getJSONObject(i).getString("Number"));
								map.put("Date",
										o1.getJSONObject(i).getString("Date"));
								dataBuy.add(map);
							}
							BuyIndex = BuyIndex + 1;
							adapterBuy.notifyDataSetChanged();
							mPullRefreshListViewBuy.onRefreshComplete();
						} else {
							JSONArray o1 = a.getJSONArray("sData");
							for (int i = 0; i < o1.length(); i++) {
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("Desprice", o1.getJSONObject(i)
										.getString("Desprice"));
								map.put("Number",
										o1.getJSONObject(i).getString("Number"));
								map.put("Date",
										o1.getJSONObject(i).getString("Date"));
								dataUse.add(map);
							}
							UseIndex = UseIndex + 1;
							adapterUse.notifyDataSetChanged();
							mPullRefreshListViewUse.onRefreshComplete();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case TAB_USE:
				// monneyQuery opened this dialog before its request, so it is closed here before
				// any outcome, a null reply included.
				mLoadingDialog.dismiss();
				JSONObject rmoney = (JSONObject) msg.obj;
				try {
					// A missing reply shows a generic error toast, success shows the sum field of
					// the first sData entry, and a false bResult shows the server's sInfo text.
					boolean bResult = rmoney != null && rmoney.getBoolean("bResult");
					if (rmoney == null) {
						httpClientToServer.ActivityHelp.MyAlartToast("数据出错，请稍后再试");
					} else if (bResult) {
						JSONArray o = rmoney.getJSONArray("sData");
						showMoney.setText(o.getJSONObject(0).getString("sum"));
					} else {
						httpClientToServer.ActivityHelp.MyAlartToast(rmoney
								.getString("sInfo"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			}
			// A list reply, whatever it held, shows what its list now has and ends that list's pull.
			if (msg.what != TAB_USE) {
				(msg.arg1 == TAB_BUY ? adapterBuy : adapterUse).notifyDataSetChanged();
				(msg.arg1 == TAB_BUY ? mPullRefreshListViewBuy : mPullRefreshListViewUse).onRefreshComplete();
			}
		}

	};

	/**
	 * Must run before setClickListener and businessMethod, which use the two list views found
	 * here.
	 */
	private void initPage() {
		setContentView(R.layout.hrmoneyactivity);
		mPullRefreshListViewBuy = (PullToRefreshListView) findViewById(R.id.pull_down_viewbuy);
		mPullRefreshListViewUse = (PullToRefreshListView) findViewById(R.id.pull_down_viewuse);
	}

	/**
	 * Both listeners start a GetDataTask with the pulled view's refresh type; the request then
	 * takes its type from currentQueryTpe, not from which list was pulled.
	 */
	private void setClickListener() {
		mPullRefreshListViewBuy
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					@Override
					public void onRefresh() {
						new GetDataTask(mPullRefreshListViewBuy
								.getRefreshType()).execute();
					}
				});
		mPullRefreshListViewUse
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					@Override
					public void onRefresh() {
						new GetDataTask(mPullRefreshListViewUse
								.getRefreshType()).execute();
					}
				});
	}

	/**
	 * Both adapters are bound to the live dataUse and dataBuy lists, so the handler only edits
	 * those lists and calls notifyDataSetChanged; the four keys map in order to the four item
	 * views.
	 */
	private void businessMethod() {
		mListViewBuy = mPullRefreshListViewBuy.getRefreshableView();
		mListViewUse = mPullRefreshListViewUse.getRefreshableView();
		adapterUse = new SimpleAdapter(this.getApplicationContext(), dataUse,
				R.layout.pulldown_item, new String[] { "OrderID", "Number",
						"Desprice", "Date" }, new int[] { R.id.OrderID,
						R.id.Number, R.id.Desprice, R.id.Date });
		mListViewUse.setAdapter(adapterUse);

		adapterBuy = new SimpleAdapter(this.getApplicationContext(), dataBuy,
				R.layout.pulldown_item, new String[] { "OrderID", "Number",
						"Desprice", "Date" }, new int[] { R.id.OrderID,
						R.id.Number, R.id.Desprice, R.id.Date });
		mListViewBuy.setAdapter(adapterBuy);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initPage();
		setClickListener();
		businessMethod();
		setTitle("诚信币管理");
		((GlobalHelper) getApplicationContext()).addActivity(this);
		httpClientToServer = new HttpClientToServer(this);

		buyOnline = (Button) findViewById(R.id.hrmoney_buyonline);

		showMoney = (TextView) findViewById(R.id.hrmoneyshowtotal);

		getResources();

		final TabHost tabHost = (TabHost) findViewById(R.id.tabhost);

		tabHost.setup();

		TabHost.TabSpec spec;

		spec = tabHost.newTabSpec("tab1").setIndicator("查询余额")
				.setContent(R.id.queryMoney);
		tabHost.addTab(spec);

		spec = tabHost.newTabSpec("tab2").setIndicator("充值记录")
				.setContent(R.id.querymoneybuy);
		tabHost.addTab(spec);

		spec = tabHost.newTabSpec("tab3").setIndicator("使用记录")
				.setContent(R.id.querymoneyuse);
		tabHost.addTab(spec);

		// Styles the tabs once now; the tab listener repeats it on every change so the highlight
		// follows the current tab.
		updateTabBackground(tabHost);

		buyOnline.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent1 = new Intent(HRMoneyActivity.this,
						BuyOnline.class);
				startActivity(intent1);
			}
		});

		// The tab id picks the query. The list tabs set currentQueryTpe before loadData reads it,
		// so every reload and later pull uses the last list tab chosen.
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			public void onTabChanged(String arg0) {
				updateTabBackground(tabHost);
				if (arg0.equals("tab1")) {
					monneyQuery();
				} else if (arg0.equals("tab2")) {
					currentQueryTpe = TAB_BUY;
					loadData();
				} else if (arg0.equals("tab3")) {
					currentQueryTpe = TAB_USE;
					loadData();
				}
			}

		});
		// The first tab is current at start, so its balance is fetched here directly.
		monneyQuery();

	}

	/**
	 * Asks for page 0 with 10 rows and posts the reply as WHAT_DID_LOAD_DATA, which replaces the
	 * list and resets its counter to 1. It runs on a new thread because doQueryApply waits for
	 * doPost.
	 */
	private void loadData() {
		final int type = currentQueryTpe;
		new Thread() {
			public void run() {
				JSONObject object = new JSONObject();
				try {
					object.put("method", "HmoneyQuery");
					object.put("option", type);
					object.put("pageindex", 0);
					object.put("pagecount", 10);
					JSONObject result = doQueryApply(object);
					Message msg = mUIHandler.obtainMessage(WHAT_DID_LOAD_DATA);
					msg.arg1 = type;
					msg.obj = result;
					msg.sendToTarget();

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}.start();
	}

	/**
	 * Reloads the first page of the list named by currentQueryTpe.
	 */
	public void onRefresh() {

		loadData();
	}

	/**
	 * The page counter is read inside the thread, so it sends whatever value the handler has set
	 * by then; the reply appends and adds 1 to that counter.
	 */
	public void onMore() {
		final int type = currentQueryTpe;
		new Thread() {
			public void run() {
				JSONObject object = new JSONObject();
				try {
					object.put("method", "HmoneyQuery");
					object.put("option", type);
					object.put("pageindex",(type == TAB_BUY) ? BuyIndex: UseIndex);
					object.put("pagecount", 10);
					JSONObject result = doQueryApply(object);
					Message msg = mUIHandler.obtainMessage();
					msg.what = WHAT_DID_MORE;
					msg.arg1 = type;
					msg.obj = result;
					mUIHandler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.start();

	}

	class totalmoneyclickLiatener implements View.OnClickListener {

		public void onClick(View v) {

		}
	}

	/**
	 * Opens the loading dialog that the TAB_USE case of mUIHandler closes; the request asks for
	 * option TAB_GET with no paging fields.
	 */
	private void monneyQuery() {
		mLoadingDialog = ProgressDialog.show(this, "诚信简历", "正在努力获取中…");
		final JSONObject object = new JSONObject();
		try {
			object.put("method", "HmoneyQuery");
			object.put("option", TAB_GET);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new Thread() {
			public void run() {
				JSONObject r = doQueryApply(object);
				Message msg = mUIHandler.obtainMessage();
				// what is set to TAB_USE so the reply goes to the balance case, away from the list
				// codes; arg1 stays unset.
				msg.what = TAB_USE;
				msg.obj = r;
				mUIHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Returns the parsed reply, or null when doPost returns an empty string or text that is not
	 * valid JSON. Every handler case treats null as no result: the list cases change nothing and
	 * the balance case shows an error toast.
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
	 * Highlights the current tab with the buttonbg drawable, clears the others, and gives each
	 * title white, serif italic text at size 16. Called from the tab listener, it sees the newly
	 * selected tab as current.
	 */
	private void updateTabBackground(TabHost tabHost) {
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
			View tab = tabHost.getTabWidget().getChildAt(i);
			if (tabHost.getCurrentTab() == i) {
				tab.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.buttonbg));
			} else {
				tab.setBackgroundDrawable(null);
			}
			TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i)
					.findViewById(android.R.id.title);
			tv.setTextSize(16);
			tv.setTypeface(android.graphics.Typeface.SERIF,
					android.graphics.Typeface.ITALIC);
			tv.setTextColor(this.getResources().getColorStateList(
					android.R.color.white));

		}
	}

	/**
	 * Its background work returns a fixed array that onPostExecute ignores; the task only runs the
	 * follow-up on the UI thread after a pull. pullState 1 reloads the first page through
	 * loadData, 2 fetches the next page through onMore, and any other value does nothing.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {
		int pullState = 0;
		public GetDataTask(int pullType) {
			pullState = pullType;
		}

		@Override
		protected String[] doInBackground(Void... params) {
			return new String[] { "as" };
		}

		@Override
		protected void onPostExecute(String[] result) {
			if (pullState == 1) {
				loadData();
			}
			if(pullState==2){
				onMore();
			}
			super.onPostExecute(result);
		}
	}
}
