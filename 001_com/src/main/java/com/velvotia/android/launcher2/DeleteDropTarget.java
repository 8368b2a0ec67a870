package com.velvotia.android.launcher2;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * The remove target in the drop-target bar: an item dropped on it is deleted from the model.
 * It takes drags only while it is shown.
 */
public class DeleteDropTarget extends TextView implements DropTarget {
    public DeleteDropTarget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean acceptDrop(DragObject d) {
        return d.dragInfo instanceof ItemInfo;
    }

    public void onDragEnter(DragObject d) {
        setPressed(true);
    }

    public void onDragOver(DragObject d) {
    }

    public void onDragExit(DragObject d) {
        setPressed(false);
    }

    public void onDrop(DragObject d) {
        ItemInfo item = (ItemInfo) d.dragInfo;
        LauncherModel.deleteItemFromDatabase(getContext(), item);
        if (item.view != null && item.view.getParent() != null) {
            ((android.view.ViewGroup) item.view.getParent()).removeView(item.view);
        }
    }

    public boolean isDropAllowed() {
        return true;
    }

    public void onDragMove(DragObject d, int x, int y, PointF dropPos) {
    }

    public boolean canAcceptDrag() {
        return isShown();
    }

    public DropTarget getDropTargetFor(DragObject d) {
        return null;
    }

    public void getDragLocation(int[] loc) {
        ((Launcher) getContext()).getDragLayer().getLocationInDragLayer(this, loc);
    }
}
