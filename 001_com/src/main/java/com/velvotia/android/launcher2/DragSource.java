package com.velvotia.android.launcher2;

import android.view.View;

/** Where a drag starts; told where its item went. */
public interface DragSource {
    void onDropCompleted(View target, DragObject dragObject, boolean isFlingToDelete, boolean success);

    void onDragEnd();
}
