/*
 * Static helpers around app settings, external storage and small string tasks. Most methods read
 * or write one key through MySharedPreferences, storing numbers as text and reading a zero-length
 * value back as 0. distanctSleep alone reads the default shared preferences instead. The remaining
 * methods build a storage path, launch the package installer for an APK file, format seconds as
 * minutes and seconds, and test strings.
 */
package com.selnelia.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Tools {
	// 获得3g网络
	public static boolean getIS3G(Context context) {
		MySharedPreferences mySharedPreferences = MySharedPreferences.getInstanc(context);
		return mySharedPreferences.getBoolConfig("IS3G");		
	}
	// 关闭3g网络
	public static void close3G(Context context) {
		MySharedPreferences mySharedPreferences = MySharedPreferences.getInstanc(context);
		mySharedPreferences.saveBoolConfig("IS3G", false);
	}
	// 开启3g网络
	public static void open3G(Context context) {
		MySharedPreferences mySharedPreferences = MySharedPreferences.getInstanc(context);
		mySharedPreferences.saveBoolConfig("IS3G", true);
	}
	public static boolean getISLisDown(Context context) {
		MySharedPreferences mySharedPreferences = MySharedPreferences.getInstanc(context);
		return mySharedPreferences.getBoolConfig("ISLisDown");
	}
	// 取消监听耳机下载
	public static void closeLisDown(Context context) {
		MySharedPreferences mySharedPreferences = MySharedPreferences.getInstanc(context);
		mySharedPreferences.saveBoolConfig("ISLisDown", false);
	}
	// 监听耳机下载
	public static void openLisDown(Context context) {
		MySharedPreferences mySharedPreferences = MySharedPreferences.getInstanc(context);
		mySharedPreferences.saveBoolConfig("ISLisDown", true);
	}
	// 同时下载数
	public static int downfileSave(Context context) {
		MySharedPreferences mySharedPreferences = MySharedPreferences.getInstanc(context);
		String num = mySharedPreferences.getConfig("DOWN_FILE_SAVE");
		// Integer.valueOf throws NumberFormatException when the stored text is not a whole number,
		// so only digits should be saved under these keys.
		return num.length() == 0 ? 0 : Integer.valueOf(num);
		
	}
	// 设置同时下载数
	public static void downfileSaveNum(Context context,String num) {
		MySharedPreferences mySharedPreferences = MySharedPreferences.getInstanc(context);
		mySharedPreferences.saveConfig("DOWN_FILE_SAVE", num);
	}
	public static int getSO(Context context) {
		MySharedPreferences mySharedPreferences = MySharedPreferences.getInstanc(context);
		String num = mySharedPreferences.getConfig("SO");
		return num.length() == 0 ? 0 : Integer.valueOf(num);
		
	}
	public static int getSO1(Context context) {
		MySharedPreferences mySharedPreferences = MySharedPreferences.getInstanc(context);
		String num = mySharedPreferences.getConfig("SO1");
		return num.length() == 0 ? 0 : Integer.valueOf(num);
	}
	public static void setSO1(Context context,String num){
		MySharedPreferences mySharedPreferences = MySharedPreferences.getInstanc(context);
		mySharedPreferences.saveConfig("SO1", num);
	}
	public static void setLocSong(Context context,String num){
		MySharedPreferences mySharedPreferences = MySharedPreferences.getInstanc(context);
		mySharedPreferences.saveConfig("LOC_SONG", num);
	}
	public static int getLocSong(Context context){
		MySharedPreferences mySharedPreferences = MySharedPreferences.getInstanc(context);
		String num = mySharedPreferences.getConfig("LOC_SONG");
		return num.length() == 0 ? 0 : Integer.valueOf(num);
	}
	
	/**
	 * The int is saved as its decimal text, so getKeyValue can parse it back with the same key.
	 */
	public static void setKeyValue(Context context,int id,String key){
		MySharedPreferences mySharedPreferences = MySharedPreferences.getInstanc(context);
		mySharedPreferences.saveConfig(key, id+"");
	}
	
	public static int getKeyValue(Context context,String key){
		MySharedPreferences mySharedPreferences = MySharedPreferences.getInstanc(context);
		String num = mySharedPreferences.getConfig(key);
		return num.length() == 0 ? 0 : Integer.valueOf(num);
	}
	// 获得sdcard路径
	public static final String getSDPath(){ 
		// A path is returned only while external storage is mounted; otherwise the result is ""
		// rather than null.
		boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
		File sdDir=null;  
		if(sdCardExist){            
			sdDir = Environment.getExternalStorageDirectory();  
		}
		return sdDir==null ? "":sdDir.toString();
	}
	
	/**
	 * Function : 安装应用
	 * @param context : context
	 * @param downLoadFileName : apk文件路径
	 */
	public static void installUpdateApkFile(Context context,String downLoadFileName){
		Intent intent = new Intent(Intent.ACTION_VIEW);  
		// The package-archive MIME type makes the system offer the installer for the file at this
		// path.
		intent.setDataAndType(Uri.fromFile(new File(downLoadFileName)), "application/vnd.android.package-archive");  
		context.startActivity(intent); 
	}
	
	// 保存最后一首歌的位置
	public static void setSongNum(Context context,int num,int conid){
		MySharedPreferences mySharedPreferences = MySharedPreferences.getInstanc(context);
		// The conid itself, as text, is the key, so these entries share one namespace with named
		// keys such as SO.
		mySharedPreferences.saveConfig(""+conid, ""+num);
	}
	public static int getSongNum(Context context,int conid){
		MySharedPreferences mySharedPreferences = MySharedPreferences.getInstanc(context);
		String num = mySharedPreferences.getConfig(""+conid);
		return num.length() == 0 ? 0 : Integer.valueOf(num);
	}
	
	public static void setSO(Context context,String num){
		MySharedPreferences mySharedPreferences = MySharedPreferences.getInstanc(context);
		mySharedPreferences.saveConfig("SO", num);
	}
	
	/**
	 * 获得设置中的停止播放的时间
	 */
	public static int distanctSleep(Context context){
		SharedPreferences settting = PreferenceManager.getDefaultSharedPreferences(context);
		// Defaults to 1800 when the key is unset; the value is parsed as text, so a non-numeric
		// entry throws.
		String sleepValue = settting.getString("DISTANCT_SLEEP", "1800");
		return Integer.valueOf(sleepValue);
	}
	
	public static String secondsToString(int seconds) {
		// Minutes are not capped at 59: 125 gives 2:05 and 3725 gives 62:05.
		String str = seconds / 60 + ":";
		int i = seconds % 60; 
		return str + (i < 10 ? "0" + i : i);
	}
	
	public static boolean isCard(String d){
		// Matches by substring anywhere in the text and is case-sensitive, so both /mnt/sdcard/x
		// and /storage/extSdCard count.
		return d.contains("sdcard") || d.contains("extSdCard") || d.contains("SdCard");
	}
	// 判断字符串是否是数字
	public static boolean isNumeric(String str){ 
		// Accepts digits only, with no sign or decimal point: 123 matches, while -1 and 1.5 do
		// not; the pattern is compiled again on every call.
		Pattern pattern = Pattern.compile("[0-9]*"); 
		Matcher isNum = pattern.matcher(str);
		return isNum.matches() ;
	} 

}
