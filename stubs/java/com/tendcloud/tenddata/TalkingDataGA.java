// Stand-in for the TalkingData game analytics SDK, a service that can't be had: it logs each call under the tag
// TalkingData. The device id is one of this install, made once and kept in the app's SharedPreferences.
package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Map;
import java.util.UUID;

public class TalkingDataGA {

	static final String TAG = "TalkingData";

	public static String getDeviceId(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("TalkingData", Context.MODE_PRIVATE);
		String deviceId = preferences.getString("deviceId", null);
		if (deviceId == null) {
			deviceId = UUID.randomUUID().toString();
			preferences.edit().putString("deviceId", deviceId).apply();
		}
		return deviceId;
	}

	public static void setVerboseLogDisabled() {
		Log.i(TAG, "setVerboseLogDisabled");
	}

	public static void onResume(Activity activity) {
		Log.i(TAG, "onResume");
	}

	public static void onPause(Activity activity) {
		Log.i(TAG, "onPause");
	}

	public static void onEvent(String eventId, Map<String, Object> eventData) {
		Log.i(TAG, "onEvent " + eventId + " " + eventData);
	}
}
