package com.zenlalio.android.upgradesdk;

import android.content.Context;
import android.widget.Toast;

/**
 * 没有新版本时的提示（AppUpgradeAgent.setUpdateToast(true, UpgradeToast)），提示文字由setContent设置
 */
public class UpgradeToast {

    private Context mContext;
    private String mContent;

    public UpgradeToast(Context context) {
        this.mContext = context;
    }

    public void setContent(String content) {
        this.mContent = content;
    }

    public void show() {
        Toast.makeText(mContext, mContent, Toast.LENGTH_SHORT).show();
    }
}
