/*
 * Immutable pair of a quality label and its video URL. SampleVideo.setUp plays only the first
 * entry's URL from a list of these.
 */
package com.belvira.yyzj.model;

/**
 * 播放器的一个清晰度选项: 名称和视频地址
 */
public class SwitchVideoModel {
	private String name;
	private String url;

	public SwitchVideoModel(String name, String url) {
		this.name = name;
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}
}
