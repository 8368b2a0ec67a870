/*
 * Wraps a Resources object and reaches its non-public loading methods through reflection, so a
 * Resources subclass can hand drawable, XML parser and color-state-list loading to the wrapped
 * instance. Each reflective call looks the method up by name and parameter types, makes it
 * accessible and invokes it on the stored instance. Failures come back as
 * Resources.NotFoundException with the original exception as the cause. Configuration updates and
 * color lookups use the public API of the same instance.
 */
package com.velvotia.android.launcher2.theme;

import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.lang.reflect.Method;

public class ResourceLoader {
    private Resources resources;

    public ResourceLoader(Resources resource) {
        this.resources = resource;
    }

    /**
     * Tries the two-argument loadDrawable first, then the form that also takes a Resources.Theme,
     * passing null for the theme, then the form that also takes a density.
     */
    public Drawable loadDrawable(TypedValue value, int id) throws Resources.NotFoundException {
        try {
            Method method = Resources.class.getDeclaredMethod(
                    "loadDrawable", new Class[] { TypedValue.class, int.class });
            method.setAccessible(true);
            // invoke wraps anything the loader throws in InvocationTargetException, which the
            // catch below treats the same as a missing method.
            return (Drawable) method.invoke(resources, new Object[] { value, id });
        } catch (Exception ex){
            try {
                Method method = Resources.class.getDeclaredMethod(
                        "loadDrawable", new Class[] { TypedValue.class, int.class, Resources.Theme.class });
                method.setAccessible(true);
                return (Drawable) method.invoke(resources, new Object[] { value, id, null });
            } catch (NoSuchMethodException e) {
                // Newer platforms also take a density, 0 for the display's own.
                return loadDrawableForDensity(value, id);
            } catch (Exception exex) {
                // Any other failure of the three-argument form, such as an exception thrown inside
                // the invoked method, ends the chain here and the density form is not tried.
                Resources.NotFoundException nfe = new Resources.NotFoundException(exex.toString());
                nfe.initCause(exex);
                throw nfe;
            }
        }
    }

    /**
     * This is the last fallback. Any failure, including this signature also being absent, surfaces
     * as NotFoundException with the reflective exception as its cause.
     */
    private Drawable loadDrawableForDensity(TypedValue value, int id) throws Resources.NotFoundException {
        try {
            Method method = Resources.class.getDeclaredMethod(
                    "loadDrawable", new Class[] { TypedValue.class, int.class, int.class, Resources.Theme.class });
            method.setAccessible(true);
            return (Drawable) method.invoke(resources, new Object[] { value, id, 0, null });
        } catch (Exception exex) {
            Resources.NotFoundException nfe = new Resources.NotFoundException(exex.toString());
            nfe.initCause(exex);
            throw nfe;
        }
    }

    /**
     * Passes the file name, resource id, asset cookie and type string straight to the hidden
     * loadXmlResourceParser. ThemeResources calls this to parse XML drawables from the original
     * assets.
     */
    public XmlResourceParser loadXmlParser(String file, int id, int cookie, String type) throws Resources.NotFoundException {
        try {
            Method method = Resources.class.getDeclaredMethod(
                    "loadXmlResourceParser", new Class[] { String.class, int.class, int.class, String.class });
            method.setAccessible(true);
            Object v = method.invoke(
                    resources, new Object[] { file, id, cookie, type });
            return (XmlResourceParser) v;
        } catch (Exception ex){
            Resources.NotFoundException nfe = new Resources.NotFoundException(ex.toString());
            nfe.initCause(ex);
            throw nfe;
        }
    }

    /**
     * Only the two-argument signature is tried here, with no fallback chain like the one in
     * loadDrawable.
     */
    public ColorStateList loadColorStateList(TypedValue value, int id) throws Resources.NotFoundException {
        try {
            Method method = Resources.class.getDeclaredMethod(
                    "loadColorStateList", new Class[] { TypedValue.class, int.class });
            method.setAccessible(true);
            return (ColorStateList) method.invoke(
                    resources, new Object[] { value, id });
        } catch (Exception ex){
            Resources.NotFoundException nfe = new Resources.NotFoundException(ex.toString());
            nfe.initCause(ex);
            throw nfe;
        }
    }

    /**
     * Keeps the wrapped Resources in step when the owning ThemeResources receives a new
     * configuration.
     */
    public void updateConfiguration(Configuration config,
            DisplayMetrics metrics) {
        resources.updateConfiguration(config, metrics);
    }

    /**
     * Reads from the wrapped instance, so colors never come from theme files.
     */
    public int getColor(int id) throws Resources.NotFoundException {
        return resources.getColor(id);
    }

    public ColorStateList getColorStateList(int id) throws Resources.NotFoundException {
        return resources.getColorStateList(id);
    }
}
