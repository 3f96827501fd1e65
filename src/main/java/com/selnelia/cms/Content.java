/*
 * Wraps GET calls to the CMS. Each public method names an endpoint, get turns the map into a
 * URL-encoded query string, and request fetches Constant.CMS_URL plus that path and returns the
 * body as text. Any exception, from encoding to the connection, ends as null, and so does a
 * non-200 status.
 */
package com.selnelia.cms;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * CMS 内容接口：分类、列表、搜索、详情。失败时返回 null。
 */
public class Content {

	public static String list_category(Map map) {
		return get("list_category", map);
	}

	// 参数 offset, catid, inputtime(可选, 只取更新的数据)
	public static String list_data(Map map) {
		return get("list_data", map);
	}

	// 参数 tag, offset
	public static String search(Map map) {
		return get("search", map);
	}

	public static String get_data(String id) {
		try {
			return request("get_data?id=" + URLEncoder.encode(id, "UTF-8"));
		} catch (Exception e) {
			return null;
		}
	}

	private static String get(String method, Map map) {
		try {
			StringBuilder sb = new StringBuilder(method);
			if (map != null) {
				// The first pair gets ? and later pairs get &. For example {offset=0, catid=5}
				// gives list_data?offset=0&catid=5, in the map's iteration order. A null map sends
				// the bare endpoint name.
				char sep = '?';
				for (Object o : map.entrySet()) {
					Map.Entry e = (Map.Entry) o;
					sb.append(sep).append(URLEncoder.encode(String.valueOf(e.getKey()), "UTF-8"))
							.append('=').append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
					sep = '&';
				}
			}
			return request(sb.toString());
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * GET Constant.CMS_URL + path，返回响应内容；出错或非 200 返回 null
	 */
	static String request(String path) {
		HttpURLConnection conn = null;
		try {
			// CMS_URL must end with / because the path is appended to it directly.
			conn = (HttpURLConnection) new URL(Constant.CMS_URL + path).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			is.close();
			// The body is decoded as UTF-8 whatever charset the response declares.
			return out.toString("UTF-8");
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
