/*
 * Draws one checkable list row entirely on a canvas: a center-cropped square icon or a placeholder
 * at the left, two text lines beside it, and a check drawable at the right, all clipped to a
 * rounded rectangle. bind supplies the item and bitmap. onLayout computes the clip path and check
 * bounds, and updateBitmapRects computes the icon rectangles, which onDraw then reuses. Clicks go
 * through an internal listener that runs the caller's listener and then toggles the checked state.
 * That state reaches the check drawable through the drawable-state mechanism and reaches an
 * optional change listener through setChecked.
 */
package com.quadetia.themestore.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.Toast;

import com.quadetia.themestore.R;
import com.quadetia.themestore.channel.coolpad.CoolpadFeatureConfig;
import com.quadetia.themestore.model.ResourceItem;

public class ThemeResourceItemView extends View implements Checkable {

    public static interface OnCheckedChangeListener {

        /**
         * Called when the checked state of a view changes.
         * @param checkable The View whose checked state has changed.
         * @param isChecked The new checked state of the view.
         */
        public void onCheckedChanged(ThemeResourceItemView checkable, boolean isChecked);
        
    }
    
    /**
     * Merged into the drawable state while checked, so the check drawable can show its checked
     * image.
     */
    private static final int[]  CHECKED_STATE_SET = { android.R.attr.state_checked };
    
    private Drawable            checkDrawable;
    private Drawable            usedDrawable;
    private Drawable            placeholderDrawable;
    private int                 backgroundColor;
    
    private TextPaint           nameTextPaint;
    private TextPaint           dateTextPaint;
    
    /**
     * Called from setChecked after each real change of state, except for changes made from inside
     * the callback itself.
     */
    private OnCheckedChangeListener checkedChangeListener;
    
    private ResourceItem item;
    private Bitmap   bitmap;
    private boolean  checked = false;
    private boolean  useAlternateName = false;
    /**
     * Only gates the internal click handler; see setEnabled.
     */
    private boolean  enabled = true;
    
    /**
     * The caller's click listener; the listener actually installed on the View is the internal one
     * from the constructor.
     */
    private OnClickListener clickListener;
    
    /**
     * These geometry objects are reused and recomputed in onLayout and updateBitmapRects, so
     * onDraw allocates nothing for geometry.
     */
    private Rect  checkBounds = new Rect();
    private Rect  iconDestRect = new Rect();
    private Rect  iconSrcRect = new Rect();
    private RectF roundRect   = new RectF();
    private Path  clipPath    = new Path();
    
    private int iconTextMargin = 0;
    private int textCenterMargin = 0;
    private int checkRightMargin = 0;
    private int defaultHeight = 0;
    /**
     * True while the change listener runs, so nested setChecked calls update the state without
     * calling the listener again.
     */
    private boolean notifying;
    
    public ThemeResourceItemView(Context context) {
        this(context, null);
    }

    public ThemeResourceItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThemeResourceItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        Resources res = context.getResources();
        // The check drawable's color variant is chosen once here from the feature configuration,
        // so an existing view keeps its variant.
        if (CoolpadFeatureConfig.isGold()) {
            checkDrawable = res.getDrawable(R.drawable.ts_widget_checkbox_green);
        } else {
            checkDrawable = res.getDrawable(R.drawable.ts_widget_checkbox_blue);
        }
        usedDrawable = res.getDrawable(R.drawable.ts_res_used);
        backgroundColor = res.getColor(R.color.local_res_list_item_bg_color);
        placeholderDrawable = res.getDrawable(R.drawable.ts_default);
        
        nameTextPaint = new TextPaint();
        nameTextPaint.setAntiAlias(true);
        nameTextPaint.setColor(res.getColor(R.color.local_res_list_item_name_color));
        nameTextPaint.setTextSize(res.getDimensionPixelSize(R.dimen.local_res_list_item_name_text_size));
        
        dateTextPaint = new TextPaint();
        dateTextPaint.setAntiAlias(true);
        dateTextPaint.setColor(res.getColor(R.color.local_res_list_item_date_color));
        dateTextPaint.setTextSize(res.getDimensionPixelSize(R.dimen.local_res_list_item_date_text_size));
        
        iconTextMargin = res.getDimensionPixelSize(R.dimen.local_res_list_item_icon_text_margin);
        textCenterMargin = res.getDimensionPixelSize(R.dimen.local_res_list_item_text_center_margin);
        checkRightMargin = res.getDimensionPixelSize(R.dimen.local_res_list_item_check_right_margin);
        defaultHeight = res.getDimensionPixelSize(R.dimen.locak_res_list_item_default_height);
        
        // Installed on the superclass directly because setOnClickListener below is overridden to
        // only store the caller's listener.
        super.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // When enabled, the caller's listener runs before toggle and therefore still sees
                // the old checked state. When disabled, a toast is shown and nothing toggles.
                if (enabled) {
                    if (clickListener != null) {
                        clickListener.onClick(v);
                    }
                    toggle();
                } else {
                    Toast.makeText(getContext(),
                            R.string.useing_theme_check_prompt, 
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        
        // The callback lets the check drawable request redraws of this view, which verifyDrawable
        // accepts. refreshDrawableState pushes the initial state to it.
        checkDrawable.setCallback(this);
        refreshDrawableState();
    }
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reapplied on attach so the drawable's callback and state point at this view again.
        checkDrawable.setCallback(this);
        refreshDrawableState();
    }
    
    /**
     * Does not redraw. If the view has no height yet, the icon rectangles are left for onLayout to
     * compute.
     */
    public void bind(ResourceItem resourceItem, Bitmap iconBitmap) {
        item = resourceItem;
        bitmap = iconBitmap;
        updateBitmapRects();
    }
    
    @Override
    public void setOnClickListener(OnClickListener listener) {
        clickListener = listener;
    }
    
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        checkedChangeListener = listener;
    }
    
    /**
     * A null or empty path never matches, even against an item whose tempPath is empty.
     */
    public boolean matchesId(String tempPath) {
        return tempPath != null && tempPath.length() != 0
                && item != null && tempPath.equals(item.tempPath);
    }
    
    /**
     * Takes the bitmap only if this row still shows the item with the same tempPath, then returns
     * true and requests a redraw. A null bitmap is never accepted.
     */
    public boolean updateBitmapIfMatch(String tempPath, Bitmap map) {
        boolean result = false;
        if (tempPath != null && tempPath.length() != 0
                && map != null
                && item != null && tempPath.equals(item.tempPath)) {
            bitmap = map;
            updateBitmapRects();
            invalidate();
            result = true;
        }
        return result;
    }
    
    /**
     * Switch between resource name and version name.
     * @param alternate true: use version name; false: use resource name 
     */
    public void setUseAlternateName(boolean alternate) {
        // Only stored; takes effect on the next draw.
        useAlternateName = alternate;
    }
    
    public void setPaddingTop(int value) {
        setPadding(getPaddingLeft(), value, getPaddingRight(), getPaddingBottom());
    }
    
    public void setPaddingBottom(int value) {
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), value);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Geometry is recomputed only when size or position changed; otherwise the previous clip
        // path and check bounds stay in use.
        if (changed) {
            final int paddingL = getPaddingLeft();
            final int paddingR = getPaddingRight();
            final int paddingT = getPaddingTop();
            final int paddingB = getPaddingBottom();
        
            final int width = getWidth();
            final int height = getHeight();
            
            // Background clip region
            roundRect.left = paddingL;
            roundRect.right = width - paddingR;
            roundRect.top = paddingT;
            roundRect.bottom = height - paddingB;
            clipPath.reset();
            // The corner radius is a fixed 10 pixels in both directions and is not scaled by
            // density.
            clipPath.addRoundRect(roundRect, 10, 10, Path.Direction.CW);
            
            final int checkH = checkDrawable.getIntrinsicHeight();
            final int checkW = checkDrawable.getIntrinsicWidth();
            // The shift binds looser than the subtractions, so the whole free height is halved.
            // With height 100, paddings of 10 and a 40-pixel check, top = 10 + (100 - 40 - 20) / 2
            // = 30.
            checkBounds.top = paddingT + (height - checkH - paddingT - paddingB >> 1);
            checkBounds.bottom = checkBounds.top + checkH;
            // The check's right edge sits checkRightMargin inside the right padding.
            checkBounds.right = getWidth() - paddingR - checkRightMargin;
            checkBounds.left = checkBounds.right - checkW;
            checkDrawable.setBounds(checkBounds);
            
            updateBitmapRects();
        }
    }
    
    /**
     * Computes a centered square crop of the bitmap and a square destination whose side equals the
     * height inside the padding. It does nothing until an item, a bitmap and a nonzero height are
     * all present.
     */
    private void updateBitmapRects() {
        if (item != null && bitmap != null && getHeight() > 0) {
            final int paddingL = getPaddingLeft();
            final int paddingT = getPaddingTop();
            final int paddingB = getPaddingBottom();
            final int availH = getHeight() - paddingT - paddingB;
            final int bitmapW = bitmap.getWidth();
            final int bitmapH = bitmap.getHeight();
            
            int margin = 0;
            iconDestRect.setEmpty();
            iconSrcRect.setEmpty();
            // Equal margins are taken off the longer side: a 200x300 bitmap gives margin 50 and
            // source rows 50..250. With an odd difference, such as 200x301, the crop comes out one
            // pixel taller than wide.
            if (bitmapW < bitmapH) {
                margin = (bitmapH - bitmapW) >> 1;
                iconSrcRect.left = 0;
                iconSrcRect.right = bitmapW;
                iconSrcRect.top = margin;
                iconSrcRect.bottom = bitmapH - margin;
            } else {
                margin = (bitmapW - bitmapH) >> 1;
                iconSrcRect.left = margin;
                iconSrcRect.right = bitmapW - margin;
                iconSrcRect.top = 0;
                iconSrcRect.bottom = bitmapH;
            }
            
            // The icon is a square of side availH, so text in onDraw starts right after it at
            // paddingL + availH + iconTextMargin.
            iconDestRect.set(paddingL, paddingT, 
                    paddingL + availH, paddingT + availH);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // The preferred height is the default row height plus vertical padding; width follows the
        // parent's spec through getDefaultSize.
        final int desiredHeight =
                defaultHeight + getPaddingTop() + getPaddingBottom();
        int height;

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        switch (heightMode) {
            // AT_MOST caps the preferred height by the offered size, but never below the suggested
            // minimum. A default of 72 with 8 + 8 padding asks for 88, and a limit of 60 yields 60
            // unless the minimum is larger.
            case MeasureSpec.AT_MOST:
                height = Math.min(desiredHeight, heightSize);
                height = Math.max(getSuggestedMinimumHeight(), height);
                break;

            case MeasureSpec.UNSPECIFIED:
                height = Math.max(getSuggestedMinimumHeight(), desiredHeight);
                break;
                
            case MeasureSpec.EXACTLY:
                height = heightSize;
                break;
                
            default:    // Should never get here.
                height = 0;
        }

        setMeasuredDimension(width, height);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean isChecked) {
        // Setting the current value again does nothing, so neither the drawable state nor the
        // listener is touched.
        if (checked != isChecked) {
            checked = isChecked;
            refreshDrawableState();
            
            // Guards against recursion: when a listener calls setChecked, the state changes again,
            // but the listener is not notified of that nested change.
            if (!notifying) {
                notifying = true;
                if (checkedChangeListener != null) {
                    checkedChangeListener.onCheckedChanged(ThemeResourceItemView.this, checked);
                }
                notifying = false;
            }
        }
    }

    public void toggle() {
        setChecked(!checked);
    }
    
    @Override
    public void setEnabled(boolean enabled) {
        // Does not call super, so the View stays enabled for touch and click events. The click
        // handler reads this flag and shows a toast instead of toggling.
        this.enabled = enabled;
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is requested so the checked state fits when it is merged in.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        if (checkDrawable != null) {
            // The full state, including checked, is forwarded so the check drawable selects its
            // matching image.
            int[] myDrawableState = getDrawableState();

            // Set the state of the Drawable
            checkDrawable.setState(myDrawableState);

            invalidate();
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Without this, invalidations coming through the check drawable's callback would be
        // ignored for this view.
        return super.verifyDrawable(who) || (who == checkDrawable);
    }

    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        if (checkDrawable != null) checkDrawable.jumpToCurrentState();
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Without an item nothing is drawn, not even the background.
        if (item != null) {
            final int height = getHeight();
            
            final int paddingL = getPaddingLeft();
            final int paddingT = getPaddingTop();
            final int paddingB = getPaddingBottom();
            
            // The save count is restored at the end so the rounded clip does not leak into later
            // drawing on the canvas.
            final int count = canvas.save();
            
            canvas.clipPath(clipPath);
            
            // Draw the background color.
            canvas.drawColor(backgroundColor);
            
            // Icon
            if (bitmap != null) {
                // Draws the cropped square from iconSrcRect scaled into iconDestRect.
                canvas.drawBitmap(bitmap, iconSrcRect, iconDestRect, null);
                
                // Mark the resource that is in use
                if (item.progress == 16) {
                    int w = usedDrawable.getIntrinsicWidth();
                    int h = usedDrawable.getIntrinsicHeight();
                    // The badge is pinned to the icon's top-right corner at its intrinsic size.
                    usedDrawable.setBounds(iconDestRect.right - w,
                            iconDestRect.top,
                            iconDestRect.right,
                            iconDestRect.top + h);
                    usedDrawable.draw(canvas);
                }
            } else {
                final int placeholderW = placeholderDrawable.getIntrinsicWidth();
                final int placeholderH = placeholderDrawable.getIntrinsicHeight();
                // The same margin is applied horizontally and vertically, so the placeholder is
                // inset equally from the left and top padding. A placeholder taller than the inner
                // height gets a negative margin.
                final int placeholderMargin = (height - paddingT - paddingB - placeholderH) >> 1;
                placeholderDrawable.setBounds(paddingL + placeholderMargin,
                        paddingT + placeholderMargin,
                        paddingL + placeholderMargin + placeholderW,
                        paddingT + placeholderMargin + placeholderH);
                placeholderDrawable.draw(canvas);
            }
            
            // Text
            Paint.FontMetricsInt nameMetrics = nameTextPaint.getFontMetricsInt();
            // Line heights use the top-to-bottom extent, which includes the space above and below
            // the glyphs.
            int nameFontHeight = nameMetrics.bottom - nameMetrics.top;
            
            // Date
            Paint.FontMetricsInt dateMetrics = dateTextPaint.getFontMetricsInt();
            int dateFontHeight = dateMetrics.bottom - dateMetrics.top;
            
            // The two lines and the gap between them are centered as one block: textStartY is half
            // of what remains of the inner height.
            int textTotalHeight = nameFontHeight + textCenterMargin + dateFontHeight;
            int textStartY = (height - textTotalHeight - paddingT - paddingB) >> 1;
            // height - paddingT - paddingB equals the icon side, so text starts after the icon
            // plus iconTextMargin even when the placeholder is shown. Example: height 100,
            // paddings of 10 and margin 12 give x = 102.
            float textX = paddingL + height - paddingT - paddingB + iconTextMargin;
            // Baseline of the first line: the bottom of the name line within the block, raised by
            // the descent.
            float textY = paddingT + textStartY + nameFontHeight - nameMetrics.descent;
            // The version name is used only when requested and non-empty; otherwise the resource
            // name is drawn if present.
            if (useAlternateName && item.versionName != null && item.versionName.length() > 0) {
                canvas.drawText(item.versionName, textX, textY, nameTextPaint);
            } else if (item.name != null) {
                canvas.drawText(item.name, textX, textY, nameTextPaint);
            }
            
            // The second line mirrors the first from the bottom edge, which keeps the block
            // centered. It shows the package name in the date paint.
            float dateY = height - paddingB - textStartY - dateMetrics.descent;
            if (item.packageName != null) {
                canvas.drawText(item.packageName,
                        textX, 
                        dateY, 
                        dateTextPaint);
            }
            
            // Checkbox
            checkDrawable.draw(canvas);
            
            // Restore
            canvas.restoreToCount(count);
        }
    }
    
}
