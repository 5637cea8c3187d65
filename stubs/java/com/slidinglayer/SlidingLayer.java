/*
 * Stand-in for com.slidinglayer.SlidingLayer from the android-sliding-layer-lib (not available
 * here). A small replacement with only the members the app calls: the layer is shown when open
 * and GONE when closed, without the sliding animation.
 */
package com.slidinglayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A layer that opens and closes. It starts closed.
 */
public class SlidingLayer extends FrameLayout {

	private boolean opened;

	/**
	 * Used when the layer is inflated from a layout.
	 */
	public SlidingLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVisibility(GONE);
	}

	public boolean isOpened() {
		return opened;
	}

	/**
	 * Shows the layer. smoothAnim is accepted for the real signature; the layer appears at once.
	 */
	public void openLayer(boolean smoothAnim) {
		opened = true;
		setVisibility(VISIBLE);
	}

	/**
	 * Hides the layer. smoothAnim is accepted for the real signature; the layer disappears at once.
	 */
	public void closeLayer(boolean smoothAnim) {
		opened = false;
		setVisibility(GONE);
	}
}
