/*
 * Draws one list item by hand: an optional title band on top and, below it, a row of up to five
 * equal-width shortcut slots. addShortcut fills the first free slot and marks the slots dirty;
 * onLayout then splits the width evenly among the filled slots, and onDraw paints the title and
 * then each slot. A slot draws either an icon with its name under it or, when it has no icon, a
 * badge text above its name. An ACTION_DOWN picks the slot under the finger, and later events of
 * the gesture go to that slot, which calls the listener on ACTION_UP if it is still pressed. Icons
 * loaded later are swapped in by matching a shortcut's tag through updateBitmapWithUrl.
 */
package com.quadetia.themestore.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.quadetia.themestore.R;

public class ListShortcutView extends View {
    /**
     * Fixes the length of mShortcuts; a shortcut added when all slots are full is dropped.
     */
    public static final int MAX_SHORTCUT_CNT = 5;

    /**
     * Static and shared by all instances. Each constructor overwrites it, and it stays null until
     * a view has been constructed, which the Shortcut constructor relies on for its default icon.
     */
    private static Resources res = null;
    private String mTitle;
    /**
     * Starts at the title_area_height2 size; setTitle switches it to the standard title height.
     */
    private int mTitleAreaHeight;
    private int mShortcutAreaHeight;
    private int mHPadding;
    private int mIconCenterMargin;
    private int mIconBtmMargin;
    /**
     * Filled from index 0 without gaps, because addShortcut takes the first null entry and nothing
     * here clears one. onLayout's count relies on this and stops at the first null.
     */
    private ShortcutSlot mShortcuts[] = new ShortcutSlot[MAX_SHORTCUT_CNT];
    /**
     * Reused for every icon's bounds, so drawing allocates no new Rect.
     */
    private Rect mTempRect = new Rect();
    private TextPaint mTitlePaint;
    private TextPaint mNamePaint;
    private TextPaint mNumberPaint;
    private OnShortcutClickListener mListener;
    /**
     * The slot that took the last ACTION_DOWN; it receives the rest of the gesture and stays set
     * until the next ACTION_DOWN.
     */
    private ShortcutSlot mDownedView = null;
    /**
     * Set by addShortcut and cleared by onLayout, so slot bounds are worked out again even when
     * the view's own size has not changed.
     */
    private boolean mSlotsDirty = false;

    /**
     * Data for one slot. tag is matched against loaded bitmaps, and payload is handed back through
     * the click listener's Shortcut.
     */
    public static class Shortcut {
        private Drawable icon;
        private String name;
        private String badgeText;
        private int badgeCount;
        private String tag;
        private String payload;

        /**
         * 构造一个带图标的快捷方式
         *
         * @param icon    快捷方式图标
         * @param name    快捷方式文本
         * @param tag     图标的url
         * @param payload 附加数据
         */
        public Shortcut(Drawable icon, String name, String tag, String payload) {
            // A null icon is replaced with the packaged default bitmap, decoded through the static
            // res.
            this.icon = icon != null ? icon : new BitmapDrawable(res, BitmapFactory.decodeResource(res, R.drawable.ts_model_icon));
            this.name = name;
            this.tag = tag;
            this.payload = payload;
        }

        /**
         * 构造一个显示数字的快捷方式
         *
         * @param badgeText 快捷方式数字文字
         * @param name      快捷方式文本
         */
        public Shortcut(String badgeText, String name) {
            // This constructor leaves icon null, so drawTo uses the badge branch for it.
            this.badgeText = badgeText;
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public Drawable getIcon() {
            return icon;
        }

        public String getBadgeText() {
            return badgeText;
        }

        public void setBadgeText(String badgeText) {
            this.badgeText = badgeText;
        }

        public void setBadgeCount(int badgeCount) {
            this.badgeCount = badgeCount;
        }

        public int getBadgeCount() {
            return badgeCount;
        }

        public String getPayload() {
            return payload;
        }
    }

    /**
     * 快捷方式点击监听
     */
    public interface OnShortcutClickListener {
        void onShortcutClick(Shortcut data);
    }

    /**
     * Inner class: it uses the outer view's paints, dimensions and listener, and its requestLayout
     * and invalidate calls refresh that view.
     */
    private class ShortcutSlot {
        protected int itemWidth = 0;
        protected int itemHeight = 0;
        protected int left = 0;
        protected int right = 0;
        protected int top = 0;
        protected int bottom = 0;
        private Shortcut shortcut;
        private boolean pressed = false;

        /**
         * Replaces the icon only when tag equals this shortcut's tag; the caller makes sure tag is
         * not null.
         */
        private boolean updateBitmap(String tag, Bitmap data) {
            boolean success = false;
            Shortcut s = shortcut;
            if (tag.equals(s.tag)) {
                s.icon = new BitmapDrawable(res, data);
                requestLayout();
                invalidate();
                success = true;
            }
            return success;
        }

        public ShortcutSlot(Shortcut shortcut) {
            this.shortcut = shortcut;
        }

        public void setNumber(int number) {
            // Stores the number as decimal text; it is only drawn if the shortcut has no icon.
            shortcut.badgeText = String.valueOf(number);
        }

        public void setBounds(int l, int t, int r, int b) {
            left = l;
            top = t;
            right = r;
            bottom = b;
            // drawTo skips the slot while either size is 0, that is, before the first layout gives
            // it bounds.
            itemWidth = r - l;
            itemHeight = b - t;
        }

        /**
         * Tracks a simple pressed state from the events that onTouchEvent passes to this slot.
         */
        public boolean handleTouch(MotionEvent event) {
            // 处理触摸事件
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    pressed = true;
                    break;
                case MotionEvent.ACTION_UP:
                    // A click fires only if the finger is still pressed on release, so a drag that
                    // left the slot does not click.
                    if (pressed) {
                        if (mListener != null) {
                            mListener.onShortcutClick(shortcut);
                        }
                        pressed = false;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (pressed) {
                        float x = event.getX();
                        float y = event.getY();
                        // Leaving the slot's bounds cancels the press for the rest of the gesture;
                        // coming back does not set it again.
                        if (!containsPoint(x, y)) {
                            pressed = false;
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    pressed = false;
                    break;
                default:
                    break;
            }
            // Always true, so the view keeps getting the move, up and cancel events of a gesture
            // that started on a slot.
            return true;
        }

        public void drawTo(Canvas canvas) {
            // 绘制快捷方式
            if (shortcut == null || itemWidth == 0 || itemHeight == 0) {
                // No slot is drawn before layout gives it a size.
                return;
            }
            // 绘制快捷方式图标
            if (shortcut.icon != null) {
                int width = getResources().getDimensionPixelSize(R.dimen.ts_online_model_iconsize_width); // 图标尺寸
                int height = getResources().getDimensionPixelSize(R.dimen.ts_online_model_iconsize_height); // 图标尺寸
                Paint.FontMetricsInt fm = mNamePaint.getFontMetricsInt();
                int textHeight = fm.descent - fm.ascent; // 计算文本高度
                // Subtraction binds tighter than >>, so the whole remainder is halved. Example:
                // area 200, text 30, icon 120, margin 10 gives 40 >> 1 = 20.
                int vOffset = mShortcutAreaHeight - textHeight - height - mIconBtmMargin >> 1; // 计算中心偏移
                // Centres the icon across the slot; for example, a slot 240 wide with an icon 120
                // wide gives an offset of 60.
                int hOffset = itemWidth - width >> 1; // 计算水平偏移
                mTempRect.left = hOffset + left; // 计算图标矩形
                mTempRect.right = width + mTempRect.left;
                // The icon sits at the slot's top edge; vOffset is used only to place the name.
                mTempRect.top = top;
                mTempRect.bottom = height + mTempRect.top;
                shortcut.icon.setBounds(mTempRect);
                shortcut.icon.draw(canvas);
                float x = left + (itemWidth / 2);
                // The name is centred on x because mNamePaint uses CENTER alignment; with bottom
                // 300, offset 20 and text 30, y is 250.
                float y = bottom - vOffset - textHeight; // 计算文字位置
                canvas.drawText(shortcut.name, x, y, mNamePaint); // 绘制文字
            } else if (shortcut.badgeText != null && shortcut.badgeText.length() > 0) {
                // 绘制数字和名称
                Paint.FontMetricsInt badgeMetrics = mNumberPaint.getFontMetricsInt();
                // The badge text and name heights are centred together inside the shortcut area in
                // the same way as the icon case.
                int badgeHeight = badgeMetrics.descent - badgeMetrics.ascent;
                Paint.FontMetricsInt nameMetrics = mNamePaint.getFontMetricsInt();
                int nameHeight = nameMetrics.descent - nameMetrics.ascent;
                int vOffset = mShortcutAreaHeight - badgeHeight - nameHeight - mIconBtmMargin >> 1;
                float wx = left + (itemWidth / 2);
                // Font ascent is negative, so subtracting it moves the baseline down by the
                // badge's ascent and keeps the text's top at top + vOffset.
                float wy = top + vOffset - badgeMetrics.ascent;
                canvas.drawText(shortcut.badgeText, wx, wy, mNumberPaint);
                float nx = wx;
                // Places the name so its descent ends vOffset above the slot's bottom edge.
                float ny = bottom - vOffset - nameMetrics.descent;
                canvas.drawText(shortcut.name, nx, ny, mNamePaint);
            }
        }

        public boolean containsPoint(float x, float y) {
            // Edges count as inside, so a point on a shared edge matches the lower-index slot
            // first in onTouchEvent.
            return (x >= left && x <= right) && (y >= top && y <= bottom);
        }
    }

    /**
     * 刷新列表整个Item里面的Bitmap
     *
     * @param data bitmap
     * @param tag  url
     */
    public boolean updateBitmapWithUrl(String tag, Bitmap data) {
        // An empty or null tag or a null bitmap does nothing and returns false.
        if (tag != null && tag.length() != 0 && data != null && mShortcuts.length != 0) {
            for (int i = 0; i < mShortcuts.length; ++i) {
                if (mShortcuts[i] != null) {
                    // Stops at the first matching slot, so two shortcuts with the same tag get
                    // only the lower-index one updated.
                    if (mShortcuts[i].updateBitmap(tag, data)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public ListShortcutView(Context context) {
        // 构造一个列表快捷方式视图
        this(context, null, 0);
    }

    public ListShortcutView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ListShortcutView(Context context, AttributeSet attrs, int defStyleAttr) {
        // 读取尺寸并构造画笔
        super(context, attrs, defStyleAttr);
        // Every new view overwrites the shared static res.
        res = context.getResources();
        // Starts with the height used when no title is set; setTitle switches to the standard one.
        mTitleAreaHeight = res.getDimensionPixelSize(R.dimen.list_shortcut_item_title_area_height2);
        mShortcutAreaHeight = res.getDimensionPixelSize(R.dimen.list_shortcut_item_icon_area_height);
        mHPadding = res.getDimensionPixelSize(R.dimen.list_shortcut_item_horizontal_padding);
        mIconCenterMargin = res.getDimensionPixelSize(R.dimen.list_shortcut_item_center_margin);
        mIconBtmMargin = res.getDimensionPixelSize(R.dimen.list_shortcut_item_icon_btm_margin);
        mTitlePaint = new TextPaint();
        mTitlePaint.setAntiAlias(true);
        mTitlePaint.setTextSize(res.getDimension(R.dimen.list_shortcut_item_title_text_size));
        mTitlePaint.setColor(res.getColor(R.color.list_shortcut_item_title_text_color));
        mTitlePaint.setFakeBoldText(false);
        mNamePaint = new TextPaint();
        mNamePaint.setAntiAlias(true);
        mNamePaint.setTextSize(res.getDimension(R.dimen.list_shortcut_item_icon_text_size));
        mNamePaint.setColor(res.getColor(R.color.list_shortcut_item_icon_text_color));
        // Centre alignment makes the x passed in drawTo the middle of the text, not its left edge.
        mNamePaint.setTextAlign(Paint.Align.CENTER);
        mNumberPaint = new TextPaint();
        mNumberPaint.setAntiAlias(true);
        mNumberPaint.setTextSize(res.getDimension(R.dimen.list_shortcut_item_number_text_size));
        mNumberPaint.setColor(res.getColor(R.color.list_shortcut_item_number_text_color));
        mNumberPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTitle(String title) {
        // 设置标题
        mTitle = title;
        // Changes the title band's height, so a full relayout is requested, which moves every
        // slot.
        mTitleAreaHeight = res.getDimensionPixelSize(R.dimen.list_shortcut_item_title_area_height); // 设置为标准高度
        requestLayout();
        invalidate();
    }

    public void setTitle(int titleResId) {
        // 设置标题
        setTitle(getResources().getString(titleResId));
        mTitleAreaHeight = res.getDimensionPixelSize(R.dimen.list_shortcut_item_title_area_height); // 设置为标准高度
    }

    public void addShortcut(Shortcut shortcut) {
        // 添加快捷方式
        int emptyIdx = 0;
        // Looks for the first null index; it reaches MAX_SHORTCUT_CNT only when all five slots are
        // full.
        for (; emptyIdx < MAX_SHORTCUT_CNT; emptyIdx++) {
            if (mShortcuts[emptyIdx] == null) {
                break;
            }
        }
        // A shortcut added when all slots are full is ignored without any error.
        if (emptyIdx == MAX_SHORTCUT_CNT) {
            return;
        }
        mShortcuts[emptyIdx] = new ShortcutSlot(shortcut); // 设置新快捷方式
        // Marks the slots dirty so the next onLayout works out bounds again even if the view's
        // size is unchanged.
        mSlotsDirty = true;
        requestLayout(); // 请求重新布局
        invalidate();
    }

    public void updateShortcut(int number, int idx) {
        // 更新快捷方式
        if (idx >= MAX_SHORTCUT_CNT) {
            // An index past the last slot is ignored, and so is an empty slot below.
            return;
        }
        ShortcutSlot slot = mShortcuts[idx];
        if (slot != null) {
            slot.setNumber(number);
            // Only a redraw is needed, since a new badge number does not change slot bounds.
            invalidate();
        }
    }

    public void setShortCutClickListener(OnShortcutClickListener l) {
        // 设置快捷方式点击监听
        mListener = l;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 测量视图
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The width follows the parent's spec; only the height is computed from this view's
        // content.
        int preferredWidth = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec); // 计算首选宽度
        // Despite their names, widthMode and widthSize hold the mode and size of the height spec.
        int widthMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(heightMeasureSpec);
        int preferredHeight = mTitleAreaHeight + mShortcutAreaHeight; // 计算首选高度
        switch (widthMode) {
            // Example: a title of 40 and a shortcut area of 160 prefer 200; an AT_MOST of 150 caps
            // it to 150, which is then raised to the suggested minimum if that is larger.
            case MeasureSpec.AT_MOST:
                if (preferredHeight > widthSize) {
                    preferredHeight = widthSize;
                }
                int suggestMinHeight = getSuggestedMinimumHeight(); // 最小建议高度
                preferredHeight = (preferredHeight > suggestMinHeight) ? preferredHeight : suggestMinHeight;
                break;
            case MeasureSpec.UNSPECIFIED:
                suggestMinHeight = getSuggestedMinimumHeight(); // 最小建议高度
                preferredHeight = (preferredHeight > suggestMinHeight) ? preferredHeight : suggestMinHeight;
                break;
            case MeasureSpec.EXACTLY:
                // An exact height spec is used as given, whatever the content needs.
                preferredHeight = widthSize; // 精确值
                break;
            default:
                preferredHeight = 0;
                break;
        }
        setMeasuredDimension(preferredWidth, preferredHeight); // 设置尺寸
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // 布局子视图
        super.onLayout(changed, left, top, right, bottom);
        // Bounds are recomputed when the view's own size or position changed or a shortcut was added.
        if (changed || mSlotsDirty) {
            // Cleared before the count, so it is cleared even when there are no shortcuts and the
            // method returns early.
            mSlotsDirty = false;
            int shortcutCount = 0;
            // Counts filled slots up to the first gap; with contiguous filling this is the number
            // of shortcuts.
            for (int idx = 0; idx < MAX_SHORTCUT_CNT; idx++) {
                if (mShortcuts[idx] != null) {
                    shortcutCount++;
                } else {
                    break;
                }
            }
            if (shortcutCount == 0) {
                return;
            }
            int currLeft = mHPadding; // 当前左边
            int currTop = mTitleAreaHeight; // 当前顶部
            int currBottom = currTop + mShortcutAreaHeight; // 计算当前底部
            // Example: width 1080, padding 30, margin 20 and four slots give (1080 - 60 - 60) / 4
            // = 240. Integer division leaves any remainder as extra space on the right.
            int itemWidth = (getWidth() - (mHPadding << 1) - (mIconCenterMargin * (shortcutCount - 1))) / shortcutCount; // 计算子视图宽度
            for (int idx = 0; idx < MAX_SHORTCUT_CNT; idx++) {
                if (mShortcuts[idx] != null) {
                    mShortcuts[idx].setBounds(currLeft, currTop, currLeft + itemWidth, currBottom); // 设置子视图边界
                    // Continuing the example, slots start at 30, 290, 550 and 810.
                    currLeft += itemWidth + mIconCenterMargin; // 计算下一项左边
                } else {
                    break;
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 处理触摸事件
        float x = event.getX();
        float y = event.getY();
        // Only a down event picks a slot; a down outside every slot leaves mDownedView null and
        // falls through to the default handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mDownedView = null;
            for (int i = 0; i < MAX_SHORTCUT_CNT; i++) {
                if (mShortcuts[i] != null && mShortcuts[i].containsPoint(x, y)) {
                    mDownedView = mShortcuts[i]; // 设置当前按下项
                    break;
                }
            }
            if (mDownedView != null) {
                return mDownedView.handleTouch(event); // 处理触摸事件
            }
        } else if (mDownedView != null) {
            // Move, up and cancel events go to the slot picked on the last down, even when they
            // happen outside it.
            return mDownedView.handleTouch(event); // 处理触摸事件
        }
        // Reached for a down on no slot, or for any event when no slot was picked.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mTitle != null && mTitle.length() > 0) {
            Paint.FontMetricsInt fm = mTitlePaint.getFontMetricsInt();
            int textHeight = fm.descent - fm.ascent;
            // Example: area 60, ascent -22 and descent 6 give a text height of 28 and a margin of
            // 16, so the baseline is 60 - 16 - 6 = 38.
            int textMargin = (mTitleAreaHeight - textHeight) >> 1;
            // The title paint keeps its default left alignment, so the title starts at the
            // horizontal padding.
            float x = mHPadding;
            float y = mTitleAreaHeight - textMargin - fm.descent;
            canvas.drawText(mTitle, x, y, mTitlePaint); // 绘制文字
        }
        // 绘制快捷方式
        for (int idx = 0; idx < MAX_SHORTCUT_CNT; idx++) {
            // Empty slots are skipped, and drawTo also skips slots that have not been laid out
            // yet.
            if (mShortcuts[idx] != null) {
                mShortcuts[idx].drawTo(canvas); // 绘制当前项
            }
        }
    }
}
