package com.zenlalio.android.appupgradeself.upgrade.model;

import java.io.Serializable;

/**
 * 新版本信息，由AppUpgradeAgent检查得到，通过Intent的"Asset"传给UpgradeActivity
 */
public class ApkBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public String apkUrl;
	public String version;
	public String rcmdReason;
	public String pkgName;
	public String fileMd5;
}
