package com.quadetia.themestore.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.quadetia.themestore.R;
import com.quadetia.themestore.view.widget.ActionBarView;

/**
 * 使用说明界面。
 */
public class ManualActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ts_activity_manual);
		ActionBarView actionBar = (ActionBarView) findViewById(R.id.ts_action_bar_layout);
		actionBar.setTitle(R.string.ts_manual_title);
		actionBar.setOnBackButtonClickListener(new ActionBarView.BackButtonClickListener() {
			@Override
			public void onBackBtnClicked(View view) {
				finish();
			}
		});
	}
}
