/*
 * Runs a loopback HTTP proxy that lets the player stream a remote video while a copy is saved to
 * disk. The constructor binds a server socket and starts an accept thread, and each connection
 * gets its own daemon thread running handle. handle decodes the target URL from the request path
 * and takes one of three paths: serveFile for a finished copy, storeAndServe for the first
 * connection on an uncached URL, or serveRemote as a plain pass-through while another connection
 * is saving. The storing set, under its own lock, claims a URL for a single writer, and listeners,
 * also under a lock, receive percent progress from the saving thread.
 */
package com.belvira.yyzj.video;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 本地视频代理: 在 127.0.0.1 的随机端口上接收播放器的请求 (GET /&lt;编码后的视频地址&gt;),
 * 从网络读取视频, 一边转发给播放器一边存进 "外部存储/yyzj/video/&lt;url的md5&gt;.mp4".
 * 下载中写入 ".download" 文件, 完整后改名. 播放器中途断开时继续读完并保存.
 * 已完整保存的视频由 getProxyUrl 直接返回文件路径. 不支持 Range.
 */
public class HttpProxyStoreServer {
	private static final String TAG = "HttpProxyStoreServer";
	private static final int BUFFER_SIZE = 8 * 1024;
	/**
	 * Used for the connect timeout, the read timeout and the player socket's read timeout, 30
	 * seconds each.
	 */
	private static final int TIMEOUT = 30 * 1000;

	/**
	 * 缓存进度监听: percentsAvailable 为已保存的百分比, 保存完成并改名后为 100
	 */
	public interface CacheListener {
		void onCacheAvailable(File cacheFile, String url, int percentsAvailable);
	}

	private final ServerSocket serverSocket;
	private final int port;
	/** url -> 监听者 */
	private final Map<String, List<CacheListener>> listeners = new HashMap<String, List<CacheListener>>();
	/** 正在保存的 url, 同一个 url 只有一个连接写文件 */
	private final Set<String> storing = new HashSet<String>();

	public HttpProxyStoreServer(Context context) {
		try {
			serverSocket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
		} catch (IOException e) {
			// A failed bind becomes an unchecked exception, so no half-built proxy is returned.
			// MyVideoManager then leaves its field null and tries again on the next call.
			throw new IllegalStateException("can not start video proxy", e);
		}
		// Read back because port 0 was requested; getProxyUrl puts this value into every proxy
		// address.
		port = serverSocket.getLocalPort();
		Thread acceptThread = new Thread(new Runnable() {
			@Override
			public void run() {
				acceptLoop();
			}
		}, "VideoProxyAccept");
		// A daemon thread, so it does not keep the process alive. It ends only when accept throws.
		acceptThread.setDaemon(true);
		acceptThread.start();
	}

	/**
	 * 视频已完整保存时返回文件路径, 否则返回代理地址
	 */
	public String getProxyUrl(String url) {
		// For a cached video this returns a local file path rather than an http URL, so callers
		// must accept either form.
		File file = getCacheFile(url);
		if (file.exists()) {
			return file.getAbsolutePath();
		}
		try {
			return "http://127.0.0.1:" + port + "/" + URLEncoder.encode(url, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public boolean isCached(String url) {
		// Only the renamed .mp4 counts; a .download file still being written does not.
		return getCacheFile(url).exists();
	}

	/**
	 * Adding the same listener twice for one URL has no effect, but one listener may be registered
	 * for several URLs.
	 */
	public void registerCacheListener(CacheListener listener, String url) {
		synchronized (listeners) {
			List<CacheListener> list = listeners.get(url);
			if (list == null) {
				list = new ArrayList<CacheListener>();
				listeners.put(url, list);
			}
			if (!list.contains(listener)) {
				list.add(listener);
			}
		}
	}

	/**
	 * Removes the listener from every URL's list; lists left empty stay in the map.
	 */
	public void unregisterCacheListener(CacheListener listener) {
		synchronized (listeners) {
			for (List<CacheListener> list : listeners.values()) {
				list.remove(listener);
			}
		}
	}

	/**
	 * 删除 url 已保存的文件(以及未完成的下载文件)
	 */
	public void deleteCache(String url) {
		// Both delete results are ignored, so a file that is already missing is not an error.
		getCacheFile(url).delete();
		getDownloadFile(url).delete();
	}

	/**
	 * 存储目录每次重新取, 外部存储的位置可能变化
	 */
	private File getCacheDir() {
		return new File(Environment.getExternalStorageDirectory(), "yyzj/video");
	}

	private File getCacheFile(String url) {
		// The name is the MD5 hex of the full URL, so URLs that differ only in their query string
		// get separate files.
		return new File(getCacheDir(), md5(url) + ".mp4");
	}

	private File getDownloadFile(String url) {
		return new File(getCacheDir(), md5(url) + ".mp4.download");
	}

	/**
	 * Each digest byte is masked to 0..255 and printed as two lowercase hex digits, giving a
	 * 32-character name; for example byte -1 becomes ff.
	 */
	private static String md5(String s) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Starts one thread per accepted connection, with no pool or limit. The loop returns only when
	 * accept throws, for example after the server socket is closed.
	 */
	private void acceptLoop() {
		while (true) {
			final Socket socket;
			try {
				socket = serverSocket.accept();
			} catch (IOException e) {
				Log.w(TAG, "proxy stopped", e);
				return;
			}
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					handle(socket);
				}
			}, "VideoProxyClient");
			t.setDaemon(true);
			t.start();
		}
	}

	/**
	 * 处理一个播放器连接, 结束时关闭连接
	 */
	private void handle(Socket socket) {
		try {
			// Limits how long a read on the player socket may block.
			socket.setSoTimeout(TIMEOUT);
			// ISO-8859-1 maps every byte to one char, so decoding the request line cannot fail on
			// bad bytes.
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					socket.getInputStream(), "ISO-8859-1"));
			String requestLine = reader.readLine();
			if (requestLine == null) {
				return;
			}
			// 读完请求头
			String line;
			// All headers, including any Range header, are read and ignored; the blank line ends
			// them.
			while ((line = reader.readLine()) != null && line.length() > 0) {
			}
			String[] parts = requestLine.split(" ");
			OutputStream out = socket.getOutputStream();
			// Requires GET and a path of at least two characters, a slash plus at least one
			// encoded character. For example "GET / HTTP/1.1" gets a 400.
			if (parts.length < 2 || !"GET".equals(parts[0]) || parts[1].length() < 2) {
				writeStatus(out, "400 Bad Request");
				return;
			}
			// substring(1) drops the leading slash before the URL is decoded.
			String url = URLDecoder.decode(parts[1].substring(1), "UTF-8");
			File file = getCacheFile(url);
			boolean store;
			synchronized (storing) {
				// Claims the URL only when no finished file exists; add returns false when another
				// connection already holds the claim.
				store = !file.exists() && storing.add(url);
			}
			if (file.exists()) {
				serveFile(file, out);
			} else if (store) {
				try {
					storeAndServe(url, out);
				} finally {
					// Released in finally, so a failed or aborted save lets a later request try
					// again.
					synchronized (storing) {
						storing.remove(url);
					}
				}
			} else {
				// 已有连接在保存这个视频, 这里只转发
				serveRemote(url, out);
			}
		} catch (IOException e) {
			Log.w(TAG, "proxy request failed", e);
		} finally {
			// Every path ends by closing the player socket, which also closes its streams.
			close(socket);
		}
	}

	/**
	 * Sends the whole file from byte 0 with its size as Content-Length, whatever range the player
	 * asked for.
	 */
	private void serveFile(File file, OutputStream out) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			writeHeaders(out, file.length());
			copy(in, out);
		} finally {
			close(in);
		}
	}

	/**
	 * Pass-through with no saving. getContentLength is -1 when the length is unknown, and
	 * writeHeaders then leaves Content-Length out.
	 */
	private void serveRemote(String url, OutputStream out) throws IOException {
		HttpURLConnection conn = open(url);
		InputStream in = null;
		try {
			if (!isOk(conn)) {
				writeStatus(out, "502 Bad Gateway");
				return;
			}
			in = conn.getInputStream();
			writeHeaders(out, conn.getContentLength());
			copy(in, out);
		} finally {
			close(in);
			conn.disconnect();
		}
	}

	/**
	 * 转发给播放器并写入 .download 文件; 播放器断开后继续读完, 完整后改名并通知 100
	 */
	private void storeAndServe(String url, OutputStream out) throws IOException {
		HttpURLConnection conn = open(url);
		InputStream in = null;
		FileOutputStream fos = null;
		File downloadFile = getDownloadFile(url);
		File cacheFile = getCacheFile(url);
		boolean complete = false;
		try {
			if (!isOk(conn)) {
				writeStatus(out, "502 Bad Gateway");
				return;
			}
			in = conn.getInputStream();
			// Widened from getContentLength's int. It is -1 when the length is unknown or above
			// Integer.MAX_VALUE, and that case takes the unknown-length path.
			long length = conn.getContentLength();
			File dir = downloadFile.getParentFile();
			// Creates yyzj/video on first use. A failure here throws before any header is sent, so
			// the player only sees the connection close.
			if (!dir.exists() && !dir.mkdirs()) {
				throw new IOException("can not create " + dir);
			}
			// Opened before the headers go out, so from here on a write error toward the player no
			// longer stops the save.
			fos = new FileOutputStream(downloadFile);
			try {
				writeHeaders(out, length);
			} catch (IOException e) {
				// 播放器已断开, 继续保存
				out = null;
			}
			byte[] buffer = new byte[BUFFER_SIZE];
			long stored = 0;
			int lastPercent = -1;
			int n;
			while ((n = in.read(buffer)) != -1) {
				fos.write(buffer, 0, n);
				stored += n;
				if (out != null) {
					try {
						out.write(buffer, 0, n);
					} catch (IOException e) {
						// 播放器已断开, 继续保存
						out = null;
					}
				}
				// With an unknown length no percent is reported, and listeners hear only the final
				// 100.
				if (length > 0) {
					// 改名之前最多报 99
					int percent = (int) Math.min(99, stored * 100 / length);
					// Listeners are called only when the whole percent changes, not on every
					// buffer.
					if (percent != lastPercent) {
						lastPercent = percent;
						notifyListeners(cacheFile, url, percent);
					}
				}
			}
			if (out != null) {
				try {
					out.flush();
				} catch (IOException e) {
					out = null;
				}
			}
			fos.close();
			fos = null;
			// The file is kept only when the byte count matches the header or the length was
			// unknown. A short body, such as 9,000,000 of 10,000,000 bytes after the remote closed
			// early, leaves complete false, and so does a failed renameTo.
			complete = (length < 0 || stored == length) && downloadFile.renameTo(cacheFile);
		} finally {
			close(fos);
			close(in);
			conn.disconnect();
			// Also covers exceptions and the 502 return, so the .download file is removed whenever
			// the rename did not happen.
			if (!complete) {
				downloadFile.delete();
			}
		}
		// Called after the finally block, so listeners see 100 only once the streams are closed
		// and the file has its final name.
		if (complete) {
			notifyListeners(cacheFile, url, 100);
		}
	}

	private HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		// 不要压缩, Content-Length 才是视频的长度
		conn.setRequestProperty("Accept-Encoding", "identity");
		return conn;
	}

	private boolean isOk(HttpURLConnection conn) throws IOException {
		// getResponseCode sends the request. Any 2xx, such as 206, counts as success, and callers
		// answer anything else with 502.
		int code = conn.getResponseCode();
		return code >= 200 && code < 300;
	}

	private void notifyListeners(File cacheFile, String url, int percent) {
		List<CacheListener> copy;
		// Callbacks later run on the saving connection's thread, after this lock is released.
		synchronized (listeners) {
			List<CacheListener> list = listeners.get(url);
			if (list == null || list.isEmpty()) {
				return;
			}
			// 复制一份, 监听者可以在回调里注销
			copy = new ArrayList<CacheListener>(list);
		}
		for (CacheListener listener : copy) {
			listener.onCacheAvailable(cacheFile, url, percent);
		}
	}

	/**
	 * Always answers 200 with video/mp4 and Connection: close. A negative length leaves out
	 * Content-Length, so the player reads until the socket closes.
	 */
	private static void writeHeaders(OutputStream out, long length) throws IOException {
		StringBuilder sb = new StringBuilder();
		sb.append("HTTP/1.1 200 OK\r\n");
		sb.append("Content-Type: video/mp4\r\n");
		if (length >= 0) {
			sb.append("Content-Length: ").append(length).append("\r\n");
		}
		sb.append("Connection: close\r\n\r\n");
		out.write(sb.toString().getBytes("ISO-8859-1"));
	}

	/**
	 * Used for 400 and 502 with an empty body, and flushed at once because handle closes the
	 * socket right after.
	 */
	private static void writeStatus(OutputStream out, String status) throws IOException {
		out.write(("HTTP/1.1 " + status + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n")
				.getBytes("ISO-8859-1"));
		out.flush();
	}

	/**
	 * Copies until end of stream and then flushes. An IOException from either side propagates to
	 * handle, which logs it.
	 */
	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[BUFFER_SIZE];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		out.flush();
	}

	private static void close(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// ignore
			}
		}
	}
}
