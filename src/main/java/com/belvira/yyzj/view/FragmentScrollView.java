/*
 * A ScrollView that carries three values for its callers: a column id, a no-data label and a
 * loading bar. The view itself never reads them, so the setters and getters are their only way in
 * and out.
 */
package com.belvira.yyzj.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * All three constructors only delegate to ScrollView, so the extra fields stay null until set.
 */
public class FragmentScrollView extends ScrollView {

	// 文章所属栏目id
	private String catid;
	// 无数据时的提示文字
	private TextView nodataTextView;
	// 正在加载数据的滚动条
	private ProgressBar loadingBar;

	public FragmentScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FragmentScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FragmentScrollView(Context context) {
		super(context);
	}

	public String getCatid() {
		return catid;
	}

	public void setCatid(String catid) {
		this.catid = catid;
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
}
