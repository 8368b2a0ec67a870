package com.velvotia.android.launcher2;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Runs a drag: the drag layer hands it the touch events, it moves the drag view and tells the
 * drop target under the touch, and on release drops the item there and tells the source. The
 * drop-target bar shows while a drag runs.
 */
public class DragController {
    public static final int DRAG_ACTION_MOVE = 0;

    /** One class under both spellings used by the callers. */
    public static class DragObject extends com.velvotia.android.launcher2.DragObject {
    }

    private final Launcher launcher;
    private final ArrayList<DropTarget> dropTargets = new ArrayList<DropTarget>();
    private DropTarget lastDropTarget;
    private boolean dragging;
    private final int[] coordinates = new int[2];
    private final Rect hitRect = new Rect();
    /** Where the last touch went down, in drag layer coordinates. */
    public final Point touchDown = new Point();
    public DragObject dragObject;

    public DragController(Launcher launcher) {
        this.launcher = launcher;
    }

    public boolean isDragging() {
        return dragging;
    }

    /**
     * Starts dragging b, shown at (dragLayerX, dragLayerY) in the drag layer, from the last touch
     * down. dragOffset and dragRegion place the item's icon inside the bitmap.
     */
    public void startDrag(Bitmap b, int dragLayerX, int dragLayerY, DragSource source, Object dragInfo,
            int dragAction, Point dragOffset, Rect dragRegion, float initialDragViewScale) {
        int registrationX = touchDown.x - dragLayerX;
        int registrationY = touchDown.y - dragLayerY;
        int regionLeft = dragRegion == null ? 0 : dragRegion.left;
        int regionTop = dragRegion == null ? 0 : dragRegion.top;
        dragging = true;
        dragObject = new DragObject();
        dragObject.dragComplete = false;
        dragObject.xOffset = registrationX - regionLeft;
        dragObject.yOffset = registrationY - regionTop;
        dragObject.dragSource = source;
        dragObject.dragInfo = dragInfo;
        dragObject.dragView = new DragView(launcher, b, registrationX, registrationY, initialDragViewScale);
        launcher.getDragLayer().addView(dragObject.dragView);
        launcher.getSearchBarContainer().setVisibility(View.VISIBLE);
        dragObject.dragView.move(touchDown.x, touchDown.y);
        handleMoveEvent(touchDown.x, touchDown.y);
    }

    public void addDropTarget(DropTarget target) {
        dropTargets.add(target);
    }

    public void removeDropTarget(DropTarget target) {
        dropTargets.remove(target);
    }

    public DropTarget getCurrentDropTarget() {
        return lastDropTarget;
    }

    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDown.set(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    handleMoveEvent(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    endDrag(x, y, ev.getAction() == MotionEvent.ACTION_UP);
                }
                break;
        }
        return dragging;
    }

    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return false;
        }
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                handleMoveEvent(x, y);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endDrag(x, y, ev.getAction() == MotionEvent.ACTION_UP);
                break;
        }
        return true;
    }

    private void handleMoveEvent(int x, int y) {
        dragObject.dragView.move(x, y);
        DropTarget target = findDropTarget(x, y);
        if (target != lastDropTarget) {
            if (lastDropTarget != null) {
                lastDropTarget.onDragExit(dragObject);
            }
            lastDropTarget = target;
            if (target != null) {
                target.onDragEnter(dragObject);
            }
        }
        if (target != null) {
            target.onDragOver(dragObject);
        }
    }

    /** The last added target under (x, y); dragObject.x/y become relative to it. */
    private DropTarget findDropTarget(int x, int y) {
        for (int i = dropTargets.size() - 1; i >= 0; i--) {
            DropTarget target = dropTargets.get(i);
            if (!target.canAcceptDrag()) {
                continue;
            }
            target.getHitRect(hitRect);
            target.getDragLocation(coordinates);
            hitRect.offsetTo(coordinates[0], coordinates[1]);
            if (hitRect.contains(x, y)) {
                dragObject.x = x - coordinates[0];
                dragObject.y = y - coordinates[1];
                return target;
            }
        }
        dragObject.x = x;
        dragObject.y = y;
        return null;
    }

    private void endDrag(int x, int y, boolean drop) {
        handleMoveEvent(x, y);
        DropTarget target = lastDropTarget;
        dragObject.dragComplete = true;
        boolean accepted = false;
        if (target != null) {
            target.onDragExit(dragObject);
            if (drop && target.acceptDrop(dragObject)) {
                target.onDrop(dragObject);
                accepted = true;
            }
        }
        dragging = false;
        lastDropTarget = null;
        dragObject.dragSource.onDropCompleted(target instanceof View ? (View) target : null,
                dragObject, false, accepted);
        dragObject.dragSource.onDragEnd();
        launcher.getDragLayer().removeDragView(dragObject.dragView);
        launcher.getSearchBarContainer().setVisibility(View.INVISIBLE);
    }
}
