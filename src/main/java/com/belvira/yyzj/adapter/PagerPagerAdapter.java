/*
 * Feeds a ViewPager whose page count is kept in its own counter, set from the list size at
 * construction and changed only by addItem and removeItem. Every position is served by the one
 * view passed to setView. That view gets a click listener that reads a NewsBean from the clicked
 * view's tag and opens PlayActivity for "视频" or NewsDetailActivity for "文章". setActivity and
 * setView must be called before the first page is instantiated, since instantiateItem uses both.
 */
package com.belvira.yyzj.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.belvira.yyzj.MainActivity;
import com.belvira.yyzj.NewsDetailActivity;
import com.belvira.yyzj.PlayActivity;
import com.belvira.yyzj.R;
import com.belvira.yyzj.bean.NewsBean;
import com.belvira.yyzj.fragment.HomeFragment;

import java.util.List;

public class PagerPagerAdapter extends PagerAdapter {
    private MainActivity mActivity;
    private View mView;

    private List<NewsBean> pagerBeans;

    private int mSize;
    private String mCatName;
    private HomeFragment fragment;

    public void setActivity(Activity activity) {
        // The cast means the activity passed must be a MainActivity, or a ClassCastException is
        // thrown.
        this.mActivity = (MainActivity) activity;
    }

    public void setView(View view) {
        this.mView = view;
    }

    public PagerPagerAdapter(HomeFragment fragment, List<NewsBean> pagerBeans,
                             String catName) {

        this.pagerBeans = pagerBeans;
        this.fragment = fragment;
        this.mCatName = catName;
        // The count is copied once; later changes to pagerBeans do not change it, and pagerBeans
        // must be non-null.
        this.mSize = pagerBeans.size();

    }

    @Override
    public int getCount() {
        return this.mSize;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // Each page key is the page view itself, as instantiateItem returns the view.
        return arg0 == arg1;
    }

    @Override
    public void destroyItem(ViewGroup view, int position, Object object) {
        view.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // The listener is reset on each call; the clicked view's tag must hold the NewsBean to
        // open.
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = null;
                NewsBean bean = (NewsBean) v.getTag();

                switch (mCatName) {
                    case "视频":
                        clickPagerVideoItem(intent, v, bean);
                        break;
                    case "文章":
                        intent = new Intent(mActivity, NewsDetailActivity.class);
                        intent.putExtra("newsid", bean.getId());
                        intent.putExtra("title", bean.getTitle());
                        mActivity.startActivity(intent);
                        break;
                }

            }
        });

        container.addView(mView);
        return mView;

    }

    private void clickPagerVideoItem(Intent intent, View v, NewsBean bean) {
        String title = bean.getTitle();
        String url = bean.getVideourl();

        // The passed-in intent is ignored and a new one is built; downloadstate must parse as an
        // int.
        intent = new Intent(mActivity, PlayActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("videoid", bean.getId());
        intent.putExtra("downloadstate", Integer.valueOf(bean.getDownloadstate()));
        intent.putExtra("viewcat", 1);
        intent.putExtra(PlayActivity.TRANSITION, true);
        // From Lollipop on, the clicked view is shared with PlayActivity under IMG_TRANSITION;
        // older versions use fade animations instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Pair pair = new Pair<>(v, PlayActivity.IMG_TRANSITION);
            ActivityOptionsCompat activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(mActivity, pair);
            ActivityCompat.startActivity(mActivity, intent, activityOptions.toBundle());
        } else {
            mActivity.startActivity(intent);
            mActivity.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);//开始动画,结束动画
        }
    }


    public void addItem() {
        mSize++;
        notifyDataSetChanged();
    }

    public void removeItem() {
        mSize--;

        // Clamps at zero, so removing from an empty pager leaves the count at 0.
        mSize = mSize < 0 ? 0 : mSize;

        notifyDataSetChanged();
    }

}
