/*
 * Applies themes, fonts, lock screens and wallpapers for the store. It does this with public
 * WallpaperManager calls, broadcasts, reflection and a system binder service looked up by name,
 * which sets properties and clears, copies and unzips files. Each public apply method first checks
 * that the item's file exists, then runs an AsyncDialogTask on a shared three-thread pool.
 * doInBackground does the work and records the outcome in an instance flag, and onPostExecute
 * reads that flag to choose the ApplyCallBack success or failure call. Every binder helper fetches
 * the service, writes string arguments into a Parcel, calls transact with a fixed code and
 * recycles both parcels. A full theme is applied in this order: reset the theme property, clear
 * the theme directory, unzip the package there, point the properties at it, set lock screen and
 * launcher wallpaper, send a SystemUI broadcast at once and a theme-changed broadcast 500 ms
 * later.
 */
package com.quadetia.themestore.channel.coolpad;

import android.app.ActivityManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Build;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.Log;

import com.quadetia.themestore.R;
import com.quadetia.themestore.StoreApplication;
import com.quadetia.themestore.channel.base.BaseThemeUtil;
import com.quadetia.themestore.database.StoreConfig;
import com.quadetia.themestore.model.LocalItem;
import com.quadetia.themestore.model.OnlineThemeSet;
import com.quadetia.themestore.model.ThemeDataStore;
import com.quadetia.themestore.model.ThemeSet;
import com.quadetia.themestore.model.ThemeStatus;
import com.quadetia.themestore.util.FilePermissions;
import com.quadetia.themestore.util.FileUtil2;
import com.quadetia.themestore.util.ThemeConstants;
import com.quadetia.themestore.util.ThemeLog;
import com.quadetia.themestore.view.font.FontActivity;
import com.quadetia.themestore.view.font.FontDetailActivity;
import com.quadetia.themestore.view.lockscreen.LockscreenDetailActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class CoolpadThemeUtil extends BaseThemeUtil{

	private static final String TAG = "CoolpadThemeUtil";
	
    /**
     * Sent as the strings "256" and "1" in the service notification of applyCommonTheme; the
     * broadcasts instead carry the constant names themselves as text.
     */
    public static final int THEME_SUBTYPE_MULTIPLE_COMMON = 1;
    public static final int THEME_TYPE_MULTIPLE_PACKAGE = 256;
    
	/**
	 * System property keys written through the binder service: the active theme directory, a
	 * launcher flag, and the package the theme was unpacked from; the user-theme key is only read,
	 * by copyUserTheme.
	 */
	private static final String COMMON_TEHEM_PATH = "persist.sys.ui.theme.path";
    public static final String COMMON_TEHME_PATH_LAUNCHER = "persist.sys.ui.theme.launcher";
    public static final String COMMON_THEME_SOURCE_PATH = "persist.sys.ui.theme.spath";
    private static final String THEME_PROPERTY_USERTHEME_PATH = "persist.sys.ui.usertheme.path";
    
    /**
     * Written under the theme-path key both when restoring the default and, first of all, when
     * starting a new theme, so a theme that fails midway leaves this value in place.
     */
    private static final String DEFAULT_THEME_PROPERTY_VALUE = "system/lib/uitechno/defaulttheme";
    
    public static final String UPDATE_LOCAL_AND_ONLINE_FONT = "com.zenlalio.coolshow.update.font";
    private static final String VLIFE_SET_WITHIN_KEYGUARD = "vlife_set_within_keyguard";
    private static final String SET_THEME_SUCCESS_BROADCAST = "com.zenlalio.android.coolshow.setThemeSuccess";
    public static final String KEYGUARD_WALLPAPER_NAME = "default_keyguard_wallpaper.jpg";
    
    public static final String DEFAULT_LOCKSCREEN_KEY = "persist.sys.lockscreen.default";
    
    private static final String FONT_SET_PATH = "/data/fonts/";
    private static final String DEFAULT_FONT_SET_PATH = "system/fonts/Roboto-Regular.ttf";
    private static final String DEFAULT_FONT_SET_NAME = "Roboto-Regular.ttf"; 
    
    public static final String LOCKSCREEN_SET_SUCCESS = "com.zenlalio.android.coolshow.LOCKSCREEN_SET_SUCCESS";
    
    public static final String COMMON_EXIT_LOCKSCREEN_BROADCAST = "com.coolshow.apklockscreen.disable";
    
    /**
     * Written to DEFAULT_LOCKSCREEN_KEY for a lock screen flagged isPaid; a lock screen taken from
     * a theme package writes -1 instead.
     */
    public static final int SYSTEM_LOCKSCREEN_DEFAULT_VALUE = 0;
    public static final String LOCAL_COLOR_PREPATH = "res/";
    public static final String LOCAL_COLOR_PRENAME = "preview04.png";
    public static final String ISHOWTOSWTICHWRAPPER = "persist.sys.magazine.howswtich";
    public static final String SET_THEME_LOCKSCREEN_BROADCAST = "coolshow_set_theme_lockscreen";
    public static final String THEME_WALLPAPER_PATH = "android/res/drawable-nodpi/";
    public static final String LAUNCHER_WALLPAPER_NAME = "default_wallpaper.jpg";
    public static final String LAUNCHERMENU_WALLPAPER_NAME = "default_launchermenu_wallpaper.jpg";
    
    
    /**
     * Directory the service unpacks themes into; the constructor picks it by SDK level, and every
     * clear, unzip and user-theme copy targets it.
     */
    private String THEME_PATH = "/data/data/theme";
    private static final int THEME_PATH_PERMISSION = 0755;
    
    public static final int COOLSHOW_PERMISSION = 0644;
    
    /**
     * Names pool threads "ThemeUtil #1", "ThemeUtil #2" and so on, at priority 4, one below
     * Thread.NORM_PRIORITY.
     */
    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
    	private final AtomicInteger mCount = new AtomicInteger(1);

    	@Override
    	public Thread newThread(Runnable r) {
    		Thread thread = new Thread(r, "ThemeUtil #" + mCount.getAndIncrement());
    		thread.setPriority(4);
    		return thread;
    	}
    };
    /**
     * Shared by every instance and every apply method; with three threads at most three apply
     * tasks run at once and the rest queue.
     */
    private static final Executor executor = Executors.newFixedThreadPool(3, sThreadFactory);
    
    /**
     * Outcome flags written in doInBackground and read in onPostExecute of the matching task;
     * there is one flag per kind per instance, so two tasks of the same kind running together
     * share it.
     */
    private boolean mApplyThemeSuccess = true;
    private boolean mApplyLockScreenSuccess = true;
    private boolean mApplyFontSucess = true;
    private boolean mApplyWallpaperSuccess = true;
    
    private Context mApplicationContext;
    
    /**
     * Each holds the task most recently started for its kind; a new apply call replaces the
     * reference without touching the old task.
     */
    private AsyncDialogTask mApplyThemeTask;
    private AsyncDialogTask mApplyLockScreenTask;
    private AsyncDialogTask mResumeThemeTask;
    private AsyncDialogTask mApplyFontTask;
    private AsyncDialogTask mApplyWallpaperTask;
    
    public CoolpadThemeUtil() {
    	super();
    	// SDK 24 and up use /data/theme, older releases /data/data/theme.
    	THEME_PATH = android.os.Build.VERSION.SDK_INT >= 24 ? "/data/theme" : "/data/data/theme";    
    	
    	mApplicationContext = StoreApplication.getContext();
	}
	
    
	@Override
	public boolean applyTheme(final ThemeSet info,
			 final ApplyCallBack callback) {
		 boolean ret = false;
		 // Only an existing package file starts the task; otherwise onError gets the failure text
		 // and the method returns false.
		 if (info != null && info.file != null && info.file.exists()) {
			// The category is written, to the property and to the global settings table, only when
			// it differs from the current property; an empty or null category writes a fixed
			// category instead. Failures here are printed and do not stop the apply.
			if (info.themeCategory != null && !info.themeCategory.equals("")) {
				 try {
					if (!info.themeCategory.equals(FilePermissions.getSystemProperty("ro.coolpad.ui.theme"))) {
						 FilePermissions.setSystemProperty("ro.coolpad.ui.theme", info.themeCategory);
						 Settings.Global.putString(mApplicationContext.getContentResolver(), "coolpad_ui_theme", info.themeCategory);
					 }
				 } catch (Exception e) {
					 e.printStackTrace();
				 }
				 
			} else {
				try {
					FilePermissions.setSystemProperty("ro.coolpad.ui.theme", "UYOUNG_V8.0_R0000");
					Settings.Global.putString(mApplicationContext.getContentResolver(), "coolpad_ui_theme", "UYOUNG_V8.0_R0000");
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
            
            
			 this.mApplyThemeTask = new AsyncDialogTask(mApplicationContext) {
				 @Override
				 protected void onPreExecute() {
					 super.onPreExecute();
    				callback.onApplyPreExecute();
    			}
				@Override
				protected Void doInBackground(Void... vParams) {
					long start = System.currentTimeMillis();
                 	// 判断是否是默认主题
                 	if(isDefaultTheme(info)){
	    				mApplyThemeSuccess = resumeDefaultTheme(); 
		    		}else{
		    			mApplyThemeSuccess = applyCommonTheme(info); 
		    		}
					ThemeLog.debug(TAG,"setTheme cost time:" + (System.currentTimeMillis()-start));
				     return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					// The success text names the theme, but an isPaid or downloaded item gets the
					// default-theme success text instead.
					if (mApplyThemeSuccess) {
						ThemeLog.debug(TAG,"mThemeInfo.name:" + info.name);
						String msg = mApplicationContext.getString(R.string.detail_theme_theme_apply) + info.name
								+ mApplicationContext.getString(R.string.title_theme);
						if(info.isPaid || info.isDownloaded){
                        	msg = mApplicationContext.getString(R.string.theme_set_default_theme_success);
                    	}
						callback.onApplySuccess(msg);
						mApplicationContext.sendBroadcast(new Intent(SET_THEME_SUCCESS_BROADCAST));
						//广播关闭主题管理下已经打开的主页面
						StoreApplication.getContext().sendBroadcast(
								new Intent("CommonActivityImpl_finish"));
					} else {
						callback.onApplyFail();
					}
				}
			 };
			 // Returns true once the task is queued; the real outcome reaches the caller only
			 // through the callback.
			 mApplyThemeTask.executeOnExecutor(executor);
			 ret = true;
		 } else {
			 String msg = null;
			 ThemeLog.error(TAG,"Error:Theme file is not exist");
			 msg = mApplicationContext.getString(R.string.detail_theme_using_fail);
			 callback.onError(msg);
		 }
		 return ret;
	}
	
	/**
	 * Kills, for each given name, the first running process whose process name equals it exactly;
	 * a null or empty array returns at once.
	 */
	public static void killProcess(Context context, String[] appNames) {
	    if (appNames == null || appNames.length == 0) return;
	    try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            int size = 0;
            List<ActivityManager.RunningAppProcessInfo> listAppProcess = am.getRunningAppProcesses();
            if (listAppProcess != null && (size = listAppProcess.size()) > 0) {
                for (String packageName: appNames) {
                    // The labeled break leaves only this try, ending the scan for the current name
                    // and moving on to the next; an exception for one name is logged without
                    // stopping the rest.
                    inner: try {
                        ActivityManager.RunningAppProcessInfo processInfo;
                        for (int i = 0; i < size; i++) {
                            processInfo = listAppProcess.get(i);
                            if (processInfo.processName.equals(packageName)) {
                                android.os.Process.killProcess(processInfo.pid);
                                ThemeLog.info(TAG, "Kill Process! name=" + packageName);
                                break inner;
                            }
                        }
                    } catch (Throwable e) {
                        ThemeLog.error(TAG, "killProcess()! catch exception1:");
                        e.printStackTrace();
                    }
                }
            }
        } catch (Throwable e) {
            ThemeLog.error(TAG, "killProcess()! catch exception2:");
            e.printStackTrace();
        }
	}

	@Override
	public boolean applyFont(final LocalItem info,
			final ApplyCallBack callback) {
		boolean ret = false;
		if(info != null && info.file != null && info.file.exists()){
			 
			// thumbPath serves as the font file name: the source is ThemeConstants.FONTS_DIR plus
			// it, and the installed copy keeps it as its name.
			final String name = info.thumbPath;
            final String path = ThemeConstants.FONTS_DIR +  info.thumbPath;
            // Reset before each run because doInBackground writes it only when the font actually
            // changes; reapplying the current font leaves it true and reports success.
            mApplyFontSucess = true;
            mApplyFontTask = new AsyncDialogTask(mApplicationContext) {
            	@Override
            	protected void onPreExecute() {
            		super.onPreExecute();
            		callback.onApplyPreExecute();
            	}
			@Override
			protected Void doInBackground(Void... arg0) {
            		// getCurrentFontFileName returns null when its lookup fails, and equals(null)
            		// is false, so in that case the font is applied anyway.
            		if (!name.equals(getCurrentFontFileName())) {
            			// An isPaid item counts as the default font and clears the installed fonts
            			// instead of copying a file.
            			if(isDefaultFont(info)){
                            mApplyFontSucess = set2DefaultFont();
            			}else{
            				mApplyFontSucess = setFont(path,name);
            			}
					} 
					return null;
				}
				
				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					if(mApplyFontSucess){
						StoreConfig.getInstance().getPreferences().edit().putBoolean("IsSetFont", true).commit();//标记已在字体管理中修改过字体
						// Open font screens are finished through their static instance fields
						// before the callback runs.
						if(FontDetailActivity.instance != null){
    						FontDetailActivity.instance.finish();
    					}
						if(FontActivity.instance != null){
							FontActivity.instance.finish();
    					}
						if(info.isPaid){
							callback.onApplySuccess(mApplicationContext.getString(R.string.font_set_default_font_success));
    					}else{
    						callback.onApplySuccess(mApplicationContext.getString(R.string.font_set_font_success));
    					}
						Intent intent = new Intent(UPDATE_LOCAL_AND_ONLINE_FONT);
						mApplicationContext.sendBroadcast(intent);
					}else{
						callback.onApplyFail();
					}
				}
            };
            mApplyFontTask.executeOnExecutor(executor);
            ret = true;
		}else{
			String msg = null;
			ThemeLog.error(TAG,"Error:Font file is not exist");
			msg = mApplicationContext.getString(R.string.detail_font_using_fail);
			callback.onError(msg);
		}
		
		return ret;
	}

	@Override
	public boolean applyLockscreen(final OnlineThemeSet info,
			final ApplyCallBack callback) {
		boolean ret = false;
		if(info != null && info.file != null && info.file.exists()){
			// Reset per call; only the isPaid branch's DEFAULT_LOCKSCREEN_KEY write or a failure
			// inside startThemeLockscreen can turn it false.
			mApplyLockScreenSuccess = true;
			mApplyLockScreenTask = new AsyncDialogTask(mApplicationContext) {
    			@Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    callback.onApplyPreExecute();
                }
			@Override
			protected Void doInBackground(Void... arg0) {
					try {
						// isPaid marks the default lock screen: it turns off the theme lock screen
						// and sets two properties, and only the DEFAULT_LOCKSCREEN_KEY write
						// decides success.
						if(info.isPaid){
							mApplicationContext.sendBroadcast(new Intent(COMMON_EXIT_LOCKSCREEN_BROADCAST));
							Intent intent = new Intent();
							intent.setAction(SET_THEME_LOCKSCREEN_BROADCAST);
							intent.putExtra("isZooking", false);
	    					mApplicationContext.sendBroadcast(intent);
							SystemProperties_set(ISHOWTOSWTICHWRAPPER, String.valueOf(1));
							mApplyLockScreenSuccess = SystemProperties_set(DEFAULT_LOCKSCREEN_KEY,
									String.valueOf(SYSTEM_LOCKSCREEN_DEFAULT_VALUE)); 
							StoreConfig.getInstance().getPreferences().edit().putString("sceneId", info.themeId).commit();
						}else{
							// Any other lock screen is unpacked from the package by
							// startThemeLockscreen, and DEFAULT_LOCKSCREEN_KEY is then set to -1.
							mApplicationContext.sendBroadcast(new Intent(COMMON_EXIT_LOCKSCREEN_BROADCAST));
							startThemeLockscreen(info);
							StoreConfig.getInstance().getPreferences().edit().putString("sceneId", info.themeId).commit();
							SystemProperties_set(DEFAULT_LOCKSCREEN_KEY,
    								String.valueOf(-1));
    					}
                        // Sent, and the item marked pending in ThemeDataStore, even when a step
                        // above reported failure; only a thrown exception skips them.
                        mApplicationContext.sendBroadcast(new Intent(LOCKSCREEN_SET_SUCCESS)); 
    					ThemeDataStore.getInstance().markPending(info);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;

				}
			
				@Override
				protected void onPostExecute(Void result) {
					if(mApplyLockScreenSuccess){
						if(info.isPaid){
							callback.onApplySuccess(mApplicationContext.getString(R.string.lockscreen_set_default_lockscreen_success));
    					}else{
    						callback.onApplySuccess(mApplicationContext.getString(R.string.lockscreen_set_lockscreen_success));
    					}
						
					}else{
						callback.onApplyFail();
					}
					// The detail screen is finished 500 ms after the callback through
					// mMainThreadHandler, whatever the outcome.
					mMainThreadHandler.postDelayed(new Runnable() {  
                        @Override
                        public void run() {  
                        	LockscreenDetailActivity.instance.finish(); 
                        }  
                    }, 500);
				}
				
            };
            
            mApplyLockScreenTask.executeOnExecutor(executor);
            ret = true;
		}else{
			ThemeLog.error(TAG,"Error:LockScreen file is not exist");
			String msg = mApplicationContext.getString(R.string.detail_lockscreen_using_fail);
			callback.onError(msg);
		}
		return ret;
	}
	
	/**
	 * Copies the package's lockscreen entry to a hidden archive under THEMES_DIR, empties the
	 * app's private lockscreen folder, unpacks the archive into it, drops a success marker file
	 * there, and broadcasts the archive path with isZooking true.
	 */
	private void startThemeLockscreen(OnlineThemeSet onlineObj){
		String destPath = ThemeConstants.THEMES_DIR + ".velvotia_lockscreen";
		InputStream in = null;
		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile(onlineObj.file.getAbsoluteFile());
			ZipEntry zipEntry = zipFile.getEntry("lockscreen");
			// A package without a lockscreen entry does nothing here and keeps the success flag
			// true.
			if (null != zipEntry) {
				in = zipFile.getInputStream(zipEntry);
				//从输入流中写入文件
				copyFile(in,new File(destPath));
				String lockscreenFolder = StoreApplication.getContext().getDir("lockscreen", 0).getAbsolutePath();
				FileUtil2.clearDirectory(lockscreenFolder);
				FileUtil2.unzipFile(destPath, lockscreenFolder);
				File lsFile = new File(lockscreenFolder + File.separator + "success");
				lsFile.createNewFile();
				Intent intentSetLockscreenWithTheme = new Intent();
				intentSetLockscreenWithTheme.setAction(SET_THEME_LOCKSCREEN_BROADCAST);
				intentSetLockscreenWithTheme.putExtra("isZooking", true);
				intentSetLockscreenWithTheme.putExtra("path",destPath);
				mApplicationContext.sendBroadcast(intentSetLockscreenWithTheme);
			}
		} catch (Exception e) {
			// Any failure in the copy, clear, unzip or marker creation clears the lock screen
			// success flag that onPostExecute reads.
			e.printStackTrace();
			mApplyLockScreenSuccess = false;
		} finally{
			if (in != null) {
				try { in.close(); } catch (IOException e) {}
			}
			if (zipFile != null) {
				try { zipFile.close(); } catch (IOException e) { e.printStackTrace(); }
			}
		}
		// Sent on every path, including failure and a missing entry.
		StoreApplication.getContext().sendBroadcast(new Intent("CommonActivityImpl_finish"));
	}
	
	/**
	 * Streams in to desFile through a 16 KB buffer and closes both streams; in must not be null,
	 * and failures are only printed, so callers get no result.
	 */
	public void copyFile(InputStream in,File desFile){
		if(desFile==null) return;
		OutputStream out = null;
		try {
			out = new FileOutputStream(desFile);
			byte[] bytes = new byte[16384];
			int len = 0;
			while ((len = in.read(bytes)) != -1) {
				out.write(bytes, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}

				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Flags the application that the next configuration change comes from a font change and
	 * broadcasts SET_FONT. It then clears each entry under /data/fonts/ one by one through the
	 * service and calls remote_fontSet with null. Returns false only if an exception reaches this
	 * catch.
	 */
	public boolean set2DefaultFont(){
		boolean ret = true;
		try {
			StoreApplication.isonConfigurationFromFontChanged=true;
            StoreApplication.getContext().sendBroadcast(new Intent("com.zenlalio.android.coolshow.SET_FONT"));
            File file;
            file = new File(FONT_SET_PATH);
            if (file.exists() && file.isDirectory()) {
                File[] files = file.listFiles();
                if (files != null && files.length > 0) {
                    for (File tempFile : files) {
                        // clearFiles catches only RemoteException, so other errors land in the
                        // catch below and turn the result false.
                        clearFiles(tempFile.getAbsolutePath());
                    }
                }
            }
            remote_fontSet(null);

        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }
		return ret;
	}
	public boolean setFont(String path,String name){
		boolean ret = false;
		// Rejects a null, blank or missing path and any path ending in .tmp, which is also
		// deleted; nothing is cleared in these cases.
		if (path == null || path.trim().isEmpty() ||
                path.endsWith(".tmp") || !new File(path).exists()) {
            if (path != null && path.endsWith(".tmp")) {
                new File(path).delete();
            }
            return ret;
        }

        StoreApplication.isonConfigurationFromFontChanged=true;
        StoreApplication.getContext().sendBroadcast(new Intent("com.zenlalio.android.coolshow.SET_FONT"));
        // The clearing happens before the copy, so it is not undone if a later step throws.
        File file = new File(FONT_SET_PATH);
        if (file.exists() && file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null && files.length > 0) {
                for (File tempFile : files) {
                    clearFiles(tempFile.getAbsolutePath());
                }
            }
        }
        if (path.equals("")) {
            remote_fontSet(null);
        } else {
            // Stages the font in the app's files directory under the source file's own name, sets
            // it to 0644, has the service copy it into /data/fonts/, then deletes the staged copy.
            // For name Foo.ttf the service is told /data/fonts/Foo.ttf. This matches the staged
            // file only while name has no directory part, because savePath is built from name but
            // the copy uses the last segment of path.
            copyFile2Dir(new File(path), StoreApplication.getContext().getFilesDir(), true, true);
            String savePath = StoreApplication.getContext().getFilesDir()+"/" + name;
            setPermission(savePath);
            copyFile2Dir(savePath, FONT_SET_PATH, true, false);
            deleteFile(new File(savePath));
            remote_fontSet(FONT_SET_PATH + name);
            ret = true;
            
        }
		return ret;
	}
	
    /**
     * Writes the path, or null as set2DefaultFont passes, and transacts code 7; the reply is never
     * read and failures are only printed.
     */
    public void remote_fontSet(String path) {
        IBinder b = getUitechnoService();
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeString(path);
        try {
            b.transact(7, data, reply, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        data.recycle();
        reply.recycle();
    }
    
    /**
     * Reads the current font path by reflection, calling a static method found with
     * getDeclaredMethod on a platform font class, and returns the part after the last slash:
     * /system/fonts/Roboto-Regular.ttf gives Roboto-Regular.ttf. Returns null if the class, the
     * method or the call fails.
     */
    public String getCurrentFontFileName(){
    	String fontPath = null;
        String fontFileName = null;
    	try {
    		Class<?> fontUtil = Class.forName("com.zenlalio.android.font.FontUtil");
    		Method method = fontUtil.getDeclaredMethod("native_GetDefaultFontPath");
        	method.setAccessible(true);
    		fontPath = (String) method.invoke(null);
    		if (fontPath.equals("/system/fonts/Roboto-Regular.ttf")) {
    			fontPath = "system/fonts/Roboto-Regular.ttf";
    		}
            fontFileName = fontPath.substring(fontPath.lastIndexOf("/") + 1);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return fontFileName;
    }
	
	
	/**
	 * The isPaid flag alone decides default handling, for themes here and for fonts in
	 * isDefaultFont.
	 */
	private boolean isDefaultTheme(ThemeSet info){
		return info.isPaid;
	}
	
	private boolean isDefaultFont(LocalItem info){
		return info.isPaid;
	}

	private boolean checkTheme(File file){

		return true; 
	}
	
	
	/**
	 * 恢复默认主题
	 * 
	 * @hide
	 */
	private boolean resumeDefaultTheme() {
		boolean result = false;
		try {

			// 清空设置过的壁纸
			ThemeLog.debug(TAG,"clearWallpaper!");
			WallpaperManager wpManager = WallpaperManager
					.getInstance(mApplicationContext);
			try {
				// The wallpaper is cleared only when getWallpaperInfo is null, meaning no live
				// wallpaper is set, so a live wallpaper stays. An exception here fails the restore
				// before any property changes.
				if (wpManager.getWallpaperInfo() == null) {
					wpManager.clear();
				}
			} catch (Exception e) {
				e.printStackTrace();
				return result;
			}

			// 设置主题属性为default
			SystemProperties_set(COMMON_TEHEM_PATH, DEFAULT_THEME_PROPERTY_VALUE);
			// 清除拷贝的原theme文件
			clearThemeFiles();
			try {
				// reflectClearBitmap catches its own exceptions, so a missing hidden method is
				// only printed and the restore goes on; this catch sees only errors raised outside
				// it.
				reflectClearBitmap("clear", wpManager);
				reflectClearBitmap("clearKeyguard", wpManager);

				// 这里需要清除原来的设置的锁屏和主屏幕的图片
				reflectClearBitmap("clearLauncherMenu", wpManager);
			} catch (Exception e) {
				e.printStackTrace();
				return result;

			}
			// Turns the theme lock screen off with isZooking false and tells SystemUI at once; the
			// general theme-changed broadcast follows 500 ms later on the Timer's own thread.
			Intent intentSetLockscreenWithTheme = new Intent();
			intentSetLockscreenWithTheme.setAction(SET_THEME_LOCKSCREEN_BROADCAST);
			intentSetLockscreenWithTheme.putExtra("isZooking", false);
			mApplicationContext.sendBroadcast(intentSetLockscreenWithTheme);
			sendSystemUIChangedBroadCast(mApplicationContext,
					"THEME_TYPE_MULTIPLE_PACKAGE",
					"THEME_SUBTYPE_MULTIPLE_COMMON");

			final int THEME_PATH_DHANGED_TIME_LIMIT = 500;
			// 再次发送广播
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					sendThemeChangedBroadCast(mApplicationContext,
							"THEME_TYPE_MULTIPLE_PACKAGE",
							"THEME_SUBTYPE_MULTIPLE_COMMON");
				}
			};
			Timer timer = new Timer();
			timer.schedule(task, THEME_PATH_DHANGED_TIME_LIMIT);

			// 存储默认设置成功
			result = true;

		} catch (Exception e) {
			e.printStackTrace();
			result = false; // 存储失败
		}
		return result;
	}
	/**
	 * Runs on a pool thread and returns true only after the unzip succeeds; the later lock screen
	 * and wallpaper steps do not affect the result.
	 */
	private boolean applyCommonTheme(ThemeSet info) {
		boolean ret = false;
		String themePath = info.file.getAbsolutePath();
		
		if (themePath == null || themePath.isEmpty()) {
			return ret;
			// 判断传递进来的参数是否为空
		}
		ThemeLog.debug(TAG,"applyCommonTheme start:" + themePath);
		// Pointing the property at the default and clearing THEME_PATH come first, so every early
		// return below leaves the default value set and the directory cleared.
		SystemProperties_set(COMMON_TEHEM_PATH, DEFAULT_THEME_PROPERTY_VALUE);
		clearThemeFiles();
		
		// The package is copied to temp.theme in the app's files directory with 0755, and that
		// copy, not the original, is what the service unzips.
		String desPath = mApplicationContext.getFilesDir() + "/temp.theme";
		boolean copyFlag = FileUtil2.copyFile(info.file, new File(desPath),
				THEME_PATH_PERMISSION);
		if (!copyFlag) {
			ThemeLog.debug(TAG,"copy failed!");
			return ret;
		}

		// 存储主题解压
		
		int resultUnzipThemeFiles=-1;
		File themeTmpFile = new File(desPath);

		// 从zip中读取lockscreen文件
		String destPath = ThemeConstants.THEMES_DIR + ".velvotia_lockscreen";
		InputStream in = null;
		ZipFile zipFile = null;
		try {
			// The lock screen part is read from the original package, not the temp copy, and an
			// error here fails the theme before unzipping. If the package has no lockscreen entry,
			// the private lockscreen folder is left as it was.
			zipFile = new ZipFile(info.file.getAbsoluteFile());
			ZipEntry zipEntry = zipFile.getEntry("lockscreen");
			if (null != zipEntry) {
				in = zipFile.getInputStream(zipEntry);
				//从输入流中写入文件
				copyFile(in,new File(destPath));
				String lockscreenFolder = StoreApplication.getContext().getDir("lockscreen", 0).getAbsolutePath();
				FileUtil2.clearDirectory(lockscreenFolder);
				FileUtil2.unzipFile(destPath, lockscreenFolder);
				//成功解压后放上个成功处理的文件
				File lsFile = new File(lockscreenFolder + File.separator + "success");
				lsFile.createNewFile();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return ret;
		} finally{
			if (in != null) {
				try { in.close(); } catch (IOException e) {e.printStackTrace();}
			}
			if (zipFile != null) {
				try { zipFile.close(); } catch (IOException e) { e.printStackTrace(); }
			}
		}

		// 修改权限
		FileUtil2.setFilePermissions(themeTmpFile.getPath(),
				THEME_PATH_PERMISSION);
		long startUpzip = System.currentTimeMillis();
		// The service's reply int is read even if transact threw; any value other than 1 counts as
		// failure and clears THEME_PATH again.
		resultUnzipThemeFiles=unZipThemeFiles(themeTmpFile.getPath());
		ThemeLog.debug(TAG,"unzip time: " + (System.currentTimeMillis()-startUpzip));
		ThemeLog.debug(TAG,"unzip result: " + resultUnzipThemeFiles);
		// 在解压失败时，删除主题
		if (resultUnzipThemeFiles != 1) {
			clearThemeFiles();
			return ret;
		}
		// 复制用户设置过的主题到主题目录下
		copyUserTheme(mApplicationContext);

		// Properties are switched to the new directory only after the unpack succeeded; the
		// source-path key gets the original package path, not temp.theme.
		SystemProperties_set(COMMON_TEHME_PATH_LAUNCHER, "false");
		SystemProperties_set(COMMON_TEHEM_PATH, THEME_PATH);
		SystemProperties_set(COMMON_THEME_SOURCE_PATH, themePath);
		
		SystemProperties_set("persist.systemui.theme_changed", "" + 1);
		// The service gets the type and subtype constants as the decimal strings "256" and "1".
		YLUIThemeService_themeChanged("" + THEME_TYPE_MULTIPLE_PACKAGE, ""
				+ 1);

		// 锁屏路径的获取
		File lockscreen = new File(THEME_PATH + "/lockscreen");
		// THEME_PATH/lockscreen decides the lock screen path. When present, the unpacked lock
		// screen is announced with the theme id. Otherwise the theme lock screen is turned off and
		// the package's keyguard wallpaper is applied to the lock screen.
		if (lockscreen.exists()) {
			// A themeCount of 1 sets Vlife_Path and sends the keyguard broadcast with the path;
			// the property is cleared again after the theme-id broadcast below.
			boolean isZooking = info.themeCount == 1;
			if (isZooking) {
				FilePermissions.setSystemProperty("Vlife_Path", lockscreen.getAbsolutePath());
				Intent intent = new Intent();
				intent.setAction(VLIFE_SET_WITHIN_KEYGUARD);
				intent.putExtra("isZooking", true);
				intent.putExtra("path", lockscreen.getAbsolutePath());
				mApplicationContext.sendBroadcast(intent);
			}
			// The theme id is the file name minus its last six characters:
			// /sdcard/themes/abc123.theme gives abc123.
			String themeid = themePath.substring(themePath.lastIndexOf('/')+1, themePath.length()-6);
			Log.e(TAG, "lockscreen.getAbsolutePath()=" + lockscreen.getAbsolutePath());
			sendThemeLockscreenChangeBroadcast(mApplicationContext, lockscreen.getAbsolutePath(), themeid);
			FilePermissions.setSystemProperty("Vlife_Path", null);
			try {
				mApplicationContext.sendBroadcast(new Intent(LOCKSCREEN_SET_SUCCESS));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Intent intentSetLockscreenWithTheme = new Intent();
			intentSetLockscreenWithTheme.setAction(SET_THEME_LOCKSCREEN_BROADCAST);
			intentSetLockscreenWithTheme.putExtra("isZooking", false);
			mApplicationContext.sendBroadcast(intentSetLockscreenWithTheme);
			
			Intent intentWP2LBC = new Intent();
			intentWP2LBC.setAction("android.intent.action.KEYGUARD_WALLPAPER_HANGED");
			mApplicationContext.sendBroadcast(intentWP2LBC);
			
			// Decoded at half size. Its outcome is not part of the result, and applyWP2Lockscreen
			// recycles the bitmap after use.
			Bitmap localW2 = this.getBitmap_static(themePath, THEME_WALLPAPER_PATH+KEYGUARD_WALLPAPER_NAME, true);
			applyWP2Lockscreen(localW2);
		}

		// The launcher wallpaper is read straight from the original package.
		setLauncherWallpaper2(themePath);
		sendSystemUIChangedBroadCast(mApplicationContext,
				"THEME_TYPE_MULTIPLE_PACKAGE",
				"THEME_SUBTYPE_MULTIPLE_COMMON");

		// Same delayed second broadcast as in resumeDefaultTheme: SystemUI now, theme-changed
		// after 500 ms.
		final int THEME_PATH_DHANGED_TIME_LIMIT_MILLLONCENDS = 500;

		// 延迟再次发送主题改变广播
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				sendThemeChangedBroadCast(mApplicationContext,
						"THEME_TYPE_MULTIPLE_PACKAGE",
						"THEME_SUBTYPE_MULTIPLE_COMMON");
			}
		};
		Timer timer = new Timer();
		timer.schedule(task, THEME_PATH_DHANGED_TIME_LIMIT_MILLLONCENDS);

		ret = true;
		return ret;
		
	}
	
	/**
	 * 设置系统属性
	 * 
	 * @hide
	 */
	private boolean SystemProperties_set(String paramString1,
			String paramString2) {
		// Returns what transact returns, or false when it throws, including when the service
		// lookup gave null; only the isPaid lock-screen path uses this value.
		boolean bool = false;
		IBinder b = getUitechnoService();
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();

		// 写入服务所需的参数
		data.writeString(paramString1);
		data.writeString(paramString2);

		// 用transact方法调用远程方法
		try {
			bool = b.transact(2, data, reply, 0);
		} catch (Exception e) {
			ThemeLog.error(TAG,e.toString());
		}
		data.recycle();
		reply.recycle();
		return bool;
	}
	
	/**
	 * Asks the service, under the same code as clearThemeFiles, to clear the given path; only
	 * RemoteException is caught here, so other exceptions reach the caller.
	 */
	public void clearFiles(String path) {
		IBinder b = getUitechnoService();
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		data.writeString(path);
		try {
			b.transact(4, data, reply, 0);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		data.recycle();
		reply.recycle();
	}
	
	/**
	 * Deletes a directory tree locally, children before the directory itself, since File.delete
	 * fails on a non-empty directory; delete results are ignored, so a failure is silent.
	 */
	public void deleteFile(File file) {
		if (file != null && file.exists() && file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null && files.length > 0) {
				for (File tempFile : files) {
					deleteFile(tempFile);
				}
			}
			file.delete();
		} else if (file != null) {
			file.delete();
		}
	}

	/**
	 * Same transaction as clearFiles, but always for THEME_PATH, and any exception is caught and
	 * logged.
	 */
	private void clearThemeFiles() {
		IBinder b = getUitechnoService();
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		data.writeString(THEME_PATH);
		try {
			b.transact(4, data, reply, 0);
		} catch (Exception e) {
			ThemeLog.error(TAG,e.toString());
			e.printStackTrace();
		}
		data.recycle();
		reply.recycle();

	}

	/**
	 * Sends the archive path and THEME_PATH and returns the int the service wrote back;
	 * applyCommonTheme accepts only 1.
	 */
	private int unZipThemeFiles(String filesPath) {
		int result = -1;
		IBinder b = getUitechnoService();
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		data.writeString(filesPath);
		data.writeString(THEME_PATH);
		try {
			b.transact(5, data, reply, 0);
		} catch (Exception e) {
			ThemeLog.error(TAG,e.toString());
			e.printStackTrace();
		}
		result = reply.readInt();
		data.recycle();
		reply.recycle();
		return result;
	}

	/**
	 * 复制用户设置过的主题到data目录下
	 * 
	 * @hide
	 */
	public boolean copyUserTheme(Context context) {
		// The user theme path comes from a system property read by reflection, and an empty or
		// unreadable value returns false. Otherwise the service copies it into THEME_PATH without
		// creating a same-named subfolder, and true is returned whatever that copy returned.
		String oldFilePath = SystemProperties_get(THEME_PROPERTY_USERTHEME_PATH);
		if (oldFilePath == null || oldFilePath.equals("")) {
			return false;
		}
		copyFile2Dir(oldFilePath, THEME_PATH, true, false);
		return true;
	}
	
	/**
	 * Service-side copy: the flags go as the strings "true" or "false", and the reply string is
	 * parsed with Boolean.parseBoolean, so a null or any other reply gives false, as does any
	 * exception. The parcels are recycled in finally after the return value is computed.
	 */
	public boolean copyFile2Dir(String oldPath, String newPath, boolean cover,
            boolean recursion) {
        
        IBinder b = getUitechnoService();
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
		
		data.writeString(oldPath);
        data.writeString(newPath);
        data.writeString(cover + "");
        data.writeString(recursion + "");
        try {
            b.transact(6, data, reply, 0);
            return Boolean.parseBoolean(reply.readString());
        } catch (Exception e) {
        	e.printStackTrace();
        }finally{
        	 data.recycle();
             reply.recycle();
        }
		return false;
    }
	
	public static boolean copyFile2Dir(File oldFile, File desFolder, boolean cover,
            boolean recursion) {
        // Local copy using the default permission COOLSHOW_PERMISSION.
        return copyFile2Dir(oldFile, desFolder, cover, recursion, COOLSHOW_PERMISSION);
    }
	
	
	/**
     * 复制文件或文件夹到目标目录
     * @param oldFile
     * @param desFolder
     * @param cover 是否覆盖
     * @param recursion 是否复制到目标目录下的同名子目录
     * @return 是否拷贝成功
     */
    public static boolean copyFile2Dir(File oldFile, File desFolder, boolean cover, boolean recursion, int permission) {
        boolean result = true;
        // A missing destination is created and given the permission; if mkdirs fails, the
        // isDirectory check below returns false.
        if (!desFolder.exists()) {
            desFolder.mkdirs();
            FileUtil2.setFilePermissions(desFolder.getPath(), permission);
        }
        if (!desFolder.isDirectory()) {
            result = false;
        } else {
            // The target keeps the source's own name inside desFolder.
            File file = new File(desFolder.getAbsolutePath()+"/"+oldFile.getName());
            if (oldFile.isDirectory()) {
                // With recursion, /a/fonts copied to /b lands in /b/fonts; without it, the
                // children of /a/fonts go straight into /b. Children are always copied with
                // recursion true, so nested folders keep their structure.
                if (recursion) {
                    if (!file.exists()) {
                        result = file.mkdir();
                        if (!result) {
                            return false;
                        }
                        FileUtil2.setFilePermissions(file.getPath(), permission);
                    }
                    desFolder = file;
                }
                result = true;
                File[] files = oldFile.listFiles();
                if (files != null && files.length > 0) {
                    for (File fileTemp : files) {
                        result = copyFile2Dir(fileTemp, desFolder, cover, true, permission);
                        // The first failing child stops the copy and returns false; copies made
                        // earlier stay.
                        if (!result) {
                            return false;
                        }
                    }
                }
            }
            else{
            	// An existing file is kept when cover is false, and that still counts as success.
            	if (cover || !file.exists()) {
                    result = FileUtil2.copyFile(oldFile, file, permission);
                } 
            }
        }
        return result;
    }
    
	/**
     * 递归地将文件权限设置为0644
     */
    public void setPermission(String path) {
        // A missing path does nothing; directories are walked, but only regular files get the
        // permission.
        File file = new File(path);
        if (file.exists()) {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files != null && files.length > 0) {
                    for (File f : files) {
                        setPermission(f.getPath());
                    }
                }
            } else {
            	FileUtil2.setFilePermissions(file.getPath(), COOLSHOW_PERMISSION);
            }
        }

    }
	
    private void setLauncherWallpaper(Context mContext, String themePath) {
		// 清空设置过的壁纸
		ThemeLog.debug(TAG, "clearWallpaper!");
		WallpaperManager wpManager = WallpaperManager
				.getInstance(mContext);
		try {
			if (wpManager.getWallpaperInfo() == null) {
				wpManager.clear();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			reflectClearBitmap("clearLauncherMenu", wpManager);
			
			Bitmap bitmap = getBitmap_static(themePath,
					THEME_WALLPAPER_PATH+LAUNCHER_WALLPAPER_NAME, true);
			if (bitmap != null) {
				wpManager.setBitmap(bitmap);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * @hide
	 */
	public void reflectClearBitmap(String mothodName, WallpaperManager wpManager) {
		// getDeclaredMethod finds only methods declared on WallpaperManager itself, here ones with
		// no arguments. setAccessible lets non-public ones be invoked, and any failure is only
		// printed.
		try {
			Method method = WallpaperManager.class
					.getDeclaredMethod(mothodName);
			method.setAccessible(true);
			method.invoke(wpManager);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 从主题包中读取图片
	 * 
	 * @param path
	 *            主题包路径
	 * @param filter
	 *            包内图片路径
	 * @param sampleSize
	 *            是否缩小采样
	 * @return
	 */
	public Bitmap getBitmap_static(String path, String filter, boolean sampleSize) {
		BitmapFactory.Options opts = null ;
		// inSampleSize 2 halves each side, so a 1080x1920 image decodes as 540x960; with
		// sampleSize false the options stay null and the image decodes at full size.
		if (sampleSize) {
			opts = new BitmapFactory.Options();
			opts.inSampleSize = 2;		
		}
		Bitmap bm = null;
		ZipFile zipFile = null;
		InputStream in = null;
		try {
			zipFile = new ZipFile(new File(path));
			ZipEntry zipEntry = zipFile.getEntry(filter);
			// A missing entry, an unreadable archive or undecodable data each give null.
			if (zipEntry == null)
				return bm;
			in = zipFile.getInputStream(zipEntry);
			bm = BitmapFactory.decodeStream(in, null, opts);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bm;
	}

	
	/**
	 * Looks the binder service up by name through the hidden ServiceManager.getService, by
	 * reflection, and any failure gives null. Each transaction helper calls this anew instead of
	 * keeping the binder.
	 */
	private IBinder getUitechnoService() {
		IBinder b = null;
		try {
			Class<?> serviceManager = Class.forName("android.os.ServiceManager");
			Method method = serviceManager.getMethod("getService", String.class);
			b = (IBinder) method.invoke(null, "uitechnoService");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return b;
	}
	
	/**
	 * Reads a system property through the hidden SystemProperties.get(String), by reflection; null
	 * if the reflection fails.
	 */
	private String SystemProperties_get(String key) {
		String value = null;
		try {
			Class<?> systemProperties = Class
					.forName("android.os.SystemProperties");
			Method method = systemProperties.getMethod("get", String.class);
			value = (String) method.invoke(null, key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	/**
	 * Tells the service about a theme change with type and subtype strings under code 261; errors
	 * are logged and the parcels recycled in finally.
	 */
	public void YLUIThemeService_themeChanged(String themeType,String themeSubType) {
		IBinder b = getUitechnoService();
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		data.writeString(themeType);
		data.writeString(themeSubType);
		try {
			b.transact(261, data, reply, 0);
		} catch (Exception e) {
			Log.e(TAG, "YLUIThemeService_themeChanged", e);
		} finally {
			data.recycle();
			reply.recycle();
		}
	}
	
	/**
	 * 发送主题锁屏的变化广播
	 * 
	 * @param ctx
	 * @param path
	 * @param themeid
	 */
	public static void sendThemeLockscreenChangeBroadcast(Context ctx, String path, String themeid) {
		// Both flags are always true here, and receivers also get the lock screen path and the
		// theme id.
		Intent i = new Intent();
		
		i.setAction(SET_THEME_LOCKSCREEN_BROADCAST);
		i.putExtra("isZooking", true);
		i.putExtra("path", path);
		i.putExtra("themeid", themeid);
		i.putExtra("setwiththeme", true);
		ctx.sendBroadcast(i);
	}

    /**
     * Broadcasts to the current user only, unlike sendThemeChangedBroadCast, which targets all
     * users.
     */
    public void sendSystemUIChangedBroadCast(Context context, String themeType,
            String subThemeType) {
        Intent i = new Intent();
        i.setAction("android.intent.action.THEME_CHANGED_SYSTEMUI");
        i.putExtra("app_restart_key", true);
        i.putExtra("themeType", themeType);
        i.putExtra("subThemeType", subThemeType);
        String style = "";
        // style stays empty only on RemoteException; otherwise it is whatever the service replied,
        // which may be null.
        try {
            style = YLUIThemeService_getThemeProperty("style");
        } catch (RemoteException e) {
        }
        i.putExtra("style", style);
        context.sendBroadcast(i);
    }
	
    /**
     * Sends the key under code 273 and reads one string back; the parcels are recycled even when
     * transact throws, and its exceptions go to the caller.
     */
    public String YLUIThemeService_getThemeProperty(String key)
            throws RemoteException {
        String res = null;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeString(key);
            getUitechnoService().transact(273, data, reply, 0);
            res = reply.readString();
        } finally {
            data.recycle();
            reply.recycle();
        }
        return res;
    }
    
    
	
	/**
	 * 发送主题的变化广播
	 * 
	 * @param context
	 * @param themeType
	 * @param subThemeType
	 */
	public void sendThemeChangedBroadCast(Context context, String themeType,
			String subThemeType) {
		Intent i = new Intent();
		i.setAction("android.intent.action.THEME_CHANGED");
		i.putExtra("app_restart_key", true);
		i.putExtra("themeType", themeType);
		i.putExtra("subThemeType", subThemeType);
		String style = "";
        try {
            style = YLUIThemeService_getThemeProperty("style");
        } catch (RemoteException e) {
        }
		i.putExtra("style", style);
		// UserHandle.ALL is a static field, so get ignores its argument; if the reflective lookup
		// or sendBroadcastAsUser fails, the broadcast is not sent at all.
		try {
			Class<?> userHandleCls = Class.forName("android.os.UserHandle");
			UserHandle userHandle = (UserHandle) userHandleCls.getField("ALL").get(userHandleCls);
			context.sendBroadcastAsUser(i, userHandle);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean applyWallpaper(final ThemeStatus info,
			final ApplyCallBack callback, final boolean setToDesktop, final boolean setToLockscreen) {
		boolean ret = false;
		// A missing file reports onError and returns false without starting a task.
		if (info == null || info.file == null || !info.file.exists()) {
            if (callback != null) callback.onError(mApplicationContext.getString(R.string.set_wallpaper_failed));
            return ret;
        }
        
        // Reset per call. Each selected target that fails turns it false, and with neither target
        // selected the task reports success.
        mApplyWallpaperSuccess = true;
        mApplyWallpaperTask = new AsyncDialogTask(mApplicationContext) {
        	@Override
        	protected void onPreExecute() {
        		super.onPreExecute();
				callback.onApplyPreExecute();
        	}

			@Override
			protected Void doInBackground(Void... arg0) {
				// Desktop and lock screen are set independently; the lock-screen step runs even if
				// the desktop step failed.
				if(setToDesktop){
					if(!applyWP2Desktop(info.file)) mApplyWallpaperSuccess = false;
				}
				if(setToLockscreen){
					if(!applyWP2Lockscreen(info.file)) mApplyWallpaperSuccess = false;
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if(mApplyWallpaperSuccess){
					callback.onApplySuccess(mApplicationContext.getString(R.string.set_wallpaper_success));
				}else{
					callback.onApplyFail();
				}
			}
        	
        };
        
        mApplyWallpaperTask.executeOnExecutor(executor);
        
        ret = true;
        
        return ret;
		
	}
	
	/**
	 * On SDK 24 and up, the four-argument setStream is called by reflection with no crop, no
	 * backup and FLAG_SYSTEM, so only the home screen wallpaper changes; older releases use plain
	 * setStream. Returns false on any exception, and the stream is always closed.
	 */
	private boolean applyWP2Desktop(File wallpaperFile) {
		boolean ret = true;
		WallpaperManager wpm = WallpaperManager.getInstance(StoreApplication.getContext());
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(wallpaperFile);
			if(Build.VERSION.SDK_INT >= 24){
				Method method = WallpaperManager.class.getMethod("setStream", InputStream.class, Rect.class, boolean.class, int.class);
				method.invoke(wpm, fis, null, false, WallpaperManager.FLAG_SYSTEM);
			}else{
				wpm.setStream(fis);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return ret;
	}
	
	/**
	 * Decodes the file at full size and sets it as the lock-screen wallpaper. SDK 24 and up use
	 * setBitmap with a crop covering the whole bitmap and FLAG_LOCK; older releases use the hidden
	 * setKeyguardBitmap. An undecodable file gives a null bitmap, getWidth throws, and the result
	 * is false. The bitmap is recycled here.
	 */
	private boolean applyWP2Lockscreen(File wallpaperFile) {
		boolean ret = true;
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeFile(wallpaperFile.getAbsolutePath());
			WallpaperManager wpm = WallpaperManager.getInstance(StoreApplication.getContext());
			if(Build.VERSION.SDK_INT >= 24){
				Method method = WallpaperManager.class.getMethod("setBitmap", Bitmap.class, Rect.class, boolean.class, int.class);
				method.invoke(wpm, bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), false, WallpaperManager.FLAG_LOCK);
			}else{
				Method method = WallpaperManager.class.getDeclaredMethod("setKeyguardBitmap", Bitmap.class);
				method.setAccessible(true);
				method.invoke(wpm, bitmap);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
		} finally {
			if (bitmap != null) {
				bitmap.recycle();
			}
		}
		return ret;
	}//end applyWP2Lockscreen
	
	/**
	 * Same as the File overload, but takes a bitmap the caller decoded and recycles it in finally,
	 * so the caller must not use it afterwards. A null bitmap returns false on SDK 24 and up.
	 */
	private boolean applyWP2Lockscreen(Bitmap bitmap) {
		boolean ret = true;
		try {
			WallpaperManager wpm = WallpaperManager.getInstance(mApplicationContext);
			if(Build.VERSION.SDK_INT >= 24){
				Method method = WallpaperManager.class.getMethod("setBitmap", Bitmap.class, Rect.class, boolean.class, int.class);
				method.invoke(wpm, bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), false, WallpaperManager.FLAG_LOCK);
			}else{
				Method method = WallpaperManager.class.getDeclaredMethod("setKeyguardBitmap", Bitmap.class);
				method.setAccessible(true);
				method.invoke(wpm, bitmap);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
		} finally {
			if (bitmap != null) {
				bitmap.recycle();
			}
		}
		return ret;
	}//end applyWP2Lockscreen
	
	/**
	 * Sets the home-screen wallpaper from the package's launcher wallpaper entry, with FLAG_SYSTEM
	 * on SDK 24 and up. A missing entry or unreadable archive leaves the wallpaper unchanged, and
	 * no failure is reported. The stream is closed before the zip file.
	 */
	private void setLauncherWallpaper2(String zipPath) {
		InputStream in = null;
		WallpaperManager wpm = WallpaperManager.getInstance(mApplicationContext);
		ZipFile zipFile = null;
		
		// 打开主题包并读取桌面壁纸
		try {
			zipFile = new ZipFile(new File(zipPath));
			ZipEntry zipEntry = zipFile.getEntry(THEME_WALLPAPER_PATH + LAUNCHER_WALLPAPER_NAME);
			if (null != zipEntry) {
				in = zipFile.getInputStream(zipEntry);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		if (in != null) {
			try {
				if(Build.VERSION.SDK_INT >= 24){
					Method method = WallpaperManager.class.getMethod("setStream", InputStream.class, Rect.class, boolean.class, int.class);
					method.invoke(wpm, in, null, false, WallpaperManager.FLAG_SYSTEM);
				}else{
					wpm.setStream(in);
				}									
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (zipFile != null) {
			try {
				zipFile.close();
			} catch (IOException e) { e.printStackTrace(); }
		}
	}
	 
}
