/*
 * Opens the app's SQLite file through a single shared helper and defines its schema of seven
 * tables: category, news, thumb, news_downlog, user, channel and ad. getInstance creates the
 * helper once, so every manager works on the same database.
 */
package com.belvira.yyzj.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * function:  db manage  helper
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static DatabaseHelper mInstance = null;

    /**
     * Synchronized so that concurrent first calls create only one instance; the context from the
     * first call is the one kept.
     */
    public static synchronized DatabaseHelper getInstance(Context context){
        if(mInstance == null){
            mInstance = new DatabaseHelper(context);
        }
        return mInstance;
    }
    private DatabaseHelper(Context context) {
        // Version 1: onCreate runs only when the file does not exist yet, so table changes made
        // there do not reach an existing database.
        super(context, "ddsd.db", null, 1);  //参数三 一般用来用户重写 SQLiteCursor时参考
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
    	String sql="create table IF NOT EXISTS category(catname varchar(200),desc varchar(500),thumb varvhar(500),catid varchar(100));";
 		db.execSQL(sql);
 		
 		sql="create table if not exists news (title varchar(200),id varchar(500),thumb varvhar(500),desc text,catid varchar(100),inputtime integer,url varchar(100),downloadstate integer,datatype varchar(20))";
 		db.execSQL(sql);
 		
 		sql="create table if not exists thumb(thumb varchar(500) ,sd varchar(500))";
 		db.execSQL(sql);
 		
 		 sql="create table if not exists news_downlog(catid varchar(500),last_down_time varchar(500) )";
 		db.execSQL(sql);
 		
 		sql="create table if not exists  user (birthday varchar(500),username varchar(500),mobile varchar(500),token varchar(500),nickname varchar(500),email varchar(500),avstar varchar(500),sex varchar(500))";
 		db.execSQL(sql);
 		
 		sql="create table if not exists channel(version_code integer, download_url varchar(500),inputtime long,adview text)";
 		db.execSQL(sql);
 		
 		sql="create table if not exists  ad (union_name varchar(500),position varchar(500) ,status integer,key varchar(500) ,weight integer)";
 		db.execSQL(sql);
 		
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
    
    
   
}
