/*
 * Hosts a HomeFragment of type 1, the cached-video list, inside the newsfragment container of its
 * own layout. The child is registered under the tag "LocalFragment" so it can be found later.
 */
package com.belvira.yyzj.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.belvira.yyzj.R;

public class LocalFragment extends Fragment{
	private Context mContext;
	private LinearLayout newsfragment;
	private View mView;
	private FragmentManager manager;
	public static Fragment newInstance(Object str){
		LocalFragment f = new LocalFragment();
		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.recommend_fragment, container,false);
		initView();
		initData();
		return mView; 
	}
	private void initView() {
		newsfragment=(LinearLayout)mView.findViewById(R.id.newsfragment);
		
	}
	private void initData() {
		// 获取fragment管理器
		manager = getFragmentManager();
		// A fragment found under the tag is reused and only shown; a new one gets type 1 before it
		// is added, because HomeFragment reads its type only when its view is created. The add and
		// show are committed in one transaction.
		FragmentTransaction transaction = manager.beginTransaction();
		HomeFragment frg;
		if(manager.findFragmentByTag("LocalFragment")==null){
			frg=new HomeFragment();
			frg.setType(1);
			transaction.add(R.id.newsfragment, frg, "LocalFragment");
		}else{//已经创建了
			frg = (HomeFragment) manager.findFragmentByTag("LocalFragment");
		}
		transaction.show(frg).commit();
		
	}
	
}
