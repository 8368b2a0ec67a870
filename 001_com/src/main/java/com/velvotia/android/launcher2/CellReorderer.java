package com.velvotia.android.launcher2;

import android.view.View;

/**
 * Reorders a grid of items under a drag: the dragged item's index follows the slot under the
 * touch, each change is handed to onItemMoved, and the drop settles it on its last slot.
 */
public abstract class CellReorderer {
    private int dragIndex = -1;

    public abstract void onItemMoved(int oldIndex, int newIndex);

    public abstract void onItemsChanged();

    public abstract int[] getTargetLocation(int index);

    public abstract int[] getCellLocation(int index);

    public abstract int getLastIndex();

    public abstract boolean isValidIndex(int index);

    public abstract Integer getIndexAt(int x, int y);

    public abstract View getViewAt(int index);

    public abstract int indexOf(View view);

    public void beginReorder(int index, boolean fromInside) {
        dragIndex = index;
    }

    public void endReorder() {
        dragIndex = -1;
    }

    public void handleOnDragOver(int x, int y) {
        moveTo(x, y);
    }

    /**
     * Settles the dragged item at the slot under (x, y); the offsets are where the touch sits in
     * the dragged view. Returns true when its index changed.
     */
    public boolean handleDrop(int x, int y, int offsetX, int offsetY, View view) {
        return moveTo(x, y);
    }

    private boolean moveTo(int x, int y) {
        if (dragIndex < 0) {
            return false;
        }
        Integer index = getIndexAt(x, y);
        if (index == null || index < 0) {
            return false;
        }
        if (!isValidIndex(index)) {
            index = getLastIndex();
        }
        if (index == dragIndex) {
            return false;
        }
        onItemMoved(dragIndex, index);
        dragIndex = index;
        onItemsChanged();
        return true;
    }
}
