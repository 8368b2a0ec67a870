/*
 * Hosts a live wallpaper by passing each engine callback on to the static LiveWallpaperLoader, and
 * switches wallpapers when a change broadcast carries a new path. onCreate reads the channel from
 * manifest meta-data, then initializes the loader and binds it to this service before any engine
 * exists. A received path is queued on a Handler created in onCreate, which calls changeWallpaper
 * to apply it and refresh. Engines share the service's engineCount, so the loader is released when
 * the last engine is destroyed and again when the service is destroyed.
 */
package com.quadetia.framework.live_wallpaper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.velvotia.framework.cfg.FrameworkCfg;
import com.velvotia.framework.util.LogEx;

/**
 * 用于展示动态壁纸的服务类（本身是符合android图片壁纸服务格式的规范）
 */
public class WallpaperServiceImpl extends WallpaperService{
        
    /** 用于接受动态壁纸改变的广播接受者 **/
    private BroadcastReceiver changeReceiver = null;
    /** 用于异步处理动态壁纸改变的消息队列 **/
    private Handler messageHandler = null;
    /** 当前存活的壁纸引擎数量 **/
    private int engineCount = 0;
    
    @Override
    public void onCreate() {
        super.onCreate();
        
        LogEx.getInstance().d("WallpaperServiceImpl", "onCreate()++");
        
        // Any exception here, such as a missing package or null metaData, is swallowed, so
        // FrameworkCfg keeps whatever channel it held before.
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(),  PackageManager.GET_META_DATA);
            FrameworkCfg.setChannel(appInfo.metaData.getString("IBIMUYUCHANNEL")); 
        }catch (Exception e) {
        }
        
        // init must run before attachService, and attachService reads the channel set just above,
        // so the meta-data lookup has to come first.
        LiveWallpaperLoader.init(this.getApplicationContext(), "serviceDex");
        LiveWallpaperLoader.attachService(FrameworkCfg.getChannel(), this);
        
        /** 初始化动态壁纸切换的消息处理 **/
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only what 0 carries a path; every other message goes straight to the default
                // handling below.
                if(msg.what == 0) {
                    String path = (String)msg.obj;
                    WallpaperServiceImpl.changeWallpaper(WallpaperServiceImpl.this, path, false);
                }
                super.handleMessage(msg);
            }
        };
        
        /** 初始化动态壁纸改变的广播接受者 **/
        changeReceiver = new BroadcastReceiver() {
            
            @Override
            public void onReceive(Context context, Intent intent) {
                
                String path = intent.getStringExtra("velvotia_livewallpaper_path");              
                // A missing or empty extra is ignored, so no change is queued.
                if (path != null && path.length() > 0) {
                    /** 先删除操作，然后构建新的操作到消息队列 **/
                    messageHandler.removeMessages(0);
                    // Pending change messages were removed first, so quick broadcasts collapse: if
                    // paths A and then B arrive before the handler runs, only B is applied.
                    Message msg = messageHandler.obtainMessage(0, path);
                    messageHandler.sendMessage(msg);
                }
            }
        };

        /** 注册接受者 **/
        IntentFilter filter = new IntentFilter("com.velvotia.livewallpaper.CHANGED");
        // The receiver is registered at runtime, so it only hears broadcasts while this service is
        // alive; onDestroy unregisters it.
        registerReceiver(changeReceiver, filter);
        
        LogEx.getInstance().d("WallpaperServiceImpl", "onCreate()--");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogEx.getInstance().d("WallpaperServiceImpl", "onDestroy()++");

        // The null check and reset make a repeated onDestroy skip the unregister call.
        if(changeReceiver != null) {
            unregisterReceiver(changeReceiver);
            changeReceiver = null;
        }

        // The loader is released here even if the last engine's onDestroy has already released it.
        LiveWallpaperLoader.release();

        LogEx.getInstance().d("WallpaperServiceImpl", "onDestroy()++");
    }

    //绘制监听
    public class WallpaperEngine extends Engine {

        public WallpaperEngine() {
            super();
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            // WallpaperService can run several engines at once, for example a preview next to the
            // active wallpaper, so this shared counter tracks how many are alive.
            engineCount++;
            LiveWallpaperLoader.attachSurface(surfaceHolder);
            // Without this call the framework never delivers onTouchEvent, and handleTouch is
            // never reached.
            setTouchEventsEnabled(true);

            LogEx.getInstance().d("WallpaperServiceImpl", "WallpaperEngine.onCreate()");
        }

        @Override
        public void onDestroy() {
            engineCount--;
            // Releasing only at zero keeps the loader alive for the remaining engine: with two
            // engines the count drops from 2 to 1 with no release, then from 1 to 0 and releases.
            if(engineCount <= 0) {
                LiveWallpaperLoader.release();
            }
            LogEx.getInstance().d("WallpaperServiceImpl", "WallpaperEngine.onDestroy()");
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            LiveWallpaperLoader.setVisible(visible);
            LogEx.getInstance().d("WallpaperServiceImpl", "WallpaperEngine.onVisibilityChanged(), visible="+visible);
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset,
                float xOffsetStep, float yOffsetStep, int xPixelOffset,
                int yPixelOffset) {
            LiveWallpaperLoader.applyOffsets(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
            LogEx.getInstance().d("WallpaperServiceImpl", "WallpaperEngine.onOffsetsChanged()");
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format,
                int width, int height) {
            LiveWallpaperLoader.updateSurface(holder, format, width, height);
            LogEx.getInstance().d("WallpaperServiceImpl", "WallpaperEngine.onSurfaceChanged()");
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            LiveWallpaperLoader.surfaceCreated(holder);
            LogEx.getInstance().d("WallpaperServiceImpl", "WallpaperEngine.onSurfaceCreated()");
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            LiveWallpaperLoader.surfaceDestroyed(holder);
            LogEx.getInstance().d("WallpaperServiceImpl", "WallpaperEngine.onSurfaceDestroyed()");
        }

        @Override
        public void onSurfaceRedrawNeeded(SurfaceHolder holder) {
            LiveWallpaperLoader.surfaceRedrawNeeded(holder);
            LogEx.getInstance().d("WallpaperServiceImpl", "WallpaperEngine.onSurfaceRedrawNeeded()");
        }

        @Override
        public void onDesiredSizeChanged(int desiredWidth, int desiredHeight) {
            LiveWallpaperLoader.setDesiredSize(desiredWidth, desiredHeight);
            LogEx.getInstance().d("WallpaperServiceImpl", "WallpaperEngine.onDesiredSizeChanged()");
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            LiveWallpaperLoader.handleTouch(event);

            LogEx.getInstance().d("WallpaperServiceImpl", "WallpaperEngine.onTouchEvent()");
        }
    }

    @Override
    public Engine onCreateEngine() {
        LogEx.getInstance().d("WallpaperServiceImpl", "onCreateEngine()");
        // Each call returns a fresh engine, and it is counted in its own onCreate, not here.
        return new WallpaperEngine();
    }
    
    /**
     * load and apply the live wallpaper
     * @param context
     * @param path, the live wallpaper path
     * @param isBootTime true when called at boot time; the wallpaper is then loaded but not refreshed
     */
    static void changeWallpaper(Context context, String path, boolean isBootTime) {
        
        // A null or empty path is only logged, and the loader is left untouched.
        if(path != null && path.length() > 0) {
            LogEx.getInstance().d("WallpaperServiceImpl", "changeWallpaper(), used livewallpaper path="+path);
            long start_time = System.currentTimeMillis();

            // applyWallpaper always runs first; refresh runs only when it returns true and this is
            // not a boot-time call, and both other outcomes write the same error line.
            if(!LiveWallpaperLoader.applyWallpaper(context, path) || isBootTime) {
                LogEx.getInstance().e("WallpaperServiceImpl", "changeWallpaper(), applyWallpaper() return false!");
            }
            else {
                // Refresh failures are caught and logged, so an exception does not escape into the
                // Handler that called this method.
                try {
                    LiveWallpaperLoader.refresh();
                }
                catch(Exception e) {
                    LogEx.getInstance().e("WallpaperServiceImpl", "changeWallpaper(), refresh() failed: "+e);
                }
            }
            // The measured time covers applyWallpaper plus refresh when it runs.
            long timeused = System.currentTimeMillis() - start_time;
            LogEx.getInstance().d("WallpaperServiceImpl", "changeWallpaper(), change wallpaper need "+timeused+" ms");
        }
        else {
            LogEx.getInstance().e("WallpaperServiceImpl", "changeWallpaper(), path is null!");
        }
    }
}
