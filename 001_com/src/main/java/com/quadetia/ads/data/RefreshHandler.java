/*
 * Fires tracking requests again on the handler's looper. Each message asks the RetryScheduler's
 * retry queue which URLs are due for the current step, then reschedules itself for the queue's
 * next step until none remains.
 */
package com.quadetia.ads.data;

import android.os.Handler;
import android.os.Message;

import com.quadetia.ads.manager.AdManager;

import java.util.ArrayList;

class RefreshHandler extends Handler {
    final RetryScheduler queue;

    RefreshHandler(RetryScheduler queue) {
        this.queue = queue;
    }

    @Override
    public void handleMessage(Message msg) {
        if (queue.retryQueue != null) {
            // arg1 is on the same scale as the delay in milliseconds. For example, arg1 1000 with
            // getNextDelay returning 4000 sends a message carrying 4000 after 3000 ms.
            int triedCount = msg.arg1;
            ArrayList<String> urls = queue.retryQueue.getPendingUrls(triedCount);
            if (urls != null && urls.size() > 0) {
                for (String url : urls) {
                    if (url != null && url.length() > 0) {
                        AdManager.getInstance().track(url);
                    }
                }
            }

            int nextTriedCount = queue.retryQueue.getNextDelay(triedCount);
            // A negative next value, or one smaller than the current arg1, stops the cycle because
            // no message is sent.
            if (nextTriedCount >= 0) {
                int delay = nextTriedCount - triedCount;
                if (delay >= 0) {
                    Message m = obtainMessage(0, nextTriedCount, 0);
                    sendMessageDelayed(m, delay);
                }
            }
        }
    }
}
