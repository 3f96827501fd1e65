/*
 * Records pairs of thumb and sd strings in the thumb table. add stores one pair, and the delete
 * methods remove rows by thumb value, by a custom where clause, or all at once.
 */
package com.belvira.yyzj.sqlite;

import android.content.Context;
import android.database.Cursor;

import java.util.HashMap;
import java.util.Map;

public class ThumbDBManager  extends DBManager{

	public ThumbDBManager(Context context) {
		super(context);
	}
	public void delete(String whereClause, String[] whereArgs){
		super.delete("thumb", whereClause, whereArgs);
	}
	
	
	public void delete(String thumb){
		delete("thumb=?", new String[]{thumb});
	}
	public void deleteAll(){
		
		db.execSQL("delete from thumb");
	}
	
	public void add(String thumb,String sd){
		
		// Values are bound in the order sd, thumb to match the column list, which reverses the
		// parameter order.
		db.execSQL("insert into thumb(sd,thumb) values(?,?)", new String[]{
				sd,thumb
		});
		
	}
	
	public Map<String, String> getOne(String catid) {
		String sql = "select * from thumb where catid=? ";
		Cursor cursor = db.rawQuery(sql, new String[] { catid });
		Map<String , String> map=null;
		if (cursor.moveToNext()) {
			map=new HashMap<String, String>();

			map.put("thumb", cursor.getString(cursor.getColumnIndex("thumb")));
			map.put("sd", cursor.getString(cursor.getColumnIndex("sd")));

		}
		cursor.close();
		return map;
	}
	
	
}
