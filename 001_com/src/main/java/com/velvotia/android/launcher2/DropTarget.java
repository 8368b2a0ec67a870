package com.velvotia.android.launcher2;

import android.graphics.PointF;
import android.graphics.Rect;

/**
 * A view a dragged item can be dropped on. DragController finds it by its hit rect and drag
 * location, and hands it coordinates relative to itself.
 */
public interface DropTarget {
    boolean acceptDrop(DragObject dragObject);

    void onDragEnter(DragObject dragObject);

    void onDragOver(DragObject dragObject);

    void onDragExit(DragObject dragObject);

    void onDrop(DragObject dragObject);

    boolean isDropAllowed();

    void onDragMove(DragObject dragObject, int x, int y, PointF dropPos);

    boolean canAcceptDrag();

    DropTarget getDropTargetFor(DragObject dragObject);

    void getDragLocation(int[] loc);

    void getHitRect(Rect outRect);
}
