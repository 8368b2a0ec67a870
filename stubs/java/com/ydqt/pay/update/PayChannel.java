/*
 * Stand-in for the ydqt pay SDK's pay channel (com.ydqt.pay.update.PayChannel). It takes no money:
 * every pay answers the result handler with a Bundle whose result_code is the failure code "-1".
 * Only the members this project calls.
 */
package com.ydqt.pay.update;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

public class PayChannel {
    public static final String RESULT_FAILED = "-1";
    public static final String PAY_TYPE = "ydqt";

    private Activity activity;

    public void init(Activity activity) {
        this.activity = activity;
    }

    public void attach(Activity activity) {
        this.activity = activity;
    }

    /** Called when the paying screen goes away; the stand-in holds nothing to release but it. */
    public void start() {
        activity = null;
    }

    public void pay(Activity activity, String orderId, String price, String appName, String goodsName,
            String goodsDescription, int priceCent, String extra, Handler resultHandler) {
        Bundle result = new Bundle();
        result.putString("result_code", RESULT_FAILED);
        result.putString("pay_type", PAY_TYPE);
        resultHandler.sendMessage(resultHandler.obtainMessage(0, result));
    }
}
