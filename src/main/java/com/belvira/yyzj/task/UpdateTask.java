/*
 * Downloads the file at the URL passed to execute into the SD card root on a background thread. On
 * the UI thread it then either hands the saved path to Tools.installUpdateApkFile or shows a
 * failure toast. doInBackground returns the absolute path or null, and onPostExecute branches on
 * that null. A flag that is set only after the output stream closes lets the finally block decide
 * whether to delete a partial file.
 */
package com.belvira.yyzj.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.selnelia.utils.Tools;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本 apk 到 sd 卡根目录, 下载完成后启动安装.
 * 用法: new UpdateTask(context).execute(apk 地址)
 */
public class UpdateTask extends AsyncTask<String, Void, String> {
	private Context context;

	public UpdateTask(Context context) {
		this.context = context;
	}

	/**
	 * 返回下载好的文件路径, 失败返回 null
	 */
	@Override
	protected String doInBackground(String... params) {
		String sdPath = Tools.getSDPath();
		// With no URL or no SD path, the task returns null at once and the user sees the failure
		// toast.
		if (params.length == 0 || params[0] == null || sdPath.length() == 0) {
			return null;
		}
		File file = null;
		boolean done = false;
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			URL url = new URL(params[0]);
			// 文件名取地址的最后一段, 如 update.apk
			String path = url.getPath();
			// lastIndexOf returns -1 when there is no slash, so the +1 takes the whole path. For
			// example /files/app-1.apk gives app-1.apk, and a path ending in a slash gives an
			// empty name, which is replaced just below.
			String name = path.substring(path.lastIndexOf('/') + 1);
			if (name.length() == 0) {
				name = "update.apk";
			}
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(30 * 1000);
			conn.setReadTimeout(30 * 1000);
			int code = conn.getResponseCode();
			// Any status outside 200–299 returns null before a file is created, so the finally
			// block has nothing to delete.
			if (code < 200 || code >= 300) {
				return null;
			}
			in = conn.getInputStream();
			file = new File(sdPath, name);
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8 * 1024];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			// Closed here and not only in finally, so an error on close surfaces as an IOException
			// and the file is then deleted. Setting out to null stops finally from closing it a
			// second time.
			out.close();
			out = null;
			// Set only after the whole body was written and the stream closed; the finally block
			// keeps the file only when this is true.
			done = true;
			return file.getAbsolutePath();
		} catch (IOException e) {
			Log.w("UpdateTask", "download failed", e);
			return null;
		} finally {
			// Runs on every exit path, including the early return for a bad status, where out and
			// in are still null and close skips them.
			close(out);
			close(in);
			if (conn != null) {
				conn.disconnect();
			}
			// 删除下载了一半的文件
			if (!done && file != null) {
				file.delete();
			}
		}
	}

	/**
	 * Null-tolerant close that swallows IOException, so cleanup in finally never replaces the
	 * result being returned.
	 */
	private static void close(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// ignore
			}
		}
	}

	@Override
	protected void onPostExecute(String path) {
		if (path != null) {
			// onPostExecute runs on the main thread, so both the install call and the toast are
			// made from the UI thread.
			Tools.installUpdateApkFile(context, path);
		} else {
			Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
		}
	}
}
