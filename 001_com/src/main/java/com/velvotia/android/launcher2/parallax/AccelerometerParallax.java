/*
 * Shifts the wallpaper as the device tilts. Each accelerometer event's x and y readings are
 * truncated to ints, scaled, added to the base offsets, and passed to WallpaperManager with the
 * stored window token. The class only looks up the accelerometer and never registers itself as a
 * listener, so a caller must do that and set the token first.
 */
package com.velvotia.android.launcher2.parallax;

import android.annotation.SuppressLint;
import android.app.WallpaperManager;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.util.Log;

/**
 * 重力感应视差
 */
@SuppressLint({ "NewApi", "ServiceCast" })
public class AccelerometerParallax implements SensorEventListener {

    private IBinder windowToken;    // 窗体Token
    
    private Context context;
    
    private float baseX;
    private float baseY;
    private float offsetX;
    private float offsetY;

    private WallpaperManager wallpaperManager;    // WallpaperManager实例
    
    // 重力感应相关
    private SensorManager sensorManager;
    private Sensor accelerometer;
    
    public AccelerometerParallax(Context context) {
        this.context = context;
        wallpaperManager = (WallpaperManager) context.getSystemService(Context.WALLPAPER_SERVICE);
        
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);   // 获取重力感应服务
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);          // 获取加速传感器
        
        // A missing accelerometer is only logged; construction still succeeds.
        if (accelerometer == null) {    // 设备不支持SensorManager
            Log.d("AccelerometerSensor", "Deveice not support SensorManager");
        }
    }
    
    public void setWindowToken(IBinder token) {
        windowToken = token;
    }
    
    // Tilt is added to these values, which start at zero until set.
    public void setBaseOffsets(float x, float y) {
        baseX = x;
        baseY = y;
    }
    
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor != null) {
            // The int cast truncates toward zero, so readings between -1 and 1 become 0; z is used
            // only for logging.
            int x = (int) event.values[0];
            int y = (int) event.values[1];
            int z = (int) event.values[2];
            Log.e("jsmith", "x ="+x+"y="+y+"z="+z);
            updateOffsets(x, y);
            applyWallpaperOffsets();
        }
    }

    private void updateOffsets(int x, int y) {
        // x is scaled five times more gently than y: x reading 9.8 gives 9/250 = 0.036, while y 5
        // gives 5/50 = 0.1.
        offsetX = x * 1.0f / 250 + baseX;
        offsetY = y * 1.0f / 50 + baseY;
    }
    
    private void applyWallpaperOffsets() {  // 应用壁纸偏移量
        wallpaperManager.setWallpaperOffsets(windowToken, offsetX, offsetY);
    }
}
