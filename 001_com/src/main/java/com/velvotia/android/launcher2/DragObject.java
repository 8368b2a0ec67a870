package com.velvotia.android.launcher2;

/**
 * The drag in progress: the touch point (relative to the current drop target), where the touch
 * sits inside the dragged image, the item and its image.
 */
public class DragObject {
    public int x;
    public int y;
    public int xOffset;
    public int yOffset;
    public boolean dragComplete;
    public Object dragInfo;
    public DragSource dragSource;
    public DragView dragView;
    public Runnable postAnimationRunnable;
}
