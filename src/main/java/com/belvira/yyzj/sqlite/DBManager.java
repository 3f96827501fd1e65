/*
 * Base for the table managers: each instance takes the shared DatabaseHelper and opens its
 * writable database into db, which subclasses use for their SQL.
 */
package com.belvira.yyzj.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.Map;
import java.util.Set;

/**
 * function:   mutil table
 */
public class DBManager {
    private DatabaseHelper helper;
    protected SQLiteDatabase db;
    public DBManager(Context c){
        helper = DatabaseHelper.getInstance(c);
        db = helper.getWritableDatabase();
    }
    public void delete(String table, String whereClause, String[] whereArgs){
    	db.delete(table, whereClause, whereArgs);
    }
    
    /**
     * Builds the insert from the map's keys, which must be column names because they go into the
     * SQL text, while values are bound. Columns and arguments come from one key array, so they
     * stay paired in whatever order the map gives. For {a=1, b=2} it runs insert into t(a,b)
     * values(?,?) with [1, 2].
     */
    public void add(String table, Map map){
    	Set keySet =map.keySet();
    	Object[]  keyObjs=keySet.toArray();
    	String keys="";
    	String values="";
    	Object[] args=new Object[keyObjs.length];
    	for(int i=0;i<keyObjs.length;i++){
    		keys+=keyObjs[i];
    		values+="?";
    		args[i]=map.get(keyObjs[i]);
    		if(i<keyObjs.length-1){
    			keys+=",";
    			values+=",";
    		}
    	}
    	String sql="insert into "+table+"("+keys+") values("+values+")";
    	db.execSQL(sql, args);
    }
   
    
    public void update(String table, ContentValues cv, String where, String[] whereValue){
    	db.update(table, cv, where, whereValue);
    }

}
