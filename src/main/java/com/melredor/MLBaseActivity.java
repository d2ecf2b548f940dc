/*
 * Base activity that runs full screen with the navigation bar hidden and closes the soft keyboard
 * when a touch lands outside the focused text field. onCreate applies the fullscreen flag and the
 * system UI flags before calling super.onCreate. A listener hides the navigation bar again three
 * seconds after it reappears.
 */
package com.melredor;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class MLBaseActivity extends Activity {

	private void hideKeyboard(IBinder token) {
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			if (im != null) {
				im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	/**
	 * Returns true only when v is an EditText and the touch lies strictly outside its window
	 * rectangle. For a 300x80 field at (100,200), a touch at (50,220) returns true, and a touch on
	 * an edge counts as outside.
	 */
	private boolean isShouldHideKeyboard(View v, MotionEvent event) {
		try {
			if (v != null && v instanceof EditText) {
				int[] leftTop = {0, 0};
				//获取输入框当前的location位置
				v.getLocationInWindow(leftTop);
				int left = leftTop[0];
				int top = leftTop[1];
				int bottom = top + v.getHeight();
				int right = left + v.getWidth();
				return !(event.getX() > left && event.getX() < right
						&& event.getY() > top && event.getY() < bottom);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only ACTION_DOWN is checked, and the event is still dispatched, so the tap also reaches
		// its target.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (v != null && isShouldHideKeyboard(v, ev)) {
				hideKeyboard(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	protected void hideBottomUIMenu() {
		if (getWindow() == null) return;
		// On KitKat and later this uses the sticky immersive flag set; older versions get the raw
		// constant instead.
		int uiOptions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
				? View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
				: 0x707;
		getWindow().getDecorView().setSystemUiVisibility(uiOptions);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Exceptions here are swallowed, so super.onCreate always runs.
		try {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

			hideBottomUIMenu();

			getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
				// 导航栏重新显示时延迟再次隐藏
				@Override
				public void onSystemUiVisibilityChange(int visibility) {
					if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
						new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
							@Override
							public void run() {
								hideBottomUIMenu();
							}
						}, 3 * 1000);
					}
				}
			});
		} catch (Exception e) {
		}
		super.onCreate(savedInstanceState);
	}
}
