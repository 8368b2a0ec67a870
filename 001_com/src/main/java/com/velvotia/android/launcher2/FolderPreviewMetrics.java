package com.velvotia.android.launcher2;

import android.content.res.Resources;

import com.alphagolauncher.launcher.R;

/** Size and top offset of a folder icon's preview, where an opening folder zooms from. */
public class FolderPreviewMetrics {
    public static int previewWidth;
    public static int previewHeight;
    public static int previewTop;

    static void init(Resources res) {
        previewWidth = res.getDimensionPixelSize(R.dimen.folder_preview_size);
        previewHeight = previewWidth;
        previewTop = LauncherConfig.workspaceIconTopPadding;
    }
}
