/*
 * Shows one news item in a WebView that first loads the bundled detail.html page. The item id
 * comes from the launching intent, and NewsDetailRunnable fetches it on a worker thread, handing a
 * NewsBean to handler. The handler either fills the page by calling its loadhtml JavaScript
 * function or shows the no-data view with a refresh button. The page can open another item through
 * the jsinterface object, which replaces this activity.
 */
package com.belvira.yyzj;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selnelia.utils.NetworkUtils;
import com.selnelia.utils.VeDate;
import com.belvira.yyzj.bean.NewsBean;
import com.belvira.yyzj.runnable.NewsDetailRunnable;

import java.util.Date;

/**
 * 内容详情页面
 */
@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
public class NewsDetailActivity extends FragmentActivity {

	private ImageView  faverImageView, writeCommentImageView,back,shareView;
	private Button refresh;
	private LinearLayout bannerContainer,nodata;
	private WebView webView;
	private ProgressBar loadingBar;
	private TextView  nodataTextView;
	private String newsid;
	private String url;
	private String title;
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A null bean covers both a failed fetch and a missing item; the refresh button
			// restarts getDetails.
			NewsBean bean = (NewsBean) msg.obj;
			if (bean == null) {
				Log.w("warn", "~~~~~~~~~ not bean~~~~~~~~"+newsid);
				// 没取到内容时显示刷新按钮, 由用户再取
				loadingBar.setVisibility(View.GONE);
				nodata.setVisibility(View.VISIBLE);
			}else{
				loadingBar.setVisibility(View.GONE);
				title = bean.getTitle();
				Date date = new Date();
				// Inputtime is in seconds, and multiplying by 1000 gives the milliseconds Date
				// expects, so 1000 becomes 1,000,000.
				date.setTime(Long.valueOf(bean.getInputtime())*1000);
				// Each argument sits inside a single-quoted JavaScript string, so title and
				// content pass through escapeJs. The middle argument joins a fixed source label
				// and the formatted date.
				url = "javascript:loadhtml('"+escapeJs(bean.getTitle())+"','"+"网络"+" "+VeDate.dateToStr(date)+"','"+escapeJs(bean.getContent())+"')";
				// The 200 ms delay gives detail.html, loaded in initView, time to define loadhtml
				// before it is called.
				webView.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						webView.loadUrl(url);
					}
				}, 200);
			}
		};
		
	};

	// 转义js单引号字符串中的反斜杠、单引号和换行
	private static String escapeJs(String s) {
		if (s == null) {
			return null;
		}
		// Backslashes are doubled first, so the backslashes added for quotes and line breaks are
		// not doubled again; for example it's becomes it\'s and a newline becomes \n.
		return s.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_detail);
		initView();
		initData();
	}
	
	
	
	
	private void initView() {
		back = (ImageView)findViewById(R.id.detail_back_imageview);
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		/**
		 * 没有数据界面
		 */
		nodata = (LinearLayout)findViewById(R.id.nodata); 
		refresh = (Button)findViewById(R.id.refresh);

		refresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadingBar.setVisibility(View.VISIBLE);
				nodata.setVisibility(View.GONE);
				getDetails();
			}
		});
		
		
		
		webView = (WebView) findViewById(R.id.detail_webview);
		WebSettings setting = webView.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		setting.setSupportZoom(false);
		setting.setBuiltInZoomControls(false);
		setting.setDomStorageEnabled(true);

		// setLayerType exists only from Honeycomb on, and on those versions software layering is
		// forced for this WebView.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		webView.setWebViewClient(new WebViewClient());
		//把JsInteration的一个实例添加到js的全局对象window中,window.jsinterface,那么h5就能调用这个对象的方法了	
		webView.addJavascriptInterface(new NewsDetailActivity.JsInteration(), "jsinterface"); 
		webView.loadUrl("file:///android_asset/detail.html");
		nodataTextView = (TextView)findViewById(R.id.news_nodata_textview);
		loadingBar = (ProgressBar)findViewById(R.id.news_loading_progressbar);
	}

	private void initData() {
		newsid = getIntent().getStringExtra("newsid");
		getDetails();
	}

	// 获得详情
	private void getDetails() {
		// Without a connection no worker starts and the no-data view appears at once; with one,
		// the result arrives later through handler.
		loadingBar.setVisibility(View.VISIBLE);
		if (NetworkUtils.isNetworkConnected(this)) {
			new Thread(new NewsDetailRunnable(newsid,"文章", handler)).start();
		}else{
			loadingBar.setVisibility(View.GONE);
			nodata.setVisibility(View.VISIBLE);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Child views are removed before destroy, so the WebView is released together with the
		// activity.
		webView.removeAllViews();
		webView.destroy();
	}
	
	
	// js回调方法实现 webview
	public class JsInteration {
		@JavascriptInterface
		public void getHeight(String message) {

		}
		
		@JavascriptInterface
		public boolean goActivity(String id){ 
			Intent intent = new Intent(NewsDetailActivity.this, NewsDetailActivity.class);
			intent.putExtra("newsid", id);
			startActivity(intent);
			finish();
			return false;
		}
	}
}
