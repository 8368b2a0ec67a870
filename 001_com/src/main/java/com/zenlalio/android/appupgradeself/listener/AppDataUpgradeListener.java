package com.zenlalio.android.appupgradeself.listener;

import com.zenlalio.android.appupgradeself.upgrade.model.ApkBean;

/**
 * 检查结果回调：updateStatus 0 没有新版本，1 有新版本（updateInfo为新版本信息）
 */
public interface AppDataUpgradeListener {
	void onUpgradeReturned(int updateStatus, ApkBean updateInfo);
}
