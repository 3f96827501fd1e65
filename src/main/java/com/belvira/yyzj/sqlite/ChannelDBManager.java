/*
 * Holds channel data (version code, download URL, input time and ad view text) in the channel
 * table and treats it as a single record. addSafity empties the table before inserting, and getOne
 * reads only the first row, or returns null when the table is empty.
 */
package com.belvira.yyzj.sqlite;

import android.content.Context;
import android.database.Cursor;

import com.belvira.yyzj.bean.ChannelBean;

public class ChannelDBManager extends DBManager{

	public ChannelDBManager(Context context) {
		super(context);
	}

	public ChannelBean getOne(){
		String sql = "select * from channel where 1=1";
		Cursor cursor = db.rawQuery(sql, new String[]{});
		ChannelBean channelBean=null;
		// The break stops after the first row, so any extra rows are never read.
		while (cursor.moveToNext()) {
			channelBean=new ChannelBean();
			channelBean.setDownloadUrl(cursor.getString(cursor.getColumnIndex("download_url")));
			channelBean.setInputtime(cursor.getLong(cursor.getColumnIndex("inputtime")));
			channelBean.setVersionCode(cursor.getInt(cursor.getColumnIndex("version_code")));
			channelBean.setAdview(cursor.getString(cursor.getColumnIndex("adview")));
			break;
		}
		cursor.close();
		return channelBean;
	}
	
	
	public void delete(){
		String sql="delete from channel";
		db.execSQL(sql);
	}
	
	public void insert(ChannelBean channelBean){
		String sql="insert into channel(version_code,download_url,inputtime,adview) values(?,?,?,?)";

		db.execSQL(sql, new Object[]{channelBean.getVersionCode(),channelBean.getDownloadUrl(),channelBean.getInputtime(),channelBean.getAdview()});
		
	}

	/**
	 * Deleting first keeps the table at one row as long as writes go through here.
	 */
	public void addSafity(ChannelBean channelBean) {
		delete();
		insert(channelBean);
	}
}
