/*
 * Tests the suggestion, promotion, gift and coin-record screens against the local server. When a
 * test must see what the app actually sent, recordPosts swaps in a server subclass that logs each
 * request into posted before handling it; requests sent through call pass through handle as well,
 * so they are logged too. The coin-record tests drive HRMoneyActivity's tab lists with synthetic
 * touch drags on PullToRefreshListView, pulling up for the next page and down to reload, and they
 * compare rows through the adapters' map items.
 */
package com.renmedor.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import backend.BackendServer;

import com.renmedor.helper.PullToRefreshListView;
import com.renmedor.jianli.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Suggestions, promotion text, gifts, coin records. */
@RunWith(RobolectricTestRunner.class)
public class CoinsAndGiftsTest extends AppTestSupport {

	/** Requests that reached the server over HTTP (the stand-in keeps suggestions to itself). */
	private final List<JSONObject> posted = Collections.synchronizedList(new ArrayList<JSONObject>());

	private void recordPosts() throws Exception {
		// The server from the base setup is stopped and the preference is rewritten, so the app
		// talks to the logging replacement.
		server.stop();
		server = new BackendServer() {
			@Override
			public synchronized String handle(String json) {
				try {
					posted.add(new JSONObject(json));
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
				return super.handle(json);
			}
		}.start();
		app.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putString("baseurl", server.baseUrl()).commit();
	}

	private int coins(String id) throws Exception {
		return call(new JSONObject().put("method", "HmoneyQuery").put("loginid", id).put("option", 1).toString())
				.getJSONArray("sData").getJSONObject(0).getInt("sum");
	}

	@Test
	public void suggestionIsSentAndAnEmptyFieldIsNot() throws Exception {
		recordPosts();
		String id = loginAs("张三", "110101199001011234");
		// Drops the register and login requests, so posted counts only what the screen sends.
		posted.clear();
		SuggestionsActivity a = open(SuggestionsActivity.class);
		type(a, R.id.sugges_tel, "13800000000");
		// With the content empty the screen refuses locally; idling the looper afterwards shows
		// that nothing was posted.
		a.findViewById(R.id.suges_Apply).performClick();
		assertEquals("信息不完整", ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(posted.isEmpty());

		// blanks pass the screen's check; the server's refusal is shown from sInfo
		type(a, R.id.suges_content, "  ");
		// reset clears the earlier identical toast, so waitForToast passes only on the toast that
		// follows the server's reply.
		ShadowToast.reset();
		a.findViewById(R.id.suges_Apply).performClick();
		waitForToast("信息不完整");
		assertEquals(1, posted.size());

		((Spinner) a.findViewById(R.id.spinner1)).setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		type(a, R.id.suges_content, "希望增加学历认证的种类");
		a.findViewById(R.id.suges_Apply).performClick();
		waitForToast("提交成功");
		assertEquals(2, posted.size());
		// Index 1 because the blank submission was posted first.
		JSONObject s = posted.get(1);
		assertEquals("Suggestions", s.getString("method"));
		assertEquals(id, s.getString("loginid"));
		assertEquals("13800000000", s.getString("telNum"));
		assertEquals("希望增加学历认证的种类", s.getString("content"));
		assertEquals(2, s.getInt("type"));
	}

	@Test
	public void promotionTextsLoadAndAreShared() throws Exception {
		String id = loginAs("张三", "110101199001011234");
		// The expected texts are fetched straight from the server; the first ends with a
		// registration link that carries the user's loginid.
		final org.json.JSONArray texts = call(new JSONObject().put("method", "ShareInfo").put("loginid", id).toString())
				.getJSONArray("sData");
		final TuiguangActivity a = open(TuiguangActivity.class);
		waitFor(() -> text(a, R.id.tuiguang_content).equals(texts.optString(0)));
		assertEquals(texts.getString(1), text(a, R.id.tuiguang_content_qy));
		assertTrue(text(a, R.id.tuiguang_content).endsWith("zhuce.asp?tuserid=" + id));
		// Pairs each share button with the text it must share; each click starts a chooser that
		// wraps an ACTION_SEND of that text.
		int[][] buttons = { { R.id.tuiguang_Apply, R.id.tuiguang_content }, { R.id.tuiguang_Apply_qy, R.id.tuiguang_content_qy } };
		for (int[] b : buttons) {
			a.findViewById(b[0]).performClick();
			Intent chooser = nextStarted(a);
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, send.getAction());
			assertEquals("text/plain", send.getType());
			assertEquals(text(a, b[1]), send.getStringExtra(Intent.EXTRA_TEXT));
		}
	}

	@Test
	public void giftListChecksCoinsAndExchangeDeductsThem() throws Exception {
		// Without a login the screen only shows a toast; the test then logs in with 100 coins and
		// reopens it.
		open(GiftListActivity.class);
		waitForToast("请先登录");
		String id = loginAs("张三", "110101199001011234");
		giveCoins(id, 100);
		final GiftListActivity a = open(GiftListActivity.class);
		final GridView g = (GridView) a.findViewById(R.id.MenuGridView);
		waitFor(() -> g.getAdapter() != null && g.getChildCount() == 3);
		// Each caption joins a gift name with its cost; the pixel at (10,10) tells which gift's
		// picture loaded into each cell.
		String[] captions = { "保温杯积分：-80", "U盘 16G积分：-120", "充电宝积分：-200" };
		int[] colors = { 0xFFE53935, 0xFF43A047, 0xFF1E88E5 };
		for (int i = 0; i < 3; i++) {
			final ImageView iv = (ImageView) g.getChildAt(i).findViewById(R.id.ItemImage);
			assertEquals(captions[i], ((TextView) g.getChildAt(i).findViewById(R.id.ItemText)).getText().toString());
			waitFor(() -> iv.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) iv.getDrawable()).getBitmap() != null);
			Bitmap b = ((BitmapDrawable) iv.getDrawable()).getBitmap();
			assertEquals(48, b.getWidth());
			assertEquals(colors[i], b.getPixel(10, 10));
		}

		// The second gift costs 120, more than the 100 held, so it is refused without starting
		// anything; the first costs 80, so it opens the exchange form.
		g.performItemClick(g.getChildAt(1), 1, 1);
		assertEquals("积分尚不够兑换，请努力赚取积分", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted(a));
		g.performItemClick(g.getChildAt(0), 0, 0);
		Intent next = nextStarted(a);
		assertEquals(GiftExchangActivity.class.getName(), next.getComponent().getClassName());

		GiftExchangActivity e = open(GiftExchangActivity.class, next);
		type(e, R.id.gift_username, "张三");
		type(e, R.id.gift_telephone, "13800000000");
		type(e, R.id.gift_postcode, "100000");
		type(e, R.id.gift_address, "北京市东城区");
		// With the email empty the form is refused locally.
		e.findViewById(R.id.gift_apply).performClick();
		assertEquals("信息不完整，请完善", ShadowToast.getTextOfLatestToast());
		type(e, R.id.gift_email, "zs@example.com");
		e.findViewById(R.id.gift_apply).performClick();
		waitForToast("提交成功，敬请等候礼品到来！");
		// 100 − 80 leaves 20. A second exchange of the 80-coin gift is refused by the server, and
		// the balance stays at 20.
		assertEquals(20, coins(id));
		e.findViewById(R.id.gift_apply).performClick();
		waitForToast("积分不够");
		assertEquals(20, coins(id));
	}

	private static void drag(PullToRefreshListView v, float y0, float y1) {
		// The down, move and up events share one down time, are 10 ms apart and all sit at x=50;
		// going from y=300 to y=100 drags upward.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, y1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 50, y1, 0));
	}

	/** Scrolls to the end (or the top) of the list and pulls up (or down). */
	private static void pull(PullToRefreshListView p, boolean up) {
		ListView lv = p.getRefreshableView();
		// Selecting the last row (or the first) puts the list where isReadyForPullUp (or
		// isReadyForPullDown) can hold; idling lays it out before the drag.
		lv.setSelection(up ? lv.getCount() - 1 : 0);
		shadowOf(Looper.getMainLooper()).idle();
		if (up)
			drag(p, 300, 100);
		else
			drag(p, 100, 300);
	}

	private static List<String> rows(ListView lv, String key) {
		List<String> r = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			r.add(((Map<?, ?>) lv.getAdapter().getItem(i)).get(key).toString());
		return r;
	}

	/** Coin records with replies that come after a tab change, are refused or never come. */
	@Test
	public void coinRecordsKeepTheirListAndFailedRepliesEndThePull() throws Exception {
		recordPosts();
		String id = loginAs("张三", "110101199001011234");
		// 12 coins are bought, then one IDCertificate check through call costs 5, so the total
		// shows 7.
		giveCoins(id, 12);
		String check = new JSONObject().put("method", "IDCertificate").put("loginid", id).put("selname", "李四")
				.put("selidentify", "110101199001011235").toString();
		call(check);
		final HRMoneyActivity a = open(HRMoneyActivity.class);
		waitFor(() -> text(a, R.id.hrmoneyshowtotal).equals("7"));
		TabHost th = (TabHost) a.findViewById(R.id.tabhost);
		ListView lb = ((PullToRefreshListView) a.findViewById(R.id.pull_down_viewbuy)).getRefreshableView();
		PullToRefreshListView pu = (PullToRefreshListView) a.findViewById(R.id.pull_down_viewuse);
		ListView lu = pu.getRefreshableView();
		// The tabs are switched quickly, so the recharge reply arrives after tab3 is current, and
		// it must still fill the tab2 list.
		th.setCurrentTabByTag("tab2");
		th.setCurrentTabByTag("tab3"); // before the recharge records arrive
		waitFor(() -> lb.getAdapter().getCount() == 1 && lu.getAdapter().getCount() == 1);
		assertEquals("+12", rows(lb, "Number").get(0));

		com.renmedor.helper.GlobalHelper g = (com.renmedor.helper.GlobalHelper) app;
		g.setLoginID("0"); // the server refuses the next page of a login it does not know
		pull(pu, true);
		// Waits until the refused page request has been posted; the spending list must end its
		// pull and keep its one row.
		waitFor(() -> posted.stream().anyMatch(o -> o.optString("loginid").equals("0")));
		g.setLoginID(id);
		// A second check adds one spend record; the pull sits inside the condition, so it is
		// repeated each round until the reload shows 2 rows.
		call(check);
		waitFor(() -> { pull(pu, false); return lu.getAdapter().getCount() == 2; });

		server.stop(); // no replies at all
		// With the server gone the page request fails, and the error toast shows even after the
		// tabs are switched away.
		pull(pu, true);
		th.setCurrentTabByTag("tab2");
		th.setCurrentTabByTag("tab1");
		waitForToast("数据出错，请稍后再试");
		// Sleeps briefly and drains the looper again, so any late reply handling has run before
		// the row counts are checked.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, lu.getAdapter().getCount());
		assertEquals(1, lb.getAdapter().getCount());
	}

	@Test
	public void coinRecordsPageUpAndReload() throws Exception {
		String id = loginAs("张三", "110101199001011234");
		// Amounts 1 to 25 give 25 recharge records and 325 coins; 12 checks at 5 each spend 60,
		// which leaves 265.
		for (int i = 1; i <= 25; i++)
			giveCoins(id, i);
		for (int i = 1; i <= 12; i++)
			call(new JSONObject().put("method", "IDCertificate").put("loginid", id).put("selname", "李" + i)
					.put("selidentify", "110101199001011235").toString());
		final HRMoneyActivity a = open(HRMoneyActivity.class);
		waitFor(() -> text(a, R.id.hrmoneyshowtotal).equals("265"));
		a.findViewById(R.id.hrmoney_buyonline).performClick();
		assertEquals(BuyOnline.class.getName(), nextStarted(a).getComponent().getClassName());

		TabHost th = (TabHost) a.findViewById(R.id.tabhost);
		th.setCurrentTabByTag("tab2");
		PullToRefreshListView p = (PullToRefreshListView) a.findViewById(R.id.pull_down_viewbuy);
		final ListView lv = p.getRefreshableView();
		// Pages hold 10 rows: the first load gives 10, a pull up appends to 20, and the last 5
		// make 25.
		waitFor(() -> lv.getAdapter().getCount() == 10);
		// newest first; the row shows the coins cut out of "诚信币25个:充值"
		assertEquals("25个", ((TextView) lv.getChildAt(0).findViewById(R.id.Desprice)).getText().toString());
		assertEquals("+25", ((TextView) lv.getChildAt(0).findViewById(R.id.Number)).getText().toString()); // 数额
		pull(p, true);
		waitFor(() -> lv.getAdapter().getCount() == 20);
		List<String> twenty = rows(lv, "Number");
		pull(p, true);
		waitFor(() -> lv.getAdapter().getCount() >= 25);
		shadowOf(Looper.getMainLooper()).idle();
		List<String> all = rows(lv, "Number");
		assertEquals(25, all.size());
		// All 25 amounts are distinct, so no page was appended twice; the last row is the oldest,
		// the recharge of 1.
		assertEquals(25, new HashSet<String>(all).size());
		assertEquals("1个", ((Map<?, ?>) lv.getAdapter().getItem(24)).get("Desprice"));
		// A pull down reloads from the first page and replaces the list with the same first 10
		// rows.
		pull(p, false);
		waitFor(() -> lv.getAdapter().getCount() == 10);
		assertEquals(twenty.subList(0, 10), rows(lv, "Number"));
		pull(p, true);
		waitFor(() -> lv.getAdapter().getCount() >= 20);
		assertEquals(twenty, rows(lv, "Number"));

		th.setCurrentTabByTag("tab3");
		PullToRefreshListView pu = (PullToRefreshListView) a.findViewById(R.id.pull_down_viewuse);
		final ListView lu = pu.getRefreshableView();
		waitFor(() -> lu.getAdapter().getCount() == 10);
		pull(pu, true);
		// 12 checks fill a first page of 10 and a second page of 2, with the newest check first.
		waitFor(() -> lu.getAdapter().getCount() >= 12);
		List<String> use = rows(lu, "Desprice");
		Set<String> expected = new HashSet<String>();
		for (int i = 1; i <= 12; i++)
			expected.add("身份验证:李" + i);
		assertEquals(12, use.size());
		assertEquals(expected, new HashSet<String>(use));
		assertEquals("身份验证:李12", use.get(0));
	}
}
