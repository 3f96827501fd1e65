/*
 * Shows downloaded videos as rows that slide open to reveal a delete control. The constructor
 * copies the id, thumbnail, title and video URL of each NewsBean into a MessageItem; that list
 * drives the row count and content, and stays index-aligned with the beans list. Only one row
 * stays open, because sliding a row shrinks the one recorded as last open. Deleting resets the
 * item's download state in NewsDBManager, clears its cached video, removes it from both lists,
 * refreshes the list and sends the removed id to the application's Handler.
 */
package com.belvira.yyzj.adapter;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selnelia.utils.ImageCache;
import com.belvira.yyzj.MainActivity;
import com.belvira.yyzj.MyAPP;
import com.belvira.yyzj.R;
import com.belvira.yyzj.bean.MessageItem;
import com.belvira.yyzj.bean.NewsBean;
import com.belvira.yyzj.fragment.HomeFragment;
import com.belvira.yyzj.runnable.ImageRunnable;
import com.belvira.yyzj.sqlite.NewsDBManager;
import com.belvira.yyzj.video.HttpProxyStoreServer;
import com.belvira.yyzj.video.MyVideoManager;
import com.belvira.yyzj.view.MyImageView;
import com.belvira.yyzj.view.NewsListView;
import com.belvira.yyzj.view.SlideView;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载列表
 */
    public class SlideAdapter extends BaseAdapter {
        private NewsListView listView;
        private HomeFragment fragment;
        private MainActivity activity;
        private Handler handler;
        private LayoutInflater mInflater;
        /**
         * Same order as beans: the delete handler removes the same index from both lists.
         */
        private List<MessageItem> mMessageItems = new ArrayList<>();
        /**
         * The row currently slid open, shrunk when another row opens.
         */
        private SlideView mLastSlideViewWithStatusOn;
        private NewsDBManager nb;
        private List<NewsBean> beans;
        private String catName;
        private HttpProxyStoreServer proxy;
        public SlideAdapter(HomeFragment fragment,List<NewsBean> beans,HttpProxyStoreServer proxy,NewsDBManager nb,NewsListView listView,Handler handler) {
            this.fragment=fragment;
            // The fragment must be attached to a MainActivity when the adapter is built.
            this.activity=(MainActivity) fragment.getActivity();
            mInflater = activity.getLayoutInflater();
            this.nb=nb;
            this.proxy=proxy;
            this.beans=beans;
            this.listView=listView;
            this.handler=handler;

            // Copies the fields each row needs; beans must be non-null.
            for (int i = 0; i <beans.size(); i++) {
                MessageItem item = new MessageItem();
                NewsBean bean=beans.get(i);
                item.id=bean.getId();
                item.thumb=bean.getThumb();
                item.title=bean.getTitle();
                item.videokurl=bean.getVideourl();
                mMessageItems.add(item);
            }
        }
        /**
         * Replaces only beans; mMessageItems is not rebuilt and observers are not notified, so the
         * rows shown do not change.
         */
        public void setBeans(List<NewsBean> beans){
            this.beans=beans;
        }

        public int getCount() {
            int i;
            if (mMessageItems == null) {
                i = 0;
            } else {
                Log.e("count",String.valueOf(mMessageItems.size()));
                i = mMessageItems.size();
            }

            return i;
        }

        public Object getItem(int position) {
            return mMessageItems.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            //获得SlideView
            MessageItem item=(MessageItem) getItem(position);
            // convertView is a SlideView here, since this adapter only returns SlideViews.
            SlideView slideView = (SlideView) convertView;
            final ViewHolder holder;
            if (slideView == null) {
                //获得itemView
                View itemView = mInflater.inflate(R.layout.list_view_item, null);

                // The inflated item is wrapped in a SlideView, and the holder looks its views up
                // through that wrapper.
                slideView = new SlideView(activity);
                //给slideView设置内容，itemView是每一个item的实体
                slideView.setContentView(itemView);
                holder = new ViewHolder(slideView);

                slideView.setOnSlideListener(new SlideView.OnSlideListener() {
                    public void onSlide(View view, int status) {
                        Toast.makeText(fragment.getActivity(), "点击", Toast.LENGTH_SHORT);
                        //收缩上一个展开的SlideView
                        if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
                            mLastSlideViewWithStatusOn.shrink();
                        }
                        if (status == SLIDE_STATUS_ON) {
                            mLastSlideViewWithStatusOn = (SlideView) view;
                        }
                    }

                });
                slideView.setTag(holder);
            } else {
                //做缓存
                holder = (ViewHolder) slideView.getTag();
            }

            // A recycled view may have been left open, so it is shrunk before showing this item.
            item.slideView=slideView;
            //收缩该slide
            item.slideView.shrink();
            holder.videokurl=item.videokurl;
        holder.thumb.setImageResource(R.mipmap.touming);
        // The tag records the wanted URL (null for none) so a late download for a recycled row is
        // not drawn.
        holder.thumb.setTag(item.thumb);
        // With no thumbnail URL the placeholder stays.
        if (item.thumb !=null ){

                Bitmap bitmap= ImageCache.getCache(item.thumb);
                if (bitmap==null){
                    // The Handler is built on the thread calling getView, so handleMessage runs
                    // there and may update the view.
                    new Thread(new ImageRunnable(item.thumb, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            if (item.thumb.equals(holder.thumb.getTag())){
                                Bitmap bitmap=(Bitmap)msg.obj;
                                if (bitmap!=null){
                                    holder.thumb.setImageBitmap(bitmap);
                                }
                                ImageCache.setCache(item.thumb,bitmap);
                            }
                        }
                    },2)).start();
                }else{
                    holder.thumb.setImageBitmap(bitmap);
                }
            }
            holder.title.setText(item.title);
            holder.deleteHolder.setOnClickListener(
                    new View.OnClickListener() {

                        public void onClick(View v) {

                            if (v.getId() == R.id.holder) {
                                // The position is resolved from the clicked view at click time
                                // rather than the bound position, since deletions shift the rows.
                                int position = listView.getPositionForView(v);
                                if (position != ListView.INVALID_POSITION) {
                                    // The removed item's stored download state is reset to "0" and
                                    // its cached video file cleared, then it is removed from beans
                                    // and mMessageItems at the same index before the refresh.
                                    nb.updateDownload(String.valueOf(0),mMessageItems.get(position).id);
                                    MyVideoManager.clearDefaultCache(activity.getBaseContext(),mMessageItems.get(position).videokurl);
                                    NewsBean news=beans.remove(position);

                                    mMessageItems.remove(position);
                                    SlideAdapter.this.notifyDataSetChanged();
                                    // The application Handler gets arg2 = 3 and the removed item's
                                    // id under the bundle key "id".
                                    Handler handler=((MyAPP)activity.getApplication()).getHandler();
                                    Message msg=((MyAPP)activity.getApplication()).getHandler().obtainMessage();
                                    Bundle bundle=new Bundle();
                                    bundle.putString("id", news.getId());
                                    msg.setData(bundle);
                                    msg.arg2=3;
                                    handler.sendMessage(msg);
                                }
                            }
                        }
                    });

            return slideView;
        }

        public List<NewsBean> getBeans() {
            return beans;
        }

    public class ViewHolder{
            public MyImageView thumb;
            public TextView title;
            public ViewGroup deleteHolder;
        public String id;
            public String videokurl;
            public TextView hasDownload;
        /**
         * Looks up the row's views through the SlideView wrapper, once per new row.
         */
        ViewHolder(View view) {
                thumb = (MyImageView) view
                        .findViewById(R.id.list_view_thumb);
                title = (TextView) view
                        .findViewById(R.id.list_view_title);
                hasDownload = (TextView) view .findViewById(R.id.tv_hasdownload);
            // The downloaded label is always shown and the download arrow hidden, since every row
            // in this list is a downloaded item.
            hasDownload.setVisibility(View.VISIBLE);
            view.findViewById(R.id.download).setVisibility(View.GONE);
                deleteHolder = (ViewGroup) view.findViewById(R.id.holder);
            }
        }

    }
