/*
 * Gets a WallpaperController implementation once and forwards the wallpaper engine's callbacks to
 * it, and separately writes a wallpaper directory from an image. init tries the app's own class
 * loader first and falls back to a DexClassLoader over an external dex file. Every forwarding
 * method does nothing while wallpaperImpl is null, so init must run before the engine callbacks.
 * applyWallpaper first tries to decode the file as a bitmap and save it through saveWallpaper
 * (manifest.xml, JPEG, enableScroll and success files), and otherwise passes it to
 * ThemeAndDexUtils.applyWallpaper.
 */
package com.quadetia.framework.live_wallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.velvotia.framework.cfg.FrameworkCfg;
import com.velvotia.framework.dirgetter.DefDirGetter;
import com.velvotia.framework.pub.LoadDexInfo;
import com.velvotia.framework.util.FileUtil;
import com.velvotia.framework.util.ThemeAndDexUtils;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Constructor;

/**
 * 加载脚本层的动态壁纸实现类
 */
public class LiveWallpaperLoader {
	/**
	 * Set only on init's fallback path; the static field keeps the dex loader referenced after
	 * init returns.
	 */
	private static DexClassLoader dexClassLoader;
	/**
	 * Shared by all the static forwarding methods; it stays null until one of init's two loading
	 * attempts succeeds.
	 */
	private static WallpaperController wallpaperImpl = null;

	public static void init(Context ctx, String channelName) {
		// Loading runs only while no implementation is held, so after a failure a later init call
		// retries both steps.
		if (wallpaperImpl == null) {
			try { // 1.从自身的ClassLoader加载wallpaperImpl
				Class<?> utilCls = ctx.getClassLoader().loadClass(
						"com.quadetia.live_wallpaper.WallpaperInterfaceImpl");
				Constructor<?> cons = utilCls.getDeclaredConstructor();
				wallpaperImpl = (WallpaperController) cons.newInstance();
			} catch (Exception e) {
				// Reached on any Exception from the first attempt, including a missing class or a
				// failed cast.
				try { // 2.从dex文件加载wallpaperImpl
					loadDexInfo = ThemeAndDexUtils.getLoadDexPath(ctx, "wallpaper");
					// The folder that holds the dex file is also passed to DexClassLoader as the
					// native library search path.
					loadDexInfo.dirPath = new File(loadDexInfo.path).getParent();

					// The same LoadDexInfo is recorded in FrameworkCfg as well as in the public
					// static loadDexInfo field.
					FrameworkCfg.setLoadDexInfo(loadDexInfo);
					String dexOutputDirs = FrameworkCfg.getDirGetter()
							.getDir(ctx, channelName).getAbsolutePath();
					// dex输出目录不能放在外部存储上
					if (dexOutputDirs.startsWith(Environment
							.getExternalStorageDirectory().getAbsolutePath())) {
						// DefDirGetter replaces the configured dir getter only in this case, and
						// it is given the same channelName.
						dexOutputDirs = new DefDirGetter().getDir(ctx,
								channelName).getAbsolutePath();
					}
					// The app's class loader is the parent, so WallpaperController resolves to the
					// same type on both sides and the cast below can succeed.
					dexClassLoader = new DexClassLoader(loadDexInfo.path,
							dexOutputDirs, loadDexInfo.dirPath,
							ctx.getClassLoader());
					Class<?> utilCls = dexClassLoader
							.loadClass("com.quadetia.live_wallpaper.WallpaperInterfaceImpl");
					Constructor<?> cons = utilCls.getDeclaredConstructor();
					wallpaperImpl = (WallpaperController) cons.newInstance();
				} catch (Exception e1) {
					e1.printStackTrace();
					wallpaperImpl = null;
				}
			}
		}
	}

	/**
	 * Initialised to an empty LoadDexInfo when the class loads, and replaced only when init takes
	 * the dex path.
	 */
	public static LoadDexInfo loadDexInfo = new LoadDexInfo();

	public static void attachService(String channelName,
			WallpaperService wallpaperService) {
		if (wallpaperImpl != null) wallpaperImpl.initialize(channelName, wallpaperService);
	}

	public static void onStart() {
		// The result of isApplied is discarded.
		if (wallpaperImpl != null) wallpaperImpl.isApplied();
	}

	public static void refresh() {
		if (wallpaperImpl != null) wallpaperImpl.refresh();
	}

	public static void attachSurface(SurfaceHolder holder) {
		if (wallpaperImpl != null) wallpaperImpl.attachSurface(holder);
	}

	public static void release() {
		if (wallpaperImpl != null) wallpaperImpl.release();
	}

	public static void setVisible(boolean visible) {
		if (wallpaperImpl != null) wallpaperImpl.setVisible(visible);
	}

	public static void applyOffsets(float xOffset, float yOffset,
			float xOffsetStep, float yOffsetStep, int xPixelOffset,
			int yPixelOffset) {
		if (wallpaperImpl != null) wallpaperImpl.applyOffsets(xOffset, yOffset, xOffsetStep, yOffsetStep,
				xPixelOffset, yPixelOffset);
	}

	public static void updateSurface(SurfaceHolder holder, int format,
			int width, int height) {
		if (wallpaperImpl != null) wallpaperImpl.updateSurface(holder, format, width, height);
	}

	public static void surfaceCreated(SurfaceHolder holder) {
		if (wallpaperImpl != null) wallpaperImpl.surfaceCreated(holder);
	}

	public static void surfaceDestroyed(SurfaceHolder holder) {
		if (wallpaperImpl != null) wallpaperImpl.surfaceDestroyed(holder);
	}

	public static void surfaceRedrawNeeded(SurfaceHolder holder) {
		if (wallpaperImpl != null) wallpaperImpl.surfaceRedrawNeeded(holder);
	}

	public static void setDesiredSize(int desiredWidth, int desiredHeight) {
		if (wallpaperImpl != null) wallpaperImpl.setDesiredSize(desiredWidth, desiredHeight);
	}

	public static void handleTouch(MotionEvent event) {
		if (wallpaperImpl != null) wallpaperImpl.handleTouch(event);
	}

	/**
	 * Returns true as soon as the file decodes as a bitmap and is saved. Only a file that does not
	 * decode, or whose save fails, goes on to ThemeAndDexUtils.applyWallpaper with the "wallpaper"
	 * directory.
	 */
	public static boolean applyWallpaper(Context ctx, String filePath) {
		try{
			if(applyWallpaperImage(ctx,filePath)) return true;
			File wallpaperFile = new File(filePath);
	
			File dir = FrameworkCfg.getDirGetter().getDir(ctx, "wallpaper");// 获得壁纸的路径
			boolean b = ThemeAndDexUtils.applyWallpaper(ctx, wallpaperFile, dir);
			return b;
		}catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	
	/**
	 * The "wallpaper" directory is cleared and recreated, then the files are written in order. A
	 * failure writing the manifest or the image returns false and can leave only part of the
	 * directory behind. Failures creating the enableScroll or success files are only logged.
	 */
	public static boolean saveWallpaper(Context ctx, Bitmap bitmap) {
		FileWriter manifestwriter = null;
		FileOutputStream fos = null;
		try {
			File dir = FrameworkCfg.getDirGetter().getDir(ctx, "wallpaper");// 获得壁纸的路径
			String file_dir = dir.getAbsolutePath();
			// 删除壁纸目录下的文件
			FileUtil.deleteFile(dir);
			FileUtil.mkdirs(dir);
			// Written into the manifest; for example, a width of 1080 yields <Lockscreen
			// screenWidth="1080">.
			int screenWidth = ctx.getResources().getDisplayMetrics().widthPixels;
			// 设置壁纸 相关数据和图片
			try {
				File manifest = new File(file_dir, "manifest.xml");
				// 创建manifest.xml
				FileUtil.createNewFile(manifest);
				manifestwriter = new FileWriter(manifest);
				manifestwriter.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
				manifestwriter.write("<Lockscreen screenWidth=\"" + screenWidth
						+ "\">");
				// This src name has to match the image file name written further down.
				manifestwriter
						.write("<Image src=\"default_desktop_wallpaper.jpg\"/>");
				manifestwriter.write("</Lockscreen>");
				manifestwriter.flush();
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			} finally {
				if (manifestwriter != null) {
					try {
						manifestwriter.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			// 创建壁纸图片
			File wallpaper = new File(file_dir, "default_desktop_wallpaper.jpg");
			try {
				FileUtil.createNewFile(wallpaper);
				fos = new FileOutputStream(wallpaper);
				// Quality 100 is the maximum for JPEG; the boolean returned by compress is not
				// checked.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			try{
				File enableScroll = new File(file_dir, "enableScroll");
				FileUtil.createNewFile(enableScroll);
			}catch(IOException e){
				e.printStackTrace();
			}
			
			// Created last, so it only exists when the manifest and image steps finished without
			// an exception.
			try {
				// 创建success文件 代表设置成功
				File success = new File(file_dir, "success");
				FileUtil.createNewFile(success);
			}catch(IOException e){
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Returns false without touching the wallpaper directory when decodeFile yields null. The
	 * bitmap is recycled after saveWallpaper has written its JPEG.
	 */
	public static boolean applyWallpaperImage(Context ctx, String filePath) {
		try{
			Bitmap bitmap = BitmapFactory.decodeFile(filePath);
			if(bitmap != null){
				boolean saved =  saveWallpaper(ctx, bitmap);
				bitmap.recycle();
				return saved;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
