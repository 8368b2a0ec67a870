/*
 * Draws one row of a main-screen grid as a custom View, with up to MAX_ITEM cells, each a
 * ThemeItem holding a ResourceItem and its bitmap. Callers size the row with setMaxItemCount, then
 * fill the cells through updateItem and later swap in loaded bitmaps through updateBitmapWithUrl.
 * onMeasure derives the row height from the screen width and the default aspect ratio, and
 * onLayout splits the width evenly and passes each cell its rectangle. onDraw asks each cell to
 * paint a center-cropped image with rounded corners and an optional flag, plus a text strip with
 * name, price and usage count. Touches go to the cell hit on ACTION_DOWN, which reports a click to
 * the ItemClickListener on ACTION_UP.
 */
package com.quadetia.themestore.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.quadetia.themestore.R;
import com.quadetia.themestore.model.ResourceItem;

/**
 * This class is for the item of list view in main UI
 * It divides the view into up to MAX_ITEM items and draws an image for each of them.
 */
public class MainListItemView extends View {
    public static  final int MAX_THEME_ITEM             = 3;
    public static  final int MAX_WALLPAPER_ITEM         = 2;
    
    /**
     * Not final: setMaxItemCount replaces it, and every loop, the array size and the width split
     * in onLayout read it.
     */
    private        int  MAX_ITEM                        = MAX_THEME_ITEM;
    
    private int mCenterMargin = 0;					// the space between three items in the view
    private int mTextAreaHeight = 0;				// the height of the text area at the bottom of the item
    private int mTextLeftPadding = 0;               // the padding for the text
    private int mTextTopPadding = 0;                // the padding for the text at the top of the view
    private int mTextTilePricePadding = 0;          // the padding between the title and the price
    
    /**
     * Slots by column position; a null slot leaves its column blank but its width is still
     * reserved in onLayout.
     */
    private ThemeItem[] mThemeItems            = new ThemeItem[MAX_ITEM];
    /**
     * Cell that received the last ACTION_DOWN; later events of the same gesture are routed to it.
     */
    private ThemeItem mDownItem                = null;
    private Rect mDstRect                      = new Rect();
    private RectF mPathRect                    = new RectF();        // used for draw RoundRect
    
    private boolean mNeedShowTitle             = true;
    private boolean mNeedShowPrice             = true;
    /**
     * ANDed with item.progress in ThemeItem.draw, so a flag is drawn only when the item's progress
     * shares a bit with this mask.
     */
    private int     mFlagMask                  = 63;
    
    private TextPaint mTxtPaint                = null;
    private TextPaint mPricePaint              = null;
    private Paint mTextAreaPaint               = null;

    /**
     * Default cell width and height are used only as an aspect ratio for the image area, never as
     * pixel sizes.
     */
    private int   mDefaultWidth                = 0;
    private int   mDefaultHeight               = 0;

    private Drawable mNewFlag                  = null;
    private Drawable mHotFlag                  = null;
    private Drawable mDownloadedFlag           = null;
    private Drawable mUsingFlag                = null;
    private Bitmap mUsageIcon                  = null;
    private float  mUsageIconWidth             = 0;
    private float  mUsageIconHeight            = 0;
    private int   mUsagePadding                = 0;
    private Drawable mDefaultImage             = null;
    private int   mDefaultColor                = 0;
    
    private ItemClickListener mItemClickListener = null;
    
   
    public MainListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        mTextAreaHeight = getResources().getDimensionPixelSize(R.dimen.main_list_item_text_area_height);
        mCenterMargin = getResources().getDimensionPixelSize(R.dimen.main_list_item_center_margin);
        mTextLeftPadding = getResources().getDimensionPixelSize(R.dimen.main_list_item_text_left_padding);
        mTextTopPadding  = getResources().getDimensionPixelSize(R.dimen.main_list_item_text_top_padding);
        mTextTilePricePadding = getResources().getDimensionPixelSize(R.dimen.main_list_item_space_between_name_pricetxt);
        
        mDefaultWidth = getResources().getDimensionPixelSize(R.dimen.main_list_item_default_width);
        mDefaultHeight = getResources().getDimensionPixelSize(R.dimen.main_list_item_default_height);;
        
        mTxtPaint = new TextPaint();
        mTxtPaint.setAntiAlias(true);
        mTxtPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.main_list_item_text_size));
        mTxtPaint.setColor(getResources().getColor(R.color.main_list_item_text_color));
        
        mPricePaint = new TextPaint();
        mPricePaint.setAntiAlias(true);
        mPricePaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.main_list_item_text_size_price));
        mPricePaint.setColor(getResources().getColor(R.color.main_list_item_text_color_price));
        
        mTextAreaPaint = new Paint();
        mTextAreaPaint.setColor(getResources().getColor(R.color.main_list_item_text_area_color));
        
        mNewFlag = getResources().getDrawable(R.drawable.ts_res_new);
        mHotFlag = getResources().getDrawable(R.drawable.ts_res_hot);
        mDownloadedFlag = getResources().getDrawable(R.drawable.ts_res_downloaded);
        mUsingFlag = getResources().getDrawable(R.drawable.ts_res_used);
        mUsageIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ts_downloadtimes_icon);
        mUsageIconWidth = mUsageIcon.getWidth();
        mUsageIconHeight = mUsageIcon.getHeight();
        mUsagePadding = getResources().getDimensionPixelSize(R.dimen.local_res_list_item_vertical_padding);
        // The default padding is applied only when both left and top padding are zero, so padding
        // set in XML or a style is kept.
        if (getPaddingLeft() == 0 && getPaddingTop() == 0) {
            int padding = getResources().getDimensionPixelSize(R.dimen.main_list_item_horizontal_padding);
            int paddingV = getResources().getDimensionPixelSize(R.dimen.main_list_item_vertical_padding);
            setPadding(padding, paddingV, padding, paddingV);
        }
        mDefaultImage=getResources().getDrawable(R.drawable.ts_default);
        mDefaultColor=getResources().getColor(R.color.main_list_item_default_bg_color);
    }

    public MainListItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainListItemView(Context context) {
        this(context, null, 0);
    }
    
    /**
     * Discards all current cells, so it must be called before updateItem. The two-item mode also
     * switches to the wallpaper aspect ratio and removes the text strip by zeroing its height.
     */
    public void setMaxItemCount(int maxCount){
    	MAX_ITEM = maxCount;
    	mThemeItems = new ThemeItem[MAX_ITEM];
    	if(MAX_ITEM == MAX_WALLPAPER_ITEM){
    		mDefaultWidth = getResources().getDimensionPixelSize(R.dimen.main_list_item_wallpaper_width);
    		mDefaultHeight = getResources().getDimensionPixelSize(R.dimen.main_list_item_wallpaper_height);
    		mTextAreaHeight = 0;
    	}
    }
    
    /**
     * Update the item
     * @param index        the position index of the item
     * @param item         the resource item
     * @param bitmap       the bitmap of the item
     * @return true        if the item is updated successfully, otherwise false
     */
    public boolean updateItem(int index, ResourceItem item, Bitmap bitmap) {
        // Rejects indexes past the current column count without touching any cell.
        if(index >= MAX_ITEM) {
            return false;
        }

        if(item != null) {
            if(mThemeItems[index] == null) {
                // A new cell has zero bounds, so its source rectangle stays unset until
                // requestLayout leads to onLayout calling its layout.
                mThemeItems[index] = new ThemeItem(item, bitmap);
            }
            else {
                mThemeItems[index].update(item, bitmap);
            }
        }
        else {
            // A null item clears the slot, leaving that column empty on the next draw.
            if(mThemeItems[index] != null) {
                mThemeItems[index].item = null;
                mThemeItems[index].bitmap = null;
                mThemeItems[index] = null;
            }
        }

        // A relayout, not just a redraw, is requested so the cell gets its bounds and crop
        // rectangle.
        requestLayout();
        return true;
    }

    public void setShowTitle(boolean need) {
        mNeedShowTitle = need;
    }

    public void setShowFlag(int flag) {
        mFlagMask = flag;
    }

    public void showPrice(boolean show) {
        mNeedShowPrice = show;
    }

    /**
     * Empties every slot without requesting a layout or redraw.
     */
    public void clean() {
        for(int i=0; i<MAX_ITEM; i++) {
            if(mThemeItems[i] != null) {
                mThemeItems[i].item = null;
                mThemeItems[i].bitmap = null;
            }
            mThemeItems[i] = null;
        }
    }
    
    /**
     * Uses the full display width rather than the measured width, so it matches onLayout only when
     * the row spans the screen. Example: 1080 px screen, 20 px padding each side, 10 px margin,
     * three items: (1080 - 40 - 20) / 3 = 340.
     */
    public int getItemMeasureWidth() {
        final int pl = getPaddingLeft();
        final int pr = getPaddingRight();
        int w = getResources().getDisplayMetrics().widthPixels;
        int defaultW = (w - pl - pr - mCenterMargin * (MAX_ITEM -1)) / MAX_ITEM;

        return defaultW;
    }

    /**
     * Integer math scales the cell width by the default aspect ratio; with a 340 px width and a
     * 200 by 300 default this gives 340 * 300 / 200 = 510.
     */
    public int getItemMeasureHeigth() {
        return getItemMeasureWidth() * mDefaultHeight / mDefaultWidth;
    }
    
    /**
     * Compares the url against each cell's tempPath, stopping at the first match.
     */
    public boolean checkUrl(final String url){
        boolean ret = false;
        for(int i=0; i<MAX_ITEM; i++) {
            if(mThemeItems[i] != null && mThemeItems[i].matchesId(url)) {
                ret = true;
                break;
            }
        }
        
        return ret;
    }
    
    /**
     * Only the first cell whose tempPath equals the url gets the bitmap; an empty url or null
     * bitmap changes nothing and returns false.
     */
    public boolean updateBitmapWithUrl(final String url, final Bitmap bitmap){
        boolean ret = false;
        if(url == null || url.length() == 0 || bitmap == null) {
            return ret;
        }
        
        for(int i=0; i<MAX_ITEM; i++) {
            if(mThemeItems[i] != null && mThemeItems[i].updateBitmapIfMatch(url, bitmap)) {
                ret = true;
                break;
            }
        }
        
        return ret;
    }
    
    public void setPaddingTop(final int top){
        setPadding(getPaddingLeft(), top, getPaddingRight(), getPaddingBottom());
    }
    
    public void setPaddingBottom(final int bottom){
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), bottom);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        // Cells are drawn in column order; empty slots draw nothing.
        for(int i=0; i<MAX_ITEM; i++) {
            if(mThemeItems[i] != null) {
                mThemeItems[i].draw(canvas);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        
        final int pl = getPaddingLeft();
        final int pr = getPaddingRight();
        final int pt = getPaddingTop();
        final int pb = getPaddingBottom();
        
        int startX = pl;
        int startY = pt;
        // Same split as getItemMeasureWidth but over the laid-out width; integer division can
        // leave a few pixels unused at the right edge.
        final int w = (right - left - pl - pr - mCenterMargin * (MAX_ITEM -1)) / MAX_ITEM;
        // Despite its name, endX holds the bottom edge of every cell, the view height minus bottom
        // padding.
        final int endX = bottom - top - pb;
        for(int i=0; i<MAX_ITEM; i++) {
            if(mThemeItems[i] != null) {
                mThemeItems[i].layout(startX, startY, startX + w, endX);
            }
            
            // The step advances even for empty slots, so each item keeps its column.
            startX = startX + mCenterMargin + w;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int h = 0;
        int modeh = MeasureSpec.getMode(heightMeasureSpec);
        int sizeh = MeasureSpec.getSize(heightMeasureSpec);
        
        final int pt = getPaddingTop();
        final int pb = getPaddingBottom();
        
        // Height is padding plus the image height scaled from the default aspect ratio plus the
        // text strip. The text strip is zero in wallpaper mode.
        int defaultH = (int)(pt + getItemMeasureWidth() * ((float)mDefaultHeight / mDefaultWidth) + pb) + mTextAreaHeight;
        switch(modeh){
        case MeasureSpec.UNSPECIFIED:{
            int minH = getSuggestedMinimumHeight();
            if(defaultH <= minH) {
                defaultH = minH;
            }
            h = defaultH;
            break;
        }
        // The computed height is capped at the parent's limit, but the suggested minimum still
        // wins over that cap.
        case MeasureSpec.AT_MOST:{
            if(defaultH > sizeh) {
                defaultH = sizeh;
            }
            int minH = getSuggestedMinimumHeight();
            if(defaultH <= minH) {
                defaultH = minH;
            }
            h = defaultH;
            break;
        }
        case MeasureSpec.EXACTLY:{
            h = sizeh;
            break;
        }
        }
    
        setMeasuredDimension(w, h);
    }

        
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            final float x = event.getX();
            final float y = event.getY();
            mDownItem = null;
            for(int i=0; i<MAX_ITEM; i++) {
                if(mThemeItems[i] != null && mThemeItems[i].contains(x, y)) {
                    mDownItem = mThemeItems[i];
                    break;
                }
            }
            break;
        }
        
        // Once a cell takes the gesture, all its events go to that cell, which always returns true
        // so the view keeps receiving the gesture. A DOWN outside every cell falls back to the
        // default View handling.
        return (mDownItem != null) ? mDownItem.onTouchEvent(event) : super.onTouchEvent(event);
    }

    
    public interface ItemClickListener {
        public void onItemClick(ResourceItem item);
    }
    
    public void setOnItemClickListener(ItemClickListener listener) {
        mItemClickListener = listener;
    }
    
    /**
     * Define a theme item for the ListView item in main UI
     *
     */
    private class ThemeItem {
        private int left       = 0;
        private int right      = 0;
        private int top        = 0;
        private int bottom     = 0;
        private boolean       pressed     = false;
        private Path          clipPath    = new Path();
        private Rect          srcRect     = new Rect();
        private ResourceItem  item;
        private Bitmap        bitmap;
        private Drawable      flagDrawable;

        public ThemeItem(ResourceItem item, Bitmap bitmap) {
            this.item = item;
            this.bitmap = bitmap;
            updateSrcRect();
            updateFlag();
        }
        
        public void update(ResourceItem item, Bitmap bitmap) {
            this.item = item;
            this.bitmap = bitmap;
            updateSrcRect();
            updateFlag();
        }
        
        /**
         * Identifies the cell by the item's tempPath, the same key updateBitmapIfMatch uses.
         */
        public boolean matchesId(final String url){
            if(item != null && url.equals(item.tempPath)){
                return true;
            }
            return false;
        }
        
        public boolean updateBitmapIfMatch(final String url, final Bitmap bitmap){
            boolean ret = false;
            if(item != null && url.equals(item.tempPath)) {
                this.bitmap = bitmap;
                updateSrcRect();
                // Calls the outer view's invalidate, so the whole row redraws, not just this cell.
                invalidate();
                ret = true;
            }
            return ret;
        }

        /**
         * Computes a center crop of the bitmap matching the image area's aspect, which excludes
         * the text strip. Example: area 300 wide by 400 high, bitmap 600 by 600: ratio 1.33 is not
         * below 1, so newW = 450, diff = 75, giving a source of x 75 to 525 and y 0 to 600.
         */
        private void updateSrcRect() {
            // Returns early before layout, while left equals right, which also avoids dividing by
            // a zero width.
            if(item == null || bitmap == null || right == left){
                return;
            }
            float h = bottom - top - mTextAreaHeight;
            float w = right - left;
            float bw = bitmap.getWidth();
            float bh = bitmap.getHeight();
            float ratio = h / w;
            float diff;
            
            // Taller bitmap than the area: keep the full width and trim equal bands from top and
            // bottom.
            if(ratio < bh / bw) {
                // use bw
                int newH = (int)(ratio * bw);
                diff = (bh - newH) / 2;
                srcRect.left = 0;
                srcRect.right = (int)bw;
                srcRect.top = (int)diff;
                srcRect.bottom = (int)(bh - diff);
            }
            else {
                // use bh
                int newW = (int)(bh / ratio);
                diff = (bw - newW) / 2;
                srcRect.left = (int)diff;
                srcRect.right = (int)(bw - diff);
                srcRect.top = 0;
                srcRect.bottom = (int)bh;
            }
        }

        /**
         * Maps specific progress values to a flag drawable; any other value clears the flag. item
         * must be non-null here, which holds because updateItem only builds cells for non-null
         * items.
         */
        private void updateFlag() {
            switch(item.progress) {
            case 32:
                flagDrawable = mHotFlag;
                break;
            case 1:
                flagDrawable = mNewFlag;
                break;
            case 16:
                flagDrawable = mUsingFlag;
                break;
            case 8:
                flagDrawable = mDownloadedFlag;
                break;
            default:
                flagDrawable = null;
                break;
            }
        }

        public void layout(int left, int top, int right, int bottom) {
            this.left = left;
            this.right = right;
            this.top = top;
            this.bottom = bottom;
            clipPath.reset();
            // mPathRect is shared by all cells, which is fine because it is only read while
            // building this path.
            mPathRect.set(this.left, this.top, this.right, this.bottom - mTextAreaHeight);
            // Rounds the image area's corners with a fixed 10 px radius; the text strip is left
            // outside the clip.
            clipPath.addRoundRect(mPathRect, 10, 10, Path.Direction.CW);
            updateSrcRect();
        }
        
        public void draw(Canvas canvas) {
            // Saving before the rounded clip and restoring to that count keeps the clip from
            // affecting the text strip drawn next.
            final int cs = canvas.save();
            canvas.clipPath(clipPath);
            mDstRect.set(left, top, right, bottom-mTextAreaHeight);
            if(bitmap != null) {
                canvas.drawBitmap(bitmap, srcRect, mDstRect, null);
                if((item.progress & mFlagMask) != 0 && flagDrawable != null) {
                    mDstRect.set(right - flagDrawable.getIntrinsicWidth(), top
                            , right, top + flagDrawable.getIntrinsicHeight());
                    flagDrawable.setBounds(mDstRect);
                    flagDrawable.draw(canvas);
                }
            }
            else {
                // Without a bitmap the clipped image area is filled with the default background
                // color and no flag is shown.
                canvas.drawColor(mDefaultColor);
            }
            canvas.restoreToCount(cs);
            
            final int cs1 = canvas.save();
            // The strip and all its text are skipped when titles are off or the item has no name.
            if(mNeedShowTitle && item.name != null) {
                canvas.drawRect(left, bottom - mTextAreaHeight, right, bottom, mTextAreaPaint);
                // Clipping to the strip minus side padding cuts off long names and prices instead
                // of letting them spill into the next column.
                canvas.clipRect(left + mTextLeftPadding, bottom - mTextAreaHeight, right - mTextLeftPadding, bottom);
                float x = left + mTextLeftPadding;
                Paint.FontMetricsInt txtFontMetric = mTxtPaint.getFontMetricsInt();
                int txtHeight = txtFontMetric.descent - txtFontMetric.ascent;
                Paint.FontMetricsInt priceFontMetric = mPricePaint.getFontMetricsInt();
                int priceHeight = priceFontMetric.descent - priceFontMetric.ascent;
                int diff = mTextAreaHeight - txtHeight - priceHeight - mTextTilePricePadding - mTextTopPadding;
                // Expanding diff gives y = (bottom - mTextAreaHeight) + mTextTopPadding - ascent,
                // so the top of the title sits exactly mTextTopPadding below the strip's top.
                float y = bottom - diff - priceHeight - mTextTilePricePadding - txtFontMetric.descent;
                canvas.drawText(item.name, x, y, mTxtPaint);
                
                if(mNeedShowPrice) {
                    // Moves from the title baseline to the price baseline: past the title descent,
                    // the gap, then the price ascent.
                    y = y +  txtFontMetric.descent + mTextTilePricePadding - priceFontMetric.ascent;
                    String currency;
                    if(item.previewPath != null
                    		&& item.previewPath.contains("Google")){
                    	currency="$";
                	}else{
                		currency="\u00a5";
                	}
                    float originalPriceWidth = 0;
                    // A positive item.height is drawn first as a struck-through amount in its own
                    // color, and the current price is shifted right by its width plus 5 px.
                    if(item.height > 0) {
                        mPricePaint.setStrikeThruText(true);
                        mPricePaint.setColor(getResources().getColor(R.color.main_list_item_text_color_original_price));
                        // prices are in cents
                        String oPrice = currency + item.height/100+"." + (item.height%100 < 10 ? "0" : "") + (item.height%100);
                       
                        canvas.drawText(oPrice, x, y, mPricePaint);
                        originalPriceWidth = mPricePaint.measureText(oPrice);
                        x += originalPriceWidth;
                        x += 5;
                    }
                    mPricePaint.setStrikeThruText(false);
                    if(item.isNew){
                    	// Splits the cents into whole and fractional parts, zero-padding the
                    	// latter: 1999 becomes 19.99 and 505 becomes 5.05. When isNew is false the
                    	// free label is drawn instead.
                    	String price = currency + item.width/100+"."+(item.width%100 < 10 ? "0" : "")+(item.width%100);
                    	canvas.drawText(price, x, y, mPricePaint);
                    }else{
                    	 canvas.drawText(getResources().getString(R.string.pay_free), x, y, mPricePaint);
                    }
                     
                    
                    // Undoes the shift and color change so the usage row starts at the title's
                    // left edge and the next cell draws prices in the normal color.
                    if(item.height > 0) {
                        x -= originalPriceWidth;
                        x -= 5;
                        mPricePaint.setColor(getResources().getColor(R.color.main_list_item_text_color_price));
                    }
                    
                    // Repeats the price step to place the usage line's baseline below the price.
                    y = y +  txtFontMetric.descent + mTextTilePricePadding - priceFontMetric.ascent;
                    // The icon's bottom edge is set on the usage text baseline.
                    canvas.drawBitmap(mUsageIcon, x, y-mUsageIconHeight, null);
                    
                    String usageString = "";
                    // Values of a million or more show whole millions, such as 2500000 as 2M+.
                    // Values from 10000 show whole thousands, such as 25300 as 25K+. Anything
                    // smaller is shown in full.
                    if(item.versionCode / 1000000 > 0) {
                        usageString = item.versionCode / 1000000 + "M+";
                    }
                    else if(item.versionCode / 10000 > 0) {
                        usageString = item.versionCode / 1000 + "K+";
                    }
                    else {
                        usageString = item.versionCode + "";
                    }
                    canvas.drawText(usageString, x + mUsageIconWidth + mUsagePadding, y, mPricePaint);
                }
            }
            canvas.restoreToCount(cs1);
        }

        /**
         * Bounds are inclusive and cover the text strip as well as the image.
         */
        public boolean contains(float x, float y) {
            return x>=left && x<=right && y>= top && y<=bottom;
        }
        
        /**
         * A click fires only for a DOWN followed by an UP with no CANCEL and no MOVE outside the
         * cell in between.
         */
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                break;
            case MotionEvent.ACTION_UP:
                if(pressed) {
                    if(mItemClickListener != null) {
                        mItemClickListener.onItemClick(item);
                    }
                    pressed = false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                pressed = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if(pressed && !contains(event.getX(), event.getY())) {
                    pressed = false;
                }
                break;
            }
            return true;
        }
    }
}
