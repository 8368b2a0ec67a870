package com.quadetia.themestore.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 全屏的等待对话框：半透明背景上的进度和提示文字，不能取消。
 */
public class FullScreenProgressDialog extends Dialog {

	private TextView mMessageView;

	public FullScreenProgressDialog(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER);
		root.setBackgroundColor(0x99000000);
		root.addView(new ProgressBar(context));
		mMessageView = new TextView(context);
		mMessageView.setTextColor(0xFFFFFFFF);
		root.addView(mMessageView);
		setContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		setCancelable(false);
	}

	public void showProgressDialog(String message) {
		mMessageView.setText(message);
		if (!isShowing()) {
			show();
		}
	}

	public void dismissProgressDialog() {
		if (isShowing()) {
			dismiss();
		}
	}
}
