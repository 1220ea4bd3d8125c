/*
 * Runs a Cocos2d-x game activity that connects the native game to a payment SDK and TalkingData
 * analytics. Native code calls s_buy with an item ID, which picks a pay index and price and then
 * calls order. order posts a message from a new thread to the main-thread handler, which records
 * the charge and starts payment. PayCallback then reports the result back to native code through
 * buyEnd. All the static entry points reach the activity through mainActivity, so they need
 * onCreate to have run first.
 */
package app.lantatra.hdl;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.kgzsz.Pay.PayCallBack;
import com.kgzsz.Pay.kgzszPay;
import com.spe.jidi.listener.PPAgent;
import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TDGAMission;
import com.tendcloud.tenddata.TDGAVirtualCurrency;
import com.tendcloud.tenddata.TalkingDataGA;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class Hdl extends Cocos2dxActivity {

	static {
		System.loadLibrary("cocos2dcpp");
	}
	/**
	 * Holds the live activity for static methods called from native code; onCreate sets it, and
	 * most of s_Event dereferences it without a null check.
	 */
	static Hdl mainActivity = null;
	private static final String APPID = "g3";
	private static final String APPKEY = "62";

	/**
	 * Holds the last item ID given to s_buy; the purchase events in s_Event add it to their event
	 * names.
	 */
	private int itemID = 0;

	
	/**
	 * Used as the Message.what value that order posts and the handler checks for.
	 */
	protected static final int isBuy = 0;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set before s_Event(9,0) below, because s_Event reaches s_CustomEvent through
		// this field.
		mainActivity = this;
		
		// The three code maps are keyed by the same pay index (0–15) that s_buy stores in mPayID
		// and the handler later passes to Pay.
		kgzszPay.GetInstance().init(this, "热血魂斗罗2", APPID, APPKEY, JDCode, WoShopCode, iGameCode);
		// The account ID is the TalkingData device ID with "_LY" appended; the account is typed as
		// anonymous.
		TDGAAccount mTDGAAccount = TDGAAccount.setAccount(TalkingDataGA.getDeviceId(this) + "_LY");
		mTDGAAccount.setAccountType(TDGAAccount.AccountType.ANONYMOUS);
		TalkingDataGA.setVerboseLogDisabled();
		// Sends the TalkingData event "CustomEvent:0" once per activity creation.
		s_Event(9,0);
	}

	

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// This flag is added here and cleared in onStop, so the screen only stays on while the
		// activity is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected void onStop() {
		super.onStop();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Passes resume to the payment SDK, PPAgent and TalkingData; onPause passes pause to the
		// same three.
		kgzszPay.GetInstance().onResume(this);
		PPAgent.onResume(this);
		TalkingDataGA.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		kgzszPay.GetInstance().onPause(this);
		PPAgent.onPause(this);
		TalkingDataGA.onPause(this);
	}
	
	// 退出游戏
	public native void JniExitGame();

	private void exitGame() {
		// Builds and shows the dialog on the UI thread. Nothing happens until the user picks a
		// button.
		mainActivity.runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder mBuilder = new AlertDialog.Builder(
						mainActivity);
				mBuilder.setTitle("提示");
				mBuilder.setMessage("确定要退出游戏?");
				mBuilder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Sends "CustomEvent:3" before the native exit call, so the event
								// goes out before the game shuts down.
								s_Event(9,3);
								mainActivity.JniExitGame();
							}
						});
				mBuilder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				mBuilder.create().show();
			}
		});
	}

	// 监听返回键 退出游戏
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the first key-down of a back press opens the dialog. Repeats and key-ups go to the
		// default handling, so holding the key opens only one dialog.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			exitGame();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		// The config chooser below asks for RGB565 colour with no alpha and a 16-bit depth buffer.
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// Hdl should create stencil buffer
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

		return glSurfaceView;
	}

	/**
	 * Entry point for a purchase. It does nothing if the activity has not been created yet.
	 */
	public static void s_buy(int idx) {
		if (mainActivity != null) {
			Log.i("s_buy", "s_buys_buys_buys_buys_buys_buy");
			mainActivity.itemID = idx;
			// Maps item IDs 1001–1015 to pay indices 0–14 and a price that is 100 times the amount
			// s_buyRMB records. For example, 1013 gives mPayID 12 and price 800, and s_buyRMB's
			// case 12 records 8.00 CNY.
			switch(mainActivity.itemID)
			{
				case 1001:
					mainActivity.mPayID = 0;
					mainActivity.price = 200;
					break;
				case 1002:
					mainActivity.mPayID = 1;
					mainActivity.price = 500;
					break;
				case 1003:
					mainActivity.mPayID = 2;
					mainActivity.price = 1000;
					break;
				case 1004:
					mainActivity.mPayID = 3;
					mainActivity.price = 2000;
					break;
				case 1005:
					mainActivity.mPayID = 4;
					mainActivity.price = 2900;
					break;
				case 1006:
					mainActivity.mPayID = 5;
					mainActivity.price = 500;
					break;
				case 1007:
					mainActivity.mPayID = 6;
					mainActivity.price = 1000;
					break;
				case 1008:
					mainActivity.mPayID = 7;
					mainActivity.price = 2000;
					break;
				case 1009:
					mainActivity.mPayID = 8;
					mainActivity.price = 2900;
					break;
				case 1010:
					mainActivity.mPayID = 9;
					mainActivity.price = 1000;
					break;
				case 1011:
					mainActivity.mPayID = 10;
					mainActivity.price = 2900;
					break;
				case 1012:
					mainActivity.mPayID = 11;
					mainActivity.price = 500;
					break;
				case 1013:
					mainActivity.mPayID = 12;
					mainActivity.price = 800;
					break;
				case 1014:
					mainActivity.mPayID = 13;
					mainActivity.price = 1000;
					break;
				case 1015:
					mainActivity.mPayID = 14;
					mainActivity.price = 1500;
					break;
			}
			// Payment starts in the handler, not here; order only posts the request.
			mainActivity.order(mainActivity);
		}
	}
	/**
	 * A no-argument Handler binds to the looper of the thread that creates it. This field is set
	 * up while the activity is built on the main thread, so handleMessage runs there.
	 */
	private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	if (mainActivity != null)
        	{
	        	if (msg.what == isBuy)
	        	{
	        		try {
	        			// Sends the "Buy:<itemID>" event before the charge is recorded and the
	        			// payment is started.
	        			s_Event(5,0);
	        			// Must run before Pay, because it sets orderId, which PayCallback reads
	        			// when the payment succeeds.
	        			s_buyRMB(mainActivity.mPayID);
	        			// Any exception thrown while starting the payment is printed and not
	        			// rethrown, so no callback or buyEnd follows it.
	        			kgzszPay.GetInstance().Pay(mainActivity, mPayID, mainActivity.price, listener);
	        			} catch (Exception e) {
	        			e.printStackTrace();
	        			}
	        	}
	            super.handleMessage(msg);
        	}
        }
    };
    private int mPayID;
    private int price; 
    /**
     * Sends the request from a short-lived thread to the main-thread handler. The context argument
     * is not used.
     */
    public void order(final Context context) {
    	new Thread() {
    		@Override
    		public void run() {
    			try {	
    				Message msg = new Message();
    				msg.what = isBuy;
    				handler.sendMessage(msg);
    				} catch (Exception e) {
    					e.printStackTrace();
    				}
    			}
    		}.start();
	}

    /**
     * Tells the native game how a payment ended: 1 success, 2 cancelled, 0 failed or other.
     * PayCallback always passes 0 as payId.
     */
    public native void buyEnd(int payId,int payResult);
	
	
	/**
	 * Sends an analytics event chosen by idx. Cases 0–2 send mission begin, completed or failed as
	 * "pass:<value>". Case 3 sends the tutorial events, and case 9 the custom events. Cases 4–8
	 * and 10 send purchase events named after itemID. Any other idx sends nothing.
	 */
	public static void s_Event(int idx, int value) {
		switch (idx) {
		case 0:
			Log.i("app.lantatra.ez", "s_onBegin()");
			mainActivity.s_onBegin("pass:" + value);
			break;
		case 1:
			Log.i("app.lantatra.ez", "s_onCompleted()");
			mainActivity.s_onCompleted("pass:" + value);
			break;
		case 2:
			Log.i("app.lantatra.ez", "s_onFailed()");
			mainActivity.s_onFailed("pass:" + value);
			break;
		case 3:
			Log.i("app.lantatra.ez", "s_onEvent()");
			s_onEvent(value);
			break;

		case 5:
			mainActivity.s_BuyItem("Buy:" + mainActivity.itemID);
			break;
		case 6:
			mainActivity.s_BuyItem("BuyCancel:" + mainActivity.itemID);
			break;
		case 7:
			mainActivity.s_BuyItem("BuyFailure:" + mainActivity.itemID);
			break;
		case 8:
			mainActivity.s_BuyItem("BuySuccess:" + mainActivity.itemID);
			break;
		case 4:
			mainActivity.s_BuyItem("BuyArrival:" + mainActivity.itemID);
			break;
		case 10:
			mainActivity.s_BuyItem("BuyOther:" + mainActivity.itemID);
			break;
		case 9:
			mainActivity.s_CustomEvent(value);
			break;
		}
	}

	void s_onBegin(String str) {
		TDGAMission.onBegin(str);
	}

	void s_onCompleted(String str) {
		TDGAMission.onCompleted(str);
	}

	void s_onFailed(String str) {
		TDGAMission.onFailed(str, "");
	}
	/**
	 * Sends the event with an empty parameter map; only the event name carries data.
	 */
	void s_BuyItem(String str) {
		Map<String, Object> map = new HashMap<String, Object>();
		TalkingDataGA.onEvent(str, map);
	}
	
	/**
	 * Sends "CustomEvent:<idx>" only for idx 0–5; other values send nothing.
	 */
	void s_CustomEvent(int idx)
	{
		

		Map<String, Object> map = new HashMap<String, Object>();

		switch (idx) {
		case 0:
			TalkingDataGA.onEvent("CustomEvent:" + idx, map);
			break;
		case 1:
			TalkingDataGA.onEvent("CustomEvent:" + idx, map);
			break;
		case 2:
			TalkingDataGA.onEvent("CustomEvent:" + idx, map);
			break;
		case 3:
			TalkingDataGA.onEvent("CustomEvent:" + idx, map);
			break;
		case 4:
			TalkingDataGA.onEvent("CustomEvent:" + idx, map);
			break;
		case 5:
			TalkingDataGA.onEvent("CustomEvent:" + idx, map);
			break;
		}
	}

	/**
	 * Maps game step codes to fixed event names, for example 51 to "AAOnNovice3". Codes not listed
	 * send nothing.
	 */
	public static void s_onEvent(int idx) {
		

		Map<String, Object> map = new HashMap<String, Object>();

		switch (idx) {
		case 1:
			TalkingDataGA.onEvent("AAOnNovice1", map);
			break;

		case 2:
			TalkingDataGA.onEvent("AAOnNovice6", map);
			break;
		case 3:
			TalkingDataGA.onEvent("AAOnNovice7", map);
			break;
		case 51:
			TalkingDataGA.onEvent("AAOnNovice3", map);
			break;
		case 52:
			TalkingDataGA.onEvent("AAOnNovice4", map);
			break;
		case 53:
			TalkingDataGA.onEvent("AAOnNovice5", map);
			break;
		case 60:
			TalkingDataGA.onEvent("AAOnNovice2", map);
			break;
		case 100:
			TalkingDataGA.onEvent("AAOnNovice8", map);
			break;
		case 101:
			TalkingDataGA.onEvent("AAOnNovice9", map);
			break;
		case 102:
			TalkingDataGA.onEvent("AAOnNovice10", map);
			break;			
		}
	}
	/**
	 * Shared between s_buyRMB, which sets it, and PayCallback, which reports success for it. A
	 * later purchase replaces it.
	 */
	static private String orderId;
	/**
	 * Runs only if mainActivity is set. Each result sends one purchase event and one buyEnd call,
	 * and success and cancel also show a toast.
	 */
	private static PayCallBack listener = new PayCallBack() {
		@Override
		public void PayCallback(int _payRet) {
			if (mainActivity == null)
			{
				return;
			}
			switch(_payRet){
			case 1:
				s_Event(8,0);
				// Marks the charge recorded in s_buyRMB as paid, using the same orderId.
				TDGAVirtualCurrency.onChargeSuccess(orderId);
				mainActivity.buyEnd(0, 1);
				Toast.makeText(mainActivity,"支付成功",Toast.LENGTH_SHORT).show();
				break;
			case 3:
				s_Event(6,0);//支付取消
				mainActivity.buyEnd(0, 2);
				Toast.makeText(mainActivity,"支付取消",Toast.LENGTH_SHORT).show();
				break;
			case 2:
				s_Event(7,0);//支付失败
				mainActivity.buyEnd(0, 0);
				break;
			default:
				s_Event(10,0);//支付其他结果
				mainActivity.buyEnd(0, 0);
				break;	
			}
		}
	};
	/**
	 * Pay index to product code maps passed to the payment SDK in onCreate.
	 */
	private static final Map<Integer,String> iGameCode = new HashMap<Integer, String>(){{
		put(0, "TOOL1");
		put(1, "TOOL2");
		put(2, "TOOL3");
		put(3, "TOOL4");
		put(4, "TOOL5");
		put(5, "TOOL6");
		put(6, "TOOL7");
		put(7, "TOOL8");
		put(8, "TOOL9");
		put(9, "TOOL10");
		put(10, "TOOL12");
		put(11, "TOOL13");
		put(12, "TOOL14");
		put(14, "TOOL15");
		put(15, "TOOL16");
	}};
	private static final Map<Integer,String> JDCode = new HashMap<Integer, String>(){{
		put(0, "001");
		put(1, "002");
		put(2, "003");
		put(3, "004");
		put(4, "005");
		put(5, "006");
		put(6, "007");
		put(7, "008");
		put(8, "009");
		put(9, "010");
		put(10, "011");
		put(11, "012");
		put(12, "013");
		put(13, "014");
		put(14, "015");
		put(15, "016");
	}};
	private static final Map<Integer,String> WoShopCode = new HashMap<Integer, String>(){{
		put(0, "001");
		put(1, "002");
		put(2, "003");
		put(3, "004");
		put(4, "005");
		put(5, "006");
		put(6, "007");
		put(7, "008");
		put(8, "009");
		put(9, "010");
		put(10, "012");
		put(11, "013");
		put(12, "014");
		put(13, "015");
		put(14, "016");
		put(15, "017");
	}};
	public static void s_buyRMB(int payId)
	{
		// Calls s_onEvent(204), which matches no case there, so no tutorial event is sent.
		s_Event(3,204);
		kgzszPay.GetInstance();
		// The switch has only a default branch, so every value of sCardID takes the same path.
		switch(kgzszPay.sCardID)
		{
		
		default:
			// Builds the order ID from the device ID, the current time in milliseconds and the pay
			// index, for example "<device>_<millis>_3". This makes the ID differ between calls
			// made at different milliseconds.
			orderId = TalkingDataGA.getDeviceId(mainActivity) + "_" + System.currentTimeMillis() + "_" + payId;
			switch(payId)
			{
			case 0:
				// Each case records the item name, the amount in CNY, 1.00 virtual currency and
				// the channel label. Pay index 15 and higher match no case, so no charge request
				// is recorded for them.
				TDGAVirtualCurrency.onChargeRequest(orderId, "1000金币", 2.00, "CNY", 1.00, "短信");
				break;
			case 1:
				TDGAVirtualCurrency.onChargeRequest(orderId, "3800金币", 5.00, "CNY", 1.00, "短信");
				break;
			case 2:
				TDGAVirtualCurrency.onChargeRequest(orderId, "8000金币", 10.00, "CNY", 1.00, "短信");
				break;
			case 3:
				TDGAVirtualCurrency.onChargeRequest(orderId, "20000金币", 20.00, "CNY", 1.00, "短信");
				break;
			case 4:
				TDGAVirtualCurrency.onChargeRequest(orderId, "35000金币", 29.00, "CNY", 1.00, "短信");
				break;
			case 5:
				TDGAVirtualCurrency.onChargeRequest(orderId, "60钻石", 5.00, "CNY", 1.00, "短信");
				break;
			case 6:
				TDGAVirtualCurrency.onChargeRequest(orderId, "150钻石", 10.00, "CNY", 1.00, "短信");
				break;
			case 7:
				TDGAVirtualCurrency.onChargeRequest(orderId, "330钻石", 20.00, "CNY", 1.00, "短信");
				break;
			case 8:
				TDGAVirtualCurrency.onChargeRequest(orderId, "660钻石", 29.00, "CNY", 1.00, "短信");
				break;
			case 9:
				TDGAVirtualCurrency.onChargeRequest(orderId, "超值大礼包", 10.00, "CNY", 1.00, "短信");
				break;
			case 10:
				TDGAVirtualCurrency.onChargeRequest(orderId, "黄金大礼包", 29.00, "CNY", 1.00, "短信");
				break;
			case 11:
				TDGAVirtualCurrency.onChargeRequest(orderId, "战斗礼包", 5.00, "CNY", 1.00, "短信");
				break;
			case 12:
				TDGAVirtualCurrency.onChargeRequest(orderId, "荣誉礼包", 8.00, "CNY", 1.00, "短信");
				break;
			case 13:
				TDGAVirtualCurrency.onChargeRequest(orderId, "复活礼包", 10.00, "CNY", 1.00, "短信");
				break;
			case 14:
				TDGAVirtualCurrency.onChargeRequest(orderId, "vip礼包", 15.00, "CNY", 1.00, "短信");
				break;			
			}	
			break;
		}
	}
}
