package com.velvotia.android.launcher2;

import android.content.ContentValues;

import java.util.ArrayList;

/**
 * A folder item: its title and the items inside, in reading order. Listeners (the Folder and its
 * FolderIcon) hear of every change.
 */
public class FolderInfo extends ItemInfo {
    public CharSequence title;
    public boolean opened;
    public ArrayList<CellInfo> contents = new ArrayList<CellInfo>();
    private final ArrayList<FolderListener> listeners = new ArrayList<FolderListener>();

    public FolderInfo() {
        itemType = ITEM_TYPE_FOLDER;
    }

    public void add(CellInfo item) {
        contents.add(item);
        for (FolderListener l : new ArrayList<FolderListener>(listeners)) {
            l.onItemAdded(item);
        }
    }

    public void remove(CellInfo item) {
        contents.remove(item);
        for (FolderListener l : new ArrayList<FolderListener>(listeners)) {
            l.onItemRemoved(item);
        }
    }

    /** Moves item to index, shifting the items between. */
    public void moveItem(CellInfo item, int index) {
        contents.remove(item);
        contents.add(Math.min(index, contents.size()), item);
        for (FolderListener l : new ArrayList<FolderListener>(listeners)) {
            l.onContentsChanged();
        }
    }

    public void setTitle(CharSequence title) {
        this.title = title;
        for (FolderListener l : new ArrayList<FolderListener>(listeners)) {
            l.onTitleChanged(title);
            l.setTitle(title);
        }
    }

    public void addListener(FolderListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void onAddToDatabase(ContentValues values) {
        super.onAddToDatabase(values);
        values.put("title", title == null ? null : title.toString());
    }

    /** Folder uses the first four methods, FolderIcon the last three and onItemAdded/Removed. */
    public interface FolderListener {
        default void onItemAdded(CellInfo item) {}
        default void onItemRemoved(CellInfo item) {}
        default void onTitleChanged(CharSequence title) {}
        default void onPageChanged() {}
        default void onContentsChanged() {}
        default void setTitle(CharSequence title) {}
    }
}
