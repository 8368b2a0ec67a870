package com.quadetia.framework.live_wallpaper;

import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

/**
 * 动态壁纸总体管理的接口
 */
public interface WallpaperController {

    /**
     * 初始化管理器
     * @param service, 动态壁纸所用的服务
     */
    void initialize(String path, WallpaperService service);
    
    /**
     * 绑定所属的Surface
     * @param surfaceHolder, 所属的Holder
     */
    void attachSurface(SurfaceHolder surfaceHolder);
    
    /**
     * 应用模块的表面改变了
     * @param surfaceHolder, 所属的Holder
     */
    void updateSurface(SurfaceHolder surfaceHolder, int format, int width, int height);
    
    /**
     * 设置由外部推荐的展现尺寸进行
     * @param desiredWidth
     * @param desiredHeight
     */
    void setDesiredSize(int desiredWidth, int desiredHeight);

    /**
     * 处理具体的surface创建
     * @param surfaceHolder, 所属的Holder
     */
    void surfaceCreated(SurfaceHolder surfaceHolder);
    
    /**
     * 处理具体的surface销毁
     * @param surfaceHolder, 所属的Holder
     */
    void surfaceDestroyed(SurfaceHolder surfaceHolder);
    
    /**
     * 表示surface需要进行重新绘制了
     * @param surfaceHolder, 所属的Holder
     */
    void surfaceRedrawNeeded(SurfaceHolder surfaceHolder);
    
    /**
     * 表示当前是否可见
     * @param visible, 如果可见传入true
     */
    void setVisible(boolean visible);
    
    void applyOffsets(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset);
    
    void handleTouch(MotionEvent event);
    
    /**
     * 指示当前壁纸应用到服务中
     */
    boolean isApplied();
    
    /**
     * 释放资源
     */
    void release();

    void refresh();
}
