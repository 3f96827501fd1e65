/*
 * Formats dates with a new SimpleDateFormat on each call, in the default time zone.
 */
package com.selnelia.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期格式化
 */
public class VeDate {

	// 日期转为 yyyy-MM-dd
	public static String dateToStr(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}
}
