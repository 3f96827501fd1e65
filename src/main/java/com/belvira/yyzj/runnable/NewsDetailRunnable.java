/*
 * Fetches one news item by id from the content service on a worker thread, converts it with
 * BeantUtils.genDetailData labelled with catname, and posts the NewsBean to the Handler as the
 * message obj. If fetching or parsing throws, the error is logged and no message is sent.
 */
package com.belvira.yyzj.runnable;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.selnelia.cms.Content;
import com.belvira.yyzj.bean.BeantUtils;
import com.belvira.yyzj.bean.NewsBean;

public class NewsDetailRunnable implements Runnable {

	private String catname;
	private String newsid;
	private Handler handler;

	public NewsDetailRunnable(String newsid, String catname,
			Handler handler) {
		this.catname = catname;
		this.newsid = newsid;
		this.handler = handler;
	}

	public void run() {
		try {
			String json = Content.get_data(newsid);
			NewsBean newsBean = BeantUtils.genDetailData(json, catname);
			Message msg = handler.obtainMessage();
			msg.obj = newsBean;
			handler.sendMessage(msg);
		} catch (Exception e) {
			Log.e("error", "**********" + e.getMessage());
		}
	}

}
