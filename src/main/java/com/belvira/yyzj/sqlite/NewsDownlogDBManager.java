package com.belvira.yyzj.sqlite;

import android.content.Context;
import android.database.Cursor;

import java.util.HashMap;
import java.util.Map;

/**
 * Stores one last_down_time per catid. A missing or empty catid is saved as "0", so that stands
 * for all categories.
 */
public class NewsDownlogDBManager extends DBManager {

	public NewsDownlogDBManager(Context context) {
		super(context);
	}
	
	/**
	 * The catid that a row is stored under: a null or empty catid is "0".
	 */
	private static String rowCatid(String catid){
		return catid==null||catid.equals("") ? "0" : catid;
	}
	
	public void add(Map map){
		String catid=rowCatid((String)map.get("catid"));
		String lasttime=(String)map.get("last_down_time");
		db.execSQL("insert into news_downlog(catid,last_down_time) values(?,?)", new String[]{
				catid,lasttime
		});
		
	}
	/**
	 * Inserts when get finds no row for the catid, else updates it; a null or empty catid is the
	 * "0" row.
	 */
	public void addSafity(Map map){
		String catid=(String)map.get("catid");
		Map tmp=get(catid);
		if(tmp==null){
			add(map);
		}else{
			update(map);
		}
		//test
		Map map2=get(catid);
		System.out.println(map2);
	}
	
	
	public void update(Map map){
		String catid=rowCatid((String)map.get("catid"));
		String lasttime=(String)map.get("last_down_time");
		db.execSQL("update news_downlog set last_down_time=? where catid=?", new String[]{
				lasttime,catid
		});
		
	}
	
	public void delete(String catid){
		db.execSQL("delete from news_downlog where catid=?", new String[]{catid});
		
	}
	
	/**
	 * Returns a map with last_down_time and catid for the first match, or null when none exists.
	 * A null or empty catid is looked up as "0", as add stores it.
	 */
	public Map get(String catid){
		String sql = "select * from news_downlog where catid=? ";
		Cursor cursor = db.rawQuery(sql, new String[] { rowCatid(catid) });
		Map map=null;
		if(cursor.moveToNext()){
			map=new HashMap();
			map.put("last_down_time", cursor.getString(cursor.getColumnIndex("last_down_time")));
			map.put("catid", cursor.getString(cursor.getColumnIndex("catid")));
			
		}
		cursor.close();
		return map;
	}
	
}
