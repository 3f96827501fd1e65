/*
 * Stand-in for com.shuyu.gsyvideoplayer.GSYVideoPlayer, the player view of the GSYVideoPlayer 1.x
 * library, which is not available here. It keeps only the members the app calls (PlayActivity and
 * SampleVideo). It shows a title, a back button and the thumb view, but it has no renderer: it
 * decodes nothing. startPlayLogic only reads its source to the end on a background thread, as a
 * player fetches its stream, so the app's caching proxy sees a real client.
 */
package com.shuyu.gsyvideoplayer;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in player view: title bar, back button and thumb, built in code; playback is reduced to
 * reading the source.
 */
public class GSYVideoPlayer extends FrameLayout {
	private static final String TAG = "GSYVideoPlayer";

	/**
	 * Player event callback; the stand-in sends no events.
	 */
	public interface StandardVideoAllCallBack {
	}

	/** The reader of the player that started last; releaseAllVideos stops it. */
	private static StreamReader sCurrentReader;

	private FrameLayout mThumbContainer;
	private TextView mTitleTextView;
	private ImageView mBackButton;
	private String mUrl;

	public GSYVideoPlayer(Context context) {
		super(context);
		init(context);
	}

	public GSYVideoPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setBackgroundColor(Color.BLACK);
		mThumbContainer = new FrameLayout(context);
		addView(mThumbContainer, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));

		LinearLayout top = new LinearLayout(context);
		top.setOrientation(LinearLayout.HORIZONTAL);
		top.setGravity(Gravity.CENTER_VERTICAL);
		mBackButton = new ImageView(context);
		mBackButton.setImageResource(android.R.drawable.ic_media_previous);
		top.addView(mBackButton, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		mTitleTextView = new TextView(context);
		mTitleTextView.setTextColor(Color.WHITE);
		mTitleTextView.setSingleLine(true);
		top.addView(mTitleTextView, new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		addView(top, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, Gravity.TOP));
	}

	/**
	 * Stops the source reading of the current player.
	 */
	public static void releaseAllVideos() {
		synchronized (GSYVideoPlayer.class) {
			if (sCurrentReader != null) {
				sCurrentReader.cancel();
				sCurrentReader = null;
			}
		}
	}

	/**
	 * Keeps the source (an http(s) url or a file path) and shows the title.
	 */
	public boolean setUp(String url, boolean cacheWithPlay, String title) {
		if (url == null || url.length() == 0) {
			return false;
		}
		mUrl = url;
		mTitleTextView.setText(title);
		return true;
	}

	public void setThumbImageView(View view) {
		mThumbContainer.removeAllViews();
		mThumbContainer.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	public TextView getTitleTextView() {
		return mTitleTextView;
	}

	public ImageView getBackButton() {
		return mBackButton;
	}

	// no touch gestures: nothing is rendered
	public void setIsTouchWiget(boolean isTouchWiget) {
	}

	/**
	 * Stops any other player's reading and reads this player's source to the end on a background
	 * thread.
	 */
	public void startPlayLogic() {
		if (mUrl == null) {
			return;
		}
		synchronized (GSYVideoPlayer.class) {
			releaseAllVideos();
			sCurrentReader = new StreamReader(mUrl);
			sCurrentReader.start();
		}
	}

	/**
	 * Nothing is rendered, so there is nothing to pause; the source keeps being read, as a player
	 * keeps buffering.
	 */
	public void onVideoPause() {
	}

	// the stand-in sends no player events
	public void setStandardVideoAllCallBack(StandardVideoAllCallBack callBack) {
	}

	/**
	 * Reads a source to the end and drops the bytes; cancel makes it stop after the current chunk.
	 */
	private static class StreamReader extends Thread {
		private final String url;
		private volatile boolean cancelled;

		StreamReader(String url) {
			super("GSYVideoPlayerReader");
			this.url = url;
			setDaemon(true);
		}

		void cancel() {
			cancelled = true;
		}

		@Override
		public void run() {
			HttpURLConnection conn = null;
			InputStream in = null;
			try {
				if (url.startsWith("http://") || url.startsWith("https://")) {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(30 * 1000);
					conn.setReadTimeout(30 * 1000);
					in = conn.getInputStream();
				} else {
					in = new FileInputStream(url);
				}
				byte[] buffer = new byte[8 * 1024];
				while (!cancelled && in.read(buffer) != -1) {
				}
			} catch (IOException e) {
				Log.w(TAG, "read " + url + " failed", e);
			} finally {
				// disconnect first, so a cancelled http read drops the connection
				if (conn != null) {
					conn.disconnect();
				}
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						// ignore
					}
				}
			}
		}
	}
}
