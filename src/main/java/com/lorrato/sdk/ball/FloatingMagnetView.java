/*
 * Touch-driven floating button that is dragged around the screen and snaps to the nearer side edge
 * on release. Drag moves go through the FloatingView singleton's updateXY, which moves the window,
 * and a release starts a 300 ms animator from the current x to the edge. A release that moved no
 * more than 8 dp on either axis counts as a click and goes to the MLFloatClickListener. Screen
 * size is read at construction, on configuration change and on every press, and a running snap is
 * cancelled when a new press starts.
 */
package com.lorrato.sdk.ball;

import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.lorrato.sdk.SLSDK;
import com.lorrato.sdk.ball.utils.SystemUtils;

public class FloatingMagnetView extends FrameLayout {

    /**
     * Current snap animation, or null; clearAnimator resets it so the next press skips the cancel.
     */
    ValueAnimator animator;
    private MLFloatClickListener clickListener;

    private long downTime;

    float downRawX,downRawY;

    private boolean magnetEnabled = true;
    public static final int MARGIN_EDGE = 13;

    private int screenHeight;
    private int statusBarHeight = SystemUtils.getStatusBarHeight(getContext());
    private TimeInterpolator interpolator;
    protected int mScreenWidth;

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

    static void clearAnimator(FloatingMagnetView view) {
        view.animator = null;
    }

    protected boolean isOnClickEvent() {
        // True when fewer than 300 ms have passed since downTime.
        return System.currentTimeMillis() - downTime < 300;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateSize();
    }
	@Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getRawX();
        float y = event.getRawY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
	            downRawX = x;
	            downRawY = y;
                
        		// Cancelling the previous snap keeps it from fighting the new drag.
        		if (this.animator != null && animator.isRunning()) {
                    animator.cancel();
                }
                updateSize();
                // Returning true on press is what makes the view receive the following move and up
                // events.
                return true;

            case MotionEvent.ACTION_UP:
            	// The position comes from the FloatingView cache, not from this view, so it
            	// reflects the last update call.
            	int currentX = FloatingView.get(SLSDK.getInstance().getContext()).getX();
            	
            	// Compares the view's center with the screen's middle: for a 1080 px screen and a
            	// 100 px view, x 600 gives 1300 > 1080 and snaps to 980, while x 400 gives 900 and
            	// snaps to 0.
            	int targetX;
            	
                // snap to the nearer horizontal edge
                if (currentX * 2 + getWidth() > mScreenWidth) {
            		targetX = mScreenWidth - getWidth();
            	} else {
            		targetX = 0;
            	}
            	
				// Each intermediate value goes to MagnetPositionListener; the decelerating
				// interpolator is created once and reused, slowing the motion near the edge.
				animator = ObjectAnimator.ofInt(currentX, targetX);
				animator.addUpdateListener(new MagnetPositionListener(this));
				if (interpolator == null) {
		            interpolator = new DecelerateInterpolator();
				}
				animator.setInterpolator(interpolator);
				animator.addListener(new MagnetAnimatorCancelListener(this));
				animator.setDuration(300).start();
				
				// The click threshold is 8 dp in pixels, for example 16 px at density 2.0;
				// movement beyond it on either axis means a drag, not a click.
				float slopEnough = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, SLSDK.getInstance().getContext().getResources().getDisplayMetrics());
				boolean moved = false;
				if (Math.abs(x - downRawX) > slopEnough
					|| Math.abs(y - downRawY) > slopEnough) {
					moved = true;
				}
				
				// The snap animation has already started when the click listener runs; without a
				// listener only a log line is written.
				if (!moved) {
					if (clickListener != null) {
						Log.e("test", "dealClickEvent");
						clickListener.onClick(this);
					} else {
						Log.e("test", "dealClickEvent is null");
					}
					return false;
				}
				
				break;
				
            case MotionEvent.ACTION_MOVE:
            	// Centers the view under the finger: raw x 500 with a 100 px wide view gives
            	// window x 450.
            	currentX = (int) (event.getRawX() - getWidth() / 2);
            	int currentY = (int) (event.getRawY() - getHeight() / 2);
            	
                FloatingView.get(SLSDK.getInstance().getContext()).updateXY(currentX, currentY);
                return false;
                
            default:
            	return false;
        }

        return false;
    }

    public void setMagnetViewListener(MLFloatClickListener magnetViewListener) {
        this.clickListener = magnetViewListener;
    }

    protected void updateSize() {
        // Caches the screen width used by the edge snap on release.
        mScreenWidth = SystemUtils.getMaxWidth(getContext());
        screenHeight = SystemUtils.getMaxHeight(getContext());
    }
}
