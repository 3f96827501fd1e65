package com.selnelia.cms;

/**
 * CMS 接口地址及广告联盟名称
 */
public class Constant {
	// adview json 中各广告联盟的名称
	public static final String[] AD_UNIONS = { "maple", "harbor" };
	// CMS 服务器地址，以 "/" 结尾
	public static String CMS_URL = "http://127.0.0.1:8080/";
}
