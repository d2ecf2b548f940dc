/*
 * Floating ball view that follows the finger as its own window and tells a tap from a drag. On a
 * down touch it cancels any running snap animation, refreshes the screen sizes and makes the ball
 * opaque. If that touch lands within half an icon of the top, left or right edge, it nudges the
 * window inward. Move events reposition the window through the FloatingView singleton. On release
 * it stores the y position, then posts either a scroll task or an animate task, and it calls the
 * click listener only for taps that began away from the edges.
 */
package com.melredor.sdk.ball;

import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.melredor.menusdk.UiUtil;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.ball.utils.SystemUtils;

public class FloatingMagnetView extends FrameLayout {
	private MLFloatClickListener clickListener;
	private Handler handler = new Handler();
	/**
	 * Set to 0 when the down touch was near an edge and 1 otherwise; on release only 1 counts as a
	 * click, and 0 stretches the animate delay to 1500 ms.
	 */
	int snapState;
	float downX, downY, touchX, touchY;
	private float viewX, viewY;
	private long touchDownTime;
	protected int mScreenWidth, maxWidth;
	int screenHeight;
	int maxHeight;
	int statusBarHeight = SystemUtils.getStatusBarHeight(MLSDK.getInstance()
			.getContext());

	int navigationBarHeight = UiUtil.getNavigationBarHeight(MLSDK.getInstance()
			.getContext());
	/**
	 * 45 dp in pixels; half of it is the edge margin tested on touch down.
	 */
	int iconSize = UiUtil.dp2px(MLSDK.getInstance().getContext(),
			45);
	ValueAnimator moveAnimator;
	TimeInterpolator interpolator;
	public static final int MARGIN_EDGE = 13;

	public FloatingMagnetView(Context context) {
		this(context, null);
	}

	public FloatingMagnetView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FloatingMagnetView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setClickable(true);

		updateSize();
	}

	static void moveToPosition(FloatingMagnetView view, int start) {
		view.startMoveAnimator(start);
	}

	// 吸边动画结束或取消后清掉动画
	static void onSnapCancelled(FloatingMagnetView view) {
		view.moveAnimator = null;
	}

	static void onSnapEnded(FloatingMagnetView view) {
		// Clearing the reference lets the next down touch skip the cancel step.
		view.moveAnimator = null;
	}

	// Animates an int value from the given start back to zero
	void startMoveAnimator(int start) {
		// The interpolator is created once and reused for every later snap.
		if (interpolator == null) {
			interpolator = new DecelerateInterpolator();
		}
		moveAnimator = ObjectAnimator.ofInt(new int[]{start, 0});
		moveAnimator.setInterpolator(interpolator);
		moveAnimator.addListener(new MagnetSnapListener(this));
		moveAnimator.setDuration(500L).start();
	}

	/**
	 * touchDownTime is set only on ACTION_DOWN, so this measures how long the current press has
	 * lasted; under 300 ms counts as a tap.
	 */
	protected boolean isOnClickEvent() {
		return System.currentTimeMillis() - touchDownTime < 300;
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Rotation changes the screen dimensions, so the cached sizes are refreshed before the
		// next drag is clamped against them.
		updateSize();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Raw screen coordinates are used because the window itself moves, so view-local
		// coordinates would shift under the finger.
		float x = event.getRawX();
		float y = event.getRawY();
		viewX = getX();
		viewY = getY();
		touchX = event.getRawX();
		touchY = event.getRawY();

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = x;
				downY = y;
				if (moveAnimator != null && moveAnimator.isRunning()) {
					moveAnimator.cancel();
				}
				updateSize();
				FloatingView.get(MLSDK.getInstance().getContext()).setAlpha(
						1.0F);
				touchDownTime = System.currentTimeMillis();
				int halfWidth = iconSize / 2;
				// Example at density 2: iconSize is 90 px and half is 45. A touch at y=20 moves
				// the window to y=80, and the top test wins over the left. A touch at x=30 moves
				// it to x=80. With maxWidth 1080, a touch at x=1050 moves it to x=1080-135=945.
				if (touchX <= halfWidth
						|| Math.abs(SystemUtils.getMaxWidth(getContext())
								- touchX) < halfWidth || touchY <= halfWidth) {
					snapState = 0;

					if (touchY <= halfWidth) {
						FloatingView.get(MLSDK.getInstance().getContext()).updateY(
								80);
					} else if (touchX <= halfWidth) {
						FloatingView.get(MLSDK.getInstance().getContext()).updateX(
								80);
					} else {
						FloatingView.get(MLSDK.getInstance().getContext()).updateX(
								maxWidth - halfWidth * 3);
					}
				} else {
					snapState = 1;
				}

				Log.d("sdf001", "clickTime：" + snapState);
				break;
			case MotionEvent.ACTION_MOVE:
				// Subtracting half the view's size centres the window under the finger.
				int curX = (int) (event.getRawX() - getWidth() / 2);
				int curY = (int) (event.getRawY() - getHeight() / 2);
				// Clamps keep the ball on screen; out-of-range values jump to fixed offsets, except
				// at the right edge, where the whole ball stays on screen.
				if (curY < 0) {
					curY = statusBarHeight;
				}

				// Example: screenHeight 2000 and status bar 60, so any curY above 1940 becomes
				// 1910.
				if (curY > screenHeight - statusBarHeight) {
					curY = screenHeight - 90;
				}

				if (curX > mScreenWidth - getWidth() / 2) {
					curX = mScreenWidth - getWidth();
				}

				if (curX < 0) {
					curX = 40;
				}
				FloatingView.get(MLSDK.getInstance().getContext()).updateXY(curX, curY);

				break;
			case MotionEvent.ACTION_UP:
				int endX = (int) event.getRawX();
				// add() reads this key back when the ball is rebuilt; the x key is not written
				// here.
				MLSDK.getInstance().setCache("int_floatview_y", (int) event.getRawY() + "");
				// A release counts as a drag if the press lasted 300 ms or more, or the finger
				// moved more than 8 dp on either axis from the down point (24 px at density 3).
				boolean isDrag = !isOnClickEvent();
				isDrag = isDrag
						|| Math.abs(x - downX) > TypedValue
						.applyDimension(
								TypedValue.COMPLEX_UNIT_DIP,
								8,
								MLSDK.getInstance()
										.getContext()
										.getResources()
										.getDisplayMetrics());
				isDrag = isDrag
						|| Math.abs(y - downY) > TypedValue
						.applyDimension(
								TypedValue.COMPLEX_UNIT_DIP,
								8,
								MLSDK.getInstance()
										.getContext()
										.getResources()
										.getDisplayMetrics());

				// Drags post MagnetScrollTask after 500 ms and skip the click path entirely.
				if (isDrag) {
					MagnetScrollTask task = new MagnetScrollTask(this, endX);
					handler.postDelayed(task, 500);
					break;
				}

				// Taps post MagnetAnimateTask after 200 ms, or after 1500 ms when the touch began
				// at an edge and the window was nudged.
				long delayTime = 200;

				if (snapState == 0) {
					delayTime = 1500;
				}

				MagnetAnimateTask autoAnimateTask = new MagnetAnimateTask(this, endX);
				handler.postDelayed(autoAnimateTask, delayTime);

				// A press that started at an edge is never delivered as a click, even when it was
				// short.
				if (snapState == 1) {
					if (clickListener != null) {
						Log.e("test", "dealClickEvent");
						clickListener.onClick(this);
						break;
					}
					Log.e("test", "dealClickEvent is null");
					break;
				}

				break;

		}
		return false;
	}

	public void setMagnetViewListener(MLFloatClickListener clickListener) {
		this.clickListener = clickListener;
	}

	/**
	 * maxWidth drives the right-edge nudge on touch down, while mScreenWidth and screenHeight
	 * drive the clamps during a drag.
	 */
	protected void updateSize() {
		maxWidth = SystemUtils.getMaxWidth(getContext());
		maxHeight = SystemUtils.getMaxHeight(getContext());

		mScreenWidth = UiUtil.getScreenSize(MLSDK.getInstance().getContext())[0];
		screenHeight = UiUtil.getScreenSize(MLSDK.getInstance().getContext())[1];
	}
}
