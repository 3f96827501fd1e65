/*
 * Plain data holder for channel info with the latest version code, download URL, fetch time and ad
 * settings, and no logic beyond accessors.
 */
package com.belvira.yyzj.bean;

/**
 * 渠道信息: 最新版本、下载地址、取得时间(毫秒)和广告设置
 */
public class ChannelBean {
	private int versionCode;
	private String downloadUrl;
	/**
	 * Kept as a long here, whereas NewsBean stores its own inputtime as a String.
	 */
	private long inputtime;
	private String adview;

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public long getInputtime() {
		return inputtime;
	}

	public void setInputtime(long inputtime) {
		this.inputtime = inputtime;
	}

	public String getAdview() {
		return adview;
	}

	public void setAdview(String adview) {
		this.adview = adview;
	}
}
