/*
 * Wraps the player's setUp so that cached playback goes through the shared local proxy and
 * subscribes to its save progress. Progress arrives on the proxy thread through onCacheProgress,
 * which drops the listener at 100 and ignores items whose downloadstate is not 0. Otherwise it
 * forwards percents to the home list and, on completion, marks the row downloaded via
 * NewsDBManager. viewcat, videoId, position and downloadstate are read at progress time, so they
 * should be set before setUp starts a save.
 */
package com.belvira.yyzj.video;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import com.belvira.yyzj.MyAPP;
import com.belvira.yyzj.model.SwitchVideoModel;
import com.belvira.yyzj.sqlite.NewsDBManager;
import com.shuyu.gsyvideoplayer.GSYVideoPlayer;

import java.io.File;
import java.util.List;

/**
 * 播放页的播放器 (activity_play 中的 video_player).
 * 边播边缓存: 通过本地代理播放, 视频完整保存后把该条目的下载状态改为 2;
 * 首页列表(viewcat 2)打开的视频还通过 MyAPP 的 Handler 通知首页下载进度(arg2 1)和完成(arg2 2).
 */
public class SampleVideo extends GSYVideoPlayer {
	/** 打开播放页的界面: 2 首页列表, 3 搜索 */
	private int viewcat;
	/**
	 * Passed to NewsDBManager.updateDownload when the save finishes.
	 */
	private String videoId;
	/** 条目在首页列表中的位置 */
	private int position;
	/** 0 未下载, 1 下载中, 2 已下载 */
	private volatile int downloadstate;

	/**
	 * One listener instance per player, so the proxy's duplicate check stops repeated setUp calls
	 * from adding it twice.
	 */
	private final HttpProxyStoreServer.CacheListener cacheListener = new HttpProxyStoreServer.CacheListener() {
		@Override
		public void onCacheAvailable(File cacheFile, String url, int percentsAvailable) {
			onCacheProgress(percentsAvailable);
		}
	};

	public SampleVideo(Context context) {
		super(context);
	}

	public SampleVideo(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setViewcat(int viewcat) {
		this.viewcat = viewcat;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setDownloadstate(int downloadstate) {
		this.downloadstate = downloadstate;
	}

	/**
	 * 播放第一个清晰度的地址; cache 为 true 时通过代理边播边存
	 */
	public boolean setUp(List<SwitchVideoModel> url, boolean cache, String title) {
		// Only the first quality is used; an empty list throws IndexOutOfBoundsException.
		String videoUrl = url.get(0).getUrl();
		if (!cache) {
			return setUp(videoUrl, false, title);
		}
		HttpProxyStoreServer proxy = MyVideoManager.getProxy(getContext());
		// 已完整保存的视频直接播放文件, 不会再有缓存进度
		if (!proxy.isCached(videoUrl)) {
			// Registered before the proxy address reaches the player, so progress from the first
			// bytes is not missed.
			proxy.registerCacheListener(cacheListener, videoUrl);
		}
		return setUp(proxy.getProxyUrl(videoUrl), true, title);
	}

	/**
	 * 在代理的线程上调用
	 */
	private void onCacheProgress(int percent) {
		// Unregisters at 100 before the state check, so even an item that is not 0 stops
		// listening.
		if (percent >= 100) {
			MyVideoManager.getProxy(getContext()).unregisterCacheListener(cacheListener);
		}
		// 只处理还没下载的条目
		if (downloadstate != 0) {
			return;
		}
		// For example, 45 from a home-list item sends arg2 1 with percent 45 and its position,
		// while the same event from search (viewcat 3) sends nothing.
		if (percent < 100) {
			if (viewcat == 2) {
				Bundle bundle = new Bundle();
				bundle.putInt("percent", percent);
				bundle.putInt("position", position);
				sendToHome(1, bundle);
			}
			return;
		}
		// Set before the database write, so a second 100 is dropped by the state check above.
		downloadstate = 2;
		// This runs on the proxy thread, so the database write happens off the UI thread.
		new NewsDBManager(getContext()).updateDownload("2", videoId);
		if (viewcat == 2) {
			Bundle bundle = new Bundle();
			bundle.putInt("position", position);
			sendToHome(2, bundle);
		}
	}

	/**
	 * 发给首页列表的 Handler, 没有时不发
	 */
	private void sendToHome(int arg2, Bundle bundle) {
		// This method is called from the proxy thread, and posting through the Handler moves the
		// update onto that Handler's thread.
		Context app = getContext().getApplicationContext();
		if (!(app instanceof MyAPP)) {
			return;
		}
		Handler handler = ((MyAPP) app).getHandler();
		if (handler == null) {
			return;
		}
		// arg2 carries the kind of update and the Bundle carries its values.
		Message msg = handler.obtainMessage();
		msg.arg2 = arg2;
		msg.setData(bundle);
		handler.sendMessage(msg);
	}
}
