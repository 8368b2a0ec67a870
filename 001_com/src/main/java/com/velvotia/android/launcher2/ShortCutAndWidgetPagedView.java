package com.velvotia.android.launcher2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import com.velvotia.android.launcher2.items.AllAppsButton;
import com.velvotia.android.launcher2.items.WeatherWidget;

import java.util.ArrayList;

/**
 * The edit mode's widget and shortcut picker: pages of four item labels. A long press on an
 * item places it in the first free cells of the workspace's current page.
 */
public class ShortCutAndWidgetPagedView extends PagedView implements View.OnLongClickListener {
    private static final int ITEMS_PER_PAGE = 4;
    private Launcher launcher;
    private DragController dragController;

    public ShortCutAndWidgetPagedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setup(Launcher launcher, DragController dragController) {
        this.launcher = launcher;
        this.dragController = dragController;
    }

    public void setWidgetsAndShortcuts(ArrayList<ItemInfo2> items) {
        removeAllViews();
        GridLayout page = null;
        for (int i = 0; i < items.size(); i++) {
            if (i % ITEMS_PER_PAGE == 0) {
                page = new GridLayout(getContext());
                page.setColumnCount(ITEMS_PER_PAGE);
                addView(page);
            }
            TextView label = new TextView(getContext());
            label.setText(items.get(i).label);
            label.setTextColor(0xFFFFFFFF);
            label.setGravity(Gravity.CENTER);
            label.setTag(items.get(i));
            label.setOnLongClickListener(this);
            page.addView(label);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (!(v.getTag() instanceof ItemInfo2) || dragController.isDragging()) {
            return false;
        }
        ItemInfo2 item = (ItemInfo2) v.getTag();
        int screen = launcher.getWorkspace().getCurrentPage();
        int[] cell = new int[2];
        if (!launcher.getCellLayout(Launcher.CONTAINER_DESKTOP, screen).findCellForSpan(cell, item.spanX, item.spanY)) {
            return false;
        }
        item.itemType = ItemInfo.ITEM_TYPE_SHORTCUT;
        if (item instanceof AllAppsButton) {
            item.container = Launcher.CONTAINER_DESKTOP;
            item.screen = screen;
            item.cellX = cell[0];
            item.cellY = cell[1];
            ((AllAppsButton) item).addToWorkspace();
        } else if (item instanceof WeatherWidget) {
            View view = ((WeatherWidget) item).createView(launcher, (WeatherWidget) item);
            launcher.getWorkspace().addInScreen(view, Launcher.CONTAINER_DESKTOP, screen, cell[0], cell[1],
                    item.spanX, item.spanY);
            LauncherModel.addItemToDatabase(launcher, item, Launcher.CONTAINER_DESKTOP, screen, cell[0], cell[1], false);
        }
        return true;
    }
}
