/*
 * Application subclass that holds one shared Handler slot, which SampleVideo reads to post
 * download progress to the home list.
 */
package com.belvira.yyzj;

import android.app.Application;
import android.os.Handler;

/**
 * 应用: 持有首页列表的 Handler, 播放和下载列表通过它通知首页刷新
 */
public class MyAPP extends Application {
	private Handler handler;

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}
}
