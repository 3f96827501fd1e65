/*
 * Stand-in for the CMS server that the app talks to through com.selnelia.cms (Content, Api).
 * The real CMS is not available, so this small HTTP server on 127.0.0.1 answers the same
 * endpoints, computing every answer from stubs/cms/data.json. It is started in-process by the
 * start command and the tests; point Constant.CMS_URL at getBaseUrl().
 */
package cms;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * CMS stand-in: list_category, list_data, search, get_data, load_channel_info and /files/.
 */
public class CmsServer {
	private static final File DIR = new File("stubs/cms");
	private static final int PAGE = 10;

	private final HttpServer server;
	private final ExecutorService executor;
	private final String baseUrl;
	/** categories in file order, firstCategory swapped with the first one */
	private final List<JSONObject> categories = new ArrayList<>();
	private final List<JSONObject> items = new ArrayList<>();
	private final JSONObject channel;

	private CmsServer(String firstCategory) throws Exception {
		String text = new String(Files.readAllBytes(new File(DIR, "data.json").toPath()),
				StandardCharsets.UTF_8);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		JSONObject data = new JSONObject(text.replace("{base}", baseUrl));
		JSONArray cats = data.getJSONArray("categories");
		for (int i = 0; i < cats.length(); i++) {
			JSONObject c = cats.getJSONObject(i);
			categories.add(c);
			if (c.getString("catname").equals(firstCategory)) {
				Collections.swap(categories, 0, i);
			}
		}
		JSONArray arr = data.getJSONArray("items");
		for (int i = 0; i < arr.length(); i++) {
			items.add(arr.getJSONObject(i));
		}
		channel = data.getJSONObject("channel");

		server.createContext("/", this::handle);
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "cms-stand-in");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.start();
	}

	public static CmsServer start(String firstCategory) throws IOException {
		try {
			return new CmsServer(firstCategory);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("cannot start the CMS stand-in", e);
		}
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			if (path.startsWith("/files/")) {
				sendFile(ex, path.substring("/files/".length()));
				return;
			}
			JSONObject answer;
			switch (path) {
			case "/list_category":
				answer = listCategory();
				break;
			case "/list_data":
				answer = listData(q);
				break;
			case "/search":
				answer = search(q);
				break;
			case "/get_data":
				answer = getData(q.get("id"));
				break;
			case "/load_channel_info":
				answer = channel;
				break;
			default:
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				return;
			}
			send(ex, 200, "application/json; charset=utf-8",
					answer.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private JSONObject listCategory() throws Exception {
		JSONArray data = new JSONArray();
		for (JSONObject c : categories) {
			data.put(new JSONObject().put("catid", c.getString("catid")).put("catname", c.getString("catname")));
		}
		return new JSONObject().put("code", "0").put("data", data);
	}

	private JSONObject listData(Map<String, String> q) throws Exception {
		String catid = q.get("catid");
		String since = q.get("inputtime");
		long sinceMs = since == null || since.isEmpty() ? Long.MIN_VALUE : Long.parseLong(since);
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject it : items) {
			if ((catid == null || catid.isEmpty() || catid.equals(it.getString("catid")))
					&& it.getLong("inputtime") * 1000 > sinceMs) {
				found.add(it);
			}
		}
		return page(found, q.get("offset"));
	}

	/** tag in title or keywords, among the items of the first two listed categories */
	private JSONObject search(Map<String, String> q) throws Exception {
		String tag = q.get("tag") == null ? "" : q.get("tag").toLowerCase(Locale.ROOT);
		List<String> catids = Arrays.asList(categories.get(0).getString("catid"), categories.get(1).getString("catid"));
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject it : items) {
			String text = (it.getString("title") + " " + it.optString("keywords")).toLowerCase(Locale.ROOT);
			if (!tag.isEmpty() && catids.contains(it.getString("catid")) && text.contains(tag)) {
				found.add(it);
			}
		}
		return page(found, q.get("offset"));
	}

	/** newest first, ten a page from offset */
	private JSONObject page(List<JSONObject> found, String off) throws Exception {
		found.sort((a, b) -> Long.compare(b.optLong("inputtime"), a.optLong("inputtime")));
		int offset = off == null || off.isEmpty() ? 0 : Integer.parseInt(off);
		int page = offset / PAGE + 1;
		JSONArray list = new JSONArray();
		for (int i = offset; i < found.size() && i < offset + PAGE; i++) {
			JSONObject it = found.get(i);
			JSONObject o = new JSONObject();
			for (String k : new String[] { "id", "catid", "datatype", "title", "keywords", "seo_description", "thumb" }) {
				o.put(k, it.optString(k));
			}
			o.put("inputtime", it.getString("inputtime"));
			if (it.has("attachfile")) {
				o.put("attachfile", new JSONArray().put(new JSONObject().put("url", it.getString("attachfile"))));
			}
			list.put(o);
		}
		JSONObject data = new JSONObject().put("total", String.valueOf(found.size()))
				.put("page", String.valueOf(page)).put("offset", String.valueOf(offset))
				.put("nextoffset", String.valueOf(offset + PAGE)).put("nextpage", String.valueOf(page + 1))
				.put("count", String.valueOf(list.length())).put("items", list);
		return new JSONObject().put("code", "0").put("data", data);
	}

	private JSONObject getData(String id) throws Exception {
		for (JSONObject it : items) {
			if (it.getString("id").equals(id)) {
				JSONObject o = new JSONObject();
				for (String k : new String[] { "id", "catid", "datatype", "title", "keywords", "seo_description", "thumb", "inputtime" }) {
					o.put(k, it.optString(k));
				}
				o.put("content", it.optString("content"));
				o.put("like", String.valueOf(it.optInt("like")));
				o.put("hate", String.valueOf(it.optInt("hate")));
				if (it.has("attachfile")) {
					o.put("attachfile", new JSONObject().put("url", it.getString("attachfile")));
				}
				return new JSONObject().put("code", "0").put("data", o);
			}
		}
		return new JSONObject().put("code", "1");
	}

	/** *.png from stubs/cms, anything else as bytes generated from the name */
	private void sendFile(HttpExchange ex, String name) throws IOException {
		File png = new File(DIR, name);
		if (name.endsWith(".png") && !name.contains("/") && png.isFile()) {
			send(ex, 200, "image/png", Files.readAllBytes(png.toPath()));
			return;
		}
		byte[] bytes = new byte[name.startsWith("video/") ? 200 * 1024 : 64 * 1024];
		new Random(name.hashCode()).nextBytes(bytes);
		String type = name.endsWith(".mp4") ? "video/mp4"
				: name.endsWith(".apk") ? "application/vnd.android.package-archive"
				: name.endsWith(".html") ? "text/html" : "application/octet-stream";
		send(ex, 200, type, bytes);
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> map = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int i = pair.indexOf('=');
				String k = i < 0 ? pair : pair.substring(0, i);
				String v = i < 0 ? "" : pair.substring(i + 1);
				map.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
			}
		}
		return map;
	}
}
