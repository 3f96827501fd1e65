/*
 * Gives every TransitionListener callback an empty body so that a subclass overrides only the
 * callbacks it needs. @TargetApi only silences the lint API-level check, so callers still have to
 * guard the SDK level themselves.
 */
package com.belvira.yyzj.listener;

import android.annotation.TargetApi;
import android.os.Build;
import android.transition.Transition;

/**
 * 转场动画监听: 所有回调都为空, 使用者只覆盖需要的回调(如 onTransitionEnd)
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class OnTransitionListener implements Transition.TransitionListener {

	@Override
	public void onTransitionStart(Transition transition) {
	}

	@Override
	public void onTransitionEnd(Transition transition) {
	}

	@Override
	public void onTransitionCancel(Transition transition) {
	}

	@Override
	public void onTransitionPause(Transition transition) {
	}

	@Override
	public void onTransitionResume(Transition transition) {
	}
}
