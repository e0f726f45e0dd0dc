/*
 * A TabHost that, when animation is switched on, slides the outgoing and incoming tab contents
 * horizontally in opposite directions whenever the current tab changes. setCurrentTab records the
 * old index and view, lets TabHost switch, then starts two TranslateAnimations built by slide.
 */
package com.neusoft.jfsl.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TabHost;

/**
 * 切换标签时新页面从左或右滑入、旧页面滑出(按标签序号决定方向)。setOpenAnimation(false)关闭动画。
 */
public class AnimationTabHost extends TabHost {

	private static final long DURATION = 300;
	private boolean mOpenAnimation = false;

	public AnimationTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOpenAnimation(boolean open) {
		mOpenAnimation = open;
	}

	public int getTabCount() {
		return getTabWidget().getTabCount();
	}

	@Override
	public void setCurrentTab(int index) {
		// Both values must be read before super.setCurrentTab, because afterwards they describe
		// the new tab.
		int current = getCurrentTab();
		View oldView = getCurrentView();
		super.setCurrentTab(index);
		// A current index below zero means no tab was shown yet. Reselecting the same tab, or
		// asking for an index that TabHost did not switch to, also leaves nothing to animate.
		if (!mOpenAnimation || current < 0 || current == getCurrentTab()) {
			return;
		}
		// 向后切换时从右滑入，向前切换时从左滑入
		float direction = getCurrentTab() > current ? 1f : -1f;
		if (oldView != null) {
			// Example: going from tab 1 to tab 3 gives direction 1. The old view moves from 0 to
			// -1 parent widths, so it exits left, and the new view enters from +1.
			oldView.startAnimation(slide(0f, -direction));
		}
		if (getCurrentView() != null) {
			getCurrentView().startAnimation(slide(direction, 0f));
		}
	}

	/**
	 * Fractions are of the parent's width, so 1 means one full width. The vertical offset stays 0.
	 */
	private Animation slide(float fromX, float toX) {
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromX,
				Animation.RELATIVE_TO_PARENT, toX, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f);
		animation.setDuration(DURATION);
		return animation;
	}
}
