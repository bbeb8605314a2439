/*
 * Drives the ID check, education check, coin purchase and report screens end to end against the
 * local server, asserting both what the screens show and the server's coin balance. Each test
 * first builds server state: person registers someone with a photo and an education record, and
 * giveCoins plus markPaid credit coins. In the payment flows, PayTask.nextResultStatus selects the
 * payment SDK's outcome for the next call, and payNewOrder marks the server's newest order paid.
 * The dialog helpers read the latest AlertDialog, so each must run after the dialog it refers to
 * is showing.
 */
package com.renmedor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.alipay.sdk.app.PayTask;
import com.renmedor.alipay.PayHelper;
import com.renmedor.jianli.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Objects;

import javax.imageio.ImageIO;

/** ID and education checks, buying coins, pay-first checks, credit report. */
@RunWith(RobolectricTestRunner.class)
public class ChecksAndPaymentTest extends AppTestSupport {
	/**
	 * LI is the person given a resume through person; WANG is only registered, so a check on WANG
	 * has no payment on record.
	 */
	static final String LI = "110101199202022345", WANG = "110101199303033456";

	@Test
	public void idCheckShowsResultWithDownloadedPhoto() throws Exception {
		String me = loginAs("张三", "110101199001011234");
		person("李四", LI);
		ShenfenActivity a = open(ShenfenActivity.class);
		// The form is prefilled with the logged-in user's name before the test overwrites it with
		// the person being checked.
		assertEquals("张三", text(a, R.id.shenfen_useName));
		type(a, R.id.shenfen_useName, "李四");
		type(a, R.id.shenfen_ID, LI);
		a.findViewById(R.id.shenfen_Centity).performClick();
		// The first attempt runs with a balance of 0, so the server refuses it and the toast
		// reports 5 needed and 0 held.
		confirm();
		waitForToast("诚信币不足，需要5个，当前余额0个，请先充值");
		// After exactly 5 coins are credited, the retry spends all of them (balance 0), and the
		// form finishes once the result screen is started.
		giveCoins(me, 5);
		a.findViewById(R.id.shenfen_Centity).performClick();
		confirm();
		Intent next = started(a);
		assertTrue(a.isFinishing());
		assertEquals(0, coins(me));
		ShenFenResultActivity r = open(ShenFenResultActivity.class, next);
		// The photo loads asynchronously; a width of 40 identifies the 40x30 JPEG that person
		// uploaded.
		waitFor(() -> bitmap(r, R.id.shenfenResultImage) != null);
		assertEquals(40, bitmap(r, R.id.shenfenResultImage).getWidth());
		assertEquals("一致", text(r, R.id.shenfenResultText));
		assertEquals("李四", text(r, R.id.shenfen_result_username));
		assertEquals(LI, text(r, R.id.shenfen_result_ID));
		assertEquals("查询成功", text(r, R.id.shenfenQuerryResultText));
	}

	@Test
	public void educationCheckShowsRecordAndPhoto_mismatchShowsWrong() throws Exception {
		// Coins are credited before any check runs, so both eduCheck calls below get past the
		// balance check.
		giveCoins(loginAs("张三", "110101199001011234"), 6);
		person("李四", LI);
		EducationResultActivity r = open(EducationResultActivity.class, eduCheck("李四"));
		// The values come from the record person stored: edate 2008-09 appears as the start, and
		// jyear 2012 with jmonth 7 appears as the finish.
		assertEquals(Arrays.asList("一致", "李四", LI, "北京大学", "本科", "计算机", "2008-09", "2012年7月", "毕业"),
				Arrays.asList(text(r, R.id.xueliResultText), text(r, R.id.xueli_result_username),
						text(r, R.id.xueli_result_ID), text(r, R.id.xueli_result_school), text(r, R.id.xueli_result_xueli),
						text(r, R.id.xueli_result_zhunaye), text(r, R.id.xueli_result_rushijian),
						text(r, R.id.xueli_result_bishijian), text(r, R.id.xueli_result_zhuangtai)));
		waitFor(() -> bitmap(r, R.id.xueliResultImage) != null);
		assertEquals(40, bitmap(r, R.id.xueliResultImage).getWidth());

		// LI's ID under another name gives a mismatch: the detail rows are hidden and the image
		// shows the wrong drawable instead of the photo.
		EducationResultActivity w = open(EducationResultActivity.class, eduCheck("王五"));
		assertEquals("不一致", text(w, R.id.xueliResultText));
		assertEquals(View.GONE, w.findViewById(R.id.xueli_result_school).getVisibility());
		Drawable d = ((ImageView) w.findViewById(R.id.xueliResultImage)).getDrawable();
		assertEquals(R.drawable.wrong, shadowOf(d).getCreatedFromResId());
	}

	@Test
	public void buyCoinsWithInvoiceByAlipayAndBankCard() throws Exception {
		String me = loginAs("张三", "110101199001011234");
		BuyOnline b = open(BuyOnline.class);
		CheckBox ticket = b.findViewById(R.id.order_ticket);
		// The invoice label arrives asynchronously, so the test waits for it before it touches the
		// form.
		waitFor(() -> ticket.getText().toString().equals("需要发票请选择(运费10元)"));
		// An amount of 5 is below the minimum of 10, so the apply is refused before any payment
		// dialog appears.
		type(b, R.id.order_money, "5");
		b.findViewById(R.id.order_Apply).performClick();
		waitForToast("对不起，您至少需要充值10元");
		type(b, R.id.order_money, "20");
		// Ticking the invoice box reveals the invoice fields, and while the title is empty the
		// apply is blocked.
		ticket.performClick();
		assertEquals(View.VISIBLE, b.findViewById(R.id.order_showticket).getVisibility());
		b.findViewById(R.id.order_Apply).performClick();
		waitForToast("发票抬头不能为空！");
		type(b, R.id.order_tickettittle, "某某公司");
		type(b, R.id.order_tickettoone, "张三");
		type(b, R.id.order_tickettel, "13800000000");
		type(b, R.id.order_ticketaddr, "北京市");

		// Without a preset status the Alipay attempt fails; setting nextResultStatus to 9000 makes
		// the next attempt succeed.
		pay(b, R.id.btn_alipay);
		waitForToast("支付失败");
		PayTask.nextResultStatus = "9000";
		pay(b, R.id.btn_alipay);
		waitForToast("支付成功");

		// The bank-card route stops at the install prompt; its order exists but is unpaid, so the
		// balance stays 0 until markPaid.
		pay(b, R.id.btn_ylpay);
		waitFor(() -> "完成购买需要安装银联支付控件，是否安装？".equals(message()));
		assertEquals(0, coins(me));
		server.markPaid(server.lastOrderTn());
		assertEquals(20, coins(me)); // 20 yuan + 10 freight paid: 20 coins
	}

	@Test
	public void payFirstIdCheckWithoutLogin() throws Exception {
		// No one is logged in here: PayHelper receives the name and ID directly. Type 1 leads to
		// the ID result and type 2 to the education result, as the started screens below show.
		person("李四", LI);
		Activity a = open(ShenfenActivity.class);
		PayTask.nextResultStatus = "9000";
		new PayHelper(a, "李四", LI).PayByAli(1);
		// With null, payNewOrder waits for the first order to appear and then marks it paid, so
		// the server confirms the Alipay payment.
		payNewOrder(null);
		waitForToast("支付成功");
		JSONObject r = new JSONObject(started(a).getStringExtra("json"));
		assertTrue(r.getBoolean("type"));
		assertEquals("李四", r.getString("username"));

		Activity x = open(XueliActivity.class);
		PayTask.nextResultStatus = "9000";
		new PayHelper(x, "李四", LI).PayByAli(2);
		// Passing the current newest order makes payNewOrder wait until the education payment
		// creates a different one.
		payNewOrder(server.lastOrderTn());
		Intent edu = started(x);
		assertEquals(EducationResultActivity.class.getName(), edu.getComponent().getClassName());
		EducationResultActivity e = open(EducationResultActivity.class, edu);
		assertEquals(Arrays.asList("一致", "北京大学", "本科"), Arrays.asList(text(e, R.id.xueliResultText),
				text(e, R.id.xueli_result_school), text(e, R.id.xueli_result_xueli)));

		// The bank route must create a fresh order, so the newest order number has to change.
		String tn = server.lastOrderTn();
		new PayHelper(a, "李四", LI).PayByBank(1);
		waitFor(() -> "完成购买需要安装银联支付控件，是否安装？".equals(message()));
		assertNotEquals(tn, server.lastOrderTn());
	}

	@Test
	public void payFirstUnpaidShowsRetryThatResends() throws Exception {
		// Alipay reports success, but the order is still unpaid on the server, so the retry dialog
		// appears and no screen starts.
		register("王五", WANG);
		Activity a = open(ShenfenActivity.class);
		PayTask.nextResultStatus = "9000";
		new PayHelper(a, "王五", WANG).PayByAli(1);
		waitFor(() -> "获取支付结果失败, 请重试".equals(title()));
		assertEquals(null, nextStarted(a));
		// The order is marked paid before retry is pressed, so the resent query succeeds and opens
		// the result.
		server.markPaid(server.lastOrderTn());
		confirm(); // 重试
		assertEquals("王五", new JSONObject(started(a).getStringExtra("json")).getString("username"));
	}

	@Test
	public void reportPickConfirmShowAndCopy() throws Exception {
		String me = loginAs("张三", "110101199001011234");
		giveCoins(me, 10);
		HRReportAcitivity h = open(HRReportAcitivity.class);
		// Querying with nothing ticked is refused with a toast.
		h.findViewById(R.id.hrReportQuery).performClick();
		waitForToast("未勾选任何选项");
		h.findViewById(R.id.shenfenCK).performClick();
		h.findViewById(R.id.xueliCK).performClick();
		h.findViewById(R.id.hrReportQuery).performClick();
		// The two ticked items cost 8 coins together; with 10 credited, 2 are left after
		// confirming.
		assertEquals("一共需要支付:8个诚信币", title());
		confirm();
		ReportShow s = open(ReportShow.class, started(h));
		WebView web = s.findViewById(R.id.webView1);
		String url = shadowOf(web).getLastLoadedUrl();
		String pwd = ((com.renmedor.helper.GlobalHelper) app).getPwd();
		// The URL carries the ID card, the stored password and a numeric id, then one bianhao per
		// ticked item (1 and 2 here); \Q…\E quotes the literal parts.
		assertTrue(url, url.matches("\\Q" + server.baseUrl() + "report.html?u_shenfen=110101199001011234&u_jiami=" + pwd
				+ "&u_id=\\E\\d+&bianhao=1&bianhao=2"));
		String page = get(url);
		assertTrue(page, page.contains("诚信报告 - 张三") && page.contains("身份信息") && page.contains("学历信息"));
		assertEquals(2, coins(me));

		((ReportShow.ClinetInfoJSInterface) shadowOf(web).getJavascriptInterface("clientinfo")).clickonAndroid("姓名&nbsp;张三");
		ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("姓名 张三", cm.getPrimaryClip().getItemAt(0).getText().toString());

		server.stop(); // a query that gets no reply closes its dialog and opens nothing
		h.findViewById(R.id.hrReportQuery).performClick();
		confirm();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(null, nextStarted(h));
	}

	/** Education check of LI under the given name through XueliActivity; answers the result screen's intent. */
	private Intent eduCheck(String name) throws Exception {
		XueliActivity x = open(XueliActivity.class);
		type(x, R.id.xueli_userName, name);
		type(x, R.id.xueli_IDcard, LI);
		x.findViewById(R.id.xueli_Apply).performClick();
		confirm();
		return started(x);
	}

	/** Presses 支付 on BuyOnline, picks the payment button in the HrDialog and confirms. */
	private void pay(BuyOnline b, int method) {
		b.findViewById(R.id.order_Apply).performClick();
		// The payment picker is a plain Dialog rather than an AlertDialog, so it is fetched
		// through ShadowDialog.
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(method).performClick();
		d.findViewById(R.id.positiveButton).performClick();
	}

	/** A registered person whose resume holds a 40x30 JPEG photo and an education entry. */
	private void person(String name, String idcard) throws Exception {
		String pwd = register(name, idcard);
		String id = call(new JSONObject().put("method", "Login").put("username", name).put("password", pwd).toString())
				.getJSONObject("sData").getString("loginid");
		// A blank 40x30 image; the tests later recognise it only by its width.
		BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", bos);
		// UploadImage returns a reference to the stored picture in sInfo, and the resume entry
		// then points to it.
		String pic = call(new JSONObject().put("method", "UploadImage")
				.put("image", Base64.getEncoder().encodeToString(bos.toByteArray())).toString()).getString("sInfo");
		// resumetype 1 carries the photo and the finish date, resumetype 2 the education record;
		// the education test reads both, so the second update adds to the first.
		call(new JSONObject().put("method", "ResumeUpdte").put("loginid", id).put("resumetype", 1).put("jpicture", pic)
				.put("jyear", "2012").put("jmonth", "7").toString());
		call(new JSONObject().put("method", "ResumeUpdte").put("loginid", id).put("resumetype", 2).put("edate", "2008-09")
				.put("eschool", "北京大学").put("eprosessional", "计算机").put("eeducation", "本科").toString());
	}

	/** Waits, without running the main looper, for a new order; the payment service's notice then marks it paid. */
	private void payNewOrder(String before) throws InterruptedException {
		// Polls every 10 ms for up to ten seconds for the newest order number to differ from
		// before; after a timeout it still marks whatever order is newest as paid.
		long end = System.currentTimeMillis() + 10000;
		while (Objects.equals(before, server.lastOrderTn()) && System.currentTimeMillis() < end)
			Thread.sleep(10);
		server.markPaid(server.lastOrderTn());
	}

	private static AlertDialog alert() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String message() {
		// Returns null before any alert exists, so waitFor can poll it from the very start.
		return alert() == null ? null : String.valueOf(shadowOf(alert()).getMessage());
	}

	private static String title() {
		return alert() == null ? null : String.valueOf(shadowOf(alert()).getTitle());
	}

	private static void confirm() {
		// Throws NullPointerException if no alert has been shown.
		alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	private Intent started(Activity a) throws InterruptedException {
		// A one-slot array lets the lambda keep the intent it took; getNextStartedActivity removes
		// the intent from the queue, so it cannot be read a second time.
		Intent[] i = new Intent[1];
		waitFor(() -> (i[0] = nextStarted(a)) != null);
		return i[0];
	}

	private int coins(String loginid) throws Exception {
		// With option 1, the first sData entry carries the current balance in sum.
		return call(new JSONObject().put("method", "HmoneyQuery").put("loginid", loginid).put("option", 1).toString())
				.getJSONArray("sData").getJSONObject(0).getInt("sum");
	}

	private static Bitmap bitmap(Activity a, int id) {
		Drawable d = ((ImageView) a.findViewById(id)).getDrawable();
		// Returns null while the view shows no drawable or one that is not a bitmap, which is the
		// state waitFor polls past.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}

	private static String get(String url) throws Exception {
		// Fetches the report page over real HTTP and decodes the body as UTF-8.
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
