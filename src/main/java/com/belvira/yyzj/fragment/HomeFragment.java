/*
 * Shows one category's entries as a list, either fetched page by page (type 0) or filtered to
 * cached videos (type 1). onCreateView inflates the views and wires the scroll, refresh and
 * item-click listeners, then starts a background NewsRunnable. Replies and download events come
 * back through the shared handler, whose arg2 code picks the action. Type and category must be set
 * through the setters before the view is created, because listener wiring and handler gating read
 * them only then. For type 0 the first four items fill a looping header pager and the rest feed
 * the list, so list index j is beans index j + 4.
 */
package com.belvira.yyzj.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.belvira.yyzj.MainActivity;
import com.belvira.yyzj.MyAPP;
import com.belvira.yyzj.NewsDetailActivity;
import com.belvira.yyzj.PlayActivity;
import com.belvira.yyzj.R;
import com.belvira.yyzj.adapter.NewsListViewAdapter;
import com.belvira.yyzj.adapter.PagerPagerAdapter;
import com.belvira.yyzj.adapter.SlideAdapter;
import com.belvira.yyzj.bean.NewsBean;
import com.belvira.yyzj.runnable.NewsRunnable;
import com.belvira.yyzj.sqlite.NewsDBManager;
import com.belvira.yyzj.video.HttpProxyStoreServer;
import com.belvira.yyzj.video.MyVideoManager;
import com.belvira.yyzj.view.FragmentScrollView;
import com.belvira.yyzj.view.NewsListView;
import com.belvira.yyzj.viewPager.CircleIndicator;
import com.belvira.yyzj.viewPager.LoopViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @desc: 首页模块各界面
 */
@SuppressLint("HandlerLeak")
public class HomeFragment extends Fragment {
	/**
	 * Holds the looping pager and its indicator; it is added to the list once, by the first reply
	 * that builds the pager.
	 */
	private View header;
	private View footer;
	/**
	 * Count of items received so far, sent with each request; a reply with arg1 equal to 2 resets
	 * it to that reply's count instead of adding to it.
	 */
	private int offset = 0;
	/**
	 * Items shown by the list adapter: for type 0 a subList view of beans starting at index 4, for
	 * type 1 the very same list object as beans.
	 */
	private List<NewsBean> listBeans;
	/**
	 * Every item received, in arrival order; for type 0 its first four entries also back the
	 * pager.
	 */
	private List<NewsBean> beans;
	/**
	 * Set to the first four beans only when a reply reports offset 0, then used once by
	 * setViewList and the pager adapter and cleared.
	 */
	private List<NewsBean> pagerBeans;
	private NewsListView listView;
	private NewsListViewAdapter adapter;
	private SlideAdapter mSlideAdapter;
	private PagerPagerAdapter mPagerPagerAdapter;
	private String title;
	/**
	 * Set by loadmore and cleared when a list reply is handled, so reaching the bottom again
	 * meanwhile only logs instead of sending a second request.
	 */
	private boolean isLoading = false;
	private String catid;
	private String catName;
	/**
	 * 0 for the paged category list, 1 for the cached-video list; it chooses click handling,
	 * adapter and which handler cases run.
	 */
	private int type;
	private LoopViewPager mViewPager;
	private CircleIndicator indicator;
	private String ua;
	private MainActivity mainActivity;
	private Context context;
	private MyAPP mApp;
	private HttpProxyStoreServer proxy;
	private TextView nodataTextView;
	private ProgressBar loadingBar;
	/**
	 * Written by onScroll and read by onScrollStateChanged to tell when the last row is on screen.
	 */
	int lastVisiableItem;
	int totalItemCount;
	private Button refresh;
	private LinearLayout nodata;
	private LinearLayout llDot;
	/**
	 * Passed unchanged to every NewsRunnable; nothing in this class assigns it, so it stays false.
	 */
	private boolean needdown;
	private View mView;
	private List<View> mList = new ArrayList<View>();
	private List<View> viewList;
	private View mLoopView;
	private NewsDBManager nb;
	private int currentItem;
	private FragmentScrollView scrollView;
	private int mCount;
	/**
	 * One Glide target per pager item, index i matching pagerBeans index i.
	 */
	private List<SimpleTarget> mTargets;
	private VideoView videoView = null;

	public static HomeFragment newInstance(CharSequence str) {
		HomeFragment f = new HomeFragment();
		return f;
	}

	/**
	 * 给Fragment加载布局
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity().getBaseContext();
		mView = inflater.inflate(R.layout.news_fragment, container, false);
		footer = inflater.inflate(R.layout.list_view_footer, null);
		header = inflater.inflate(R.layout.header, null);
		proxy = MyVideoManager.getProxy(getActivity().getBaseContext());
		// Order matters: initViews looks up the pager inside header and the list inside mView,
		// initDatas sets the click listener on that list, and getDatas sends the first request
		// with offset 0.
		initViews();
		initDatas();
		getDatas();
		return mView;
	}

	/**
	 * 初始化布局中的控件
	 */
	private void initViews() {

		nodata=(LinearLayout)mView.findViewById(R.id.nodata);
		nodataTextView = (TextView) mView.findViewById(R.id.news_nodata_textview);
		refresh = (Button) mView.findViewById(R.id.refresh);
		loadingBar = (ProgressBar) mView
				.findViewById(R.id.news_loading_progressbar);
		mViewPager = (LoopViewPager) header.findViewById(R.id.is_gallery);
		indicator = (CircleIndicator) header.findViewById(R.id.indicator);
		listView = (NewsListView) mView.findViewById(R.id.newsListView);
		// Uses the type given through setType before the view was created.
		listView.setType(type);

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads more only when scrolling stops with the last row visible: with
				// firstVisibleItem 15 and 5 visible rows in a list of 20, lastVisiableItem is 20
				// and equals totalItemCount.
				if (totalItemCount == lastVisiableItem
						&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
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
					int visibleItemCount, int totalItemCount) {
				lastVisiableItem = firstVisibleItem + visibleItemCount;
				// The count comes from the list itself, so header and footer rows are included.
				HomeFragment.this.totalItemCount = totalItemCount;
			}
		});
		Log.i("info", "------" + catid + "....." + title);

		refresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shows the spinner, hides the no-data panel and repeats the request with the
				// current offset.
				loadingBar.setVisibility(View.VISIBLE);
				nodata.setVisibility(View.GONE);
				getDatas();

			}
		});

	}

	private void loadmore() {
		// Raised before the request so the scroll listener skips further loads until a reply
		// clears it.
		isLoading = true;
		footer.setVisibility(View.VISIBLE);
		getDatas();
	}

	@SuppressLint("NewApi")
	private void initDatas() {

		mApp = (MyAPP) getActivity().getApplication();
		// Only the type 0 fragment hands its handler to MyAPP.setHandler; the type 1 handler goes
		// only to NewsRunnable and SlideAdapter.
		if (type == 0) {
			mApp.setHandler(handler);
		}
		mainActivity = (MainActivity) getActivity();
		nb = new NewsDBManager(mainActivity);
		beans = new ArrayList<NewsBean>();
		WebView webview = new WebView(context);
		webview.getSettings();
		// Default WebView user agent, sent along with every NewsRunnable request.
		ua = WebSettings.getDefaultUserAgent(context);
		webview.destroy();

		switch (type) {
		case 0:
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@SuppressLint("NewApi")
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// 获得点击item中的控件
					Intent intent = null;
					NewsListViewAdapter.ViewHolder vh = (NewsListViewAdapter.ViewHolder) view.getTag();
					// Kept in a field because clickVideoItem reads title when it fills the intent.
					title = (String) vh.title.getText();
					// "视频" rows go to playback; "文章" rows open NewsDetailActivity with the row's
					// id and title.
					switch (catName) {

					case "视频":
						// clickVideoItem starts PlayActivity itself
						clickVideoItem(view, vh, position);
						break;

					case "文章":
						String newsid = vh.id;
						intent = new Intent(mainActivity,
								NewsDetailActivity.class);
						intent.putExtra("newsid", newsid);
						intent.putExtra("title", vh.title.getText());
						startActivity(intent);
					}
				}
			});
			break;
		case 1:
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// 获得点击item中的控件
					SlideAdapter.ViewHolder vh = (SlideAdapter.ViewHolder) view
							.getTag();
					title = (String) vh.title.getText();
					clickVideoItem(view, vh, position);
				}
			});

			break;
		}
	}

	/**
	 * @desc: 点击播放不同视频进入播放页面
	 * @param: view
	 * @param: vh
	 * @param: position
	 * @return: Intent
	 */
	@NonNull
	private Intent clickVideoItem(View view, NewsListViewAdapter.ViewHolder vh, int position) {
		String url = vh.videokurl;// 网络视频地址
		String videoid = vh.id; // 视频的ID
		Intent intent = new Intent(mainActivity, PlayActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		intent.putExtra("videoid", videoid);
		intent.putExtra("viewcat", 2);
		// The list carries a header view at position 0, so clicked position 1 is item 0 of
		// listBeans.
		intent.putExtra("position", position - 1);
		intent.putExtra("downloadstate", vh.downloadstate);
		intent.putExtra(PlayActivity.TRANSITION, true);
		// On API 21 and later the clicked row is a shared element named "IMG_TRANSITION"; older
		// versions use a fade in and out.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// 跳转动画
			Pair<View, String> pair = Pair.create(view, PlayActivity.IMG_TRANSITION);
			@SuppressWarnings("deprecation")
			ActivityOptionsCompat activityOptions = ActivityOptionsCompat
			.makeSceneTransitionAnimation(mainActivity, pair);
			ActivityCompat.startActivity(mainActivity, intent,
					activityOptions.toBundle());
		} else {
			mainActivity.startActivity(intent);
			mainActivity.overridePendingTransition(R.anim.abc_fade_in,
					R.anim.abc_fade_out);
		}

		String proxyUrl = proxy.getProxyUrl(url);
		intent.setDataAndType(Uri.parse(proxyUrl), "video/*");
		return intent;
	}

	/**
	 * @desc: 点击播放不同视频进入播放页面
	 * @param: view
	 * @param: vh
	 * @param: position
	 * @return: Intent
	 */
	@NonNull
	private Intent clickVideoItem(View view, SlideAdapter.ViewHolder vh,
			int position) {
		String url = vh.videokurl;// 网络视频地址
		String videoid = vh.id; // 视频的ID
		Intent intent = new Intent(mainActivity, PlayActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		intent.putExtra("videoid", videoid);
		intent.putExtra("viewcat", 2);
		// This list has no header view, so position is passed unchanged; downloadstate is always 2
		// because handleListLocal keeps only cached videos.
		intent.putExtra("position", position);
		intent.putExtra("downloadstate", 2);
		intent.putExtra(PlayActivity.TRANSITION, true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// 跳转动画
			Pair<View, String> pair = Pair.create(view, PlayActivity.IMG_TRANSITION);
			@SuppressWarnings("deprecation")
			ActivityOptionsCompat activityOptions = ActivityOptionsCompat
			.makeSceneTransitionAnimation(mainActivity, pair);
			ActivityCompat.startActivity(mainActivity, intent,
					activityOptions.toBundle());
		} else {
			mainActivity.startActivity(intent);
			mainActivity.overridePendingTransition(R.anim.abc_fade_in,
					R.anim.abc_fade_out);
		}

		String proxyUrl = proxy.getProxyUrl(url);
		intent.setDataAndType(Uri.parse(proxyUrl), "video/*");
		return intent;
	}

	/**
	 * 开启线程获取数据
	 */

	@SuppressLint("NewApi")
	private void getDatas() {

		// Each call starts a new thread carrying catid, offset, type and needdown as they are at
		// that moment; list replies are consumed by handler cases 4 and 5.
		new Thread(new NewsRunnable(catid, offset, type, handler, getContext(),
				ua, needdown, catName)).start();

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

	/**
	 * 将获得的数据保存到数据库
	 * 
	 * @param beans
	 */

	public void saveToDb(List<NewsBean> beans) {
		// One nb.addSafity call per bean, each with catName; an empty list does nothing.
		for (NewsBean bean : beans) {
			nb.addSafity(bean, catName);
		}
	}

	/**
	 * 为ViewPager添加数据
	 */
	private void setViewList() {
		// Builds six pages from four pager items, giving the looping pager an extra page at each
		// end; page 0 repeats item 3, pages 1 to 4 carry items 0 to 3, and page 5 repeats item 0.
		// Each page is tagged with its item. pagerBeans must hold at least four items, which
		// handleListHome ensures by taking subList(0, 4) only when beans has four or more.
		viewList = new ArrayList<View>();
		mTargets = new ArrayList<SimpleTarget>();
		for (int i = 0; i < 6; i++) {

			mLoopView = LayoutInflater.from(getActivity()).inflate(
					R.layout.looppic, null);
			TextView tvTitle = (TextView) mLoopView.findViewById(R.id.textView);

			if (i == 0) {
				tvTitle.setText(pagerBeans.get(3).getTitle());
				mLoopView.setTag(pagerBeans.get(3));
			} else if (i == 5) {
				tvTitle.setText(pagerBeans.get(0).getTitle());
				mLoopView.setTag(pagerBeans.get(0));
			} else {
				tvTitle.setText(pagerBeans.get(i - 1).getTitle());
				mLoopView.setTag(pagerBeans.get(i - 1));
			}
			viewList.add(mLoopView);
		}
		// Image routing: item 0's bitmap goes to pages 1 and 5, and item 3's to pages 0 and 4.
		// Items 1 and 2 go to pages 2 and 3 (j + 1).
		for (int i = 0; i < 4; i++) {
			final int j = i;
			if (j == 0) {
				mTargets.add(new SimpleTarget<Bitmap>() {
					@Override
					public void onResourceReady(Bitmap bitmap,
							GlideAnimation glideAnimation) {
						ImageView imagerView = (ImageView) viewList.get(1)
								.findViewById(R.id.loop_image);
						ImageView imagerView1 = (ImageView) viewList.get(5)
								.findViewById(R.id.loop_image);
						imagerView.setImageBitmap(bitmap);
						imagerView1.setImageBitmap(bitmap);
					}
				});
			} else if (j == 3) {
				mTargets.add(new SimpleTarget<Bitmap>() {
					@Override
					public void onResourceReady(Bitmap bitmap,
							GlideAnimation glideAnimation) {
						ImageView imagerView = (ImageView) viewList.get(0)
								.findViewById(R.id.loop_image);
						ImageView imagerView3 = (ImageView) viewList.get(4)
								.findViewById(R.id.loop_image);
						imagerView.setImageBitmap(bitmap);
						imagerView3.setImageBitmap(bitmap);
					}
				});
			} else {
				mTargets.add(new SimpleTarget<Bitmap>() {
					@Override
					public void onResourceReady(Bitmap bitmap,
							GlideAnimation glideAnimation) {
						ImageView imagerView1 = (ImageView) viewList.get(j + 1)
								.findViewById(R.id.loop_image);
						imagerView1.setImageBitmap(bitmap);
					}
				});
			}
		}

		// Loads start only after all four targets exist, so mTargets.get(i) lines up with
		// pagerBeans.get(i).
		for (int i = 0; i < 4; i++) {
			loadImageSimpleTarget(context, pagerBeans.get(i), mTargets.get(i));
		}
	}

	private void loadImageSimpleTarget(Context context, NewsBean newsBean,
			SimpleTarget target) {

		// Both disk and memory caching are turned off, so every call fetches the thumbnail again.
		Glide.with(context).load(newsBean.getThumb()).asBitmap()
		.diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
		.into(target);
	}

	/**
	 * 刷新视频列表，如果下载完成
	 * 
	 * @param msg
	 */
	private void handleDownComplete(Message msg) {
		// position indexes listBeans; the same item sits four places later in beans because of the
		// pager items. State 2 marks it as downloaded, and only that row's views are updated.
		int position = msg.getData().getInt("position");
		Integer.valueOf(listBeans.get(position)
				.getDownloadstate());
		listBeans.get(position).setDownloadstate(String.valueOf(2));
		beans.get(position + 4).setDownloadstate(String.valueOf(2));
		notifyDataSetChanged(position, listView);
	}

	/**
	 * 读取下载进度
	 * 
	 * @param msg
	 */
	private void handleDownload(Message msg) {
		Bundle bundle = msg.getData();
		bundle.getInt("percent");
		bundle.getInt("position");
	}

	/**
	 * 刷新视频列表
	 * 
	 * @param position
	 * @param listView
	 */
	private void notifyDataSetChanged(int position, ListView listView) {
		// getFirstVisiblePosition获得可视区域第一个条目相对总条目的位置
		int firstVisiblePosition = listView.getFirstVisiblePosition();
		// getLastVisiblePosition获得可视区域最后一个条目相对总条目的位置
		listView.getLastVisiblePosition();
		// 列表带有头部视图，所以条目位置加一
		if (listView.getChildAt(position + 1 - firstVisiblePosition) != null) {
			// Only rows on screen have a child view; the child index is position plus one for the
			// header minus the first visible position, so item 3 with first visible position 2 is
			// child 2.
			NewsListViewAdapter.ViewHolder holder = (NewsListViewAdapter.ViewHolder) listView.getChildAt(position + 1
					- firstVisiblePosition).getTag();
			// Hides the download and downloading indicators and shows the downloaded mark.
			holder.ivDownload.setVisibility(View.GONE);
			holder.Downloading.setVisibility(View.GONE);
			holder.hasDownload.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Bound to the looper of the thread that creates the fragment; its cases touch views directly.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// After onDestroy the lists are null, and replies or download events still on their
			// way are dropped.
			if (beans == null) {
				return;
			}
			// arg2 1 is download progress, 2 a finished download, 3 resets one item's state to 0
			// by id, 4 a paged list reply and 5 a cached list reply; each case runs only for the
			// matching type.
			switch (msg.arg2) {
			case 1:
				if (type == 0) {
					handleDownload(msg);
				}
				break;
			case 2:
				if (type == 0) {
					handleDownComplete(msg);
				}
				break;
			case 3:
				if (type == 0) {
					String id = (String) msg.getData().get("id");
					// Only the first item with a matching id is reset; its twin in beans is at j +
					// 4.
					for (int j = 0; j < listBeans.size(); j++) {
						if (listBeans.get(j).getId().equals(id)) {
							listBeans.get(j).setDownloadstate(
									String.valueOf(0));
							beans.get(j + 4).setDownloadstate(String.valueOf(0));
							adapter.notifyDataSetChanged();
							break;
						}
					}
				}
				break;
				case 4:
					if (type == 0) {
						handleListHome(msg);
					}
					break;
				case 5:
					if (type == 1) {
						handleListLocal(msg);
					}
					break;

				default:
					break;
				}
		}

	};

	private void handleListHome(Message msg) {
		// Expects msg.obj to be a map with "items", "count" and "offset". If the map or its items
		// are missing, the no-data text is shown when nothing has loaded yet (offset 0); otherwise
		// only the pending load-more is ended.
		@SuppressWarnings("unchecked")
		Map<String, Object> result = (Map<String, Object>) msg.obj;
		loadingBar.setVisibility(View.GONE);

		if (result != null && result.get("items") != null) {

			nodataTextView.setVisibility(View.GONE);
			List<NewsBean> _beans = (List<NewsBean>) result.get("items");
			int count = 0;
			if (_beans != null) {
				count = (Integer) result.get("count");
			}
			// With offset 20 and count 10 this gives 30; with arg1 equal to 2 offset becomes 10
			// and beans is emptied, so the reply replaces the list.
			offset += count;
			if (msg.arg1 == 2) {
				offset = count;
				beans.clear();
			}

			if (_beans != null) {
				beans.addAll(_beans);
			}
			if (beans.size() == 0) {
				nodataTextView.setVisibility(View.VISIBLE);
			}
			// 截取beans的前4个元素放进pagerBeans中
			if (beans != null) {
				// With fewer than four items nothing is split, and the list gets none of them.
				if (beans.size() >= 4) {
					// The pager is rebuilt only from a reply whose offset is 0.
					if ((Integer) result.get("offset") == 0) {
						pagerBeans = beans.subList(0, 4);
					}
					listBeans = beans.subList(4, beans.size());
				} else {
					listBeans = new ArrayList<NewsBean>();
				}
			}
			if (pagerBeans != null) {
				setViewList();

				mPagerPagerAdapter = new PagerPagerAdapter(this, pagerBeans,
						catName);
				mPagerPagerAdapter.setActivity(getActivity());
				mViewPager.setViewList(viewList);
				mViewPager.setAdapter(mPagerPagerAdapter);
				// Cleared so later pages do not rebuild the header.
				pagerBeans = null;
				indicator.setViewPager(mViewPager);

				// Header and footer are added once, while no adapter is set, since older platform
				// versions accept header views only then; an adapter that an earlier reply of fewer
				// than four items set is made again below.
				if (listView.getHeaderViewsCount() == 0) {
					listView.setAdapter(null);
					listView.addHeaderView(header);
					listView.addFooterView(footer);
					adapter = null;
				}
			}

			// The adapter is created once; later replies only swap its list and notify it.
			if (adapter == null) {
				adapter = new NewsListViewAdapter(mainActivity, listBeans,
						catName, proxy, nb);
				listView.setAdapter(adapter);
			} else {
				adapter.setBeans(listBeans);
				adapter.notifyDataSetChanged();
			}
			isLoading = false;
			footer.setVisibility(View.GONE);
		} else {
			if (offset == 0) {
				nodataTextView.setVisibility(View.VISIBLE);
				// 没有数据时显示刷新按钮
				nodata.setVisibility(View.VISIBLE);
			} else {
				isLoading = false;
				footer.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Same map contract and offset rules as handleListHome, but there is no pager split. Only
	 * items whose proxy URL contains "storage/emulated/0" are kept.
	 */
	private void handleListLocal(Message msg) {
		@SuppressWarnings("unchecked")
		Map<String, Object> result = (Map<String, Object>) msg.obj;

		if (result != null && result.get("items") != null) {

			nodataTextView.setVisibility(View.GONE);
			List<NewsBean> _beans = (List<NewsBean>) result.get("items");
			int count = 0;
			if (_beans != null) {
				count = (Integer) result.get("count");
			}
			offset += count;
			if (msg.arg1 == 2) {
				offset = count;
				beans.clear();
			}

			if (_beans != null) {
				// 只保留已缓存到本地的视频
				for (int i = 0; i < _beans.size(); i++) {
					if (!proxy.getProxyUrl(_beans.get(i).getVideourl())
							.contains("storage/emulated/0")) {
						// Removing shifts later items left, so i-- checks the same index again:
						// after removing index 2 of 5, the old index 3 is checked next as index 2.
						_beans.remove(i);
						i--;
					}
				}
				beans.addAll(_beans);
			}
			if (beans.size() == 0) {
				nodataTextView.setVisibility(View.VISIBLE);
			}
			if (beans != null) {
				// listBeans is the same object as beans, so later additions reach the adapter once
				// it is notified.
				listBeans = beans;
			}

			if (mSlideAdapter == null) {
				// SlideAdapter also gets the list view and handler, so it can post messages back
				// to this fragment.
				mSlideAdapter = new SlideAdapter(this, listBeans, proxy, nb,
						listView, handler);
				listView.setAdapter(mSlideAdapter);
			} else {
				mSlideAdapter.setBeans(listBeans);
				mSlideAdapter.notifyDataSetChanged();
			}

			isLoading = false;
			footer.setVisibility(View.GONE);
		} else {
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

	/**
	 * 回收listview
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The item lists are dropped before the visible rows are cleared, and MyAPP no longer
		// routes download events to this fragment.
		if (mApp.getHandler() == handler) {
			mApp.setHandler(null);
		}
		beans = null;
		listBeans = null;
		int count = listView.getChildCount();
		BitmapDrawable d = null;
		for (int i = 0; i < count; i++) {
			View view = listView.getChildAt(i);

			if (type == 0) {
				NewsListViewAdapter.ViewHolder h = (NewsListViewAdapter.ViewHolder) view
						.getTag();
				// Leaves the method at the first child without a holder or thumb, so rows after it
				// are not recycled.
				if (h == null || h.thumb == null) {
					Log.i("info", "------h or h.thumb is null");
					return;
				}
				d = (BitmapDrawable) h.thumb.getDrawable();
				Bitmap b = d.getBitmap();
				// The image view is cleared before the bitmap is recycled, so it no longer draws
				// that bitmap.
				h.thumb.setImageBitmap(null);
				if (b != null && !b.isRecycled()) {
					try {
						b.recycle();
					} catch (Exception e) {
						Log.i("debug",
								".........recyle is something wrong ,please see the log");
						e.printStackTrace();
					}
				}
			} else if (type == 1) {
				SlideAdapter.ViewHolder h = (SlideAdapter.ViewHolder) view
						.getTag();
				if (h == null || h.thumb == null) {
					Log.i("info", "------h or h.thumb is null");
					return;
				}
				d = (BitmapDrawable) h.thumb.getDrawable();
				Bitmap b = d.getBitmap();
				h.thumb.setImageBitmap(null);
				if (b != null && !b.isRecycled()) {
					try {
						b.recycle();
					} catch (Exception e) {
						Log.i("debug",
								".........recyle is something wrong ,please see the log");
						e.printStackTrace();
					}
				}
			}
		}
		try {
			// System.gc only requests a collection; it does not force one.
			System.gc();
		} catch (Exception e) {
			Log.i("debug", "......看看这里是不是会出问题");
			e.printStackTrace();
		}
		Log.d("DEBUG", "RECYLE..........................");
	}
}
