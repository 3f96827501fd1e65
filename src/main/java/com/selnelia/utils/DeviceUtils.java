/*
 * Reads the app's own versionCode through the PackageManager, swallowing any exception.
 */
package com.selnelia.utils;

import android.content.Context;

/**
 * 设备及应用信息
 */
public class DeviceUtils {

	// 应用的 versionCode，失败返回 0
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}
}
