/*
 * Plain holder for one entry's id, title, thumb, videokurl and its SlideView.
 */
package com.belvira.yyzj.bean;

import com.belvira.yyzj.view.SlideView;

public class MessageItem {
	public String id;
	public String title;
	public String thumb;
	public String videokurl;
	public SlideView slideView;
}
