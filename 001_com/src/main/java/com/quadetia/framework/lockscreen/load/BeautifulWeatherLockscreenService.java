/*
 * Puts a lockscreen implementation loaded from an external dex behind LockscreenInterface for a
 * fixed channel. doInit sets the channel and app tag, loads the implementation once per instance
 * through a DexClassLoader, and initialises it with a context wrapper. That wrapper takes its
 * class loader, resources and package name from the pack context. The two wrapper calls are
 * forwarded and return null or false while nothing is loaded.
 */
package com.quadetia.framework.lockscreen.load;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.velvotia.framework.cfg.FrameworkCfg;
import com.velvotia.framework.pub.LoadDexInfo;
import com.velvotia.framework.util.ThemeAndDexUtils;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Constructor;

/**
* 加载外部dex 来实现锁屏功能的实现
*/
@SuppressLint("NewApi")
public class BeautifulWeatherLockscreenService implements
                LockscreenInterface {
        private static final String TAG = "Load.LockScreenService";
        private PackContextWrapper mContext;
        private Class<?> mInterfaceClass;
        /**
         * Per-instance field. While it is null, each doInit tries loading again; after a success
         * it is reused.
         */
        private LockscreenInterface mInterface;
        private static final String CLASS_NAME = "com.quadetia.lockscreen.load."
                        + "LockscreenServiceImpl";
        /**
         * The upper bound accepted by checkVersion.
         */
        private static final int VERSION = 2;

        @Override
        public boolean onInit(Context context, Handler h, int flag) {
                // Passing the same context as both base and pack context makes the wrapper behave
                // like that context.
                return doInit(context, context, flag, h);
        }

        public boolean doInit(Context ctx, Context packCtx, int flag, Handler h) {
                mContext = new PackContextWrapper(ctx, packCtx);
                log("doInit");
                // Channel and app tag are overwritten on every doInit, before any loading happens.
                FrameworkCfg.setChannel("beautifulweather");
                FrameworkCfg.setAppTag("beautifulweather");
                if (mInterface == null)
                        mInterface = loadClass(mContext);
                // The implementation receives the wrapper rather than the raw context, so its
                // class loader and resources come from packCtx.
                return mInterface == null ? false : mInterface.onInit(mContext, h,
                                flag);
        }

        public LockscreenInterface getLockscreenInterface() {
                return mInterface;
        }

        /**
         * Returns null on any exception and does not assign mInterface itself. mInterfaceClass can
         * already be set even when construction fails afterwards.
         */
        public final LockscreenInterface loadClass(Context context) {
                LockscreenInterface urrentInterface = null;
                try {
                        LoadDexInfo loadDexInfo = ThemeAndDexUtils
                                        .getLoadDexPath(context);
                        loadDexInfo.dirPath = (new File(loadDexInfo.path)).getParent();

                        FrameworkCfg.setLoadDexInfo(loadDexInfo);
                        String dexOutputDirs = FrameworkCfg.getDirGetter()
                                        .getDir(context, "dex").getAbsolutePath();
                        Log.d(TAG, "loadDexInfo = " + loadDexInfo);
                        // When called from doInit, context is the wrapper, so the parent loader is
                        // the pack context's class loader.
                        DexClassLoader dexClassLoader = new DexClassLoader(
                                        loadDexInfo.path, dexOutputDirs, loadDexInfo.dirPath,
                                        context.getClassLoader());

                        mInterfaceClass = dexClassLoader.loadClass(CLASS_NAME);
                        Constructor<?> cons = mInterfaceClass
                                        .getDeclaredConstructor();
                        urrentInterface = (LockscreenInterface) cons
                                        .newInstance();
                } catch (Exception e) {
                        e.printStackTrace();
                }
                return urrentInterface;
        }

        public Class<?> getInterfaceClass() {
                return mInterfaceClass;
        }

        /**
         * Joins all arguments with no separator before logging them.
         */
        private void log(String... msg) {
                StringBuilder sb = new StringBuilder();
                for (String s : msg) {
                        sb.append(s);
                }
                Log.d(TAG, sb.toString());
        }

        public boolean checkVersion(int likeBuild) {
                // Only 2 passes while VERSION is 2: for example, 1 gives false, 2 gives true and 3
                // gives false.
                return likeBuild > 1 && likeBuild <= VERSION;
        }

        /**
         * Only the class loader, resources and package name are redirected; every other call goes
         * to the base context.
         */
        private static class PackContextWrapper extends ContextWrapper {
                private Context packContext;

                public PackContextWrapper(Context base, Context packContext) {
                        super(base);
                        this.packContext = packContext;
                }

                @Override
                public ClassLoader getClassLoader() {
                        return packContext.getClassLoader();
                }

                @Override
                public Resources getResources() {
                        return packContext.getResources();
                }

                @Override
                public String getPackageName() {
                        return packContext.getPackageName();
                }
        }

        @Override
        public Object onWrapperCall(Message msg) {
                log("onWrapperCall");
                return mInterface == null ? null : mInterface
                                .onWrapperCall(msg);
        }

        @Override
        public boolean onWrapperMsg(Message msg) {
                log("onWrapperMsg");
                return mInterface == null ? false : mInterface.onWrapperMsg(msg);
        }

        /**
         * 设置环境Tag
         */
        public static void setAppTag(String tag) {
                FrameworkCfg.setAppTag(tag);
        }

}
