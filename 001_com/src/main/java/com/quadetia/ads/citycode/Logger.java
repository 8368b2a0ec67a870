/*
 * Declares the ten level methods that each logger implements. When the class is first initialized
 * it picks one shared implementation: AndroidLog if android.util.Log can be loaded, otherwise
 * ConsoleLogger.
 */
package com.quadetia.ads.citycode;

public abstract class Logger {

    static Logger instance = null;
    /**
     * This flag is shared by all subclasses. In the shown implementations it gates only verbose,
     * debug and info, never warn or error.
     */
    static boolean enabled = true;
    static {
        Class clazz = null;
        try {
            clazz = Class.forName("android.util.Log");
        } catch (ClassNotFoundException e) {
            // Where the Android class is absent, the lookup fails, the stack trace is printed, and
            // the console logger is chosen.
            e.printStackTrace();
        }
        if (clazz != null) {
            instance = new AndroidLog();
        } else {
            instance = new ConsoleLogger();
        }
    }

    /** Shared instance */
    public static Logger getInstance () { return instance; }

    // ----------------------------------------------------------------------------------------------------
    // Abstract implementation

    public abstract void verbose(String message);

    public abstract void verbose(String sourcePrefix, String message);

    public abstract void debug(String message);

    public abstract void debug(String sourcePrefix, String message);

    public abstract void info(String message);

    public abstract void info(String sourcePrefix, String message);

    public abstract void warn(String message);

    public abstract void warn(String sourcePrefix, String message);

    public abstract void error(String message);

    public abstract void error(String sourcePrefix, String message);

}
