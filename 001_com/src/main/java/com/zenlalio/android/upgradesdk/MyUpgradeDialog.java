package com.zenlalio.android.upgradesdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zenlalio.android.appupgradeself.upgrade.ShowNotification;
import com.zenlalio.android.appupgradeself.upgrade.model.ApkBean;

/**
 * 自定义的更新弹框（AppUpgradeAgent.setUpgradeDialog），有新版本时代替UpgradeActivity显示
 */
public class MyUpgradeDialog {

    private Activity mActivity;

    public MyUpgradeDialog(Activity activity) {
        this.mActivity = activity;
    }

    public void show(final ApkBean apkBean) {
        final AlertDialog dialog = new AlertDialog.Builder(mActivity).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.appupgrade_dialog_layout);
        TextView version = (TextView) window.findViewById(R.id.upgradeVersion);
        TextView message = (TextView) window.findViewById(R.id.upgrademessage);
        version.setText(apkBean.version);
        message.setText(apkBean.rcmdReason);
        Button btnOk = (Button) window.findViewById(R.id.upgradenegativeButton);
        Button btnCancle = (Button) window.findViewById(R.id.upgradepositiveButton);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                new ShowNotification(mActivity.getApplicationContext(), apkBean).showNotification();
            }
        });
        btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
