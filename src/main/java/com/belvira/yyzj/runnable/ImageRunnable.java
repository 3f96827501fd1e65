/*
 * Downloads an image from a URL, decodes it into a reduced-size Bitmap on a worker thread, and
 * posts the Bitmap to a Handler as the message obj. The connection sends a fixed mobile browser
 * User-Agent.
 */
package com.belvira.yyzj.runnable;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class ImageRunnable implements Runnable {
	private Handler handler;
	private String thumb = "";
	private int sampleSize;

	public void run() {
		InputStream is = null;
		BufferedInputStream bis = null;
		Bitmap bitmap = null;
		try {
			URL url = new URL(thumb);
			URLConnection conn = url.openConnection();
			conn.setRequestProperty("User-Agent",
					"Mozilla/5.0 (Linux; U; Android 2.3.7; en-us; Nexus One Build/FRF91) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1");
			is = conn.getInputStream();
			bis = new BufferedInputStream(is);
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = false;
			// RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888, halving the bitmap's
			// memory.
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			opt.inPurgeable = true;
			opt.inInputShareable = true;
			// A sample size of 2 keeps every second pixel in each dimension, so a 400x300 image
			// decodes to 200x150, a quarter of the pixels.
			opt.inSampleSize = 2;
			bitmap = BitmapFactory.decodeStream(is, null, opt);
			bis.close();
			is.close();
		} catch (Exception e) {
			Log.e("", "*****************" + e.getMessage());
		} finally {
			// Runs whether the download succeeded or failed, so the stream is closed either way.
			try {
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
			}
			System.gc();
		}
		// the handler is notified even on failure, with a null bitmap
		Message msg = handler.obtainMessage();
		msg.obj = bitmap;
		handler.sendMessage(msg);
	}

	public ImageRunnable(String thumb, Handler handler, int sampleSize) {
		this.handler = handler;
		this.thumb = thumb;
		this.sampleSize = sampleSize;
	}

}
