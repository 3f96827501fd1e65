/*
 * Plain data holder for one content item, covering text, media URLs, download state, type and vote
 * counts, with getters and setters only. All fields except the two counters are strings, so any
 * parsing is left to the code that reads them.
 */
package com.belvira.yyzj.bean;

/**
 * 一条内容: 文章、视频、镜像或下载
 */
public class NewsBean {
	private String id;
	private String title;
	private String desc;
	private String thumb;
	private String catid;
	/**
	 * A String here, unlike the long inputtime in ChannelBean.
	 */
	private String inputtime;
	private String videourl;
	private String clickurl;
	private String thclkurl;
	/**
	 * Stored as a String; SampleVideo keeps the same state as an int (0, 1, 2) and writes "2" to
	 * the database through NewsDBManager once a video is fully saved.
	 */
	private String downloadstate;
	private String dataType;
	private String content;
	/**
	 * Primitive int, so a missing count reads as 0.
	 */
	private int hate;
	/**
	 * Primitive int, so a missing count reads as 0.
	 */
	private int like;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getCatid() {
		return catid;
	}

	public void setCatid(String catid) {
		this.catid = catid;
	}

	public String getInputtime() {
		return inputtime;
	}

	public void setInputtime(String inputtime) {
		this.inputtime = inputtime;
	}

	public String getVideourl() {
		return videourl;
	}

	public void setVideourl(String videourl) {
		this.videourl = videourl;
	}

	public String getClickurl() {
		return clickurl;
	}

	public void setClickurl(String clickurl) {
		this.clickurl = clickurl;
	}

	public String getThclkurl() {
		return thclkurl;
	}

	public void setThclkurl(String thclkurl) {
		this.thclkurl = thclkurl;
	}

	public String getDownloadstate() {
		return downloadstate;
	}

	public void setDownloadstate(String downloadstate) {
		this.downloadstate = downloadstate;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getHate() {
		return hate;
	}

	public void setHate(int hate) {
		this.hate = hate;
	}

	public int getLike() {
		return like;
	}

	public void setLike(int like) {
		this.like = like;
	}
}
