/*
 * Gives access to the private config preferences file through one shared instance, which
 * getInstanc binds to the current application context.
 */
package com.selnelia.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用配置，保存在一个 SharedPreferences 文件中
 */
public class MySharedPreferences {
	private static MySharedPreferences instance;
	private final Context appContext;
	private final SharedPreferences sp;

	private MySharedPreferences(Context appContext) {
		this.appContext = appContext;
		sp = appContext.getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	// 每个 Application 一个实例（测试中每次会新建 Application）
	public static synchronized MySharedPreferences getInstanc(Context context) {
		Context app = context.getApplicationContext();
		// The contexts are compared by identity, so a different Application gets a new instance
		// instead of the one holding the old context.
		if (instance == null || instance.appContext != app) {
			instance = new MySharedPreferences(app);
		}
		return instance;
	}

	// 未保存过的 key 返回 ""
	public String getConfig(String key) {
		return sp.getString(key, "");
	}

	public void saveConfig(String key, String value) {
		// apply() writes to disk in the background, but a read through the same SharedPreferences
		// sees the value at once.
		sp.edit().putString(key, value).apply();
	}

	// 未保存过的 key 返回 false
	public boolean getBoolConfig(String key) {
		return sp.getBoolean(key, false);
	}

	public void saveBoolConfig(String key, boolean value) {
		sp.edit().putBoolean(key, value).apply();
	}
}
