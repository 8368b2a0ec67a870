/*
 * Sends SDK log messages to the Android system log under one fixed tag. Each one-argument level
 * method passes a null prefix to its two-argument form, which builds the text with formatMessage.
 * Verbose, debug and info are dropped while the shared Logger.enabled flag is false, but warn and
 * error are always written.
 */
package com.quadetia.ads.citycode;

import android.util.Log;

public class AndroidLog extends Logger {
    static final String LOG_TAG = "ZookingAdSdk";
    private static final boolean DEBUG = false;

    // Finds the stack frame of the caller below the last run of this logger's own frames.
    private static String callerLocation(String sourcePrefix) {
        String caller = "";
        String remove = AndroidLog.class.getName();
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        boolean removeTop = false;
        for (StackTraceElement e : stackTrace) {
            String name = e.getClassName();
            int idx = name.lastIndexOf('$');
            // Strips the inner-class suffix so frames of nested or anonymous classes of AndroidLog
            // count as the logger's own frames; idx > 0 leaves a name starting with '$' unchanged.
            if (idx > 0) {
                name = name.substring(0, idx);
            }
            if (remove.equals(name)) {
                removeTop = true;
            } else if (removeTop) {
                int i = name.lastIndexOf(".");
                // A class name with no package ends the scan and keeps whatever location was
                // already found.
                if (i < 0) {
                    break;
                }
                name = e.getClassName().substring(i + 1);
                name = name + "." + e.getMethodName();
                caller = name + "(" + e.getLineNumber() + ")";
                removeTop = false;
            }
        }
        return caller;
    }

    private static String formatMessage(String sourcePrefix, String message)
    {
        String loc = "";
        if (DEBUG) {
            loc = callerLocation(sourcePrefix)+"/";
        }
        // With DEBUG off the location is empty, so prefix "Net" and message "ok" give "Net:/ok",
        // and a null prefix gives just "ok".
        return (loc + (sourcePrefix != null ? sourcePrefix+":/" : "") + message);
    }

    @Override
    public void verbose(String message)
    {
        verbose(null, message);
    }

    @Override
    public void verbose(String sourcePrefix, String message)
    {
        if (enabled) {
            Log.v(LOG_TAG, formatMessage(sourcePrefix, message));
        }
    }


    @Override
    public void debug(String message)
    {
        debug(null, message);
    }

    @Override
    public void debug(String sourcePrefix, String message)
    {
        if (enabled) {
            Log.d(LOG_TAG, formatMessage(sourcePrefix, message));
        }
    }

    @Override
    public void info(String message)
    {
        info(null, message);
    }

    @Override
    public void info(String sourcePrefix, String message)
    {
        if (enabled) {
            Log.i(LOG_TAG, formatMessage(sourcePrefix, message));
        }
    }

    @Override
    public void warn(String message)
    {
        warn(null, message);
    }

    @Override
    public void warn(String sourcePrefix, String message)
    {
        Log.w(LOG_TAG, formatMessage(sourcePrefix, message));
    }

    @Override
    public void error(String message)
    {
        error(null, message);
    }

    @Override
    public void error(String sourcePrefix, String message)
    {
        Log.e(LOG_TAG, formatMessage(sourcePrefix, message));
    }
}
