/*
 * Search box that swaps its right-hand compound drawable between a search icon, for empty text,
 * and a clear icon, for non-empty text. It clears the text when a tap ends over the clear icon and
 * hides the soft keyboard when it loses focus. Its own text-change and focus callbacks keep the
 * clearVisible flag in step with the drawable shown.
 */
package com.velvotia.android.launcher2.AllApps;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.alphagolauncher.launcher.R;

public class SearchEditText extends EditText implements TextWatcher, View.OnFocusChangeListener {


    private Context context;

    /**
     * 删除按钮的引用
     */
    private Drawable clearIcon;
    private Drawable searchIcon;
    /**
     * 是否显示清空按钮
     */
    private boolean clearVisible;

    public SearchEditText(Context context) {
        this(context, null);
    }

    public SearchEditText(Context context, AttributeSet attrs) {
        // Passes the platform edit-text style attribute so the view keeps normal EditText styling.
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public SearchEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        setBackgroundResource(R.drawable.allapps_search_bar_bg);
        searchIcon = getResources().getDrawable(R.drawable.allapps_seacher_icon);
        // Bounds must be set before setCompoundDrawables, which draws each drawable at its own
        // bounds.
        searchIcon.setBounds(0, 0, searchIcon.getIntrinsicWidth(), searchIcon.getIntrinsicHeight());
        showSearchIcon();

        clearIcon = getResources().getDrawable(R.drawable.allapps_clear_icon);
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());

        setOnFocusChangeListener(this);
        // Listens to its own text, so every change updates the icon, including setText("") from a
        // clear tap.
        addTextChangedListener(this);
    }

    private void showSearchIcon() {
        // Keeps the left, top and bottom drawables and replaces only the right one.
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], searchIcon, getCompoundDrawables()[3]);
        clearVisible = false;
    }

    /**
     * 隐藏或显示清空按钮
     *
     * @param visible
     */
    private void setClearIconVisible(boolean visible) {
        Drawable right = visible ? clearIcon : searchIcon;
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1],
                right, getCompoundDrawables()[3]);
        clearVisible = visible;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getCompoundDrawables()[2] != null) {
            if (clearVisible) {//当显示清空按钮时响应clear事件
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // The hit area is the clear icon's width just inside the right padding. For
                    // example, width 600, padding 20 and icon width 48 accept x between 532 and
                    // 580.
                    boolean touchable = event.getX() > (getWidth() - getPaddingRight()
                            - clearIcon.getIntrinsicWidth())
                            && (event.getX() < ((getWidth() - getPaddingRight())));
                    if (touchable) {
                        setText("");
                    }
                }
            }
        }
        // The event still reaches EditText, so focus and cursor handling work after a clear.
        return super.onTouchEvent(event);
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            setClearIconVisible(getText().length() > 0);//有焦点且文本框不为空时显示清空按钮
        } else {

            // Without focus the clear icon stays while there is text, so the text can still be
            // cleared.
            if (getText().length() > 0) {
                setClearIconVisible(true);
            } else {
                showSearchIcon();
            }
            hideKeyboard();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        setClearIconVisible(text.length() > 0);
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Asks to hide the keyboard only when an input method is active.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(getApplicationWindowToken(), 0);
        }
    }
}
