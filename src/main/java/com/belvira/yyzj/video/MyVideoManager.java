/*
 * Lazily creates one HttpProxyStoreServer behind a synchronized static getter, so all callers
 * share one port, one listener map and one cache directory. clearDefaultCache goes through that
 * same instance.
 */
package com.belvira.yyzj.video;

import android.content.Context;

/**
 * 视频缓存管理: 整个应用共用一个本地视频代理
 */
public class MyVideoManager {
	private static HttpProxyStoreServer proxy;

	/**
	 * 第一次调用时用 ApplicationContext 创建代理, 之后返回同一个
	 */
	public static synchronized HttpProxyStoreServer getProxy(Context context) {
		// synchronized on the class, so two threads calling this at once cannot start two proxies.
		if (proxy == null) {
			proxy = new HttpProxyStoreServer(context.getApplicationContext());
		}
		return proxy;
	}

	/**
	 * 删除 url 已缓存的视频文件
	 */
	public static void clearDefaultCache(Context context, String url) {
		getProxy(context).deleteCache(url);
	}
}
