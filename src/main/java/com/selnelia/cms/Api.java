/*
 * Fetches the channel info reply through Content.request, or null when it fails.
 */
package com.selnelia.cms;

/**
 * 渠道信息接口：更新地址、版本号及广告配置
 */
public class Api {

	public static String load_channel_info() {
		return Content.request("load_channel_info");
	}
}
