package com.quadetia.live_wallpaper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.service.wallpaper.WallpaperService;
import android.util.Xml;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.quadetia.framework.live_wallpaper.WallpaperController;
import com.velvotia.framework.cfg.FrameworkCfg;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;

/**
 * The live wallpaper implementation LiveWallpaperLoader loads by name: draws the image of the
 * applied wallpaper (the Image src in the wallpaper folder's manifest.xml) over the whole surface.
 */
public class WallpaperInterfaceImpl implements WallpaperController {
    private WallpaperService service;
    private SurfaceHolder holder;
    private Bitmap image;

    @Override
    public void initialize(String path, WallpaperService service) {
        this.service = service;
    }

    @Override
    public void attachSurface(SurfaceHolder surfaceHolder) {
        holder = surfaceHolder;
    }

    @Override
    public void updateSurface(SurfaceHolder surfaceHolder, int format, int width, int height) {
        holder = surfaceHolder;
        draw();
    }

    @Override
    public void setDesiredSize(int desiredWidth, int desiredHeight) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        holder = surfaceHolder;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        holder = null;
    }

    @Override
    public void surfaceRedrawNeeded(SurfaceHolder surfaceHolder) {
        holder = surfaceHolder;
        draw();
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            draw();
        }
    }

    @Override
    public void applyOffsets(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
    }

    @Override
    public void handleTouch(MotionEvent event) {
    }

    @Override
    public boolean isApplied() {
        return new File(dir(), "success").exists();
    }

    @Override
    public void release() {
        if (image != null) {
            image.recycle();
            image = null;
        }
    }

    @Override
    public void refresh() {
        release();
        draw();
    }

    private File dir() {
        return FrameworkCfg.getDirGetter().getDir(service, "wallpaper");
    }

    private void draw() {
        if (holder == null || service == null) {
            return;
        }
        String name = imageName();
        if (image == null && name != null) {
            image = BitmapFactory.decodeFile(new File(dir(), name).getAbsolutePath());
        }
        Canvas canvas = holder.lockCanvas();
        if (canvas == null) {
            return;
        }
        if (image != null) {
            canvas.drawBitmap(image, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
        }
        holder.unlockCanvasAndPost(canvas);
    }

    private String imageName() {
        try (FileInputStream in = new FileInputStream(new File(dir(), "manifest.xml"))) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
                if (e == XmlPullParser.START_TAG && "Image".equals(parser.getName())) {
                    return parser.getAttributeValue(null, "src");
                }
            }
        } catch (Exception e) {
        }
        return null;
    }
}
