/*
 * Keeps the category list in the category table keyed by catid, with a name and thumbnail. addSafe
 * inserts a category only if getOne finds no row for its catid, so existing entries are left
 * unchanged. deleteAll, delete by catid and the generic delete clear rows. listAll and getOne map
 * cursor rows back to CategoryBean.
 */
package com.belvira.yyzj.sqlite;

import android.content.Context;
import android.database.Cursor;

import com.belvira.yyzj.bean.CategoryBean;

import java.util.ArrayList;
import java.util.List;

public class CategoryDBManager extends DBManager {
	public CategoryDBManager(Context context) {
		super(context);
	}
	/**
	 * Applies the caller's where clause to the category table; a null clause removes every row.
	 */
	public void delete(String whereClause, String[] whereArgs){
		super.delete("category", whereClause, whereArgs);
	}
	
	
	public void delete(String catid){
		delete("catid=?", new String[]{catid});
	}
	public void deleteAll(){
		
		db.execSQL("delete from category");
	}

	public void add(CategoryBean categoryBean){
		
		db.execSQL("insert into category(catname,catid,thumb) values(?,?,?)", new String[]{
				categoryBean.getCatname(),categoryBean.getCatid(),categoryBean.getThumb()
		});
		
	}
	
	/**
	 * Reads every row in query order; an empty table gives an empty list.
	 */
	public List<CategoryBean> listAll(){
		List<CategoryBean> list=new ArrayList<CategoryBean>();
		String sql = "select * from  category";
		Cursor cursor = db.rawQuery(sql,new String[]{});
		
		while(cursor.moveToNext()){
			CategoryBean categoryBean=new CategoryBean();
			categoryBean.setCatid(cursor.getString(cursor.getColumnIndex("catid")));
			categoryBean.setCatname(cursor.getString(cursor.getColumnIndex("catname")));
			categoryBean.setThumb(cursor.getString(cursor.getColumnIndex("thumb")));
			list.add(categoryBean);
		
		}
		cursor.close();
		return list;
	}

	/**
	 * Existing rows are not updated, so a changed name or thumb for a known catid is ignored.
	 */
	public void addSafe(CategoryBean categoryBean) {
		CategoryBean tmp=getOne(categoryBean.getCatid());
		if(tmp==null){
			add(categoryBean);
		}
	}

	/**
	 * Returns null when the catid is absent; the first row wins if there are duplicates.
	 */
	public CategoryBean getOne(String catid) {
		String sql = "select * from category where catid=? ";
		Cursor cursor = db.rawQuery(sql, new String[] { catid });
		
		CategoryBean categoryBean=null;
		if (cursor.moveToNext()) {
			categoryBean=new CategoryBean();
			categoryBean.setCatid(cursor.getString(cursor.getColumnIndex("catid")));
			categoryBean.setCatname(cursor.getString(cursor.getColumnIndex("catname")));
			categoryBean.setThumb(cursor.getString(cursor.getColumnIndex("thumb")));
		}
		cursor.close();
		return categoryBean;
	}

	
	
	
}
