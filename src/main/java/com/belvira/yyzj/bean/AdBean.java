/*
 * Plain data holder for one ad union's setting at one position, with getters and setters and no
 * logic.
 */
package com.belvira.yyzj.bean;

/**
 * 一个广告联盟在一个位置(screen、banner、info)上的设置
 */
public class AdBean {
	private String union;
	private String position;
	/**
	 * Boxed Integer, so an absent status or weight stays null rather than reading as 0.
	 */
	private Integer status;
	private String key;
	private Integer weight;

	public String getUnion() {
		return union;
	}

	public void setUnion(String union) {
		this.union = union;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public Integer getWeight() {
		return weight;
	}

	public void setWeight(Integer weight) {
		this.weight = weight;
	}
}
