/*
 * Base for the Robolectric screen tests. Before each test it starts a fresh BackendServer and
 * writes the server's base URL into the app's "setting" preferences, so the screens under test
 * talk to it; after each test it stops the server. Helpers such as register, loginAs and giveCoins
 * build server state by passing JSON straight to server.handle, so they skip HTTP, while open,
 * type and text drive the activities. The screens answer on worker threads that post to the main
 * looper, so any assertion on their results has to go through waitFor.
 */
package com.renmedor.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import backend.BackendServer;

import com.renmedor.helper.GlobalHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** Shared setup of the screen tests: a fresh backend stand-in per test, the app pointed at it. */
public abstract class AppTestSupport {
	protected BackendServer server;
	protected Application app;

	@Before
	public void startServer() throws Exception {
		server = new BackendServer().start();
		app = RuntimeEnvironment.getApplication();
		// commit rather than apply, so the URL is already stored when an activity reads it.
		app.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putString("baseurl", server.baseUrl()).commit();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected JSONObject call(String json) throws Exception {
		return new JSONObject(server.handle(json));
	}

	/** Registers a person on the server; answers the password it gave. */
	protected String register(String name, String idcard) throws Exception {
		// Fails the test unless bResult is true, printing the whole reply; on success the
		// generated password comes back in sInfo.
		JSONObject r = call(new JSONObject().put("method", "Register").put("name", name).put("idcard", idcard)
				.put("phone", "13800000000").put("email", name + "@example.com").toString());
		assertTrue(r.toString(), r.getBoolean("bResult"));
		return r.getString("sInfo");
	}

	/** Registers and logs in as LoginActivity leaves it; answers the loginid. */
	protected String loginAs(String name, String idcard) throws Exception {
		String pwd = register(name, idcard);
		JSONObject d = call(new JSONObject().put("method", "Login").put("username", name).put("password", pwd).toString())
				.getJSONObject("sData");
		// Copies the login reply into the app's GlobalHelper fields, where the screens read the
		// current user.
		GlobalHelper g = (GlobalHelper) app;
		g.setLoginID(d.getString("loginid"));
		g.setUserName(d.getString("username"));
		g.setIDCard(d.getString("idcard"));
		g.setPwd(pwd);
		return d.getString("loginid");
	}

	/** Buys coins as a paid order, the way the payment service's notice credits them. */
	protected void giveCoins(String loginid, int amount) throws Exception {
		JSONObject r = call(new JSONObject().put("method", "HmoneyBuyOnlie").put("loginid", loginid)
				.put("Describe", "诚信币").put("amount", String.valueOf(amount)).put("ticket", "0").toString());
		// The purchase only creates an order whose number comes back in sInfo; the coins are
		// credited only once markPaid marks that order paid.
		server.markPaid(r.getString("sInfo"));
	}

	protected <T extends Activity> T open(Class<T> c) {
		// setup runs create, start and resume, so the layout is complete when the activity is
		// returned.
		return Robolectric.buildActivity(c, new Intent(app, c)).setup().get();
	}

	protected <T extends Activity> T open(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/** Runs the main looper until the condition holds (worker threads post to it). */
	protected void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Allows ten seconds in all. Each round drains pending main-looper tasks, tests the
		// condition, then sleeps 10 ms so worker threads can progress. After the deadline a final
		// check fails the test with "timed out".
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			Thread.sleep(10);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	protected void waitForToast(String text) throws InterruptedException {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	protected static AlertDialog latestAlert() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected Intent nextStarted(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}
}
