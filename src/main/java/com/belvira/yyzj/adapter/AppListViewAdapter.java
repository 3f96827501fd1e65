/*
 * Binds a list of NewsBean items to rows of list_app_item, each showing the item's description and
 * a thumbnail. getView reuses row views through a ViewHolder kept in the row's tag and copies the
 * item's text and URLs into it. It then shows a placeholder and looks the thumbnail up in
 * ImageCache. On a cache miss a new thread runs ImageRunnable, whose Handler draws the bitmap and
 * caches it only if the thumbnail view still wants that URL.
 */
package com.belvira.yyzj.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnelia.utils.ImageCache;
import com.belvira.yyzj.R;
import com.belvira.yyzj.bean.NewsBean;
import com.belvira.yyzj.runnable.ImageRunnable;
import com.belvira.yyzj.sqlite.NewsDBManager;
import com.belvira.yyzj.view.MyImageView;

import java.util.List;

/**
 * app列表
 */

@SuppressLint("HandlerLeak")
public class AppListViewAdapter extends BaseAdapter {

    private Context context;
    private List<NewsBean> beans;
    private NewsDBManager nb;

    public List<NewsBean> getBeans() {
        return beans;
    }

    /**
     * Replaces the backing list without notifying observers, so the caller must call
     * notifyDataSetChanged for the rows to change.
     */
    public void setBeans(List<NewsBean> beans) {
        this.beans = beans;
    }

    public AppListViewAdapter(Context context, List<NewsBean> beans, NewsDBManager nb) {
        this.nb = nb;
        this.context = context;
        this.beans = beans;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list shows nothing until one is set.
        return beans == null ? 0 : beans.size();
    }

    @Override
    public Object getItem(int position) {
        return beans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final NewsBean bean = beans.get(position);
        final ViewHolder holder;

        // A new row is inflated only when there is no view to recycle; its child views are looked
        // up once and kept in the holder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.list_app_item, null);
            holder.title = (TextView) convertView
                    .findViewById(R.id.list_view_title);
            holder.thumb = (MyImageView) convertView
                    .findViewById(R.id.list_view_thumb);
            convertView.setTag(holder);

        } else {

            holder = (ViewHolder) convertView.getTag();

        }

        // The row's id and URLs are kept in the holder so code that has the row view can read them
        // through its tag.
        holder.thclkurl = bean.getThclkurl();
        holder.title.setText(bean.getDesc());
        holder.clickurl = bean.getClickurl();
        holder.id = bean.getId();

        // The placeholder replaces any image left from a row this view showed before, until the
        // new thumbnail is ready.
        holder.thumb.setImageResource(R.mipmap.touming);

        // The view tag records which URL this row wants now (null for none); the download callback
        // checks it before drawing.
        holder.thumb.setTag(bean.getThumb());
        if (bean.getThumb() != null) {

            Bitmap bitmap = ImageCache.getCache(bean.getThumb());
            if (bitmap == null) {
                // The Handler is created here on the thread calling getView, so handleMessage runs
                // on that thread and may touch the views.
                new Thread(new ImageRunnable(bean.getThumb(), new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        // When the row was rebound to another URL in the meantime, the result is
                        // neither drawn nor cached.
                        if (bean.getThumb().equals(holder.thumb.getTag())) {
                            Bitmap bitmap = (Bitmap) msg.obj;
                            if (bitmap != null) {
                                holder.thumb.setImageBitmap(bitmap);
                            }
                            ImageCache.setCache(bean.getThumb(), bitmap);
                        }
                    }
                }, 2)).start();
            } else {
                holder.thumb.setImageBitmap(bitmap);
            }
        }
        return convertView;
    }

    /**
     * Per-row view references and data, stored as the row view's tag.
     */
    public class ViewHolder {
        public String id;
        public String clickurl;
        public TextView title;
        public MyImageView thumb;
        public String thclkurl;
    }

}
