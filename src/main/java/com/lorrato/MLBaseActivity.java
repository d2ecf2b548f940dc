/*
 * Base activity that runs its screen full screen with the system bars hidden, and closes the soft
 * keyboard when a touch lands outside the focused text field. On each ACTION_DOWN,
 * dispatchTouchEvent compares the touch with the focused view's bounds in the window and hides the
 * keyboard before passing the event on. onCreate sets the full-screen window flag and system UI
 * visibility before calling super.onCreate, then registers a listener for visibility changes.
 */
package com.lorrato;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class MLBaseActivity extends Activity {
	private void hideKeyboard(IBinder token) {
	    if (token != null) {
	      InputMethodManager im = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
	      if (im != null)
	        im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
	    }
	}

	/**
	 * Returns true only when view is an EditText and the touch falls on or outside its bounds in
	 * window coordinates. Any other view, or an exception, gives false. Example: a field at left
	 * 100 with width 200 spans 100..300, so a touch at x=300 counts as outside.
	 */
	private boolean isShouldHideKeyboard(View view, MotionEvent ev) {
	    try {
	      if ((view != null) && ((view instanceof EditText))) {
	        int[] location = new int[2];
	        view.getLocationInWindow(location);
	        int left = location[0];
	        int top = location[1];
	        int bottom = top + view.getHeight();
	        int right = left + view.getWidth();

	        if ((ev.getX() <= left) || (ev.getX() >= right) || (ev.getY() <= top) || (ev.getY() >= bottom))
	          return true;
	      }
	    }
	    catch (Exception e)
	    {
	      e.printStackTrace();
	    }

	    return false;
	}
	
	@Override  
    public boolean dispatchTouchEvent(MotionEvent ev) {  
		if (ev.getAction() == MotionEvent.ACTION_DOWN) { 
			View v = getCurrentFocus();  
            if (v != null && isShouldHideKeyboard(v, ev)) {
				hideKeyboard(v.getWindowToken()); // 点空闲区域关闭软键盘
			} 
		}
        // The event always continues through normal dispatch, so hiding the keyboard never
        // swallows the touch.
        return super.dispatchTouchEvent(ev);  
    }
	
	protected void hideBottomUIMenu() {
		if (getWindow() == null)
            return;
		// Both branches hide the status and navigation bars. API 19 and up adds sticky immersive
		// mode; older versions add low-profile mode instead.
		int version = Build.VERSION.SDK_INT;
		int flag;
        if(version >= Build.VERSION_CODES.KITKAT)//19表示4.4
        {
        	flag = View.SYSTEM_UI_FLAG_FULLSCREEN | 
        			View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
    				View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
    				View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
    				View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
    				View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        else//4.4以下移除虚拟按键的方法
        {
    		flag = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
    				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    				| View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(flag);
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window flags and decor visibility are set before super.onCreate, so a subclass that
		// calls setContentView after super.onCreate gets a window that is already full screen.
		getWindow().setFlags(  
                WindowManager.LayoutParams.FLAG_FULLSCREEN,   
                WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		//set it to be full screen
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
		// setSystemUiVisibility replaces the flags, so this call overwrites the two flags set just
		// above with its fuller set.
		hideBottomUIMenu();
		getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new SystemUiVisibilityListener(this));
		super.onCreate(savedInstanceState);
	}
}
