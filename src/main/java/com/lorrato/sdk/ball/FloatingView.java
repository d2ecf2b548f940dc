/*
 * Process-wide singleton that owns the floating button's window: add creates an MLFloatingView on
 * the application context and attaches it at the top-left with an 80 px downward offset, the
 * update methods move it, and remove posts FloatingViewRemoveTask to the main looper. The x and y
 * fields cache the last values passed to the update methods and are what getX and getY return, so
 * FloatingMagnetView reads its position from here. The window manager comes from the context of
 * the first get call.
 */
package com.lorrato.sdk.ball;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.lorrato.sdk.SLSDK;
import com.syvador.utils.ResourceHelper;

public class FloatingView implements IFloatingView {

	private static FloatingView instance = null;
	
	private final WindowManager.LayoutParams layoutParams; 
    final WindowManager windowManager;
	FloatingMagnetView view;
	
	private int x = 0;
	private int y = 0;
	

	/**
	 * Double-checked creation under the class lock; contexts passed after the first are ignored.
	 */
	public static FloatingView get(Context context) {
		if (instance == null) {
			synchronized (FloatingView.class) {
				if (instance == null) {
					instance = new FloatingView(context);
				}
			}
		}
		return instance;
	}

	private FloatingView(Context context) {
		windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		layoutParams = new WindowManager.LayoutParams();
	}

	@Override
	public FloatingView add() {
		Log.e("test", "add...");
		
		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// The window neither takes focus nor blocks touches outside it, so the game underneath
		// keeps receiving input.
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		
		layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;

		// default position
		layoutParams.gravity = Gravity.TOP | Gravity.START;
		
		layoutParams.x = 0;
		layoutParams.y = 80;		

		layoutParams.format = PixelFormat.RGBA_8888;

		synchronized (this) {
			// The view is created and attached only when none is stored, so repeated add calls
			// reset the layout params but add no second view.
			if (this.view == null) {
				this.view = new MLFloatingView(SLSDK.getInstance().getApplication(), ResourceHelper.getIdentifier(SLSDK.getInstance().getApplication(), "R.layout.ml_float_icon_view"));				
				Log.e("MLSDK", "addViewToWindow...");
				this.windowManager.addView(this.view, this.layoutParams);
			}

			return this;
		}
	}
	
	@Override
	public FloatingView customView(@LayoutRes int layoutId) {
		
		return this;
	}

	@Override
	public FloatingView customView(FloatingMagnetView magnetView) {
		// Only stores the reference; the view is not attached to the window here.
		this.view = magnetView;
		return this;
	}
	
	

	@Override
	public FloatingMagnetView getView() {
		return this.view;
	}

	@Override
	public FloatingView icon(@DrawableRes int drawableId) {
		return this;
	}

	@Override
	public FloatingView layoutParams(ViewGroup.LayoutParams params) {
		return this;
	}

	@Override
	public FloatingView listener(MLFloatClickListener listener) {
		// listener must come after add, since with no view the listener is dropped and only an
		// error is logged.
		if(this.view != null) {
			this.view.setMagnetViewListener(listener);
		} else {
			Log.e("MLSDK", "mEnFloatingView is null");
		}

		return this;
	}

	@Override
	public FloatingView remove() {
		// Removal is posted to the main looper so it can be requested from any thread.
		new Handler(Looper.getMainLooper()).post(new FloatingViewRemoveTask(this));
		return this;
	}

	@Override
	public void updateX(int x){
		this.x = x;
		layoutParams.x = x;
		// Requires the view to be attached by add; each update writes both the cache and the
		// layout params before relayout.
		this.windowManager.updateViewLayout(this.view, layoutParams);
	}

	@Override
	public void updateXY(int x, int y){
		this.x = x;
		layoutParams.x = x;
		this.y = y;
		layoutParams.y = y;
		
		this.windowManager.updateViewLayout(this.view, layoutParams);
	}

	@Override
	public void updateY(int y){
		this.y = y;
		layoutParams.y = y;
		
		this.windowManager.updateViewLayout(this.view, layoutParams);
	}

	@Override
	public int getX() {
		return this.x;
	}

	@Override
	public int getY() {
		return this.y;
	}
	
	
}
