// Stand-in for the agent SDK's session listener, which is not in this source: it logs each call.
package com.spe.jidi.listener;

import android.content.Context;
import android.util.Log;

public class PPAgent {

	public static void onResume(Context context) {
		Log.i("PPAgent", "onResume");
	}

	public static void onPause(Context context) {
		Log.i("PPAgent", "onPause");
	}
}
