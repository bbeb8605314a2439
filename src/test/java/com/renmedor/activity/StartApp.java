/*
 * Brings up the backend, writes its URL into the "setting" preferences with commit() before the
 * activity is built, and runs the app's launcher screen. It then idles the main looper until an
 * alert dialog appears or about three seconds pass. Finally it prints the view tree, the first
 * started service and any update dialog, and stops the backend.
 */
package com.renmedor.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The README's start command (not part of the test run): starts the backend stand-in, points the
 * "baseurl" setting at it, launches the manifest's launcher activity under Robolectric and prints
 * its screen and what it started. -Dnewest=N makes the stand-in offer version N.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		BackendServer server = new BackendServer().start();
		server.setNewestVersion(Integer.getInteger("newest", 1));
		android.app.Application app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putString("baseurl", server.baseUrl()).commit();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		System.out.println("backend stand-in: " + server.baseUrl());
		System.out.println("launcher: " + launch.getComponent().getClassName());
		// The class comes from the manifest's launch intent and is loaded by name; setup() takes
		// it through create, start and resume.
		Activity a = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		AlertDialog update = null;
		// Polls up to 300 times with 10 ms sleeps, about three seconds, idling the main looper
		// each round so posted replies run. It stops as soon as any alert dialog exists.
		for (int i = 0; i < 300 && update == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			update = ShadowAlertDialog.getLatestAlertDialog();
			Thread.sleep(10);
		}
		System.out.println("screen " + a.getTitle() + ":");
		print(a.getWindow().getDecorView(), "  ");
		// Only the first service started since launch is reported.
		Intent service = shadowOf(app).getNextStartedService();
		System.out.println("started service: " + (service == null ? "none" : service.getComponent().getClassName()));
		System.out.println("update check: " + (update == null ? "no newer version offered"
				: "dialog " + shadowOf(update).getTitle() + " / " + shadowOf(update).getMessage()));
		server.stop();
	}

	private static void print(View v, String indent) {
		// A view is printed if its id is above 0x7f000000, where the app's own resources fall, or
		// if it shows text. Other groups are skipped, but their children are still visited, all at
		// the same indent.
		if (v.getId() > 0x7f000000 || v instanceof TextView) {
			String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
			System.out.println(indent + (v.getId() > 0x7f000000 ? v.getResources().getResourceEntryName(v.getId()) : "-")
					+ " (" + v.getClass().getSimpleName() + ")" + text);
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i), indent);
	}
}
