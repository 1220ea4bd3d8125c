// Stand-in for the payment SDK's callback, which is not in this source: the SDK hands it the result of a payment.
package com.kgzsz.Pay;

public interface PayCallBack {

	void PayCallback(int payRet);
}
