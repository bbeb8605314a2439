/*
 * Stand-in for the UnionPay plugin's com.unionpay.UPPayAssistEx (a billing service that is not
 * rebuilt here). It answers that the payment plugin is not installed, and installing it does
 * nothing.
 */
package com.unionpay;

import android.content.Context;
import android.util.Log;

public class UPPayAssistEx {

	/** The plugin is not installed. */
	public static final int PLUGIN_NOT_FOUND = -1;

	public static int startPay(Context context, String spId, String sysProvider, String tn, String mode) {
		return PLUGIN_NOT_FOUND;
	}

	/** Nothing to install in this stand-in; answers false (no installation started). */
	public static boolean installUPPayPlugin(Context context) {
		Log.i("UPPayAssistEx", "stand-in: no UnionPay plugin to install");
		return false;
	}
}
