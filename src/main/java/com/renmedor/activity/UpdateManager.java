/*
 * Checks in the background for a newer app version and offers it on the main thread. checkUpdate
 * posts {"method":"Version"} as raw text, so no "loginid" is added; it keeps "sData" only when
 * "bResult" is true and hands it to handler. handler compares "version" with the installed
 * versionCode, and when the server's is larger it shows a dialog whose confirm button opens "url"
 * with ACTION_VIEW.
 */
package com.renmedor.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.renmedor.helper.HttpClientToServer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server for the newest version ({"method":"Version"}); when it is newer than this
 * app's versionCode, a dialog offers to open its download URL.
 */
public class UpdateManager {
	/**
	 * Used to read package info, to build and show the dialog, and to start the view intent.
	 */
	private Context mContext;
	HttpClientToServer httpClientToServer;

	public UpdateManager(Context context) {
		this.mContext = context;
		httpClientToServer = new HttpClientToServer(context);
	}

	public void checkUpdate() {
		new Thread() {
			public void run() {
				JSONObject sData = null;
				try {
					String result = httpClientToServer.doPost("{\"method\":\"Version\"}");
					// An "error" or "exception" reply is not JSON, so it throws here and sData
					// stays null.
					JSONObject r = new JSONObject(result);
					if (r.getBoolean("bResult"))
						sData = r.getJSONObject("sData");
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A message is sent even after a failure, and handler ignores a null obj.
				Message msg = handler.obtainMessage();
				msg.what = 0;
				msg.obj = sData;
				handler.sendMessage(msg);
			}
		}.start();
	}

	private int getVersionCode() {
		try {
			return mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
			// If package info cannot be read, 0 is used, so any server version above 0 counts as
			// newer.
			return 0;
		}
	}

	/**
	 * The handler binds to the Looper of the thread that creates this UpdateManager, which must
	 * have one.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.obj == null)
				return;
			JSONObject sData = (JSONObject) msg.obj;
			try {
				// A server version of 5 against an installed 4 shows the dialog; 4 against 4 does
				// nothing.
				if (sData.getInt("version") > getVersionCode())
					showNoticeDialog(sData.getString("url"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	private void showNoticeDialog(final String url) {
		new AlertDialog.Builder(mContext).setTitle("发现新版本")
				.setMessage("有新版本可以更新，是否立即更新？")
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}
				}).setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}
}
