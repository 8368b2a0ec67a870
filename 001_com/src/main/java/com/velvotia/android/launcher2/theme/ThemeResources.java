/*
 * Subclasses Resources so drawables and raw streams can be replaced by files from the current
 * theme folder. Colors, and anything the theme lacks, come from the original resources through a
 * ResourceLoader. getDrawable resolves the id to a TypedValue, and loadCachedDrawable then checks
 * two static weak caches, builds color drawables directly, inflates XML drawables through the
 * loader and opens other files from per-package theme folders. The caches are shared by every
 * instance and accessed under each instance's lock. updateConfiguration prunes the entries that
 * the change affects.
 */
package com.velvotia.android.launcher2.theme;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Drawable.ConstantState;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.LongSparseArray;
import android.util.TypedValue;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class ThemeResources extends Resources {
    /**
     * Static, so all instances share the entries. Values are weak references, so the collector can
     * drop states nothing else holds.
     */
    private static final LongSparseArray<WeakReference<ConstantState>> drawableCache =
        new LongSparseArray<WeakReference<ConstantState>>(0);            
    private static final LongSparseArray<WeakReference<ConstantState>> colorDrawableCache =
        new LongSparseArray<WeakReference<ConstantState>>(0);
    /**
     * Guards cachedValue and every read and write of the two caches.
     */
    private final Object lock = new Object();
    /**
     * A single reusable TypedValue. getDrawable borrows it and sets this field to null while it is
     * in use, so overlapping calls allocate their own.
     */
    private TypedValue cachedValue = new TypedValue();
    private Context context;

    private ResourceLoader resourceLoader;
    /**
     * Stays false until the constructor body runs, so an updateConfiguration call made during the
     * superclass constructor, before lock and resourceLoader exist, only reaches super.
     */
    private boolean themeEnabled = false;

    /**
     * Shares the original's assets, metrics and configuration, and keeps the original for the
     * loader's fallbacks.
     */
    public ThemeResources(Resources resource, Context c) {
        super(resource.getAssets(), resource.getDisplayMetrics(),
                resource.getConfiguration());
        resourceLoader = new ResourceLoader(resource);
        themeEnabled = true;
        this.context = c;
    }

    @Override
    public void updateConfiguration(Configuration config, DisplayMetrics metrics) {
        if (themeEnabled) {
            synchronized (lock) {
                // If the configuration is null, flush all entries from the cache.
                int configChanges = 0xfffffff;
                if (config != null) {
                    // diff returns a bit mask of the fields that changed, so only entries
                    // sensitive to those fields are cleared.
                    configChanges = getConfiguration().diff(config);
                }
                pruneCache(drawableCache, configChanges);
                pruneCache(colorDrawableCache, configChanges);
            }
            // The loader's Resources is updated too, so fallbacks resolve against the new
            // configuration.
            resourceLoader.updateConfiguration(config, metrics);
        }
        super.updateConfiguration(config, metrics);
    }

    @Override
    public InputStream openRawResource(int id, TypedValue value) throws NotFoundException {
        // Resolves the id into value first, and value.string then supplies the file path looked up
        // in the theme. An unknown id throws NotFoundException here.
        getValue(id, value, true);
        InputStream stream = openThemeStream(id, value);
        if (stream == null) {
            stream = super.openRawResource(id, value);
        }
        return stream;
    }

    @Override
    public Drawable getDrawable(int id) throws NotFoundException {
        TypedValue value;
        synchronized (lock) {
            // Takes the shared TypedValue if it is free and marks it taken; otherwise a new one is
            // allocated, so two calls never fill the same instance.
            value = cachedValue;
            if (value == null) {
                value = new TypedValue();
            } else {
                cachedValue = null;
            }
            getValue(id, value, true);
        }
        // Loading runs outside the lock so file reads and inflation do not block other callers.
        Drawable res = loadThemeDrawable(value, id);
        synchronized (lock) {
            // Hands the TypedValue back for reuse unless another call has already returned one.
            if (cachedValue == null) {
                cachedValue = value;
            }
        }
        return res;
    }

    private Drawable loadThemeDrawable(TypedValue value, int id)
        throws NotFoundException {
        // A null here means neither the cache nor the theme folder supplied a drawable, so the
        // original resources are asked through reflection.
        Drawable drawable = loadCachedDrawable(value, id);
        if (drawable == null) {
            drawable = resourceLoader.loadDrawable(value, id);
        }
        return drawable;
    }

    @Override
    public int getColor(int id) throws NotFoundException {
        // Colors skip the theme and come from the original resources.
        return resourceLoader.getColor(id);
    }

    @Override
    public ColorStateList getColorStateList(int id)
            throws NotFoundException {
        return resourceLoader.getColorStateList(id);
    }

    ColorStateList loadColorStateList(TypedValue value, int id)
            throws NotFoundException {
        return resourceLoader.loadColorStateList(value, id);
    }

    private InputStream openThemeStream(int id, TypedValue value) {
        // The package name of the id picks the theme subfolder, and the resolved file path picks
        // the file inside it.
        return openThemeResource(getResourcePackageName(id), value.string.toString());
    }

    private Drawable loadCachedDrawable(TypedValue value, int id) {
        boolean isColorDrawable = false;
        
        // Color types form a contiguous TypedValue range, so one bounds check covers every color
        // format.
        if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT &&
            value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            isColorDrawable = true;
        }
        
        // Colors are keyed by their value, other drawables by asset cookie and data.
        long key;
        if (isColorDrawable) {
            key = value.data;
        } else {
            // The cookie is widened to long before shifting so it fills the upper 32 bits. For
            // example, cookie 2 and data 5 give 0x0000000200000005.
            key = (((long) value.assetCookie) << 32) | value.data;
        }
        
        Drawable dr = getCachedDrawable(isColorDrawable ? colorDrawableCache : drawableCache, key);

        if (dr == null) {
            // Stays true except for XML drawables from the android package.
            boolean needCache = true;
            if (isColorDrawable) {
                // A color value becomes a ColorDrawable directly, without looking at theme files.
                dr = new ColorDrawable(value.data);
            }

            if (dr == null) {
                // With no file path there is nothing to look up, and null makes the caller fall
                // back to the loader.
                if (value.string == null) {
                    return null;
                }
                String file = value.string.toString();
                String resPkgName = getResourcePackageName(id);
                // XML drawables are read from the original assets through the loader, not from the
                // theme folder, and are parsed with this object as the Resources.
                if(file.endsWith(".xml")){
                    try {
                        XmlResourceParser rp = resourceLoader.loadXmlParser(file, id, value.assetCookie, "drawable");
                        try {
                            dr = Drawable.createFromXml(this, rp);
                        } finally {
                            rp.close();
                        }
                        // XML drawables from the android package are returned but not cached.
                        if ("android".equals(resPkgName)) {
                            needCache = false;
                        }
                    } catch (Exception e) {
                    	// A parse failure is printed and leaves dr null, so the caller tries the
                    	// loader next.
                    	e.printStackTrace();
                    }
                } else {
                    // Other files are read only from the theme folder. If none exists, dr stays
                    // null and the caller falls back.
                    InputStream is = openThemeResource(resPkgName, file);
                    if (is != null) {
                        try {
                            dr = Drawable.createFromResourceStream(this, value, is, file, null);
                        } catch (Exception e) {
                        	e.printStackTrace();
                        } finally {
                            try {
                                is.close();
                            } catch (IOException e) {
                            	e.printStackTrace();
                            }
                        }
                    }
                }
            }

            if (dr != null && needCache) {
                // Records which configuration changes invalidate this drawable, so pruneCache can
                // match against it later.
                dr.setChangingConfigurations(value.changingConfigurations);
                cacheDrawable(key, dr, isColorDrawable);
            }
        }

        return dr;
    }

    private String getThemePath() {
        return ThemeHelper.getThemeDirectory(context);
    }

    /**
     * Looks first under the resource's own package folder and then under the package ThemeHelper
     * maps it to. Returns null if neither folder has the file.
     */
    private InputStream openThemeResource(String packageName, String path) {
        InputStream stream = openThemeFile(packageName, ThemeHelper.normalizeResourcePath(path));
        if (stream == null) {
            String pkg = ThemeHelper.getThemeForPackage(packageName);
            if (pkg == null) {
                stream = null;
            } else {
                stream = openThemeFile(pkg, ThemeHelper.normalizeResourcePath(path));
            }
        }
        return stream;
    }

    private InputStream openThemeFile(String packageName, String resourceName) {
        InputStream inStream = null;
        String themePath = getThemePath();
        if (themePath != null) {
            try {
                // The path is themePath/package/resource. A missing file gives null, not an
                // exception.
                File file = new File(themePath + "/" + packageName + "/" + resourceName);
                if (file.exists()) {
                    inStream = new FileInputStream(file);
                }
            } catch (Exception e) {
            	e.printStackTrace();
            }
        }
        return inStream;
    }

    /**
     * A live entry yields a new drawable from the shared state. A cleared reference is removed, so
     * the key no longer points at an empty slot.
     */
    private Drawable getCachedDrawable(LongSparseArray<WeakReference<ConstantState>> drawableCache, long key) {
        synchronized (lock) {
            WeakReference<ConstantState> wr = drawableCache.get(key);
            if (wr != null) {   // we have the key
                ConstantState entry = wr.get();
                if (entry != null) {
                    return entry.newDrawable(this);
                }
                else {  // our entry has been purged
                    drawableCache.delete(key);
                }
            }
        }
        return null;
    }

    private void cacheDrawable(long key, Drawable dr, boolean isColorDrawable) {
        // A drawable without a constant state cannot be shared, so it is not cached.
        final ConstantState cs = dr.getConstantState();
        if (cs == null) {
            return;
        }
        
        synchronized (lock) {        
            if (isColorDrawable) {
                colorDrawableCache.put(key, new WeakReference<ConstantState>(cs));
            } else {
                drawableCache.put(key, new WeakReference<ConstantState>(cs));
            }
        }
    }

    /**
     * Matching slots are set to null in place rather than deleted, which keeps indexes stable
     * during the loop. getCachedDrawable treats a null slot as a miss.
     */
    private void pruneCache(LongSparseArray<WeakReference<ConstantState>> cache, int configChanges) {
        final int N = cache.size();
        for (int i = 0; i < N; i++) {
            final WeakReference<ConstantState> ref = cache.valueAt(i);
            if (ref != null) {
                final ConstantState cs = ref.get();
                // An entry is cleared when needNewResources reports that the change touches a
                // configuration the drawable depends on.
                if (cs != null && Configuration.needNewResources(
                    configChanges, cs.getChangingConfigurations())) {
                    cache.setValueAt(i, null);
                }
            }
        }
    }

}
