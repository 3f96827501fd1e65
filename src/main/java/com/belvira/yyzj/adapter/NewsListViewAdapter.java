/*
 * Binds NewsBean items to list rows whose layout is fixed by the category name and whose content
 * is chosen per item by its data type. Download and mirror rows show a title and keep the click
 * URL, news rows show a formatted time and description, and video rows show the description plus
 * one of three download indicators. A video stored as downloaded is checked against the
 * HttpProxyStoreServer cache and is reset to not downloaded in NewsDBManager when the file is
 * gone. Thumbnails come from ImageCache or from a background ImageRunnable, whose Handler draws
 * the result only if the row still wants that URL.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.selnelia.utils.ImageCache;
import com.selnelia.utils.VeDate;
import com.belvira.yyzj.R;
import com.belvira.yyzj.bean.NewsBean;
import com.belvira.yyzj.runnable.ImageRunnable;
import com.belvira.yyzj.sqlite.NewsDBManager;
import com.belvira.yyzj.video.HttpProxyStoreServer;
import com.belvira.yyzj.view.MyImageView;

import java.util.Date;
import java.util.List;

@SuppressLint("HandlerLeak")
public class NewsListViewAdapter extends BaseAdapter {

    private Context context;
    private List<NewsBean> beans;
    private NewsDBManager nb;
    /**
     * Must be "视频" or "文章": getView inflates a layout only for these two values, and only "视频"
     * rows get download widgets.
     */
    private String catName;
    /**
     * Used to confirm that a video stored as downloaded is still in the cache.
     */
    private HttpProxyStoreServer proxy;

    public List<NewsBean> getBeans() {
        return beans;
    }

    /**
     * Replaces the list without notifying observers; the caller must call notifyDataSetChanged.
     */
    public void setBeans(List<NewsBean> beans) {
        this.beans = beans;
    }

    public NewsListViewAdapter(Context context, List<NewsBean> beans, String catName, HttpProxyStoreServer proxy, NewsDBManager nb) {
        this.nb = nb;
        this.proxy = proxy;
        this.catName = catName;
        this.context = context;
        this.beans = beans;
    }

    @Override
    public int getCount() {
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
        if (convertView == null) {
            holder = new ViewHolder();
            // All views recycled by one adapter come from the same layout, since catName is fixed
            // at construction, so a reused holder has the fields this category needs.
            switch (catName) {
                case "视频":
                    convertView = LayoutInflater.from(context).inflate(
                            R.layout.list_view_item, null);
                    break;
                case "文章":
                    convertView = LayoutInflater.from(context).inflate(
                            R.layout.list_view_item1, null);
                    break;
            }
            holder.inputtime = (TextView) convertView.findViewById(R.id.time);
            holder.title = (TextView) convertView
                    .findViewById(R.id.list_view_title);
            holder.thumb = (MyImageView) convertView
                    .findViewById(R.id.list_view_thumb);
            // Only the video layout gets download views; in the article layout they stay null, so
            // an item of type "video" must only appear when catName is "视频".
            switch (catName) {
                case "视频":
                    holder.ivDownload = (ImageView) convertView
                            .findViewById(R.id.download);
                    holder.Downloading = (TextView) convertView
                            .findViewById(R.id.tv_downloading);
                    holder.hasDownload = (TextView) convertView
                            .findViewById(R.id.tv_hasdownload);
                    break;
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.thclkurl = bean.getThclkurl();
        holder.id = bean.getId();
        holder.datatype = bean.getDataType();
        // Only news rows show a time, so a recycled row's old date is cleared first.
        holder.inputtime.setText("");
        // The data type must be non-null, since a switch on a null String throws. An unknown type
        // sets neither title nor click URL, so a recycled row keeps its old text.
        switch (holder.datatype) {
            case "download":
                holder.clickurl = bean.getClickurl();
                holder.title.setText(bean.getTitle());
                break;
            case "mirror":
                holder.clickurl = bean.getClickurl();
                holder.title.setText(bean.getTitle());
                break;
            case "news":
                Date date = new Date();
                // inputtime holds seconds since the epoch as a decimal string; for example
                // "1500000000" becomes 1500000000000 ms before formatting. A non-numeric value
                // throws NumberFormatException.
                date.setTime(Long.valueOf(bean.getInputtime()) * 1000);
                holder.inputtime.setText(VeDate.dateToStr(date));
                holder.title.setText(bean.getDesc());
                break;
            case "video":
                holder.videokurl = bean.getVideourl();
                // The state string must parse as an int: 0 shows the download icon, 1 the
                // downloading label, 2 the downloaded label. Any other value leaves the three
                // views as the recycled row had them.
                int downloadstate = Integer.valueOf(bean.getDownloadstate());
                holder.downloadstate = downloadstate;
                holder.title.setText(bean.getDesc());
                switch (holder.downloadstate) {
                    case 0:
                        holder.ivDownload.setVisibility(View.VISIBLE);
                        holder.Downloading
                                .setVisibility(View.GONE);
                        holder.hasDownload.setVisibility(View.GONE);
                        break;
                    case 1:
                        holder.ivDownload.setVisibility(View.GONE);
                        holder.Downloading.setVisibility(View.VISIBLE);
                        holder.hasDownload.setVisibility(View.GONE);
                        break;
                    case 2:
                        holder.Downloading.setVisibility(View.GONE);
                        // State 2 is believed only if the proxy still has the video cached;
                        // otherwise the row shows the download icon and is written back as 0.
                        if (proxy.isCached(holder.videokurl)){
                            holder.ivDownload.setVisibility(View.GONE);
                            holder.hasDownload.setVisibility(View.VISIBLE);
                        }else{
                            holder.ivDownload.setVisibility(View.VISIBLE);
                            holder.hasDownload.setVisibility(View.GONE);
                            // Only the database row is reset; the bean still holds 2, so each
                            // later bind of this bean repeats the cache check.
                            nb.updateDownload(String.valueOf(0), holder.id );
                        }
                        break;
                }
                if (downloadstate == 0) {
                    holder.ivDownload.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                        }
                    });
                }
                break;

        }
        // Clears any image left from the row this view last showed.
        holder.thumb.setImageResource(R.mipmap.touming);
        // The view tag records which URL this row wants now (null for none); the download
        // callback checks it first.
        holder.thumb.setTag(bean.getThumb());
        if (bean.getThumb() != null) {

            Bitmap bitmap = ImageCache.getCache(bean.getThumb());
            if (bitmap == null) {
                // The Handler is built on the thread calling getView, so handleMessage runs there
                // and may update the view.
                new Thread(new ImageRunnable(bean.getThumb(), new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        // A row rebound to another URL in the meantime ignores this result and
                        // does not cache it.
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
     * Per-row views and data kept as the row view's tag; the three download views are set only for
     * the video layout.
     */
    public class ViewHolder {
        public String id;
        public String clickurl;
        public TextView inputtime;
        public TextView title;
        public MyImageView thumb;
        public TextView Downloading;
        public TextView hasDownload;
        public ImageView ivDownload;
        public String thclkurl;
        public String videokurl;
        public int downloadstate;
        public String datatype;
    }

}
