/*
 * Searches remote content by keyword and shows the results in a list, one page at a time. The
 * Enter key resets paging and calls doSearch, which cancels the pending task and calls getDatas.
 * The list calls loadmore to fetch the next page with the current offset. SearchAsyncTask fetches
 * and parses a page on a background thread, then in onPostExecute advances offset, replaces or
 * extends beans, and creates or refreshes the adapter. Depending on mCatName and the row's
 * datatype, an item click opens a browser, PlayActivity or NewsDetailActivity.
 */
package com.belvira.yyzj;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selnelia.cms.Content;
import com.selnelia.utils.NetworkUtils;
import com.belvira.yyzj.adapter.NewsListViewAdapter;
import com.belvira.yyzj.bean.BeantUtils;
import com.belvira.yyzj.bean.NewsBean;
import com.belvira.yyzj.sqlite.NewsDBManager;
import com.belvira.yyzj.video.HttpProxyStoreServer;
import com.belvira.yyzj.video.MyVideoManager;
import com.belvira.yyzj.view.SearchListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchActivity extends Activity implements
        SearchListView.ILoadMore {

    private SearchListView listView;
    private EditText searchEditText;
    private TextView searchTextView;
    private TextView mClearTextView;
    private ProgressBar progressbar;
    private String keyword;
    /**
     * Set by an Enter-key search so the next response replaces the list instead of appending to
     * it. onPostExecute sets it back to false.
     */
    private Boolean beansclear;
    /**
     * The category from the intent. It chooses the click behaviour and is passed to both the
     * parser and the adapter.
     */
    private String mCatName;
    private HttpProxyStoreServer proxy;
    Context context;
    private NewsListViewAdapter adapter;
    /**
     * The paging cursor sent with each request. It resets to 0 on a new search or when the box is
     * emptied, and onPostExecute advances it.
     */
    private int offset = 0;
    private View mView;
    /**
     * Accumulated results. The adapter is built over this same list.
     */
    private List<NewsBean> beans = new ArrayList<NewsBean>();
    /** The last page request; a new search cancels it, so a stale page is not shown. */
    private SearchAsyncTask task;
    private String tag = "";
    int lastVisiableItem;
    int totalItemCount;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.search_activity);
        mCatName = getIntent().getStringExtra("catname");
        initView();
    }

    private void initView() {
        searchEditText = (EditText) findViewById(R.id.search_edittext);
        listView = (SearchListView) findViewById(R.id.searchListView);
        // The list calls loadmore() on this activity when it needs the next page.
        listView.setmILoadMore(this);
        progressbar = (ProgressBar) findViewById(R.id.search_loading_progressbar);
        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean flag = true;
                // Only the key-down of Enter starts a search. Returning true consumes it, and
                // every other key is left to the field.
                if (keyCode == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    beansclear = true;
                    offset = 0;
                    hideKeyboard(SearchActivity.this);
                    v.clearFocus();
                    doSearch();
                } else {
                    flag = false;
                }
                return flag;
            }
        });
        searchEditText.addTextChangedListener(mTextWatcher);
        mClearTextView = (TextView) findViewById(R.id.clear);
        // The proxy is shared by clickVideoItem and the adapter.
        proxy = MyVideoManager.getProxy(getBaseContext());
        mClearTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the text makes afterTextChanged reset offset and hide the list.
                searchEditText.setText(null);
                v.setVisibility(View.INVISIBLE);
            }
        });
        context = getBaseContext();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                NewsListViewAdapter.ViewHolder vh = (NewsListViewAdapter.ViewHolder) v.getTag();
                String title = (String) vh.title.getText();
                String newsid;
                Intent intent = null;
                String clickurl;
                // A category other than these two matches no case, so intent stays null and no
                // click starts anything.
                switch (mCatName) {
                    case "视频":
                        switch (vh.datatype) {
                            case "mirror":
                                clickurl = vh.clickurl;
                                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickurl));
                                // Started once, by the check below.
                                break;
                            // Download rows do nothing on click.
                            case "download":
                                break;
                            default:
                                // clickVideoItem starts PlayActivity itself
                                clickVideoItem(v, vh, title);
                                break;
                        }
                        break;
                    case "文章":
                        switch (vh.datatype) {
                            case "mirror":
                                clickurl = vh.clickurl;
                                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickurl));
                                break;
                            case "download":
                                break;
                            default:
                                // The article screen receives the row's id and its shown title.
                                newsid = vh.id;
                                intent = new Intent(SearchActivity.this, NewsDetailActivity.class);
                                intent.putExtra("newsid", newsid);
                                intent.putExtra("title", vh.title.getText());
                                break;
                        }
                        break;
                }
                if (intent != null) {
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Starts PlayActivity at once, with a shared-element transition from the clicked row on API
     * 21+ and a fade otherwise. The click handler does not start the returned intent again; the
     * proxy URI is set on it only after the start, and PlayActivity reads the "url" extra.
     */
    private Intent clickVideoItem(View v, NewsListViewAdapter.ViewHolder vh, String title) {
        String url = vh.videokurl;
        String id = vh.id;
        Intent intent = new Intent(this, PlayActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("videoid", id);
        // viewcat 3 means PlayActivity does not read a position extra.
        intent.putExtra("viewcat", 3);
        intent.putExtra("downloadstate", vh.downloadstate);
        intent.putExtra(PlayActivity.TRANSITION, true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The clicked row view is the shared element, named IMG_TRANSITION for the transition.
            Pair pair = new Pair<>(v, PlayActivity.IMG_TRANSITION);
            ActivityOptionsCompat activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(this, pair);
            ActivityCompat.startActivity(this, intent, activityOptions.toBundle());
        } else {
            startActivity(intent);
            overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
        }
        // 获取代理缓存地址
        String proxyUrl = proxy.getProxyUrl(url);
        intent.setDataAndType(Uri.parse(proxyUrl), "video/*");
        return intent;
    }

    private void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard whether or not it is showing.
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    private void doSearch() {
        keyword = searchEditText.getText().toString();
        // Empty text does nothing, so the progress bar stays as it was.
        if (keyword != null && !keyword.equals("")) {
            progressbar.setVisibility(View.VISIBLE);
            offset = 0;
            // cancel(false) does not interrupt the request, but once cancelled the task skips
            // onPostExecute.
            if (task != null) {
                task.cancel(false);
            }
            getDatas(keyword, offset);
        }
    }

    public void getDatas(String keyword, int offset) {
        if (NetworkUtils.isNetworkConnected(context)) {
            task = new SearchAsyncTask(context);
            // params[0] is the keyword and params[1] is the offset as a string.
            task.execute(new String[]{keyword, String.valueOf(offset)});
        } else {
            progressbar.setVisibility(View.GONE);
            Toast.makeText(context, R.string.nonet, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void loadmore() {
        // Uses the keyword from the last search, not the current box text, together with the
        // offset left by the last response. It does not cancel a running task.
        getDatas(keyword, offset);
    }

    public class SearchAsyncTask extends AsyncTask<String, Void, Map> {
        Context context;

        public SearchAsyncTask(Context context) {
            this.context = context;
        }

        @Override
        protected Map doInBackground(String... params) {
            // Runs off the main thread. The request is a map with offset and tag (the keyword),
            // and the parsed result depends on mCatName.
            Map map = new HashMap();
            map.put("offset", String.valueOf(params[1]));
            map.put("tag", params[0]);
            String json = Content.search(map);
            return BeantUtils.genData(json, mCatName);
        }

        @Override
        protected void onPostExecute(Map mapdata) {
            // If there is no parsed result, loading stops and the list keeps what it showed
            // before.
            if (mapdata == null) {
                listView.setLoading(false);
                listView.getFooter().setVisibility(View.GONE);
                progressbar.setVisibility(View.GONE);
            } else {
                int count = 0;
                int nextOffset = 0;
                count = Integer.valueOf((String) mapdata.get("count"));
                if (mapdata != null) {
                    nextOffset = Integer.valueOf((String) mapdata
                            .get("nextoffset"));
                    Log.i("info", "--before " + nextOffset);
                }
                // When nextoffset is 0, offset advances by count instead. For example, offset 10
                // with count 10 gives 20, while nextoffset 35 sets offset to 35.
                if (nextOffset == 0) {
                    offset = offset + count;
                } else {
                    offset = nextOffset;
                }
                List<NewsBean> beanList = (List<NewsBean>) mapdata.get("items");
                // The first response of a new search drops the old results before the new items
                // are added.
                if (beansclear) {
                    beans.clear();
                    beansclear = false;
                }
                beans.addAll(beanList);
                progressbar.setVisibility(View.GONE);
                // This branch runs only when the list is empty and offset is exactly 10. For
                // example, a first page from 0 that reports count 10, no items and nextoffset 0.
                // Offset then resets, the adapter is emptied, the list is hidden and a toast is
                // shown.
                if (beans.size() == 0 && offset == 10) {
                    offset = 0;
                    if (adapter != null) {
                        adapter.setBeans(null);
                        adapter.notifyDataSetChanged();

                    }
                    listView.setVisibility(View.INVISIBLE);
                    Toast.makeText(context, R.string.no_match_datas,
                            Toast.LENGTH_SHORT).show();
                }
                if (beans.size() != 0) {
                    // The adapter is created once over beans. After that, each page sets its beans
                    // to null and back, notifying after each step, so the list redraws.
                    if (adapter == null) {
                        listView.setVisibility(View.VISIBLE);
                        NewsDBManager nb = new NewsDBManager(SearchActivity.this);
                        adapter = new NewsListViewAdapter(context, beans, mCatName, proxy, nb);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.setBeans(null);
                        adapter.notifyDataSetChanged();
                        listView.setVisibility(View.VISIBLE);
                        adapter.setBeans(beans);
                        adapter.notifyDataSetChanged();
                    }
                }
                // Both branches end by clearing the list's loading state and hiding the footer, so
                // another loadmore can start.
                listView.setLoading(false);
                listView.getFooter().setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only afterTextChanged does anything. It runs after each edit, including the clear button's
     * setText(null).
     */
    TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String content = searchEditText.getText().toString();
            // Non-empty text shows the clear button. Empty text resets offset and hides the list,
            // but beans keeps its items.
            if (content != null && !content.equals("")) {
                mClearTextView.setVisibility(View.VISIBLE);
            } else {
                offset = 0;
                listView.setVisibility(View.INVISIBLE);
            }
        }
    };
}
