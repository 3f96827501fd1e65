/*
 * Stores ad slot settings in the ad table, one row per pair of union name and position, each with
 * a status, key and weight. get reads the first matching row, add and update write one, and
 * addSafity chooses between them so repeated calls keep the pair current. findByPos collects every
 * union stored for one position. All methods use the writable database opened by DBManager.
 */
package com.belvira.yyzj.sqlite;

import android.content.Context;
import android.database.Cursor;

import com.belvira.yyzj.bean.AdBean;

import java.util.ArrayList;
import java.util.List;

public class AdDBManager extends DBManager{
	public AdDBManager(Context context) {
		super(context);
	}
	
	public void add(AdBean adBean){
		String sql="insert into ad(union_name  ,position   ,status  ,key  ,weight) values(?,?,?,?,?)";
		db.execSQL(sql, new Object[]{adBean.getUnion(),adBean.getPosition(),adBean.getStatus(),adBean.getKey(),adBean.getWeight()});
	}
	
	/**
	 * Matches rows by union name and position only, so those two fields identify the row and
	 * cannot be changed here; every row with that pair is rewritten.
	 */
	public void update(AdBean adBean){
		String sql="update ad set status=?,key=?,weight=? where union_name=? and position=?";
		db.execSQL(sql, new Object[]{adBean.getStatus(),adBean.getKey(),adBean.getWeight(),adBean.getUnion(),adBean.getPosition()});
	}
	
	/**
	 * Returns null when no row matches; if several match, only the first returned row is mapped.
	 */
	public AdBean get(String union,String postion){
		
		String sql="select * from ad where union_name=? and position=?";
		Cursor cursor= db.rawQuery(sql, new String[]{union,postion});
		AdBean adBean=null;
		if(cursor.moveToNext()){
			adBean=new AdBean();
			adBean.setKey(cursor.getString(cursor.getColumnIndex("key")));
			adBean.setPosition(cursor.getString(cursor.getColumnIndex("position")));
			adBean.setUnion(cursor.getString(cursor.getColumnIndex("union_name")));
			adBean.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
			adBean.setWeight(cursor.getInt(cursor.getColumnIndex("weight")));
			
		}
		cursor.close();
		return adBean;
	}
	
	/**
	 * Upsert: with no stored row for the pair it inserts, otherwise it overwrites status, key and
	 * weight.
	 */
	public void addSafity(AdBean adBean){
		AdBean adBean2=get(adBean.getUnion(), adBean.getPosition());
		if(adBean2==null){
			add(adBean);
		}else{
			update(adBean);
		}
		
	}
	
	
	/**
	 * Returns an empty list, never null, when the position has no rows.
	 */
	public List<AdBean> findByPos(String position){
		List<AdBean> list=new ArrayList<AdBean>();
		String sql="select * from ad where position=?";
		Cursor cursor= db.rawQuery(sql, new String[]{position});
	
		while(cursor.moveToNext()){
			AdBean adBean=new AdBean();
			adBean.setKey(cursor.getString(cursor.getColumnIndex("key")));
			adBean.setPosition(cursor.getString(cursor.getColumnIndex("position")));
			adBean.setUnion(cursor.getString(cursor.getColumnIndex("union_name")));
			adBean.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
			adBean.setWeight(cursor.getInt(cursor.getColumnIndex("weight")));
			list.add(adBean);
		}
		cursor.close();
		return list;
	}

}
