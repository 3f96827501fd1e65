/*
 * Shows a paged list of app entries: onCreateView wires the views, prepares the data and starts
 * the first load, and each load runs AppRunnable on a new thread with the current offset. The
 * reply comes back through handler to handleListHome. It appends the items to beans, advances
 * offset by the reported count, and creates or refreshes the adapter. Stopping at the end of the
 * list calls loadmore, guarded by isLoading, and the refresh button repeats a load. Tapping a row
 * opens its click url, and onDestroy clears beans and frees the visible thumbnails.
 */
package com.belvira.yyzj.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selnelia.utils.NetworkUtils;
import com.belvira.yyzj.MainActivity;
import com.belvira.yyzj.R;
import com.belvira.yyzj.adapter.AppListViewAdapter;
import com.belvira.yyzj.bean.NewsBean;
import com.belvira.yyzj.runnable.AppRunnable;
import com.belvira.yyzj.sqlite.NewsDBManager;
import com.belvira.yyzj.view.NewsListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class AppFragment extends Fragment {
	private MainActivity mainActivity;
	private ProgressBar loadingBar;
	private Context context;
	private List<NewsBean> beans;
	private NewsListView listView;
	private List<NewsBean> listBeans;
	private String catid;
	private String title;
	private TextView nodataTextView;
	private int type;
	private AppListViewAdapter adapter;
	private View mView;
	private View footer;

	private String catName;
	/**
	 * offset advances by the count of each successful reply and stays 0 until one arrives, which
	 * is how handleListHome tells a failed first load from a failed later one.
	 */
	private int offset = 0;// listview的偏移量
	/**
	 * isLoading is set by loadmore and cleared when a reply or the offline branch ends the load;
	 * while it is set, further stops at the bottom only log.
	 */
	private boolean isLoading = false;
	private NewsDBManager nb;
	/**
	 * Updated by onScroll and compared in onScrollStateChanged to detect that the last row is on
	 * screen.
	 */
	int lastVisiableItem;
	int totalItemCount;
	private LinearLayout nodata;
	private Button refresh;
	private String ua;// webview的user-agent

	/**
	 * catid, title and type come through the setters, and type is read in initViews, so it has to
	 * be set before the view is created.
	 */
	public static AppFragment newInstance(CharSequence label) {
		AppFragment f = new AppFragment();
		return f;
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A reply that arrives after onDestroy finds beans null and is dropped.
			if (beans != null) {
				handleListHome(msg);
			}
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity().getBaseContext();
		// mView就是由下面inflate方法返回的view
		mView = inflater.inflate(R.layout.news_fragment, container, false);
		footer = inflater.inflate(R.layout.list_view_footer, null);
		// Order matters: initViews finds listView before initDatas attaches its click listener,
		// and both run before getDatas, whose reply uses the views and beans.
		initViews();
		initDatas();
		getDatas();
		return mView;
	}

	private void initViews() {
		nodata = (LinearLayout) mView.findViewById(R.id.nodata);
		nodataTextView = (TextView) mView.findViewById(R.id.news_nodata_textview);
		refresh = (Button) mView.findViewById(R.id.refresh);
		loadingBar = (ProgressBar) mView.findViewById(R.id.news_loading_progressbar);
		listView = (NewsListView) mView.findViewById(R.id.newsListView);
		listView.setType(type);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads more only when the end of the visible rows equals the item count and
				// scrolling has stopped; e.g. rows 15 to 19 visible of 20 give 15 + 5 = 20 and
				// trigger a load.
				if (totalItemCount == lastVisiableItem
						&& scrollState == SCROLL_STATE_IDLE) {
					if (!isLoading) {
						loadmore();
					} else {
						Log.i("info", "******* now is loading" + catid + ".."
								+ offset);
					}

				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalCount) {
				lastVisiableItem = firstVisibleItem + visibleItemCount;
				totalItemCount = totalCount;
			}
		});
		Log.i("info", "------" + catid + "....." + title);

		refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Refresh shows the spinner, hides the empty panel and loads again from the
				// current offset, which it does not reset to 0.
				loadingBar.setVisibility(View.VISIBLE);
				nodata.setVisibility(View.GONE);
				getDatas();
			}
		});
	}

	/** 滑到底部时加载更多 */
	private void loadmore() {
		// The flag is set before the request starts, so stops at the bottom during the request do
		// not start a second one.
		isLoading = true;
		footer.setVisibility(View.VISIBLE);

		getDatas();
	}

	@SuppressLint("NewApi")
	private void initDatas() {
		catName = "app";
		mainActivity = (MainActivity) getActivity();
		nb = new NewsDBManager(mainActivity);
		beans = new ArrayList<NewsBean>();
		// 预先新建一个webview，完成webview的初始化
		WebView webview = new WebView(context);
		webview.getSettings();
		// The default user agent is kept in ua and passed to each AppRunnable.
		ua = WebSettings.getDefaultUserAgent(context);
		// The WebView is needed only for this setup, so it is destroyed straight away.
		webview.destroy();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The ViewHolder is read from the tapped row's tag, and its clickurl is the
				// address opened with ACTION_VIEW.
				AppListViewAdapter.ViewHolder vh = (AppListViewAdapter.ViewHolder) view.getTag();
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(vh.clickurl));
				getActivity().startActivity(intent);
			}
		});
	}

	@SuppressLint("NewApi")
	private void getDatas() {
		// Each load runs on its own thread with the offset as it is now, and its result comes back
		// through handler.
		if (NetworkUtils.isNetworkConnected(getActivity())) {
			new Thread(new AppRunnable(catid, offset, handler, getContext(),
					ua, catName)).start();
		} else {
			// When offline the pending load more is ended, so the next stop at the bottom tries again.
			isLoading = false;
			footer.setVisibility(View.GONE);
			Toast.makeText(getContext(), R.string.no_net, Toast.LENGTH_SHORT).show();
		}

	}

	public TextView getNodataTextView() {
		return nodataTextView;
	}

	public void setNodataTextView(TextView nodataTextView) {
		this.nodataTextView = nodataTextView;
	}

	public ProgressBar getLoadingBar() {
		return loadingBar;
	}

	public void setLoadingBar(ProgressBar loadingBar) {
		this.loadingBar = loadingBar;
	}

	public String getCatid() {
		return catid;
	}

	public void setCatid(String catid) {
		this.catid = catid;
	}

	public void setCatName(String catName) {
		this.catName = catName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<NewsBean> getBeans() {
		return beans;
	}

	public void setBeans(List<NewsBean> beans) {
		this.beans = beans;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	private void handleListHome(Message msg) {
		Map result = (Map) msg.obj;
		loadingBar.setVisibility(View.GONE);
		// A null map, or a map without items, counts as a failed load.
		if (result != null && result.get("items") != null) {
			nodataTextView.setVisibility(View.GONE);
			List<NewsBean> _beans = (List<NewsBean>) result.get("items");
			int count = 0;
			if (_beans != null) {
				// count is the server's count string parsed as an int; e.g. offset 20 and count
				// "10" leave offset at 30 for the next request.
				count = Integer.valueOf((String) result.get("count"));
			}
			offset += count;
			if (_beans != null) {
				beans.addAll(_beans);
			}
			// If the list is still empty after appending, the no-data text is shown, and isLoading
			// and the footer are left as they were.
			if (beans.size() == 0) {
				nodataTextView.setVisibility(View.VISIBLE);
			} else {
				// The adapter is made once, on the first non-empty reply, and later gets the same
				// growing list and is told to redraw.
				if (adapter == null) {
					adapter = new AppListViewAdapter(mainActivity, beans, nb);
					listView.setAdapter(adapter);
				} else {
					adapter.setBeans(beans);
					adapter.notifyDataSetChanged();
				}
				isLoading = false;
				footer.setVisibility(View.GONE);
			}
		} else {
			// A failure with offset still 0 means no page has loaded yet, so the no-data text is
			// shown; a later failure just ends the load more.
			if (offset == 0) {
				nodataTextView.setVisibility(View.VISIBLE);
			} else {
				isLoading = false;
				footer.setVisibility(View.GONE);
			}

		}

	}

	public List<NewsBean> getListBeans() {
		return listBeans;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// After this point the handler drops any reply still on its way.
		beans = null;
		listBeans = null;
		
		
		// Each visible row's thumbnail bitmap is detached from its ImageView and recycled, and the
		// method returns at the first row with no holder or no thumb view.
		int count = listView.getChildCount();
		for (int i = 0; i < count; i++) {
			View view = listView.getChildAt(i);
			AppListViewAdapter.ViewHolder  h = (AppListViewAdapter.ViewHolder) view
					.getTag();
			if (h != null && h.thumb!=null) {						
				Bitmap b = ((BitmapDrawable) h.thumb
						.getDrawable()).getBitmap();
				h.thumb.setImageBitmap(null);
				if(b!=null && !b.isRecycled()){
					try {
						b.recycle();
					} catch (Exception e) {
						Log.i("debug", ".........recyle is something wrong ,please see the log");
						e.printStackTrace();
					}
					
				}
			}else{
				Log.i("info", "------h or h.thumb is null");
				return;
			}
		}
		try {
			// System.gc only requests a collection after the bitmaps have been recycled.
			System.gc();
		} catch (Exception e) {
			Log.i("debug","......看看这里是不是会出问题");
			e.printStackTrace();
		}
		Log.d("DEBUG", "RECYLE..........................");
		
	}
}
