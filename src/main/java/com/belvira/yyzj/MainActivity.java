/*
 * Hosts the app's three bottom tabs and switches their fragments inside one container. On creation
 * it reads a stored channel record. If that record's version code is higher than the installed
 * one, it prompts a download. If the record is missing or older than a day, a background refresh
 * of channel and ad data into the local databases starts. Categories are fetched on a worker
 * thread by CategoryRunnable and delivered to handler, which retries every 3 seconds until a
 * non-empty list arrives and then selects the first tab. Tab clicks are ignored until result is
 * set, and each selection first clears tab highlights through ResetTabsImg before
 * SetTabsSelectedImg marks one tab and shows its fragment.
 */
package com.belvira.yyzj;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnelia.cms.Api;
import com.selnelia.utils.DeviceUtils;
import com.selnelia.utils.NetworkUtils;
import com.belvira.yyzj.bean.AdBean;
import com.belvira.yyzj.bean.BeantUtils;
import com.belvira.yyzj.bean.CategoryBean;
import com.belvira.yyzj.bean.ChannelBean;
import com.belvira.yyzj.fragment.AppFragment;
import com.belvira.yyzj.fragment.HomeFragment;
import com.belvira.yyzj.runnable.CategoryRunnable;
import com.belvira.yyzj.sqlite.AdDBManager;
import com.belvira.yyzj.sqlite.ChannelDBManager;
import com.belvira.yyzj.task.UpdateTask;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 界面向导
 */
public class MainActivity extends FragmentActivity {
   protected ImageView footerIndexImageView, footerRecommendImaggeView,footerbifenImageView, topHead;
    protected LinearLayout footerIndexLinearLayout, footerRecommendLinearLayout,footerbifenLinearLayout;
    protected  TextView footerIndexTextView, footerRecommendTextView,headerTitleTextView,footerbifenTextView;
    protected ImageView headerSearch ;
    
    /**
     * Fragment currently visible in the container; showFragment hides it when a different one is
     * shown.
     */
    private   Fragment currentFragment = null;
    private FragmentManager manager;
    /**
     * Categories delivered by handler; null until the first successful load, after which tab code
     * reads index 0 and, for the second tab, index 1.
     */
    private  List<CategoryBean> result;
    /**
     * Set to 1 during the two-second window after a first back press, otherwise 0.
     */
    private int mBackKeyPressedTimes = 0;
    boolean gotoMain = true;
    /**
     * Name of the first category, used to choose tab labels and passed to the search screen; it
     * stays empty until categories load.
     */
    private String mCatName ="";
    
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// msg.obj is taken as the category list; a null or empty list means the fetch gave
			// nothing usable.
			result = (List<CategoryBean>)msg.obj;
			if (result == null || result.size() ==0) {
				// 没取到分类时隔3秒再取
				postDelayed(new Runnable() {
					@Override
					public void run() {
						getCategoryDatas();
					}
				}, 3000);
			} else {
				
				
				// The first category drives both the tab labels and the default selection, tab 0.
				mCatName = result.get(0).getCatname();
				ResetTabsImg(mCatName);
				SetTabsSelectedImg(0);
				
			}
		};
	};

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        
        final ChannelDBManager vm = new ChannelDBManager(this);
        // Compared with the stored channel's version code: a stored code of 12 against an
        // installed 11 shows the download dialog, while equal codes do not.
        int thisCode = DeviceUtils.getVersionCode(this);
        ChannelBean bean = vm.getOne();
        if (bean != null && thisCode < bean.getVersionCode()) {
        	downloadApk(bean);
        }
        
        boolean updateJson = false;
        
        gotoMain = false;
        // 更新广告
        if (bean != null) {
        	Date now = new Date();
        	long time = now.getTime();
        	long inputtime = bean.getInputtime();
        	// Refresh when the stored record is more than 86,400,000 ms (one day) old; a record
        	// saved 25 hours ago is refreshed, one saved 23 hours ago is not.
        	if ((time - inputtime) > 24 * 60 * 60 * 1000) {
        		updateJson = true;
        	}
        }else{
        	updateJson = true;
        }
        if (updateJson) {
			// 开个线程去初始数据
	        new Thread(new Runnable() {
				
				@Override
				public void run() {
					String json = Api.load_channel_info();
					List<AdBean> beans = null;
					try {
						// If the response fails to parse, or downaddr or adview is missing,
						// neither the channel record nor the ads are saved, because beans stays
						// null.
						JSONObject jo = new JSONObject(json);
						
						String downloadUrl = jo.getString("downaddr");
						ChannelBean bean = new ChannelBean();
						bean.setDownloadUrl(downloadUrl);
						bean.setInputtime(new Date().getTime());
						bean.setAdview(jo.getString("adview"));
						// The version is parsed in its own try, so a missing or non-integer value
						// still lets the channel record and ads be saved.
						try {
							bean.setVersionCode(jo.getInt("version"));
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						ChannelDBManager vm = new ChannelDBManager(MainActivity.this);
						vm.addSafity(bean);
						
						// The same adview string is kept on the channel record and also expanded
						// into ad beans, which are saved one by one below.
						beans = BeantUtils.genAdBeans(jo.getString("adview"));
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (beans != null) {
						try {
							AdDBManager am = new AdDBManager(MainActivity.this);
							for (AdBean bean : beans) {
								Log.i("init", "--------------" + bean.getUnion() + "-----" + bean.getPosition());
								am.addSafity(bean);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}).start();
        }
        
        // Views are bound before the category fetch starts, so the tab views exist when handler
        // later uses them.
        initView();
        initData();
    }

   
   
    
    /**
     * 初始化数据
     */
    private void initData() {
    	getCategoryDatas();
    }
    
    /**
     * 获得分类的数据
     */
    private void getCategoryDatas(){
		// Each call starts a new worker; the runnable reports back through handler, which calls
		// this method again on empty results.
		new Thread(new CategoryRunnable(handler,this)).start();
	}
    
    /**
     * 初始化view
     */
    private void initView() {
    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	headerTitleTextView = (TextView)findViewById(R.id.header_title_tv);
    	footerIndexImageView = (ImageView) findViewById(R.id.footer_index_imageview);
    	footerRecommendImaggeView = (ImageView) findViewById(R.id.footer_recommend_imageview);
    	footerbifenImageView = (ImageView) findViewById(R.id.footer_bifen_imageview);
        footerIndexTextView = (TextView) findViewById(R.id.footer_index_textview);
        footerRecommendTextView = (TextView) findViewById(R.id.footer_recommend_textview);
        footerbifenTextView = (TextView) findViewById(R.id.footer_bifen_textview);
        topHead = (ImageView) findViewById(R.id.top_head);
        headerSearch = (ImageView) findViewById(R.id.header_search);
        headerSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MainActivity.this,SearchActivity.class);
				// The category name is passed only after categories have loaded and mCatName is
				// non-empty.
				if (!mCatName.equals("")) {
					i.putExtra("catname",mCatName);
				}
				startActivity(i);
				
			}
		});
        
    	manager = getSupportFragmentManager();
    	
    	// This only warns; the category fetch still starts, and handler keeps retrying until data
    	// comes back.
    	if (!NetworkUtils.isNetworkConnected(MainActivity.this)) {
			Toast.makeText(MainActivity.this, getString(R.string.nonet), Toast.LENGTH_SHORT).show();
		}
    }
    
    // Tabs点击事件
	public void onClick(View v) {
		// 分类还没取到时Tabs没有内容可显示
		if (result == null) {
			return;
		}
		ResetTabsImg(mCatName);
		switch (v.getId()) {
		case R.id.footer_index_linearlayout:
			SetTabsSelectedImg(0);
			break;
		case R.id.footer_recommend_linearlayout:
			SetTabsSelectedImg(1);
			break;
		case R.id.footer_bifen_linearlayout:
			SetTabsSelectedImg(2);
			break;
		default:
			break;
		}
	}
	
	
    /**
     * 设置Tabs的图像
     */
	private void SetTabsSelectedImg(int i){
    	Fragment fragment = null;
    	switch (i) {
		case 0:
			footerIndexImageView.setSelected(true);
			footerIndexTextView.setSelected(true);
			if(manager.findFragmentByTag("HomeFragment") == null){
				 fragment = HomeFragment.newInstance(null);
				 CategoryBean bean = result.get(0);
				 ((HomeFragment) fragment).setCatid(bean.getCatid());
				 ((HomeFragment) fragment).setCatName(bean.getCatname());
				 ((HomeFragment) fragment).setType(0);
				 manager.beginTransaction().add(R.id.fragment, fragment, "HomeFragment").commit();
			}else{
				fragment = manager.findFragmentByTag("HomeFragment");
			}
			showFragment(fragment);
			if (!NetworkUtils.isNetworkConnected(MainActivity.this)) {
				Toast.makeText(MainActivity.this, getString(R.string.nonet), Toast.LENGTH_SHORT).show();
			}
			break;
		case 1:
			footerRecommendImaggeView.setSelected(true);
			footerRecommendTextView.setSelected(true);
			if(manager.findFragmentByTag("AppFragment") == null){
			}else{
				fragment = manager.findFragmentByTag("AppFragment");
				// Removing the old instance keeps a single AppFragment under this tag, so each
				// click reloads the second category from scratch.
				manager.beginTransaction().remove(fragment).commit();
			}
			fragment = AppFragment.newInstance(null);
			CategoryBean bean = result.get(1);
			((AppFragment) fragment).setCatid(bean.getCatid());
			((AppFragment) fragment).setCatName(bean.getCatname());
			manager.beginTransaction().add(R.id.fragment, fragment, "AppFragment").commit();
			showFragment(fragment);
			break;
		case 2:
			footerbifenImageView.setSelected(true);
			footerbifenTextView.setSelected(true);
			if(manager.findFragmentByTag("LocalFragment") == null){
			}else{
				fragment = manager.findFragmentByTag("LocalFragment");
				manager.beginTransaction().remove(fragment).commit();
			}
			
			// Same class as tab 0 but with type 1 and a separate tag, so both instances can exist
			// in the container at once.
			fragment = HomeFragment.newInstance(null);
			CategoryBean b = result.get(0);
			((HomeFragment) fragment).setCatid(b.getCatid());
			((HomeFragment) fragment).setCatName(b.getCatname());
			((HomeFragment) fragment).setType(1);
			manager.beginTransaction().add(R.id.fragment, fragment, "LocalFragment").commit();
			showFragment(fragment);
			break;
		default:
			break;
		}
    	
    }
    
    /**
     * The first call only records the fragment, since a just-added fragment is already visible.
     * Later calls show the new fragment and hide the previous one. Passing the current fragment
     * again changes nothing.
     */
    private void showFragment(Fragment fragment){
    	if(currentFragment != null && currentFragment != fragment){
    		manager.beginTransaction().show(fragment).hide(currentFragment).commit();
    		currentFragment = fragment;
    	}else{
    		currentFragment = fragment;
    	}
    }
	
	
	/**
     * 重置Tabs的图像
     */
	private void ResetTabsImg(String catname){
		
		switch (catname) {
		case "视频":
			footerbifenImageView.setSelected(false);
			footerbifenTextView.setSelected(false);
			footerIndexTextView.setText("故事大全");
			footerbifenImageView.setVisibility(View.VISIBLE);
			footerbifenTextView.setVisibility(View.VISIBLE);
			footerIndexImageView.setVisibility(View.VISIBLE);
			footerIndexTextView.setVisibility(View.VISIBLE);
			footerRecommendImaggeView.setVisibility(View.VISIBLE);
			footerRecommendTextView.setVisibility(View.VISIBLE);
			break;
		case "文章":
			footerIndexTextView.setText("早教");
			footerIndexImageView.setVisibility(View.VISIBLE);
			footerIndexTextView.setVisibility(View.VISIBLE);
			footerRecommendImaggeView.setVisibility(View.VISIBLE);
			footerRecommendTextView.setVisibility(View.VISIBLE);
			break;
		}
		
		footerIndexImageView.setSelected(false);
		footerRecommendImaggeView.setSelected(false);
		footerIndexTextView.setSelected(false);
		footerRecommendTextView.setSelected(false);
	}
	
	
	/**
	 * 下载安装
	 */
	private void downloadApk(final ChannelBean bean){
		// Offered on every start while the stored version code is higher. Confirming hands the
		// stored download URL to UpdateTask, and cancelling just closes the dialog.
		new AlertDialog.Builder(this)
		.setTitle("提示")
		.setMessage("检测到新版本,点击确定进行下载!")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				UpdateTask task = new UpdateTask(MainActivity.this);
				task.execute(bean.getDownloadUrl());
				
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				return;
				
			}
		})
		.show();
	}
	
	/**
	 * Exiting needs two presses within about two seconds. The first press shows a toast, sets the
	 * flag and starts a thread that clears it after 2000 ms. A second press while the flag is set
	 * ends the whole process with System.exit instead of finishing the activity.
	 */
	public void onBackPressed(){
        if ( mBackKeyPressedTimes == 0){  
            Toast.makeText(this, "再按一次退出程序 ", Toast.LENGTH_SHORT).show();  
            mBackKeyPressedTimes = 1;  
            new Thread() {  
                public void run() {  
                    try {  
                        Thread.sleep(2000);// 2秒间不按返回键则取消标志  
                    } catch (InterruptedException e) {  
                        e.printStackTrace();  
                    } finally {  
                        mBackKeyPressedTimes = 0;  
                    }  
                }  
            }.start();  
            
        }else{  
        	Log.i("dddd", "logout -----");
            System.exit(0);  
        } 
    }  
    
    
}
