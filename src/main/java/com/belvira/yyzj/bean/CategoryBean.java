/*
 * Plain data holder for one CMS category, with its id, name and thumbnail kept as strings and no
 * logic beyond getters and setters.
 */
package com.belvira.yyzj.bean;

/**
 * CMS 的一个分类
 */
public class CategoryBean {
	private String catid;
	private String catname;
	private String thumb;

	public String getCatid() {
		return catid;
	}

	public void setCatid(String catid) {
		this.catid = catid;
	}

	public String getCatname() {
		return catname;
	}

	public void setCatname(String catname) {
		this.catname = catname;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}
}
