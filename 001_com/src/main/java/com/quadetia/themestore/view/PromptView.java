package com.quadetia.themestore.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.quadetia.themestore.R;

/**
 * 列表中的标题行，例如“推荐主题”。
 */
public class PromptView extends TextView {

	public PromptView(Context context) {
		super(context);
		int padding = getResources().getDimensionPixelSize(R.dimen.main_list_item_horizontal_padding);
		setPadding(padding, padding, padding, padding / 2);
		setGravity(Gravity.CENTER_VERTICAL);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		setTextColor(getResources().getColor(R.color.main_list_item_text_color));
	}

	public void setPromptText(int resId) {
		setText(resId);
	}
}
