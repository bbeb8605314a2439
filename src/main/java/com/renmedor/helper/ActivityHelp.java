/*
 * Shows short or long toasts from any thread. On the main thread the toast is shown at once; on
 * any other thread the same call is posted to a Handler on the main Looper.
 */
package com.renmedor.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 显示提示信息，在工作线程中调用也可以（转到主线程显示）
 */
public class ActivityHelp {

	private Context context;
	/**
	 * Bound to the main Looper explicitly, so it works whichever thread builds this object.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	public ActivityHelp(Context context) {
		this.context = context;
	}

	public void MyToast(String text) {
		show(text, Toast.LENGTH_SHORT);
	}

	public void MyAlartToast(String text) {
		show(text, Toast.LENGTH_LONG);
	}

	private void show(final String text, final int duration) {
		// Comparing Loopers tells whether the caller is on the main thread.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, text, duration).show();
		} else {
			mainHandler.post(new Runnable() {
				public void run() {
					Toast.makeText(context, text, duration).show();
				}
			});
		}
	}
}
