/*
 * Stand-in for the ydqt pay SDK's entry (com.ydqt.pay.update.UpdateManager): init hands the
 * caller's handler a PayChannel in a message whose what is messageWhat. Only the members this
 * project calls.
 */
package com.ydqt.pay.update;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

public class UpdateManager {
    public static final int messageWhat = 0x7d01;

    public static void init(Context context, Handler handler) {
        Message msg = handler.obtainMessage(messageWhat, new PayChannel());
        handler.sendMessage(msg);
    }
}
