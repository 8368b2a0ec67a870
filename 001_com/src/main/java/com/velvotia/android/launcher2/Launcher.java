package com.velvotia.android.launcher2;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.alphagolauncher.launcher.R;
import com.velvotia.android.launcher2.AllApps.AllAppsView;
import com.velvotia.android.launcher2.AllApps.AppListManager;
import com.velvotia.android.launcher2.edit.EditLayout;
import com.velvotia.android.launcher2.items.AllAppsButton;
import com.velvotia.android.launcher2.items.WeatherWidget;
import com.velvotia.android.launcher2.theme.ThemeActivity;
import com.velvotia.android.launcher2.theme.ThemePaths;
import com.velvotia.android.launcher2.widget.LauncherInterActionView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The home screen: a drag layer over the workspace pages, the page indicator, the hotseat and
 * the folder manager. Items come from LauncherModel; on the first start the launchable apps are
 * placed, the first few in a folder, then the hotseat, then the pages.
 */
public class Launcher extends ThemeActivity implements View.OnClickListener, View.OnLongClickListener {
    private static final String TAG = "Launcher";
    static final long CONTAINER_DESKTOP = -100;
    static final long CONTAINER_HOTSEAT = -101;
    private static final int FOLDER_APP_COUNT = 4;
    public static final String ACTION_ALL_APPS = "com.velvotia.android.launcher2.action.ALL_APPS";
    public static final String ACTION_WEATHER = "com.velvotia.android.launcher2.action.WEATHER";

    private static Launcher instance;
    private DragController dragController;
    private DragLayer dragLayer;
    private Workspace workspace;
    private Hotseat hotseat;
    private Indicator pageIndicator;
    private SearchDropTargetBar dropTargetBar;
    private FolderManager folderManager;
    private final ArrayList<FolderIcon> folderIcons = new ArrayList<FolderIcon>();
    private boolean binding;
    private AllAppsView allAppsView;
    private EditLayout editLayout;
    private LauncherInterActionView interActionView;
    private boolean weatherViewActive;
    private GestureDetector pullDetector;

    public static Launcher getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        LauncherAppstate.setContext(this);
        ThemePaths.init(this);
        LauncherConfig.initialize(this);
        FolderPreviewMetrics.init(getResources());
        dragController = new DragController(this);
        setContentView(R.layout.launcher);
        dragLayer = (DragLayer) findViewById(R.id.drag_layer);
        dragLayer.setup(dragController);
        workspace = (Workspace) findViewById(R.id.workspace);
        workspace.setup(this);
        hotseat = (Hotseat) findViewById(R.id.hotseat);
        hotseat.setup(this);
        pageIndicator = (Indicator) findViewById(R.id.page_indicator);
        dropTargetBar = (SearchDropTargetBar) findViewById(R.id.search_bar_container);
        folderManager = (FolderManager) findViewById(R.id.folder_manager);
        // The categories name the theme's dynamic icons of the items bound next.
        LauncherAppClassifier.scanLauncherActivities(this);
        bindItems();
        workspace.setScrollAnimation(LauncherPrefs.getInstance().getScrollAnimation(this));
        if (LauncherConfig.showPullView) {
            interActionView = new LauncherInterActionView(this);
            dragLayer.addView(interActionView);
            pullDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    if (velocityY <= Math.abs(velocityX) || !interActionView.isPageReady() || allAppsView != null
                            || editLayout != null || folderManager.getVisibility() == View.VISIBLE) {
                        return false;
                    }
                    interActionView.animate().translationY(0).setDuration(200).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            interActionView.setTranslationY(0);
                        }
                    }).start();
                    return true;
                }
            });
        }
    }

    /** A downward fling on the home screen pulls the interaction page down. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (pullDetector != null) {
            pullDetector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onResume() {
        super.onResume();
        workspace.getHelper().active = false;
    }

    private void bindItems() {
        binding = true;
        ArrayList<ItemInfo> items = LauncherModel.loadItems(this);
        if (items.isEmpty()) {
            placeApps();
            items = LauncherModel.loadItems(this);
        }
        int pages = 1;
        for (ItemInfo item : items) {
            if (item.container == CONTAINER_DESKTOP) {
                pages = Math.max(pages, item.screen + 1);
            }
        }
        for (int i = 0; i < pages; i++) {
            CellLayout page = new CellLayout(this);
            page.setOnLongClickListener(this);
            page.setPadding(LauncherConfig.cellLayoutLeftPadding, LauncherConfig.cellLayoutTopPadding,
                    LauncherConfig.cellLayoutRightPadding, LauncherConfig.cellLayoutBottomPadding);
            workspace.addView(page);
        }
        IconCache iconCache = LauncherAppstate.getInstance().getIconCache();
        for (ItemInfo item : items) {
            View view;
            if (item instanceof FolderInfo) {
                FolderIcon icon = FolderIcon.createFolderIcon(R.layout.folder_icon, this,
                        getCellLayout(item.container, item.screen), (FolderInfo) item, iconCache);
                folderIcons.add(icon);
                view = icon;
            } else if (ACTION_ALL_APPS.equals(((CellInfo) item).intent.getAction())) {
                new AllAppsButton(String.valueOf(((CellInfo) item).title), ACTION_ALL_APPS).restoreItem((CellInfo) item);
                continue;
            } else if (ACTION_WEATHER.equals(((CellInfo) item).intent.getAction())) {
                WeatherWidget weather = new WeatherWidget(String.valueOf(((CellInfo) item).title), ACTION_WEATHER);
                view = weather.createView(this, weather);
            } else {
                view = createShortcut((CellInfo) item, iconCache);
            }
            workspace.addInScreen(view, item.container, item.screen, item.cellX, item.cellY, item.spanX, item.spanY);
        }
        pageIndicator.setPageCount(pages, 0);
        workspace.setCurrentPage(0);
        binding = false;
    }

    private View createShortcut(CellInfo item, IconCache iconCache) {
        BubbleTextView view = (BubbleTextView) getLayoutInflater().inflate(R.layout.application, null, false);
        view.setCompoundDrawablesWithIntrinsicBounds(null, new IconDrawable(item.getIcon(iconCache)), null, null);
        if (item.container != CONTAINER_HOTSEAT || LauncherConfig.hotseatHasTitle) {
            view.setText(item.title);
        }
        view.setTextSize(LauncherConfig.iconTextSize);
        view.setTag(item);
        item.bindView(view);
        return view;
    }

    /** Places the launchable apps and saves them: a folder of the first few, the hotseat, the pages. */
    private ArrayList<ItemInfo> placeApps() {
        PackageManager pm = getPackageManager();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> apps = pm.queryIntentActivities(main, 0);
        Collections.sort(apps, new ResolveInfo.DisplayNameComparator(pm));
        ArrayList<ItemInfo> items = new ArrayList<ItemInfo>();
        FolderInfo folder = null;
        if (apps.size() > FOLDER_APP_COUNT) {
            folder = new FolderInfo();
            folder.title = getString(R.string.folder_name);
            LauncherModel.addItemToDatabase(this, folder, CONTAINER_DESKTOP, 0, 0, 0, false);
            items.add(folder);
        }
        int countX = LauncherModel.getCellCountX();
        int perPage = countX * LauncherModel.getCellCountY();
        int cell = folder != null ? 1 : 0;
        int hotseatIndex = 0;
        for (ResolveInfo ri : apps) {
            CellInfo app = new CellInfo();
            app.itemType = ItemInfo.ITEM_TYPE_APPLICATION;
            app.title = ri.loadLabel(pm);
            app.componentName = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
            app.intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setComponent(app.componentName)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            if (folder != null && folder.contents.size() < FOLDER_APP_COUNT) {
                int n = folder.contents.size();
                LauncherModel.addItemToDatabase(this, app, folder.id, 0, n % 3, n / 3, false);
                folder.contents.add(app);
                continue;
            }
            if (hotseatIndex < LauncherConfig.defaultHotseatCountX) {
                LauncherModel.addItemToDatabase(this, app, CONTAINER_HOTSEAT, hotseatIndex, hotseatIndex, 0, false);
                hotseatIndex++;
            } else {
                LauncherModel.addItemToDatabase(this, app, CONTAINER_DESKTOP, cell / perPage,
                        cell % perPage % countX, cell % perPage / countX, false);
                cell++;
            }
            items.add(app);
        }
        AllAppsButton allApps = new AllAppsButton(getString(R.string.all_apps_title), ACTION_ALL_APPS);
        allApps.itemType = ItemInfo.ITEM_TYPE_SHORTCUT;
        LauncherModel.addItemToDatabase(this, allApps, CONTAINER_DESKTOP, cell / perPage,
                cell % perPage % countX, cell % perPage / countX, false);
        return items;
    }

    public DragController getDragController() {
        return dragController;
    }

    public DragLayer getDragLayer() {
        return dragLayer;
    }

    public Workspace getWorkspace() {
        return workspace;
    }

    public Hotseat getHotseat() {
        return hotseat;
    }

    public Indicator getPageIndicator() {
        return pageIndicator;
    }

    public View getSearchBarContainer() {
        return dropTargetBar;
    }

    public SearchDropTargetBar getDropTargetBar() {
        return dropTargetBar;
    }

    public FolderManager getFolderContainer() {
        return folderManager;
    }

    public FolderManager getFolderManager() {
        return folderManager;
    }

    public CellLayout getCellLayout(long container, int screen) {
        if (container == CONTAINER_HOTSEAT) {
            return hotseat.getLayout();
        }
        return (CellLayout) workspace.getChildAt(screen);
    }

    public boolean isDraggingEnabled() {
        return !binding;
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (v instanceof FolderIcon) {
            openFolder((FolderIcon) v);
        } else if (tag instanceof AllAppsButton) {
            showAllApps();
        } else if (tag instanceof CellInfo) {
            startActivitySafely(v, ((CellInfo) tag).intent, tag);
        }
    }

    /** Opens the folder in the folder manager; every folder's grid is filled again first. */
    void openFolder(FolderIcon icon) {
        Folder folder = icon.getFolder();
        if (folder.getInfo().opened) {
            return;
        }
        for (FolderIcon each : folderIcons) {
            each.getFolder().refresh();
        }
        folder.getInfo().opened = true;
        folderManager.openFolder(folder);
    }

    public void closeFolder() {
        for (FolderIcon each : folderIcons) {
            each.getFolderInfo().opened = false;
        }
        folderManager.closeCurrentFolder();
    }

    public void removeFolder(FolderIcon icon, boolean deleteFromDb) {
        FolderInfo info = icon.getFolderInfo();
        if (icon.getParent() != null) {
            ((ViewGroup) icon.getParent()).removeView(icon);
        }
        folderIcons.remove(icon);
        folderManager.removeFolder(info);
        if (deleteFromDb) {
            LauncherModel.deleteItemFromDatabase(this, info);
        }
    }

    /** Shows or hides the view of item on the workspace or hotseat, if it has one. */
    public void setItemViewVisibility(CellInfo item, int visibility) {
        if (item != null && item.view != null) {
            item.view.setVisibility(visibility);
        }
    }

    public boolean startActivitySafely(View v, Intent intent, Object tag) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            Log.e(TAG, "Unable to launch tag=" + tag + " intent=" + intent, e);
            return false;
        }
    }

    /** Lists the launchable apps by letter, with the recent ones kept in preferences. */
    void showAllApps() {
        if (allAppsView != null) {
            return;
        }
        AppListManager apps = AppListManager.getInstance();
        apps.clearAll();
        PackageManager pm = getPackageManager();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        for (ResolveInfo ri : pm.queryIntentActivities(main, 0)) {
            CellInfo app = new CellInfo();
            app.title = ri.loadLabel(pm);
            app.componentName = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
            app.launchIntent = new Intent(main).setComponent(app.componentName);
            app.intent = app.launchIntent;
            app.getIcon(LauncherAppstate.getInstance().getIconCache());
            apps.addApp(app);
        }
        apps.sortApps();
        apps.loadRecentApps();
        allAppsView = (AllAppsView) getLayoutInflater().inflate(R.layout.all_apps, dragLayer, false);
        dragLayer.addView(allAppsView);
    }

    void closeAllApps() {
        allAppsView.release();
        dragLayer.removeView(allAppsView);
        allAppsView = null;
    }

    /** A long press on a page opens the edit mode: the widget picker and the page effects. */
    @Override
    public boolean onLongClick(View v) {
        if (editLayout == null) {
            editLayout = (EditLayout) getLayoutInflater().inflate(R.layout.edit_layout, dragLayer, false);
            dragLayer.addView(editLayout);
        }
        return true;
    }

    public Workspace getHelperHost() {
        return workspace;
    }

    public void launchApplication(Intent intent, int id) {
        workspace.getHelper().prepareForLaunch();
        startActivitySafely(null, intent, id);
    }

    public void setWeatherViewActive(boolean active) {
        weatherViewActive = active;
    }

    /** Shows the pull-down page only once it has loaded. */
    public void updateInterActionView(boolean show) {
        if (interActionView != null) {
            interActionView.setVisibility(show && interActionView.isPageReady() ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        if (allAppsView != null) {
            closeAllApps();
        } else if (editLayout != null) {
            dragLayer.removeView(editLayout);
            editLayout = null;
        } else {
            closeFolder();
        }
    }
}
