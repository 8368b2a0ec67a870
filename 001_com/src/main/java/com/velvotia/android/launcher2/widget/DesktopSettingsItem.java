/*
 * Binds one settings row, inflated from a layout, to a boolean setting keyed by the row's name
 * text. setItem fills in the name, summary and image and loads the stored value into a
 * CheckSwitchButton. Because the row listens to that switch, later changes are written back under
 * the same name unless a skip runnable is set. The row can instead show an action text in place of
 * the switch, plus an extra colored text.
 */
package com.velvotia.android.launcher2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alphagolauncher.launcher.R;
import com.velvotia.android.launcher2.LauncherSettings;

public class DesktopSettingsItem extends FrameLayout implements CompoundButton.OnCheckedChangeListener {
	 private LinearLayout nameSummaryLayout;
	 private TextView nameView;
	 private TextView summaryView;
	 private CheckSwitchButton switchButton;
	 private boolean checked = false;
	 
	 private ImageView dividerView;
	 private TextView  extraView;
	 private TextView actionTextView;
	 
	 private Context context;
	 private ImageView topShadowView;
	 private Runnable skipSettingRunnable;
	 private ImageView imageView;
	public DesktopSettingsItem(Context context) {
		super(context);
		initialize(context);
	}

	public DesktopSettingsItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public DesktopSettingsItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}
	
	private void initialize(Context context) {
		this.context = context;
	}
	
	/**
	 * Requires onFinishInflate to have run, since the views it fills are looked up there. The name
	 * doubles as the settings key, so two rows with the same name share one value.
	 */
	public void setItem(String name, String summary,int id) throws Exception {
		if (name == null) {
			throw new Exception("item name must have value,but not be null");
		}
		nameView.setText(name);
		// A null summary hides the summary view; a non-null one does not make it visible again.
		if (summary == null) {
			summaryView.setVisibility(GONE);
		}
		summaryView.setText(summary);
		
		loadSetting(name);
		
		imageView.setImageResource(id);
		this.invalidate();
	}


	 @Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		nameSummaryLayout = (LinearLayout) this.findViewById(R.id.settings_item_name_summary);
		nameView = (TextView) this.findViewById(R.id.settings_item_name);
		summaryView = (TextView) this.findViewById(R.id.settings_item_summary);
		switchButton = (CheckSwitchButton) this.findViewById(R.id.check_switch_button);
		// This registration links switch changes to the stored setting through onCheckedChanged.
		switchButton.setOnCheckedChangeListener(this);
		dividerView = (ImageView) this.findViewById(R.id.diver_line);
		actionTextView = (TextView) this.findViewById(R.id.setting_item_textView);
		topShadowView = (ImageView) this.findViewById(R.id.zkas_item_top_shade);
		imageView = (ImageView) this.findViewById(R.id.settings_item_image);
		extraView = (TextView) this.findViewById(R.id.settings_item_extra);
	} 
	 
	public void setTextViewButtonOnclickListener(OnClickListener listener) {
		this.actionTextView.setOnClickListener(listener);
	}
	
	 
	public void setActionText(int res) {
		actionTextView.setText(res);
		actionTextView.setVisibility(View.VISIBLE);
		// The action text replaces the switch in the same row.
		switchButton.setVisibility(View.GONE);
	}

	/**
	 * Shows the extra text in the given color.
	 */
	public  void setExtraText(String text,int color){
		extraView.setVisibility(View.VISIBLE);
		extraView.setText(text);
		extraView.setTextColor(color);
		
	}
	 
	
	
	private void loadSetting(String name) {
		checked = LauncherSettings.getInstance().getBoolean(name);
		// The switch notifies only on a real change, so loading a value equal to its current state
		// writes nothing back. Otherwise onCheckedChanged stores the loaded value under the same
		// key.
		switchButton.setChecked(checked);
	}
	
	
    public void setChecked(boolean ckeck){
    	// Ignored until the switch has been inflated; the checked field is not updated either.
    	if(switchButton != null ){
    		this.checked = ckeck;
    		switchButton.setChecked(ckeck);
    	}
    
    }
    
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// A skip runnable turns off storage: toggles then only move the switch, and the runnable
		// is what the switch runs after a click.
		if (skipSettingRunnable == null) {
			LauncherSettings.getInstance().putBoolean(nameView.getText().toString(),isChecked);
		}
	}
	
	public void setSkipSetting(Runnable runnable) {
		this.skipSettingRunnable = runnable;
		// The switch posts this runnable 200 ms after each click.
		this.switchButton.setClickRunnable(skipSettingRunnable);
	}
}
