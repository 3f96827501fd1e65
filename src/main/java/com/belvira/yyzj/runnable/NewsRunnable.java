/*
 * Loads one page of news for a category, answering from NewsDBManager first and refreshing from
 * the content service when needed, then posts results to a Handler. With type 0, cached rows are
 * sent at once, then a download runs if the cache is empty or, for the first page, the last
 * download is over ten minutes old. With type 1, only the cache is read and run returns.
 * Downloaded items go through saveToDb and the download time through normalSave. Messages carry
 * arg2 4 for type 0 and 5 for type 1, with arg1 telling first page from later pages.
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
import com.belvira.yyzj.bean.NewsBean;
import com.belvira.yyzj.sqlite.NewsDBManager;
import com.belvira.yyzj.sqlite.NewsDownlogDBManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class NewsRunnable implements Runnable {
	private String catid = "";
	private Integer offset = 0;
	private int type;
	private boolean isLocal = false;
	private Handler handler;
	private Context context;
	private String ua;
	private String catName = "";

	public NewsRunnable(String catid, Integer offset, int type,
			Handler handler, Context context, boolean isLocal) {
		this.catid = catid;
		this.offset = offset;
		this.type = type;
		this.context = context;
		this.handler = handler;
		this.isLocal = isLocal;
	}

	public NewsRunnable(String catid, Integer offset, int type,
			Handler handler, Context context, String ua, boolean isLocal, String catName) {
		this.catName = catName;
		this.catid = catid;
		this.ua = ua;
		this.offset = offset;
		this.type = type;
		this.context = context;
		this.handler = handler;
		this.isLocal = isLocal;
	}

	public void run() {
		try {
			Map<String, Object> result = null;
			List<NewsBean> items = null;
			String json = null;
			boolean needDown = false;
			Map<String, String> map = new HashMap<String, String>();
			map.put("offset", String.valueOf(offset));
			map.put("catid", catid);
			// 600000 ms is ten minutes: with a stored last_down_time of 1,000,000 and now
			// 1,700,001, the gap of 700,001 exceeds it and a download is triggered.
			long distance = 600000;
			long time = new Date().getTime();
			NewsDownlogDBManager nm = new NewsDownlogDBManager(context);
			Map<String, Object> newsDownlog = null;
			// The download log is read only for the first page, so later pages leave lastdowntime
			// at 0.
			if (offset == 0)
				newsDownlog = nm.get(catid);
			Long lastdowntime = 0l;
			// Staleness is checked only when online, on the first page, for type 0. With no log
			// row for catid, the page is always downloaded.
			if (NetworkUtils.isNetworkConnected(context) && offset == 0
					&& type == 0) {
				if (newsDownlog == null) {
					needDown = true;
				} else {
					lastdowntime = Long.valueOf((String) newsDownlog
							.get("last_down_time"));
					if ((time - lastdowntime) > distance) {
						needDown = true;
					}
				}
			}
			NewsDBManager nb = new NewsDBManager(context);
			if (type == 0) {
				result = nb.search(catid, offset);
				// An empty cache forces a download on any page, whatever its age. Otherwise cached
				// items are posted at once with arg2 4, and a network result may follow as a
				// second message.
				if (result == null || result.get("items") == null) {
					needDown = true;
				} else {
					result.put("count", ((ArrayList<NewsBean>) result
							.get("items")).size());
					result.put("offset", offset);
					Message msg = handler.obtainMessage();
					msg.arg2 = 4;
					msg.obj = result;
					handler.sendMessage(msg);
				}
			} else if (type == 1) {
				// The type 1 message is sent with arg1 2 and arg2 5 even when the cache holds
				// nothing, in which case obj stays null.
				Map<String, Object> result1 = nb.search(catid, offset, 2);
				Message msg = handler.obtainMessage();
				msg.arg1 = 2;
				msg.arg2 = 5;
				if (result1 != null && result1.get("items") != null) {
					result1.put("count", ((ArrayList<NewsBean>) result1
							.get("items")).size());
					result1.put("offset", offset);
					msg.obj = result1;
				}
				handler.sendMessage(msg);
				return;
			}
			if (NetworkUtils.isNetworkConnected(context)) {
				Map<String, Object> netResult = null;
				Message msg = handler.obtainMessage();
				msg.arg2 = 4;
				if (needDown) {
					if (type == 0) {
						// The previous download time is sent as inputtime only for a first page
						// that has a log row.
						if (offset == 0 && lastdowntime != 0) {
							map.put("inputtime", String.valueOf(lastdowntime));
						}
						json = Content.list_data(map);
					}
					if (json != null && !json.equals("")) {
						netResult = BeantUtils.genData(json, catName);
					}

					// A failed parse or an empty item list still posts a message, with null obj
					// and arg2 4.
					if (netResult == null
							|| (((List<NewsBean>) netResult.get("items")).size() == 0)) {
						msg.obj = null;
						handler.sendMessage(msg);
					} else {
						if (result != null && result.get("items") != null)
							items = (List<NewsBean>) result.get("items");
						if (type == 0) {
							List<NewsBean> netItems = (List<NewsBean>) netResult
									.get("items");
							// New items are stored, and for the first page the download time is
							// recorded, before they are merged with the cached ones.
							saveToDb(netItems);
							normalSave(time, nm, newsDownlog, msg);
							// Network items come first, then cached ones, and the list is cut to
							// ten. For example, 7 new plus 8 cached gives 15, and the first 10 are
							// sent with count 10.
							if (items != null)
								netItems.addAll(items);
							if (netItems.size() > 10) {
								items = netItems.subList(0, 10);
								result.put("items", items);
								result.put("count", 10);
							} else {
								items = netItems;
								result.put("items", items);
								result.put("count", netItems.size());
							}
						} else {
							result = netResult;
							result.put("count", Integer.valueOf((String) netResult.get("count")));
						}
						result.put("offset", offset);
						msg.obj = result;
                        // arg1 is 2 for a first-page refresh and 1 for a later page.
                        if(offset == 0) {
                            msg.arg1 = 2;
                        } else {
						    msg.arg1 = 1;
                        }
						handler.sendMessage(msg);
					}
				}
			}
		} catch (Exception e) {
			Log.e("error", "**********" + e.getMessage());
		}
	}

	/**
	 * Records the download time for catid only when offset is 0. It reuses the loaded log row if
	 * there is one, so addSafity receives the existing map updated with the new time.
	 */
	private void normalSave(long time, NewsDownlogDBManager nm,
			Map<String, Object> newsDownlog, Message msg) {
		if (offset == 0) {
			if (newsDownlog == null) {
				newsDownlog = new HashMap<String, Object>();
			}
			newsDownlog.put("catid", catid);
			newsDownlog.put("last_down_time", String.valueOf(time));
			nm.addSafity(newsDownlog);
		}
	}

	/**
	 * Stores each bean with one NewsDBManager.addSafity call, labelled with catName.
	 */
	public void saveToDb(List<NewsBean> beans) {
		NewsDBManager nb = new NewsDBManager(context);
		for (NewsBean bean : beans) {
			nb.addSafity(bean, catName);

		}
	}

}
