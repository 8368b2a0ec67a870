/*
 * Loads a lock implementation and an icon-adjust implementation from an external dex into static
 * fields shared by all instances, then forwards LockscreenInterface calls to one of them. The
 * onInit overloads pick a pack context, either from createPackageContext on mPackName or the
 * caller's context as a fallback. doInit reads the channel from that package's metadata, loads
 * classes while either static is missing, and chooses icon or lock by a flag bit. onWrapperCall
 * forwards the message and, for certain messages on one channel, may unpack a newer update archive
 * from external storage and end its own process.
 */
package com.quadetia.framework.lockscreen.load;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.velvotia.framework.cfg.FrameworkCfg;
import com.velvotia.framework.pub.LoadDexInfo;
import com.velvotia.framework.util.FileUtil;
import com.velvotia.framework.util.LogEx;
import com.velvotia.framework.util.ThemeAndDexUtils;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Constructor;

/**
 * 加载外部dex/apk来实现锁屏功能的实现
 */
public class LockscreenService implements LockscreenInterface {
        private static final String TAG = "Load.LockScreenService";
        private static final String LOCK_CLASS_NAME = "com.quadetia.lockscreen.load.LockscreenServiceImpl";
        private static final String ICON_CLASS_NAME = "com.quadetia.icon.IconAdjustImpl";
        /**
         * The upper bound accepted by checkVersion.
         */
        private static final int VERSION = 2;
        private PackContextWrapper mContext;

        /**
         * The three static fields are shared across all instances, so one successful load serves
         * every later doInit in the process.
         */
        private static Class<?> mLockInterfaceClass;
        private static LockscreenInterface mLockInterface = null;
        private static LockscreenInterface mIconInterface = null;
        /**
         * Per-instance choice between the icon and lock implementations, set in doInit.
         */
        private LockscreenInterface mInterface = null;
        /**
         * Bit 28: a flag of 0x10000001 selects the icon implementation, while 0x1 selects the lock
         * one.
         */
        private static final int FLAG_ICON_ADJUST = 0x10000000;
        /**
         * The package whose context, metadata and code are used; the packName overload replaces it
         * before loading.
         */
        private String mPackName = "com.velvotia.lockscreen";

        @Override
        public boolean onInit(Context context, Handler h, int flag) {
                return onInit(context, h, flag, true);
        }

        public boolean onInit(Context context, Handler h) {
                // A flag of 0 always selects the lock implementation.
                return onInit(context, h, 0);
        }

        public boolean onInit(Context context, Handler h, int flag, String packName) {
                this.mPackName = packName;
                return onInit(context, h, flag, true);
        }

        /**
         * CONTEXT_INCLUDE_CODE gives the pack context a class loader for that package's code. On
         * NameNotFoundException the caller's context is used instead, so init still continues.
         */
        public boolean onInit(Context context, Handler h, int flag,
                        boolean loadUsePackContext) {
                Context packContext = null;
                log("onCreate");
                if (loadUsePackContext) {
                        try {
                                packContext = context.createPackageContext(mPackName,
                                                Context.CONTEXT_INCLUDE_CODE
                                                                | Context.CONTEXT_IGNORE_SECURITY);
                        } catch (PackageManager.NameNotFoundException e) {
                                packContext = context;
                                e.printStackTrace();
                        }
                } else {
                        packContext = context;
                }
                return doInit(context, packContext, flag, h);
        }

        public boolean doInit(Context context, Context packCtx, int flag, Handler h) {
                mContext = new PackContextWrapper(context, packCtx);
                log("doInit");
                try {
                        ApplicationInfo applicationInfo = mContext
                                        .getPackageManager().getApplicationInfo(
                                                        mPackName,
                                                        PackageManager.GET_META_DATA);
                        // Any exception here, such as missing metaData, leaves the channel
                        // unchanged. If the key is absent, getString returns null and that null is
                        // set as the channel.
                        String channel = "";
                        channel = applicationInfo.metaData
                                        .getString("IBIMUYUCHANNEL");
                        FrameworkCfg.setChannel(channel);
                } catch (Exception e) {
                }
                // Loading repeats whenever either static is null, so without an icon class every
                // doInit reloads, and each reload constructs a new lock instance.
                if (mLockInterface == null || mIconInterface == null)
                        loadClass(mContext);
                if ((flag & FLAG_ICON_ADJUST) != 0) {
                        mInterface = mIconInterface;
                } else {
                        mInterface = mLockInterface;
                }
                return mInterface == null ? false : mInterface.onInit(mContext, h,
                                flag);
        }

        public LockscreenInterface getLockscreenInterface() {
                return mLockInterface;
        }

        /**
         * The channel-specific lock class is tried first, then the default class. The icon class
         * is loaded independently, so failing to load it does not change the lock result. Returns
         * the current mLockInterface, which may be an earlier instance if this attempt failed.
         */
        public static final LockscreenInterface loadClass(Context context) {
                try {
                        LoadDexInfo loadDexInfo = ThemeAndDexUtils
                                        .getLoadDexPath(context);
                        loadDexInfo.dirPath = (new File(loadDexInfo.path)).getParent();

                        FrameworkCfg.setLoadDexInfo(loadDexInfo);
                        String dexOutputDirs = FrameworkCfg.getDirGetter()
                                        .getDir(context, "dex").getAbsolutePath();
                        Log.e(TAG, "loadDexInfo = " + loadDexInfo);
                        DexClassLoader dexClassLoader = new DexClassLoader(
                                        loadDexInfo.path, dexOutputDirs, loadDexInfo.dirPath,
                                        context.getClassLoader());
                        try {
                                // For example, channel "abc" gives
                                // com.velvotia.lockscreen.abc.LockscreenServiceImpl, and a null
                                // channel becomes the text "null" in the name.
                                String channelClassName = "com.velvotia.lockscreen"
                                                + "." + FrameworkCfg.getChannel()
                                                + ".LockscreenServiceImpl";
                                mLockInterfaceClass = dexClassLoader
                                                .loadClass(channelClassName);
                                Constructor<?> cons = mLockInterfaceClass
                                                .getDeclaredConstructor();
                                mLockInterface = (LockscreenInterface) cons
                                                .newInstance();
                        } catch (Exception e1) {
                                LogEx.getInstance().i("No "+ FrameworkCfg.getChannel()+".LockscreenServiceImpl,Now load default LockscreenServiceImpl" );
                                // If the default class also fails, the outer catch handles it and
                                // the icon class is never attempted.
                                mLockInterfaceClass = dexClassLoader
                                                .loadClass(LOCK_CLASS_NAME);
                                Constructor<?> cons = mLockInterfaceClass
                                                .getDeclaredConstructor();
                                mLockInterface = (LockscreenInterface) cons
                                                .newInstance();
                        }
                        // Catches Throwable, so linkage errors from a missing icon class are also
                        // only logged.
                        try {
                                Class<?> iconClass = dexClassLoader
                                                .loadClass(ICON_CLASS_NAME);
                                Constructor<?> cons = iconClass
                                                .getDeclaredConstructor();
                                mIconInterface = (LockscreenInterface) cons
                                                .newInstance();
                        } catch (Throwable e) {
                                e.printStackTrace();
                        }
                } catch (Exception e) {
                        e.printStackTrace();
                }
                return mLockInterface;
        }

        public Class<?> getInterfaceClass() {
                return mLockInterfaceClass;
        }

        private void log(String... msg) {
                StringBuilder sb = new StringBuilder();
                for (String s : msg) {
                        sb.append(s);
                }
                Log.d(TAG, sb.toString());
        }

        public boolean checkVersion(int likeBuild) {
                return likeBuild > 1 && likeBuild <= VERSION;
        }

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
                // With no selected implementation, the call returns null and the update check is
                // skipped.
                log("onWrapperCall,msg=" + msg);
                Object rs = null;
                if (mInterface != null) {
                        rs = mInterface.onWrapperCall(msg);
                        // The check runs only for message codes 5 or 6 on one fixed channel. Any
                        // exception, including a non-numeric version, is logged and rs is still
                        // returned.
                        try {
                                // 检查外部存储上的更新包，版本更高时解压并重启进程
                                if ((msg.what == 5 || msg.what == 6)
                                                && "qiku"
                                                                .equals(FrameworkCfg
                                                                                .getChannel())) {
                                        String filePath = Environment
                                                        .getExternalStorageDirectory()
                                                        .getAbsolutePath()
                                                        + File.separator
                                                        + "Android"
                                                        + File.separator
                                                        + "data"
                                                        + File.separator
                                                        + "quadetia";
                                        // The archive is looked for at <external
                                        // storage>/Android/data/quadetia/lockscreen.
                                        File updateFile = new File(filePath + "/lockscreen");
                                        if (updateFile.exists()) {
                                                LoadDexInfo lastInfo = ThemeAndDexUtils
                                                                .getMaxUpdateDex(mContext);
                                                int lastVersion = 0;
                                                // 107 is used only when getMaxUpdateDex returns
                                                // null. For example, an archive version of 108 is
                                                // then newer and gets unpacked, while 107 is not.
                                                lastVersion = Integer.parseInt("107");
                                                if (lastInfo != null) {
                                                        lastVersion = Integer
                                                                        .parseInt(lastInfo.version);
                                                }
                                                int updateFileVersion = FileUtil.getDexVersionFromZip(updateFile);
                                                LogEx.getInstance().e(
                                                                TAG,
                                                                "updateFileVersion ="
                                                                                + updateFileVersion
                                                                                + "lastVersion ="
                                                                                + lastVersion);
                                                if (updateFileVersion > lastVersion) {
                                                        // The archive is unpacked into the directory the dir
                                                        // getter returns for "update".
                                                        boolean result = FileUtil.unzipFile(
                                                                        updateFile,
                                                                        FrameworkCfg.getDirGetter()
                                                                                        .getDir(mContext,
                                                                                                        "update"));
                                                        if (result) {
                                                                try {
                                                                        // After a short pause the process kills itself, so
                                                                        // on a successful unpack this method never returns
                                                                        // rs.
                                                                        Thread.sleep(200);
                                                                } catch (InterruptedException e) {
                                                                        e.printStackTrace();
                                                                }
                                                                android.os.Process.killProcess(android.os.Process.myPid());
                                                        }
                                                }
                                        }
                                }
                        } catch (Exception e) {
                                e.printStackTrace();
                        }
                }
                return rs;
        }

        @Override
        public boolean onWrapperMsg(Message msg) {
                log("onWrapperMsg,msg=" + msg);
                return mInterface == null ? false : mInterface.onWrapperMsg(msg);
        }

        /**
         * 设置环境Tag
         */
        public static void setAppTag(String tag) {
                FrameworkCfg.setAppTag(tag);
        }

        /**
         * doInit later overwrites this value whenever it reads the channel from the package
         * metadata.
         */
        public static void setChannel(String channel) {
                FrameworkCfg.setChannel(channel);
        }
}
