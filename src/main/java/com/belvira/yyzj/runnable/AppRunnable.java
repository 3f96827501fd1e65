/*
 * Fetches one page of a category's list from the content service and posts the parsed result to
 * the caller's Handler. run builds the offset and catid parameters, checks connectivity, calls
 * Content.list_data, and turns a non-empty response into a map through BeantUtils.genData,
 * labelled with catName.
 */
package com.belvira.yyzj.runnable;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.selnelia.cms.Content;
import com.selnelia.utils.NetworkUtils;
import com.belvira.yyzj.bean.BeantUtils;
import com.belvira.yyzj.sqlite.NewsDownlogDBManager;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("NewApi")
public class AppRunnable implements Runnable {
	private String catid = "";
	private Integer offset = 0;
	private Handler handler;
	private Context context;
	private String ua;
	private String catName = "";

	public AppRunnable(String catid, Integer offset, Handler handler,
			Context context, String ua, String catName) {
		this.catid = catid;
		this.offset = offset;
		this.ua = ua;
		this.context = context;
		this.handler = handler;
		this.catName = catName;
	}

	public void run() {
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("offset", String.valueOf(offset));
			map.put("catid", catid);
			NewsDownlogDBManager nm = new NewsDownlogDBManager(context);
			// When offline, run ends without posting, so the receiver gets no callback for this
			// request.
			if (NetworkUtils.isNetworkConnected(context)) {
				Message msg = handler.obtainMessage();
				String json = Content.list_data(map);
				if (json != null && !json.equals("")) {
					Map<String, Object> netResult = BeantUtils.genData(json,
							catName);
					msg.obj = netResult;
					handler.sendMessage(msg);
				}
			}
		} catch (Exception e) {
			// A null or empty response, or any exception here, also ends the run without a
			// message.
			Log.e("error", "**********" + e.getMessage());
		}
	}

}
