/*
 * Handles the broadcast sent when a store notification is tapped. It records the click in both
 * analytics channels, then builds an intent from the ThemeInfoExtra carried in the "bundle" extra.
 * actionType picks the target: 0 reopens this app, 1 opens a web page, 2 opens or downloads
 * another app, and 3 opens an album list or a theme detail screen. Any other action type, or an
 * unrecognised page, leaves the intent null, and nothing is started.
 */
package com.quadetia.themestore.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;

import com.quadetia.themestore.model.ThemeInfoExtra;
import com.quadetia.themestore.analytics.AnalyticsHelper;
import com.quadetia.themestore.analytics.EventTracker;
import com.quadetia.themestore.analytics.StatEvent;
import com.quadetia.themestore.view.H5Activity;
import com.quadetia.themestore.view.SearchResultActivity;
import com.quadetia.themestore.view.theme.ThemeDetailActivity;

import java.util.Iterator;
import java.util.List;

public class ReceiverCenter extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action are ignored.
        if (intent.getAction().equals("quadetia.themestore.receiver.action.CLICK_NOTIFICATION")) {
            Bundle extras = intent.getBundleExtra("bundle");
            ThemeInfoExtra iex = (ThemeInfoExtra) extras.get("info");

            if (iex != null) {
                EventTracker.getInstance().track(new StatEvent(9, iex.title));
                Bundle params = new Bundle();
                params.putString("fb_content_id", iex.title);
                AnalyticsHelper.getInstance().logger.logEvent("ClickNotification", params);

                Intent i = null;
                // getLaunchIntentForPackage can return null, in which case nothing is launched.
                if (iex.actionType == 0) {
                    i = context.getPackageManager().getLaunchIntentForPackage(context
                            .getApplicationInfo().packageName);
                } else if (iex.actionType == 1) {
                    // h5Type 0 hands the URL to whichever app handles ACTION_VIEW; any other value
                    // shows it inside H5Activity with the notification title.
                    if (iex.h5Type == 0) {
                        i = new Intent(Intent.ACTION_VIEW, Uri.parse(iex.target.url));
                    } else {
                        i = new Intent(context, H5Activity.class);
                        i.putExtra("url", iex.target.url);
                        i.putExtra("title", iex.title);
                    }
                } else if (iex.actionType == 2) {
                    // Launch the target app only if the first matching installed package is recent enough
                    boolean ok = false;
                    List<PackageInfo> pis = context.getPackageManager()
                            .getInstalledPackages(0);
                    if (pis != null && pis.size() > 0) {
                        Iterator<PackageInfo> pii = pis.iterator();
                        // The scan ends at the first package with the target name, whether or not
                        // its version is high enough. For example, an installed versionCode of 12
                        // against a required 15 leaves ok false.
                        while (pii.hasNext()) {
                            PackageInfo pi = pii.next();
                            if (pi.packageName.equals(iex.target.packageName)) {
                                if (pi.versionCode >= iex.target.versionCode) {
                                    ok = true;
                                }
                                break;
                            }
                        }
                    }

                    if (ok) {
                        // A non-empty custom action is preferred over the package's launch intent;
                        // when the app is missing or too old, the download URL is opened instead.
                        if (iex.target.action != null && !"".equals(iex.target.action)) {
                            i = new Intent(iex.target.action);
                        } else {
                            i = context.getPackageManager().getLaunchIntentForPackage(iex.target.packageName);
                        }
                    } else {
                        i = new Intent(Intent.ACTION_VIEW, Uri.parse(iex.target.downloadUrl));
                    }

                } else if (iex.actionType == 3) {
                    if (iex.target.page.equals("album")) {
                        i = new Intent(context, SearchResultActivity.class);
                        i.putExtra("title", iex.title);
                        // albumType 0 maps to mode 3 and 1 maps to mode 4; other values leave mode
                        // unset.
                        if (iex.target.albumType == 0){
                            i.putExtra("mode", 3);
                        } else if (iex.target.albumType == 1){
                            i.putExtra("mode", 4);
                        }
                        i.putExtra("type", 3200);
                        i.putExtra("code", iex.target.targetId);
                    } else if (iex.target.page.equals("detail")) {
                        i = new Intent(context, ThemeDetailActivity.class);
                        i.putExtra("uid", iex.target.targetId);
                    }
                }

                if (i != null) {
                    // setFlags replaces any flags already on the intent, and NEW_TASK is required
                    // because a receiver's context is not an Activity.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    context.startActivity(i);
                }
            }
        }
    }
}
