/*
 * Robolectric tests that start the game activity through its launcher intent and check what it
 * passes to the payment, agent and analytics SDKs and to the game. Each test calls launch first,
 * which keeps the activity controller in a field so the test can later pause or stop it. Results
 * are read back from log messages, which helpers gather per tag in the order they were written.
 * Purchases and pay results run through buy, which waits for a background thread to post to the
 * paused main looper and then runs what was posted. The payment answer is static and shared, so a
 * test that changes it restores the default afterwards.
 */
package app.lantatra.hdl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.kgzsz.Pay.kgzszPay;
import com.tendcloud.tenddata.TalkingDataGA;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

// One configuration for all tests: the native library loads into one class loader only.
@RunWith(RobolectricTestRunner.class)
public class HdlTest {

	/**
	 * Set by launch and used afterwards to drive lifecycle steps such as pause and stop; it is
	 * null until launch runs.
	 */
	private ActivityController<? extends Activity> controller;

	// Starts what the manifest's launcher intent names, as Android does.
	private Hdl launch() throws Exception {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("app.lantatra.hdl");
		// The cast on return fails if the launcher activity named in the manifest is not an Hdl.
		Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		controller = Robolectric.buildActivity(activity, intent).setup();
		return (Hdl) controller.get();
	}

	private static List<String> logs(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	/**
	 * Throws IndexOutOfBoundsException if nothing was logged under the tag.
	 */
	private static String last(String tag) {
		List<String> messages = logs(tag);
		return messages.get(messages.size() - 1);
	}

	// The game buys an item; order's thread posts to the UI thread, whose looper Robolectric keeps paused.
	private static void buy(int item) throws InterruptedException {
		Hdl.s_buy(item);
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// Polls up to 500 times at 10 ms, about five seconds, and stops as soon as the main looper
		// has a task waiting; idle then runs that task, so the callback's logs exist before the
		// caller asserts.
		for (int i = 0; i < 500 && looper.isIdle(); i++) {
			Thread.sleep(10);
		}
		looper.idle();
	}

	private static boolean keepsScreenOn(Activity activity) {
		return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
	}

	@Test
	public void launch_initialisesSdksAndShowsTheGlView() throws Exception {
		Hdl activity = launch();

		assertTrue(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)
				instanceof Cocos2dxGLSurfaceView);
		// The last three numbers are the sizes of the three code maps passed to init.
		assertTrue(logs("kgzszPay").contains("init 热血魂斗罗2 g3 62 16 16 15"));
		List<String> analytics = logs("TalkingData");
		// The account id is this install's device id with the suffix _LY.
		assertTrue(analytics.contains("setAccount " + TalkingDataGA.getDeviceId(activity) + "_LY"));
		assertTrue(analytics.contains("setAccountType ANONYMOUS"));
		assertTrue(analytics.contains("setVerboseLogDisabled"));
		assertTrue(analytics.contains("onEvent CustomEvent:0 {}"));
	}

	@Test
	public void screenStaysOnWhileStarted() throws Exception {
		Hdl activity = launch();
		assertTrue(keepsScreenOn(activity));

		controller.pause().stop();
		assertFalse(keepsScreenOn(activity));
	}

	@Test
	public void resumeAndPauseReachTheSdks() throws Exception {
		launch();
		assertEquals("onResume", last("kgzszPay"));
		assertEquals("onResume", last("PPAgent"));
		assertEquals("onResume", last("TalkingData"));

		controller.pause();
		assertEquals("onPause", last("kgzszPay"));
		assertEquals("onPause", last("PPAgent"));
		assertEquals("onPause", last("TalkingData"));
	}

	@Test
	public void backKey_asksBeforeExiting() throws Exception {
		Hdl activity = launch();
		ShadowLooper looper = shadowOf(Looper.getMainLooper());

		// A repeat count of 1 makes this a held key's repeat, which must not open the exit dialog.
		activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 1));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// A first press returns true, meaning the activity consumed the key.
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("提示", shadowOf(dialog).getTitle().toString());
		assertEquals("确定要退出游戏?", shadowOf(dialog).getMessage().toString());
		assertEquals("取消", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		looper.idle();
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());

		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		looper.idle();
		assertEquals("onEvent CustomEvent:3 {}", last("TalkingData"));
		assertEquals("JniExitGame", last("cocos2dcpp"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void buy_chargesTheItemsPrice() throws Exception {
		Hdl activity = launch();
		buy(1002);

		List<String> analytics = logs("TalkingData");
		int bought = analytics.indexOf("onEvent Buy:1002 {}");
		assertTrue(bought >= 0);
		// The charge request must be the log entry straight after the Buy event.
		String request = analytics.get(bought + 1);
		assertTrue(request, request.startsWith("onChargeRequest " + TalkingDataGA.getDeviceId(activity) + "_"));
		// For item 1002 the request carries iap id 3800金币, 5.0 CNY, 1.0 virtual currency and
		// payment type 短信, while the payment call gets pay id 1 and price 500.
		assertTrue(request, request.endsWith("_1 3800金币 5.0 CNY 1.0 短信"));
		assertEquals("Pay 1 500", last("kgzszPay"));
	}

	@Test
	public void payResult_reachesTheGame() throws Exception {
		launch();
		buy(1013);
		// With the default answer 2 the payment fails: the game gets buyEnd 0 0 and no toast is
		// shown.
		assertEquals("Pay 12 800", last("kgzszPay"));
		assertEquals("onEvent BuyFailure:1013 {}", last("TalkingData"));
		assertEquals("buyEnd 0 0", last("cocos2dcpp"));
		assertNull(ShadowToast.getLatestToast());

		try {
			kgzszPay.setAnswer(1);
			buy(1001);
			List<String> analytics = logs("TalkingData");
			// On success the last three analytics entries are the charge request, BuySuccess and
			// charge success, so the order id is the second word of the third-to-last entry.
			String orderId = analytics.get(analytics.size() - 3).split(" ")[1];
			assertEquals("onEvent BuySuccess:1001 {}", analytics.get(analytics.size() - 2));
			assertEquals("onChargeSuccess " + orderId, last("TalkingData"));
			assertEquals("buyEnd 0 1", last("cocos2dcpp"));
			assertEquals("支付成功", ShadowToast.getTextOfLatestToast());

			kgzszPay.setAnswer(3);
			buy(1003);
			assertEquals("onEvent BuyCancel:1003 {}", last("TalkingData"));
			assertEquals("buyEnd 0 2", last("cocos2dcpp"));
			assertEquals("支付取消", ShadowToast.getTextOfLatestToast());

			// Answer 4 is none of paid, failed or cancelled, and it also reaches the game as
			// result 0.
			kgzszPay.setAnswer(4);
			buy(1015);
			assertEquals("onEvent BuyOther:1015 {}", last("TalkingData"));
			assertEquals("buyEnd 0 0", last("cocos2dcpp"));
		} finally {
			// Puts back the default failure answer, because the answer is static and would
			// otherwise carry into later tests.
			kgzszPay.setAnswer(2);
		}
	}

	@Test
	public void gameEvents_reachAnalytics() throws Exception {
		launch();
		Hdl.s_Event(0, 3);
		assertEquals("onBegin pass:3", last("TalkingData"));
		Hdl.s_Event(1, 3);
		assertEquals("onCompleted pass:3", last("TalkingData"));
		Hdl.s_Event(2, 4);
		assertEquals("onFailed pass:4 ", last("TalkingData"));
		Hdl.s_Event(3, 60);
		assertEquals("onEvent AAOnNovice2 {}", last("TalkingData"));
		// Value 61 with type 3 must send nothing, so the count of analytics logs stays the same.
		int sent = logs("TalkingData").size();
		Hdl.s_Event(3, 61);
		assertEquals(sent, logs("TalkingData").size());
		// An unlisted event type 9 is sent as a custom event carrying the value.
		Hdl.s_Event(9, 5);
		assertEquals("onEvent CustomEvent:5 {}", last("TalkingData"));
	}
}
