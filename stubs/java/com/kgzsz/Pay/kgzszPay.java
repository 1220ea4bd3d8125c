// Stand-in for the payment SDK (a billing service, not rebuilt): it logs each call, and a payment is answered unpaid
// (2, failed) unless a test's own call to setAnswer chose another answer (1 paid, 3 cancelled).
package com.kgzsz.Pay;

import android.app.Activity;
import android.util.Log;

import java.util.Map;

public class kgzszPay {

	private static final String TAG = "kgzszPay";
	private static final kgzszPay instance = new kgzszPay();
	private static int answer = 2;

	// the SIM card's operator; none here
	public static int sCardID = 0;

	public static kgzszPay GetInstance() {
		return instance;
	}

	public static void setAnswer(int payRet) {
		answer = payRet;
	}

	public void init(Activity activity, String gameName, String appId, String appKey,
			Map<Integer, String> jdCode, Map<Integer, String> woShopCode, Map<Integer, String> iGameCode) {
		Log.i(TAG, "init " + gameName + " " + appId + " " + appKey + " " + jdCode.size() + " " + woShopCode.size()
				+ " " + iGameCode.size());
	}

	public void onResume(Activity activity) {
		Log.i(TAG, "onResume");
	}

	public void onPause(Activity activity) {
		Log.i(TAG, "onPause");
	}

	public void Pay(Activity activity, int payId, int price, PayCallBack callback) {
		Log.i(TAG, "Pay " + payId + " " + price);
		callback.PayCallback(answer);
	}
}
