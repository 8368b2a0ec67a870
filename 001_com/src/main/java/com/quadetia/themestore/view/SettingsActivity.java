/*
 * Builds the store's settings screen and wires each row to its action: the account entry, a
 * version check, the download list, cache clearing and the manual. onCreate inflates the layout,
 * registers this activity with VersionManager and sets every listener, hiding or restyling rows
 * according to the StoreApplication flags. The registration is undone in onDestroy. A tap on the
 * version row starts a VersionManager check that reports to updateListener, and it also starts a
 * separate AppUpgradeAgent check. onResume refreshes the login text on ZTE builds, so the shown
 * name follows any login made elsewhere.
 */
package com.quadetia.themestore.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.zenlalio.android.appupgradeself.AppUpgradeAgent;
import com.quadetia.themestore.R;
import com.quadetia.themestore.StoreApplication;
import com.quadetia.themestore.manager.AccountManager;
import com.quadetia.themestore.manager.VersionManager;
import com.quadetia.themestore.model.ThemeSummary;
import com.quadetia.themestore.util.DeviceUtils;
import com.quadetia.themestore.util.FileUtil2;
import com.quadetia.themestore.util.ImageLoader;
import com.quadetia.themestore.util.ThemeConstants;
import com.quadetia.themestore.view.widget.ActionBarUtil;
import com.quadetia.themestore.view.widget.ActionBarView;

/**
 * Settings screen; every view reference except loginPrompt is looked up locally in onCreate or
 * inside the callbacks.
 */
public class SettingsActivity extends Activity {
    /**
     * Kept as a field because updateLoginPrompt rewrites it from both onCreate and onResume.
     */
    TextView loginPrompt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Status-bar styling comes before setContentView, and the action-bar adjustment after it,
        // because the action bar view only exists once the layout is inflated.
        DeviceUtils.setLightStatusBar(this);
        setContentView(R.layout.ts_activity_settings);
        DeviceUtils.adjustForStatusBar(this, ActionBarUtil.getActionBarView(this));
        // Paired with the unregisterReceiver call in onDestroy.
        VersionManager.getInstance().registerReceiver(this);
        
        ActionBarView bar = (ActionBarView)findViewById(R.id.ts_action_bar_layout);
        bar.setTitle(R.string.title_settings);
        
        ImageView loginLogo = (ImageView)findViewById(R.id.ts_login);
        if (StoreApplication.isAlphaGo()) {
            loginLogo.setImageResource(R.drawable.ts_settings_logo_alphago);
        }
        loginLogo.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                try {
                    // The boolean from getUserInfo is taken as the logged-in state: false starts a
                    // login, true opens account management. Any exception is printed and the tap
                    // does nothing else.
                    boolean login = AccountManager.getInstance().getAccountUtil().getUserInfo();
                    if (!login) {
                        AccountManager.getInstance().startLogin();
                    } else {
                        AccountManager.getInstance().openAccountManager();
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        });
        bar.setOnBackButtonClickListener(new ActionBarView.BackButtonClickListener(){
            @Override
            public void onBackBtnClicked(View view) {
                finish();
            }
        });
                
        loginPrompt = (TextView)findViewById(R.id.ts_login_prompt);
        // The app name is the default label; only ZTE builds replace it with the account name or a
        // login prompt.
        loginPrompt.setText(R.string.app_name);
        if (StoreApplication.isZte()) {
            updateLoginPrompt();
        }
        
        TextView versionPrompt = (TextView)findViewById(R.id.ts_version_prompt);
        versionPrompt.setText(R.string.check_version);
        TextView versionString = (TextView)findViewById(R.id.ts_version_string);
        versionString.setText(getResources().getString(R.string.version_prompt) + StoreApplication.getVersionName());
        View versionContainer = findViewById(R.id.ts_version_container);
        versionContainer.setOnClickListener(menuClickListener);
        // In unity mode the version row is hidden, so its click listener can never fire.
        if (StoreApplication.isUnityMode()) {
            versionContainer.setVisibility(View.GONE);
        }
        
        TextView tv = (TextView)findViewById(R.id.ts_version_info_view);
        // Shows one of three states. A check in progress wins over stored version info, and
        // "already newest" is shown only when neither applies.
        if (VersionManager.getInstance().isChecking()) {
            tv.setText(R.string.getting_update);
        } else if (VersionManager.getInstance().hasVersionInfo()) {
            tv.setText(getString(R.string.new_update) + " " + VersionManager.getInstance().getVersionInfo().localPath);
        } else {
            tv.setText(R.string.already_newest);
        }
        
        findViewById(R.id.ts_download_list_container).setOnClickListener(menuClickListener);

        // Clearing happens only if the user confirms the dialog; the Runnable is the confirm
        // action.
        findViewById(R.id.ts_clean_sdcache_container).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActionBarUtil.setConfirm(SettingsActivity.this, getString(R.string.clean_sd_cache_text),
	                    getString(R.string.clear_cache_prompt), new Runnable() {
	                        @Override
	                        public void run() {
	                            // Clears the image loader's cache and empties the log, cache and
	                            // behavior directories before the completion toast is shown.
	                            ImageLoader.getInstance().clearCache();
	                            FileUtil2.clearDirectory(ThemeConstants.LOG_DIR);
	                            FileUtil2.clearDirectory(ThemeConstants.CACHE_DIR);
	                            FileUtil2.clearDirectory(ThemeConstants.BEHAVIOR_DIR);
	                            Toast.makeText(SettingsActivity.this, R.string.clear_cache_done_prompt,
	                                    Toast.LENGTH_LONG).show();
	                        }
	                    });
			}
		});
        
        View manualContainer = findViewById(R.id.manual_container);
        manualContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingsActivity.this, ManualActivity.class);
                startActivity(intent);
            }
        });
        // The manual row is shown only on AlphaGo builds.
        if (!StoreApplication.isAlphaGo()) {
            manualContainer.setVisibility(View.GONE);
        }
    }
    
    /**
     * getUserInfo is called and its result ignored before the nice name is read. A null name falls
     * back to the generic login prompt.
     */
    private void updateLoginPrompt() {
        AccountManager.getInstance().getAccountUtil().getUserInfo();
        String name = AccountManager.getInstance().getAccountUtil().getNiceName();
        if (name != null) {
            loginPrompt.setText(name);
        } else {
            loginPrompt.setText(R.string.login_prompt);
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // The analytics onResume call here is paired with the onPause call in onPause.
        MobclickAgent.onResume(this);
        if (StoreApplication.isZte()) {
            updateLoginPrompt();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy, matching the registration made in onCreate.
        VersionManager.getInstance().unregisterReceiver(this);
        super.onDestroy();
    }

    /**
     * One listener is shared by the download-list and version rows and is dispatched by view id;
     * other ids are ignored.
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.ts_download_list_container) {
				startActivity(new Intent(SettingsActivity.this, DownloadActivity.class));
			} else if (v.getId() == R.id.ts_version_container) {
				// While a check is running, a second one is not started and only a toast is shown.
				if (VersionManager.getInstance().isChecking()) {
	                Toast.makeText(v.getContext(), R.string.getting_update, Toast.LENGTH_SHORT).show();
	            } else {
	                VersionManager.getInstance().checkVersion(updateListener);
	            }
				// Whichever branch ran, the same toast is shown again and the upgrade agent check
				// starts as well.
				Toast.makeText(v.getContext(), R.string.getting_update, Toast.LENGTH_SHORT).show();
				checkForUpgrade();
			}
		}
    };
    
    /**
     * Receives the VersionManager check result.
     */
    private VersionManager.VersionCallback updateListener = new VersionManager.VersionCallback() {
        @Override
        public void onVersionLoaded(final ThemeSummary version) {
            TextView tv = (TextView)findViewById(R.id.ts_version_info_view);
            // The label is filled from VersionManager's stored info, not from the version
            // argument.
            tv.setText(getString(R.string.new_update) + " " + VersionManager.getInstance().getVersionInfo().localPath);
            
            // The dialog body pairs labels with localPath, category and packageName in that order.
            String content = getString(R.string.update_version) + version.localPath + "\n"
                           + getString(R.string.update_date) + version.category + "\n\n"
                           + getString(R.string.update_content) + "\n"
                           + version.packageName;
            // The Runnable is the install button's action and hands the loaded summary to
            // downloadVersion.
            ActionBarUtil.setConfirm(SettingsActivity.this, getString(R.string.version_delay_install_text),
                                     getString(R.string.version_install_text), getString(R.string.new_update), 
                                     content, new Runnable() {
                @Override
                public void run() {
                     VersionManager.getInstance().downloadVersion(version);
                }                             
            });
        }

        @Override
        public void onVersionError(Throwable error, int statusCode, String message) {
            TextView tv = (TextView)findViewById(R.id.ts_version_info_view);
            tv.setText(R.string.already_newest);
        }
    };
    
    /**
     * Configures the upgrade agent: no debug mode, any network allowed, no toast, an automatic
     * popup and no silent update. It then starts the check against this activity.
     */
    private void checkForUpgrade() {
        AppUpgradeAgent.setDebugMode(false);
        AppUpgradeAgent.setUpgradeOnlyWifi(false);
        AppUpgradeAgent.setUpdateToast(false);
        AppUpgradeAgent.setUpgradeAutoPopup(true);
        AppUpgradeAgent.setSilentUpdate(false);
        AppUpgradeAgent.upgrade(this);
    }
}
