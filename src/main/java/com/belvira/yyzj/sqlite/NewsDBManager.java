/*
 * Stores news items in the news table keyed by id, with category, text, thumbnail, URL, input
 * time, download state and data type. addSafity inserts only items whose id get does not find.
 * updateDownload changes an item's state, and delete and deleteCat remove rows by id or by
 * category. The two search methods page through or filter items, newest input time first, and wrap
 * the rows in a map for callers.
 */
package com.belvira.yyzj.sqlite;

import android.content.Context;
import android.database.Cursor;

import com.belvira.yyzj.bean.NewsBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsDBManager extends DBManager {
	public NewsDBManager(Context context) {
		super(context);
	}
	
	
	public void add(NewsBean newsBean){
		
				// All nine values are bound as strings in the column order listed, so the getter
				// order must match that list.
				db.execSQL("insert into news(title,catid,id,desc,inputtime,url,thumb,downloadstate,datatype) values(?,?,?,?,?,?,?,?,?)", new String[]{
						newsBean.getTitle(),newsBean.getCatid(),newsBean.getId(),newsBean.getDesc(),newsBean.getInputtime(),newsBean.getVideourl(),newsBean.getThumb(),newsBean.getDownloadstate(),newsBean.getDataType()
				});
		
		
		
	}
	
	/**
	 * An id that is already stored is kept as it is; nothing is updated for it.
	 */
	public void addSafity(NewsBean newsBean,String catName){
		NewsBean newsBean2=get(newsBean.getId());
		if(newsBean2==null){
				add(newsBean);
		}
	}
	
	public void delete(String id){
		db.execSQL("delete from news where id=?", new String[]{id});
		
	}
	/**
	 * Sets the download state on every row with that id.
	 */
	public void updateDownload(String downloadtate, String videoid) {
				db.execSQL("UPDATE news SET  downloadstate = ? where id = ?",new String[]{downloadtate,videoid}); 
		 }
	
	public void deleteCat(String catid){
		db.execSQL("delete from news where catid=?", new String[]{catid});
	}
	
	/**
	 * Returns null when no row has the id; with duplicates only the first row is mapped.
	 */
	public   NewsBean get(String id){
		String sql = "select * from news where id=? ";
		Cursor cursor = db.rawQuery(sql, new String[] { id });
		NewsBean newsBean=null;
		if (cursor.moveToNext()) {
			newsBean=new NewsBean();
			newsBean.setCatid(cursor.getString(cursor.getColumnIndex("catid")));
			newsBean.setDesc(cursor.getString(cursor.getColumnIndex("desc")));
			newsBean.setInputtime(cursor.getString(cursor.getColumnIndex("inputtime")));
			newsBean.setId(cursor.getString(cursor.getColumnIndex("id")));
			newsBean.setVideourl(cursor.getString(cursor.getColumnIndex("url")));
			newsBean.setThumb(cursor.getString(cursor.getColumnIndex("thumb")));
			newsBean.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			newsBean.setDownloadstate(cursor.getString(cursor.getColumnIndex("downloadstate")));
			newsBean.setDataType(cursor.getString(cursor.getColumnIndex("datatype")));
		}
		cursor.close();
		
		return newsBean;
	}
	
	/**
	 * Pages through news ten rows at a time, starting at offset pOffset. For example, pOffset 20
	 * returns rows 21 to 30, newest input time first.
	 */
	public   Map search(String catid,Integer pOffset){  
		String offset=String.valueOf(pOffset);
		Map map=new HashMap();
		List<NewsBean> ls=new ArrayList<NewsBean>();
		Cursor cursor=null;
		// A null, empty or "0" catid means all categories.
		if(catid==null||catid.equals("")||catid.equals("0")){
			String sql = "select * from news   order by inputtime desc limit ?,10";
			cursor= db.rawQuery(sql, new String[]{offset});
		}else {
			String sql = "select * from news where catid=? order by inputtime desc limit ?,10";
			cursor= db.rawQuery(sql, new String[]{catid,offset});
		
		}
		
		while (cursor.moveToNext()) {
			NewsBean newsBean = new NewsBean();
			newsBean.setCatid(cursor.getString(cursor.getColumnIndex("catid")));
			newsBean.setDesc(cursor.getString(cursor.getColumnIndex("desc")));
			newsBean.setInputtime(cursor.getString(cursor.getColumnIndex("inputtime")));
			newsBean.setId(cursor.getString(cursor.getColumnIndex("id")));
			newsBean.setVideourl(cursor.getString(cursor.getColumnIndex("url")));
			newsBean.setThumb(cursor.getString(cursor.getColumnIndex("thumb")));
			newsBean.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			newsBean.setDownloadstate(cursor.getString(cursor.getColumnIndex("downloadstate")));
			newsBean.setDataType(cursor.getString(cursor.getColumnIndex("datatype")));
			ls.add(newsBean);

		}
		cursor.close();
		
		// With no rows the map stays empty, without an items key. Otherwise it holds the list,
		// count set to the list's size, and fixed strings for total, page, offset, nextoffset and
		// nextpage that do not depend on the query.
		if(ls.size()!=0){
			map.put("items", ls);
			map.put("total", "0");
			map.put("page", "2");
			map.put("offset", "0");
			map.put("nextoffset", "20");
			map.put("nextpage", "3");
			map.put("count",  ls.size());
		}
		
		return map;
	}
	
	/**
	 * Returns every item with the given download state, compared as a string, with no page limit;
	 * the catid rule and the result map match the paged search.
	 */
	public   Map search(String catid,Integer pOffset,int downloadstate){  
		String offset=String.valueOf(pOffset);
		Map map=new HashMap();
		List<NewsBean> ls=new ArrayList<NewsBean>();
		Cursor cursor=null;
		if(catid==null||catid.equals("")||catid.equals("0")){
			String sql = "select * from news   where downloadstate=? order by inputtime desc";
			cursor= db.rawQuery(sql, new String[]{String.valueOf(downloadstate)});
		}else {
			
			String sql = "select * from news where catid=? AND downloadstate=? order by inputtime desc";
			cursor= db.rawQuery(sql, new String[]{catid,String.valueOf(downloadstate)});
		
		}
		
		while (cursor.moveToNext()) {
			NewsBean newsBean = new NewsBean();
			newsBean.setCatid(cursor.getString(cursor.getColumnIndex("catid")));
			newsBean.setDesc(cursor.getString(cursor.getColumnIndex("desc")));
			newsBean.setInputtime(cursor.getString(cursor.getColumnIndex("inputtime")));
			newsBean.setId(cursor.getString(cursor.getColumnIndex("id")));
			newsBean.setVideourl(cursor.getString(cursor.getColumnIndex("url")));
			newsBean.setThumb(cursor.getString(cursor.getColumnIndex("thumb")));
			newsBean.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			newsBean.setDownloadstate(cursor.getString(cursor.getColumnIndex("downloadstate")));
			newsBean.setDataType(cursor.getString(cursor.getColumnIndex("datatype")));
			ls.add(newsBean);

		}
		cursor.close();
		
		if(ls.size()!=0){
			map.put("items", ls);
			map.put("total", "0");
			map.put("page", "2");
			map.put("offset", "0");
			map.put("nextoffset", "20");
			map.put("nextpage", "3");
			map.put("count",  ls.size());
		}
		
		return map;
	}
	
}
