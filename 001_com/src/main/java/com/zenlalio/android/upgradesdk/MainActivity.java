/*
 * Wires four upgrade-check setups for AppUpgradeAgent to button clicks. Each one sets options such
 * as network restriction, no-update toast, auto popup, control version or channel, and then calls
 * upgrade(this). The callback branch registers an AppDataUpgradeListener that turns updateStatus 0
 * and 1 into short toasts. setAlertDialog and SetAlertDialog build their own dialogs for an
 * ApkBean or a message. insertNotification and showDownloadProgress share nm, notification, views
 * and isrun with a background thread that fakes download progress in a custom notification,
 * stepping 10% every three seconds.
 */
package com.zenlalio.android.upgradesdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlalio.android.appupgradeself.AppUpgradeAgent;
import com.zenlalio.android.appupgradeself.listener.AppDataUpgradeListener;
import com.zenlalio.android.appupgradeself.upgrade.SDKResource;
import com.zenlalio.android.appupgradeself.upgrade.ShowNotification;
import com.zenlalio.android.appupgradeself.upgrade.model.ApkBean;

public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appupgrade_activity_main);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Picks the setup by the clicked view's id; any other id does nothing. Every branch turns on
     * debug mode and finishes its option calls before upgrade(this).
     */
    public void onButtonClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.btnUpgradeClick) {
            // This branch sends control version 1 with channel "tencent", while the force and
            // callback branches send control version 4 with the same channel.
            AppUpgradeAgent.setDebugMode(true);
            // 仅在wifi网络下检测更新
            AppUpgradeAgent.setUpgradeOnlyWifi(true);
            // 没有新版本时弹出toast
            AppUpgradeAgent.setUpdateToast(true, "没有新版本");

            // 设置自动弹出更新窗口
            AppUpgradeAgent.setUpgradeAutoPopup(true);
            // 设置控制版本，检测的时候传入
            AppUpgradeAgent.setControlVersion(1);
            // 设置渠道名，检测的时候传入
            AppUpgradeAgent.setChannel("tencent");

            // 检查有无新版本，会根据条件弹出更新弹框
            AppUpgradeAgent.upgrade(this);
        } else if (viewId == R.id.btnUpgradeClick_force) {
            // Checks on any network and uses an UpgradeToast object carrying the no-update text,
            // in place of the plain string the first branch passes.
            AppUpgradeAgent.setDebugMode(true);
            // 在所有网络下检测更新
            AppUpgradeAgent.setUpgradeOnlyWifi(false);

            // 使用UpgradeToast，实现自定义toast样式和提示文字
            UpgradeToast mUpgradeToast = new UpgradeToast(getApplicationContext());
            mUpgradeToast.setContent("没有新版本");
            AppUpgradeAgent.setUpdateToast(true, mUpgradeToast);
            // 设置自动弹出更新窗口
            AppUpgradeAgent.setUpgradeAutoPopup(true);
            // 设置控制版本，检测的时候传入
            AppUpgradeAgent.setControlVersion(4);
            // 设置渠道名，检测的时候传入
            AppUpgradeAgent.setChannel("tencent");
            AppUpgradeAgent.upgrade(this);
        } else if (viewId == R.id.btnUpgradeClick_silent) {
            // The silent branch sets none of setUpgradeAutoPopup, setControlVersion or setChannel.
            // It turns on setSilentUpdate instead.
            AppUpgradeAgent.setDebugMode(true);
            // 仅在wifi网络下检测更新
            AppUpgradeAgent.setUpgradeOnlyWifi(true);

            // 使用UpgradeToast，实现自定义toast样式和提示文字
            UpgradeToast mUpgradeToast = new UpgradeToast(getApplicationContext());
            mUpgradeToast.setContent("没有新版本");
            AppUpgradeAgent.setUpdateToast(true, mUpgradeToast);
            // 设置静默更新模式
            AppUpgradeAgent.setSilentUpdate(true);
            // 检查有无新版本
            AppUpgradeAgent.upgrade(this);
        } else if (viewId == R.id.btnUpgradeCallBackClick) {
            // The listener, control version 4 and channel "tencent" are all set before
            // upgrade(this) at the end of this branch.
            AppUpgradeAgent.setDebugMode(true);
            // 没有新版本时弹出toast
            AppUpgradeAgent.setUpdateToast(true, "没有新版本");
            AppUpgradeAgent.setUpgradeOnlyWifi(false);
            // 不自动弹出更新窗口
            AppUpgradeAgent.setUpgradeAutoPopup(false);
            // 检查结果通过回调返回
            AppUpgradeAgent.setUpgradeListener(new AppDataUpgradeListener() {
                @Override
                public void onUpgradeReturned(int updateStatus, ApkBean updateInfo) {
                    Log.e("h_update", "updateStatus = " + updateStatus);
                    switch (updateStatus) {
                        case 0:
                            // 没有新版本
                            Toast.makeText(MainActivity.this, "no update", Toast.LENGTH_SHORT).show();
                            break;
                        case 1:
                            // 有新版本更新
                            Toast.makeText(MainActivity.this, "has update", Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            break;
                    }
                }
            });

            AppUpgradeAgent.setControlVersion(4);
            AppUpgradeAgent.setChannel("tencent");
            // 检查有无新版本
            AppUpgradeAgent.upgrade(this);
        }
    }

    /**
     * 自定义更新提示框
     */
    public void setAlertDialog(final ApkBean apkBean) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final AlertDialog dialog = builder.create();
        // show() comes before setContentView, so the custom layout replaces the dialog's default
        // content. The views below are looked up on that window.
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.appupgrade_dialog_layout);
        TextView version = (TextView) window.findViewById(R.id.upgradeVersion);
        TextView message = (TextView) window.findViewById(R.id.upgrademessage);
        // A null version or rcmdReason leaves the matching TextView empty.
        version.setText(apkBean.version);
        message.setText(apkBean.rcmdReason);
        Button btnOk = (Button) window.findViewById(R.id.upgradenegativeButton);
        Button btnCancle = (Button) window.findViewById(R.id.upgradepositiveButton);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Each confirm builds and stores a fresh ShowNotification, replacing any previous
                // one in mNotification.
                mNotification = new ShowNotification(getApplicationContext(), apkBean);
                if (mNotification != null) {
                    mNotification.showNotification();
                }
            }
        });
        btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    public void SetAlertDialog(String msg) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setTitle("消息");
        builder1.setMessage(msg);
        // Non-cancelable, so only its single button, whose handler is empty, closes it.
        builder1.setCancelable(false);
        builder1.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder1.create();
        builder1.show();
    }

    /**
     * Pause between progress steps in milliseconds: 3 * 1000 = 3000.
     */
    private static final int TIME_LOOP = 3 * 1000;
    /**
     * Hash of the fixed string "MainActivity", identical to the constant in CopyOfMainActivity.
     * The notification code here uses notificationId.
     */
    public static final int NOTIFICATION_ID = "MainActivity".hashCode();

    private NotificationManager nm;
    private Notification notification;
    private RemoteViews views;

    public boolean flagTest = false;

    /**
     * Every cancel and notify uses 412, so each update overwrites the same status-bar entry.
     */
    private int notificationId = 412;
    /**
     * Set when the worker thread starts and cleared by it at 100%, which stops a second call from
     * starting another thread.
     */
    private boolean isrun = false;

    private ShowNotification mNotification = null;

    // 模拟开始后台运行-开始下载
    private void insertNotification() {
        nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears any earlier notification under the same id, so progress restarts from an empty
        // view.
        nm.cancel(notificationId);
        notification = new Notification();
        notification.icon = android.R.drawable.stat_sys_download;
        notification.tickerText = "升级更新";
        notification.when = System.currentTimeMillis();
        notification.defaults = Notification.DEFAULT_LIGHTS;
        // Resolved by name; it must contain the nmDownload and tvDownloadProcess ids that the
        // worker thread updates.
        views = new RemoteViews(getPackageName(), SDKResource.getIdByReName(this, "layout", "appupgrade_progressbar"));
        notification.contentView = views;
        nm.notify(notificationId, notification);
        showDownloadProgress();
    }

    private void showDownloadProgress() {
        if (!isrun) {
            isrun = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    int progress = 0;
                    // Progress runs 0, 10, …, 100, giving 11 posted updates. After cancelling at
                    // 100 the thread sleeps once more and exits with progress at 110, about 33 s
                    // after starting.
                    while (isrun) {
                        views.setProgressBar(SDKResource.getIdByReName(MainActivity.this, "id", "nmDownload"), 100, progress, false);
                        views.setTextViewText(SDKResource.getIdByReName(MainActivity.this, "id", "tvDownloadProcess"), "已下载" + progress + "%");
                        // The notification is posted again after every RemoteViews change, since
                        // edits to the views only show up through notify.
                        notification.contentView = views;
                        nm.notify(notificationId, notification);
                        if (progress == 100) {
                            nm.cancel(notificationId);
                            isrun = false;
                        }
                        try {
                            Thread.sleep(TIME_LOOP);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            break;
                        }
                        progress = progress + 10;
                    }
                }
            }).start();
        }
    }


}
