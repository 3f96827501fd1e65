/*
 * Stand-in for com.shuyu.gsyvideoplayer.utils.OrientationUtils of the GSYVideoPlayer 1.x library,
 * which is not available here. It keeps only the member the app calls and follows no orientation.
 */
package com.shuyu.gsyvideoplayer.utils;

/**
 * Stand-in: releaseListener does nothing, since nothing listens to the orientation.
 */
public class OrientationUtils {

	public void releaseListener() {
	}
}
