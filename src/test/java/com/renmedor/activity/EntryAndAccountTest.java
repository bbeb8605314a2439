/*
 * Covers the screens a user meets before and around logging in: the two entry pages, the timed
 * introduction, registration, login, the main menu grid, password change, and the ad service with
 * its web page. Most steps click a view and then read the next started intent, which Robolectric
 * records instead of launching the screen; waitStarted polls when the start comes after a server
 * reply. Effects on the server are verified with loginWorks, which sends a Login request straight
 * to it.
 */
package com.renmedor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.renmedor.helper.GlobalHelper;
import com.renmedor.jianli.R;
import com.renmedor.service.AdService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;

/** Entry pages, register, login, main menu, change password, ads. */
@RunWith(RobolectricTestRunner.class)
public class EntryAndAccountTest extends AppTestSupport {

	/**
	 * ID2 lets the second registration reuse a name while changing the ID card, so the refusal is
	 * for the name alone.
	 */
	private static final String ID1 = "110101199001011234", ID2 = "110101199202022345";

	private void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private void assertStarted(Activity a, Class<?> c) {
		Intent i = nextStarted(a);
		// Compares class names, so a missing intent fails as an assertion against null rather than
		// as a NullPointerException.
		assertEquals(c.getName(), i == null ? null : i.getComponent().getClassName());
	}

	/** Waits for the next started activity; answers its intent. */
	private Intent waitStarted(Activity a) throws InterruptedException {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = nextStarted(a)) != null);
		return next[0];
	}

	private void assertAdServiceStarted() {
		// getNextStartedService removes the entry it returns, just as nextStarted does for
		// activities.
		Intent s = shadowOf(app).getNextStartedService();
		assertEquals(AdService.class.getName(), s == null ? null : s.getComponent().getClassName());
	}

	private boolean loginWorks(String name, String pwd) throws Exception {
		return call(new JSONObject().put("method", "Login").put("username", name).put("password", pwd).toString())
				.getBoolean("bResult");
	}

	/** The entry page: its buttons, the afinal-bound introduce click, AdService and the update check. */
	@Test
	public void entryPageOpensScreensStartsAdServiceAndOffersOnlyNewerVersion() throws Exception {
		FirstPageActivity a = open(FirstPageActivity.class);
		assertAdServiceStarted();
		click(a, R.id.imgBtnregister);
		assertStarted(a, RegisterActivity.class);
		click(a, R.id.imgBtnintroduce);
		assertStarted(a, IntroduceActivity.class);
		// The introduce button leaves the entry page open, while the login button below finishes
		// it.
		assertFalse(a.isFinishing());
		// same version as the manifest's: once the check's thread is done, no dialog
		waitFor(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getClass().getName().startsWith(UpdateManager.class.getName())));
		// The update check runs on a thread whose class name starts with UpdateManager's; once no
		// such thread remains its result has been posted, and idling delivers it.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		click(a, R.id.imgBtnlogin);
		assertStarted(a, LoginActivity.class);
		assertTrue(a.isFinishing());

		// With the server advertising version 2 the check finds a newer version, and accepting it
		// opens the download URL of the APK.
		server.setNewestVersion(2);
		FirstPageActivity b = open(FirstPageActivity.class);
		waitFor(() -> latestAlert() != null);
		assertEquals("发现新版本", shadowOf(latestAlert()).getTitle().toString());
		latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent view = nextStarted(b);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(server.baseUrl() + "download/jianli.apk", view.getDataString());
	}

	@Test
	public void secondEntryPageOpensRegisterLoginIntroduce() throws Exception {
		FirstSelectActivity a = open(FirstSelectActivity.class);
		click(a, R.id.imgBtnintroduce);
		assertStarted(a, IntroduceActivity.class);
		click(a, R.id.register);
		assertStarted(a, RegisterActivity.class);
		click(a, R.id.login);
		assertStarted(a, LoginActivity.class);
	}

	@Test
	public void introduceStartsAdServiceAndOpensLoginAfterTwoSeconds() throws Exception {
		long t0 = System.currentTimeMillis();
		IntroduceActivity a = open(IntroduceActivity.class);
		assertAdServiceStarted();
		Intent next = waitStarted(a);
		// Wall time across waitStarted must reach 2000 ms, which shows the login screen opens only
		// after the delay.
		assertTrue(System.currentTimeMillis() - t0 >= 2000);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	/** Register and its rules: empty field, unchecked agreement, a taken name. */
	@Test
	public void registerShowsServerPasswordThenOpensLogin() throws Exception {
		RegisterActivity r = open(RegisterActivity.class);
		type(r, R.id.username_reg, "张三");
		type(r, R.id.IDCard_reg, ID1);
		type(r, R.id.Phone_reg, "13800000001");
		// The email field is still empty, so the first click is refused; the second click fails
		// only on the unchecked agreement.
		click(r, R.id.register_reg);
		assertEquals("信息不完整，请完善", ShadowToast.getTextOfLatestToast());
		type(r, R.id.email_reg, "zs@example.com");
		click(r, R.id.register_reg);
		assertEquals("请阅读并同意用户协议", ShadowToast.getTextOfLatestToast());
		((CheckBox) r.findViewById(R.id.check_xieyi)).setChecked(true);
		click(r, R.id.register_reg); // succeeds: the refused clicks posted nothing
		Intent fin = waitStarted(r);
		assertEquals(RegisterFinishActivity.class.getName(), fin.getComponent().getClassName());

		RegisterFinishActivity f = open(RegisterFinishActivity.class, fin);
		assertEquals("张三", text(f, R.id.username_reg));
		assertEquals(ID1, text(f, R.id.IDCard_reg));
		// The finish screen shows the generated password in its email_reg field, which logging in
		// with it confirms.
		assertTrue(loginWorks("张三", text(f, R.id.email_reg)));
		click(f, R.id.register_reg);
		assertStarted(f, LoginActivity.class);

		RegisterActivity again = open(RegisterActivity.class);
		type(again, R.id.username_reg, "张三");
		type(again, R.id.IDCard_reg, ID2);
		type(again, R.id.Phone_reg, "13800000002");
		type(again, R.id.email_reg, "zs2@example.com");
		((CheckBox) again.findViewById(R.id.check_xieyi)).setChecked(true);
		// The same name with another ID card: the server refuses the name, and no screen starts.
		click(again, R.id.register_reg);
		waitForToast("该用户名已被注册");
		assertNull(nextStarted(again));
	}

	/** Login: a wrong password shows the server's message; the right one keeps the user and opens the menu. */
	@Test
	public void loginKeepsUserAndOpensMainMenu() throws Exception {
		String pwd = register("李四", ID1);
		LoginActivity l = open(LoginActivity.class);
		// Both fields empty is caught locally.
		click(l, R.id.login);
		assertEquals("请输入用户名和密码", ShadowToast.getTextOfLatestToast());
		type(l, R.id.username, "李四");
		// Picks a password that is sure to differ from the generated one.
		type(l, R.id.password, "00000000".equals(pwd) ? "11111111" : "00000000");
		click(l, R.id.login);
		waitForToast("用户名或密码错误");
		assertNull(nextStarted(l));
		type(l, R.id.password, pwd);
		click(l, R.id.login);
		assertEquals(mainMenuActivity.class.getName(), waitStarted(l).getComponent().getClassName());
		// A fresh Login reply supplies the expected loginid to compare with what LoginActivity
		// stored.
		JSONObject d = call(new JSONObject().put("method", "Login").put("username", "李四").put("password", pwd)
				.toString()).getJSONObject("sData");
		GlobalHelper g = (GlobalHelper) app;
		assertEquals(d.getString("loginid"), g.getLoginID());
		assertEquals("李四", g.getUserName());
		assertEquals(ID1, g.getIDCard());
		assertEquals(pwd, g.getPwd());
	}

	/** Main menu: every item opens its screen; the two checks prefill the logged-in user. */
	@Test
	public void mainMenuOpensEveryScreen() throws Exception {
		loginAs("王五", ID1);
		mainMenuActivity m = open(mainMenuActivity.class);
		GridView grid = (GridView) m.findViewById(R.id.GridView);
		String[] labels = { "简历管理", "学历认证", "工作认证", "身份查询", "学历查询", "诚信报告", "诚信币管理", "礼品兑换", "推广",
				"投诉建议", "修改密码" };
		Class<?>[] screens = { ResumeManage.class, EducationRenzheng.class, WorkInfoRenzheng.class,
				ShenfenActivity.class, XueliActivity.class, HRReportAcitivity.class, HRMoneyActivity.class,
				GiftListActivity.class, TuiguangActivity.class, SuggestionsActivity.class, ChangePassWord.class };
		// The grid must hold exactly one item per listed screen, in this order.
		assertEquals(screens.length, grid.getAdapter().getCount());
		Intent[] started = new Intent[screens.length];
		for (int i = 0; i < screens.length; i++) {
			// getView builds each item fresh, so items not laid out on screen can still be
			// clicked.
			View item = grid.getAdapter().getView(i, null, grid);
			assertEquals(labels[i], ((TextView) item.findViewById(R.id.ItemText)).getText().toString());
			grid.performItemClick(item, i, i);
			started[i] = nextStarted(m);
			assertEquals(screens[i].getName(), started[i].getComponent().getClassName());
		}
		// Indices 3 and 4 are the two check screens; opened with their started intents, they show
		// the logged-in name and ID prefilled.
		ShenfenActivity s = open(ShenfenActivity.class, started[3]);
		assertEquals("王五", text(s, R.id.shenfen_useName));
		assertEquals(ID1, text(s, R.id.shenfen_ID));
		XueliActivity x = open(XueliActivity.class, started[4]);
		assertEquals("王五", text(x, R.id.xueli_userName));
		assertEquals(ID1, text(x, R.id.xueli_IDcard));
	}

	private void change(ChangePassWord c, String old, String p1, String p2) {
		type(c, R.id.yuanPwd, old);
		type(c, R.id.NewPwd, p1);
		type(c, R.id.NewConfirmPwd, p2);
		click(c, R.id.ChangPwd_Apply);
	}

	/** Change password and its rules; a second change starts from the first one's password. */
	@Test
	public void changePasswordChecksRulesAndServerTakesNewOne() throws Exception {
		loginAs("赵六", ID1);
		String pwd = ((GlobalHelper) app).getPwd();
		ChangePassWord c = open(ChangePassWord.class);
		// Each invalid combination is refused locally with its own toast: wrong old password,
		// empty new fields, mismatch, and fewer than 8 characters; none of them starts a screen.
		change(c, pwd + "x", "newpass01", "newpass01");
		assertEquals("原密码错误，请修改", ShadowToast.getTextOfLatestToast());
		change(c, pwd, "", "");
		assertEquals("信息不完整，请完善", ShadowToast.getTextOfLatestToast());
		change(c, pwd, "newpass01", "newpass02");
		assertEquals("新密码两次输入不一致", ShadowToast.getTextOfLatestToast());
		change(c, pwd, "short", "short");
		assertEquals("密码小于8位", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted(c));
		change(c, pwd, "newpass01", "newpass01");
		assertEquals(mainMenuActivity.class.getName(), waitStarted(c).getComponent().getClassName());
		// The server now accepts only the new password.
		assertTrue(loginWorks("赵六", "newpass01"));
		assertFalse(loginWorks("赵六", pwd));

		ChangePassWord again = open(ChangePassWord.class);
		// The old-password check passes with newpass01, so the first change replaced the stored
		// password that the screen compares against.
		change(again, "newpass01", "newpass02", "newpass02");
		assertEquals(mainMenuActivity.class.getName(), waitStarted(again).getComponent().getClassName());
		assertTrue(loginWorks("赵六", "newpass02"));
	}

	/** The server's ad becomes a notification whose tap opens the ad's URL; polling ends with the service. */
	@Test
	public void adServicePostsServerAdAsNotification() throws Exception {
		// Threads that exist before the service starts are recorded, so the poller can be told
		// apart from them.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ServiceController<AdService> c = Robolectric.buildService(AdService.class).create();
		AdService s = c.get();
		NotificationManager nm = (NotificationManager) s.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(nm).size() > 0);
		// The notification is posted with id 1, and its tap intent views the server's ad page.
		Notification n = shadowOf(nm).getNotification(1);
		assertEquals("诚信简历", String.valueOf(shadowOf(n).getContentTitle()));
		assertEquals("认证你的简历，让企业优先看到你", String.valueOf(shadowOf(n).getContentText()));
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, tap.getAction());
		assertEquals(server.baseUrl() + "ad.html", tap.getDataString());

		Thread poller = null;
		// A new thread whose class name starts with AdService's is taken as the poller.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (!before.contains(t) && t.getClass().getName().startsWith(AdService.class.getName()))
				poller = t;
		// Destroying the service must end the polling within five seconds.
		c.destroy();
		poller.join(5000);
		assertFalse(poller.isAlive());
	}

	@Test
	public void adWebPageLoadsItsUrl() throws Exception {
		Ad_web w = open(Ad_web.class);
		// Ad_web's content is a bare WebView, the first child of the content frame; the URL it
		// loads is a fixed address, not one taken from the server.
		WebView v = (WebView) ((ViewGroup) w.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://www.51cto.com/", shadowOf(v).getLastLoadedUrl());
	}
}
