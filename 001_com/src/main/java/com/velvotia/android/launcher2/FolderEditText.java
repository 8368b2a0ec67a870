package com.velvotia.android.launcher2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/** The folder name editor: the back key ends editing and keeps the name typed. */
public class FolderEditText extends EditText {
    private FolderManager folder;

    public FolderEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFolder(FolderManager folder) {
        this.folder = folder;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && folder.isEditing()) {
            folder.finishEditing();
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
