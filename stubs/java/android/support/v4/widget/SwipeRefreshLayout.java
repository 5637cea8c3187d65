/*
 * Stand-in for android.support.v4.widget.SwipeRefreshLayout from the Android support library (not
 * available here). A small replacement with only the members the app calls: pulling the content
 * down past a threshold, while the child can't scroll up any further, calls the refresh listener
 * and turns the refreshing state on; while refreshing, a thin bar in the first scheme color is
 * drawn along the top edge in place of the real spinner.
 */
package android.support.v4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A layout around one scrollable child that reports a pull-down gesture as a refresh request.
 */
public class SwipeRefreshLayout extends FrameLayout {

	/**
	 * Receives the refresh request of a completed pull-down gesture.
	 */
	public interface OnRefreshListener {
		public void onRefresh();
	}

	/** Distance in dp the content has to be pulled down to start a refresh. */
	private static final int TRIGGER_DISTANCE_DP = 64;
	/** Height in dp of the bar drawn while refreshing. */
	private static final int BAR_HEIGHT_DP = 4;

	private OnRefreshListener listener;
	private boolean refreshing;
	private int[] colors;

	private final int touchSlop;
	private final float triggerDistance;
	private float downY;
	private boolean dragging;

	/**
	 * Used when the layout is inflated from a layout file.
	 */
	public SwipeRefreshLayout(Context context, AttributeSet attrs) {
		// Only this constructor exists here; the support library class also has one taking just a
		// context.
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		triggerDistance = TRIGGER_DISTANCE_DP * getResources().getDisplayMetrics().density;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	/**
	 * Turns the refreshing state on or off; setting it does not call the listener.
	 */
	public void setRefreshing(boolean refreshing) {
		this.refreshing = refreshing;
		invalidate();
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	/**
	 * Older name of {@link #setColorSchemeResources(int...)}.
	 */
	public void setColorScheme(int... colorResIds) {
		setColorSchemeResources(colorResIds);
	}

	/**
	 * Sets the colors of the refresh indicator from color resource ids.
	 */
	@SuppressWarnings("deprecation")
	public void setColorSchemeResources(int... colorResIds) {
		colors = new int[colorResIds.length];
		for (int i = 0; i < colorResIds.length; i++) {
			colors[i] = getResources().getColor(colorResIds[i]);
		}
		invalidate();
	}

	/**
	 * True when the child can still scroll towards its top, so the gesture belongs to the child.
	 */
	private boolean canChildScrollUp() {
		View child = getChildCount() > 0 ? getChildAt(0) : null;
		return child != null && child.canScrollVertically(-1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!isEnabled() || refreshing || canChildScrollUp()) {
			return false;
		}
		// Only the first pointer is read; the support library follows the active pointer when
		// fingers change.
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (ev.getY() - downY > touchSlop) {
				dragging = true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isEnabled() || refreshing) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Reached only when no child took the touch; the gesture starts here.
			if (canChildScrollUp()) {
				return false;
			}
			downY = ev.getY();
			dragging = true;
			return true;
		case MotionEvent.ACTION_MOVE:
			return dragging;
		case MotionEvent.ACTION_UP:
			if (dragging && ev.getY() - downY > triggerDistance) {
				setRefreshing(true);
				if (listener != null) {
					listener.onRefresh();
				}
			}
			dragging = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			return true;
		}
		return dragging;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (refreshing && colors != null && colors.length > 0) {
			canvas.save();
			canvas.clipRect(0, 0, getWidth(), BAR_HEIGHT_DP * getResources().getDisplayMetrics().density);
			canvas.drawColor(colors[0]);
			canvas.restore();
		}
	}
}
