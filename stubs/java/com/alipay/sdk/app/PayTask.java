/*
 * Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (a billing service that is not
 * rebuilt here). pay() opens no payment screen and answers in Alipay's form that the payment was
 * not made: resultStatus={6001} (the user cancelled). Only a test can make it answer otherwise,
 * through nextResultStatus.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	/**
	 * FOR TESTS ONLY (no class of the app sets it): the status the next pay() answers, once,
	 * e.g. "9000" (paid); pay() then clears it. null: unpaid (6001).
	 */
	public static String nextResultStatus = null;

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo, boolean isShowPayLoading) {
		String status;
		synchronized (PayTask.class) {
			status = nextResultStatus;
			nextResultStatus = null;
		}
		if (status == null || status.equals("6001"))
			return "resultStatus={6001};memo={用户取消};result={}";
		if (status.equals("9000"))
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		return "resultStatus={" + status + "};memo={};result={}";
	}
}
