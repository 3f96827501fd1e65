/*
 * Loads the category list, preferring rows cached by CategoryDBManager and falling back to the
 * content service, then posts the list to a Handler. genData parses the server reply and replaces
 * the cached rows with it.
 */
package com.belvira.yyzj.runnable;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.selnelia.cms.Content;
import com.belvira.yyzj.bean.CategoryBean;
import com.belvira.yyzj.sqlite.CategoryDBManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryRunnable implements Runnable {
	private Handler handler;
	private Context context;

	public CategoryRunnable(Handler handler, Context context) {
		this.handler = handler;
		this.context = context;
	}

	public void run() {
		try {
			CategoryDBManager cm = new CategoryDBManager(context);
			List<CategoryBean> beans = cm.listAll();
			// The server is queried when the cache is empty or its first row's catname equals
			// "文章".
			if (beans.size() == 0
					|| beans.get(0).getCatname().equals("文章")) {
				String json = Content.list_category(null);
				beans = genData(json);
			}
			Message msg = handler.obtainMessage();
			// genData yields null for a non-zero code, so both null and empty lists reach the
			// receiver as a null obj.
			if (beans == null || beans.size() == 0) {
				msg.obj = null;
				handler.sendMessage(msg);
			} else {
				msg.obj = beans;
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			Log.e("error", "*************" + e.getMessage());
		}
	}

	/**
	 * Expects "code" equal to "0" and a "data" array of objects with catname and catid. Any other
	 * code returns null, and a parse error returns the entries added so far.
	 */
	public List<CategoryBean> genData(String json) {
		List<CategoryBean> ls = new ArrayList<CategoryBean>();
		JSONObject root;
		try {
			root = new JSONObject(json);
			if (!root.getString("code").equals("0"))
				ls = null;
			else {
				JSONArray as = root.getJSONArray("data");
				CategoryDBManager cm = new CategoryDBManager(context);
				// Old rows are deleted only when the reply has at least one entry, so an empty
				// array leaves the cache as it was.
				if (as.length() > 0) {
					cm.deleteAll();
					Log.i("info", "---------------delete all category to refresh new");
				}
				for (int i = 0; i < as.length(); i++) {
					JSONObject jo = as.getJSONObject(i);
					CategoryBean map = new CategoryBean();
					map.setCatname(jo.getString("catname"));
					map.setCatid(jo.getString("catid"));
					cm.addSafe(map);
					ls.add(map);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ls;
	}

}
