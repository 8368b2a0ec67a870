/*
 * Builds the welcome screen by inflating its layout into itself, showing the version text, and
 * wiring a skip control that hides the view and logs the elapsed time. The welcome list comes from
 * the banner manager, either as the returned list or through a later list callback. setWelcomeView
 * picks the first entry whose daily time window contains the current time and makes the whole view
 * open that entry's target on click. It also reports the entry's display duration and shows its
 * image from a cache file, or downloads it. parseTimeMillis and getNowTimeString turn times of day
 * into comparable millisecond values.
 */
package com.quadetia.themestore.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadetia.themestore.R;
import com.quadetia.themestore.StoreApplication;
import com.quadetia.themestore.analytics.AnalyticsHelper;
import com.quadetia.themestore.analytics.EventTracker;
import com.quadetia.themestore.analytics.StatEvent;
import com.quadetia.themestore.model.ThemeDataStore;
import com.quadetia.themestore.model.ThemeInfoLite;
import com.quadetia.themestore.util.DeviceUtils;
import com.quadetia.themestore.util.ThemeConstants;
import com.quadetia.themestore.manager.BannerManager;
import com.quadetia.themestore.manager.DownloadManager;
import com.quadetia.themestore.manager.ThemeListCallback;
import com.quadetia.themestore.view.theme.ThemeDetailActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class WelcomeAdView extends RelativeLayout{
    private Context context;
    private ThemeInfoLite welcomeItem;
    private ImageView welcomeImage;
    /**
     * Must be set before setWelcomeView runs for the duration to be reported. A list applied
     * inside the constructor runs before any setter can be called.
     */
    private OnWelcomeGoneListener welcomeGoneListener = null;
    /**
     * Tracked so that a finished download sets the image only while the view is attached.
     */
    private boolean attachedToWindow = false;

    public WelcomeAdView(Context context) {
        this(context, null);
    }
    
    public WelcomeAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WelcomeAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // With attachToRoot true the returned root is this view itself, so hiding root in the skip
        // handler hides the whole welcome view.
        final ViewGroup root = (ViewGroup) LayoutInflater.from(this.context).inflate(
                R.layout.ts_welcome_layout, this, true);
        welcomeImage = (ImageView) root.findViewById(R.id.welcome_ad);
        ImageView logoIcon = (ImageView) root.findViewById(R.id.logo_icon);
        // The layout's default logo is replaced only when the application flag is set.
        if (StoreApplication.isAlphaGo()) {
            logoIcon.setImageResource(R.drawable.ts_welcome_logo_alphago);
        }

        TextView versionText = (TextView) root.findViewById(R.id.version_text);
        String text = "Version V" + StoreApplication.getVersionName();
        versionText.setText(text);

        View skipLayout = root.findViewById(R.id.skip_layout);
        // Elapsed time for the skip event is measured from construction.
        final long startTime = System.currentTimeMillis();
        skipLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The payload is the item title, or empty when no item was picked, then a comma
                // and the elapsed milliseconds, e.g. "Spring,1500". Skipping only hides the view
                // and does not call the gone listener.
                EventTracker.getInstance().track(
                        new StatEvent(2, (welcomeItem == null ? ""
                                : welcomeItem.title)
                                + ","
                                + (System.currentTimeMillis() - startTime)));
                AnalyticsHelper.getInstance().logger.logEvent("SkipWelcome");
                root.setVisibility(View.GONE);
            }
        });

        ArrayList<ThemeInfoLite> list = BannerManager.getInstance().loadWelcomeList(
                new ThemeListCallback() {

                    @Override
                    public void onListError(int type, Throwable error,
                            int statusCode, String content) {

                    }

                    @Override
                    public void onListResult(int type, int offset, int count,
                            boolean isLastPage) {
                        // Ignores the callback's arguments and rereads the list from the shared
                        // data store.
                        ArrayList<ThemeInfoLite> list = ThemeDataStore
                                .getInstance().getThemeInfoLiteList();
                        if (list != null && list.size() > 0) {
                            setWelcomeView(list);
                        }
                    }

                });
        // A list that is already available is applied at once; the callback may later apply a list
        // again.
        if (list != null && list.size() > 0) {
            setWelcomeView(list);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attachedToWindow = true;
    }
    
    @Override
    protected void onDetachedFromWindow() {
        attachedToWindow = false;
        super.onDetachedFromWindow();
    }
    
    public void setWelcomeGoneListener(OnWelcomeGoneListener listener) {
        welcomeGoneListener = listener;
    }
    
    private void setWelcomeView(ArrayList<ThemeInfoLite> list) {
        // Pick the first item whose display window contains the current time of day
        for (ThemeInfoLite item : list) {
            // All values are parsed the same way, so only the time of day matters. A window whose
            // end is before its start, such as 22:00:00 to 02:00:00, never matches. A start that
            // fails to parse counts as 0.
            if (parseTimeMillis(item.showTimeStart) <= parseTimeMillis(getNowTimeString())
                    && parseTimeMillis(getNowTimeString()) <= parseTimeMillis(item.showTimeEnd)) {
                welcomeItem = item;
                break;
            }
        }
        
        if (welcomeItem != null) {
            // Elapsed time for the click event is measured from when the item was chosen, not from
            // construction.
            final long startTime = System.currentTimeMillis();
            setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    EventTracker.getInstance().track(
                            new StatEvent(1, (welcomeItem == null ? ""
                                    : welcomeItem.title)
                                    + ","
                                    + (System.currentTimeMillis() - startTime)));
                    AnalyticsHelper.getInstance().logger.logEvent("ClickWelcome");
                    openWelcomeTarget(welcomeItem);
                }
            });
            
            if (welcomeGoneListener != null) {
                // A nonpositive duration becomes 3 seconds and is written back into the item. The
                // value is passed on in milliseconds, so 3 gives 3000.
                if (welcomeItem.duration <= 0) {
                    welcomeItem.duration = 3;
                }
                welcomeGoneListener.onDurationSet(welcomeItem.duration * 1000);
            }
            
            // The file name comes from DeviceUtils.md5 of the image URL, so the same URL maps to
            // the same file. The download below writes to this same path, so a later show finds it
            // in the cache.
            String filePath = ThemeConstants.CACHE_DIR + "/"
                    + DeviceUtils.md5(welcomeItem.imageUrl) + ".jpg";
            welcomeItem.imagePath = filePath;
            if (welcomeItem.imagePath != null && !"".equals(welcomeItem.imagePath)) {
                Bitmap bitmap = BitmapFactory.decodeFile(welcomeItem.imagePath);
                // A cached image is shown at once, attached or not; only a missing or
                // unreadable file falls through to a download.
                if (bitmap != null) {
                    welcomeImage.setImageBitmap(bitmap);
                    return;
                }
            }

            DownloadManager.DownloadCallback callback = new DownloadManager.DownloadCallback() {

                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(File result) {
                    welcomeItem.imagePath = result.getAbsolutePath();
                    Bitmap bitmap = BitmapFactory.decodeFile(welcomeItem.imagePath);
                    // When the view is already detached, the decoded bitmap is dropped, though the
                    // file stays at its path.
                    if (bitmap != null && attachedToWindow) {
                        welcomeImage.setImageBitmap(bitmap);
                    }
                }

                @Override
                public void onLoading(long count, long current) {

                }

                @Override
                public void onFailure(Throwable error, int statusCode,
                        String msg) {
                }
            };
            DownloadManager.getInstance()
                    .createTask(welcomeItem.title, welcomeItem.imageUrl, filePath,
                            callback).start();
        }
    }
    
    /**
     * Parses "HH:mm:ss" into the milliseconds of that time on the formatter's base date in the
     * default time zone. Any failure, including null input, returns 0.
     */
    private long parseTimeMillis(String timeString) {
        Calendar calendar;
        long time = 0;
        try {
            calendar = Calendar.getInstance();
            calendar.setTime(new SimpleDateFormat("HH:mm:ss")
                    .parse(timeString));
            time = calendar.getTimeInMillis();
        } catch (Exception ex) {

        }
        return time;
    }

    private static String getNowTimeString() {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        // Each field is zero-padded to two digits so the string fits the pattern parsed above:
        // 9:05:07 becomes "09:05:07".
        String nowTimeString = "" + (hour >= 10 ? hour : "0" + hour) + ":"
                + (minute >= 10 ? minute : "0" + minute) + ":"
                + (second >= 10 ? second : "0" + second);
        return nowTimeString;
    }

    /**
     * Dispatches on actionType. 1 opens H5Activity with the url and title when a url is present. 2
     * starts another package's launch intent. 3 opens a search result or a theme detail depending
     * on page. 0 or any other value starts nothing.
     */
    private void openWelcomeTarget(ThemeInfoLite target) {
        if (target.actionType == 1
                && target.target.url != null) {
            Intent i = new Intent(context, H5Activity.class);

            i.putExtra("url", target.target.url);
            i.putExtra("title", target.title);
            context.startActivity(i);

        } else if (target.actionType == 2) {
            Intent i = new Intent();
            PackageManager manager = context.getPackageManager();
            // The empty Intent created above is replaced. The result is null when the package has
            // no launch intent, and then nothing starts.
            i = manager.getLaunchIntentForPackage(target.target.packageName);
            if (i != null) {
                // These flags start the app in a new task, or bring its existing task forward and
                // reset it if needed.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                context.startActivity(i);
            }

        } else if (target.actionType == 3) {
            // Page values other than "album" and "detail" start nothing.
            if (target.target.page.equals("album")) {
                Intent intent = new Intent(context, SearchResultActivity.class);
                intent.putExtra("title", target.title);

                // An albumType other than 0 or 1 sends no mode extra.
                if (target.target.albumType == 0) {
                    intent.putExtra("mode", 3);
                } else if (target.target.albumType == 1) {
                    intent.putExtra("mode", 4);
                }

                // The type value and the targetId as "code" are sent for every album type.
                intent.putExtra("type", 3200);
                intent.putExtra("code", target.target.targetId);
                context.startActivity(intent);
                
            } else if (target.target.page.equals("detail")) {
                Intent i = new Intent(context, ThemeDetailActivity.class);

                // The detail screen receives targetId under the "uid" key.
                i.putExtra("uid", target.target.targetId);
                context.startActivity(i);
            }
        } else if (target.actionType == 0) {
            return;
        }
    }
    
    /**
     * Receives the chosen item's display time in milliseconds; this view does not hide itself when
     * that time elapses.
     */
    public interface OnWelcomeGoneListener {
        
        public void onDurationSet(long duration);
        
    }
    
 
}
