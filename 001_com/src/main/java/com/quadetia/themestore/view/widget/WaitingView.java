package com.quadetia.themestore.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 等待控件：加载时显示进度和提示，失败时显示刷新按钮，没有数据时只显示提示文字。
 * Every state makes the view visible; callers hide it with setVisibility(GONE).
 */
public class WaitingView extends LinearLayout {

	private ProgressBar mProgress;
	private TextView mPromptText;
	private Button mRefrushButton;
	private boolean mProgressing = false;

	public WaitingView(Context context) {
		this(context, null);
	}

	public WaitingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		mProgress = new ProgressBar(context);
		mProgress.setIndeterminate(true);
		addView(mProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		mPromptText = new TextView(context);
		mPromptText.setGravity(Gravity.CENTER);
		mPromptText.setTextColor(0xFF757575);
		addView(mPromptText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		mRefrushButton = new Button(context);
		addView(mRefrushButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		mProgress.setVisibility(View.GONE);
		mPromptText.setVisibility(View.GONE);
		mRefrushButton.setVisibility(View.GONE);
	}

	/**
	 * 显示进度和提示文字
	 */
	public void startProgress(String prompt) {
		mPromptText.setText(prompt);
		mPromptText.setVisibility(prompt != null && prompt.length() > 0 ? View.VISIBLE : View.GONE);
		startProgress();
	}

	/**
	 * 显示进度，保留当前提示文字
	 */
	public void startProgress() {
		mProgressing = true;
		mRefrushButton.setVisibility(View.GONE);
		mProgress.setVisibility(View.VISIBLE);
		setVisibility(View.VISIBLE);
	}

	public void stopProgressing() {
		mProgressing = false;
		mProgress.setVisibility(View.GONE);
	}

	public boolean isProgressing() {
		return mProgressing;
	}

	/**
	 * 显示刷新按钮，按钮上是提示文字，点击时回调监听器
	 */
	public void showRefrushButton(String prompt, final RefrushClickListener l) {
		stopProgressing();
		mPromptText.setVisibility(View.GONE);
		mRefrushButton.setText(prompt);
		mRefrushButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (l != null) {
					l.onRefushClicked(WaitingView.this);
				}
			}
		});
		mRefrushButton.setVisibility(View.VISIBLE);
		setVisibility(View.VISIBLE);
	}

	/**
	 * 只显示提示文字
	 */
	public void showPromptText(String text) {
		stopProgressing();
		mRefrushButton.setVisibility(View.GONE);
		mPromptText.setText(text);
		mPromptText.setVisibility(View.VISIBLE);
		setVisibility(View.VISIBLE);
	}

	public interface RefrushClickListener {
		public void onRefushClicked(WaitingView view);
	}
}
