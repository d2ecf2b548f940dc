/*
 * Process-wide controller that owns the floating ball's window. add() builds the WindowManager
 * layout params, creates an MLFloatingView and adds it to the window manager, replacing any view
 * added before. updateX, updateY and updateXY move the window and record the position that getX
 * and getY return. listener(), getView() and the update methods work on the view from the latest
 * add() or customView(), so one of those must run first.
 */
package com.melredor.sdk.ball;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.melredor.menusdk.UiUtil;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.ball.utils.GetApplication;
import com.melredor.sdk.ball.utils.SystemUtils;
import com.melredor.sdk.utils.ResourceHelper;
import com.melredor.sdk.utils.StringUtils;

@SuppressWarnings("deprecation")
public class FloatingView implements IFloatingView {
    final WindowManager windowManager;
    private final LayoutParams layoutParams;
    /**
     * magnetView is what the window holds and what updates move; floatingView keeps the concrete
     * type for alpha changes, and customView() can make the two differ.
     */
    private MLFloatingView floatingView;
    FloatingMagnetView magnetView;
    private int posX;
    private int posY;

    private static FloatingView instance;

    private FloatingView(Context context) {
        windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new LayoutParams();
    }

    /**
     * Only the first caller's context is used to fetch the WindowManager; later calls return the
     * same instance whatever context they pass.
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

    public FloatingView add() {
        Log.e("test", "add...");
        layoutParams.width = LayoutParams.WRAP_CONTENT;
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        // NOT_TOUCH_MODAL lets touches outside the ball reach the windows behind it, NOT_FOCUSABLE
        // leaves key focus with the app, and LAYOUT_NO_LIMITS lets the ball sit partly off screen
        // at negative coordinates.
        layoutParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL
                | LayoutParams.FLAG_NOT_FOCUSABLE
                | LayoutParams.FLAG_LAYOUT_NO_LIMITS;

        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        layoutParams.gravity = Gravity.START | Gravity.TOP;

        String sx = MLSDK.getInstance().getCache("int_floatview_x");
        String sy = MLSDK.getInstance().getCache("int_floatview_y");
        Log.d("sdf001", "int_floatview_x:" + sx + " int_floatview_y:" + sy);
        // Used when either cached coordinate is missing. x is a sixth of the max width in portrait
        // or orientation value 7, and a quarter otherwise (180 or 270 px at 1080). y is minus half
        // of 45 dp, so the ball starts partly above the top edge.
        if (StringUtils.isNullorEmpty(sy) || StringUtils.isNullorEmpty(sx)) {
            int ori = MLSDK.getInstance().getContext().getResources()
                    .getConfiguration().orientation;
            if(ori == Configuration.ORIENTATION_PORTRAIT || ori == 7){
                layoutParams.x = SystemUtils.getMaxWidth(GetApplication.get()) / 6;
            }else{
                layoutParams.x = SystemUtils.getMaxWidth(GetApplication.get()) / 4;
            }
            layoutParams.y = -UiUtil.dp2px(MLSDK.getInstance().getContext(), 45) / 2;
        } else {
            // Integer.valueOf throws on non-numeric cache text; the fallback puts the ball half
            // off the left edge at y = 80.
            try {
                layoutParams.x = Integer.valueOf(sx);
                layoutParams.y = Integer.valueOf(sy);
            } catch (Exception e) {
                layoutParams.x = -UiUtil.dp2px(MLSDK.getInstance().getContext(), 45) / 2;
                layoutParams.y = 80;
            }
        }

        if (SystemUtils.isFlag(MLSDK.getInstance().getContext())) {
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            SystemUtils.enableDisplayCutoutMode(layoutParams);
        }

        if ((layoutParams.gravity & Gravity.CENTER) == Gravity.CENTER) {
            SystemUtils.setCenter(layoutParams);
        }
        layoutParams.format = PixelFormat.RGBA_8888;

        // Removing the old view and adding the new one happen under one lock on this instance. Any
        // exception from removeView is ignored, so the new view is still added.
        synchronized (this) {
            try {
                if (magnetView != null) {
                    windowManager.removeView(magnetView);
                    magnetView = null;
                }
            } catch (Exception e) {
            }

            // The view is built on the application context and starts at half alpha; a down touch
            // raises it to full.
            floatingView = new MLFloatingView(GetApplication.get(),
                    ResourceHelper.getIdentifier(GetApplication.get()
                            .getApplicationContext(), "R.layout.ml_float_icon_view"));
            magnetView = floatingView;
            floatingView.setImageAlaph(0.5F);
            Log.d("test", "addViewToWindow..." + layoutParams.x);
            windowManager.addView(magnetView, layoutParams);
        }

        return this;
    }

    /**
     * Posting to the main looper runs the removal on the UI thread whatever thread calls this, and
     * the method returns before the removal happens.
     */
    public FloatingView remove() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new RemoveViewTask(this));
        return this;
    }

    @Override
    public FloatingView customView(@LayoutRes int resource) {
        return this;
    }

    @Override
    public FloatingView customView(FloatingMagnetView view) {
        magnetView = view;
        return this;
    }

    @Override
    public FloatingMagnetView getView() {
        return magnetView;
    }

    @Override
    public FloatingView icon(@DrawableRes int resource) {
        return this;
    }

    @Override
    public FloatingView layoutParams(ViewGroup.LayoutParams params) {
        return this;
    }

    @Override
    public FloatingView listener(MLFloatClickListener magnetViewListener) {
        // Without a view from add() or customView(), the listener is dropped with only a log line.
        if (magnetView == null) {
            Log.e("MLSDK", "mEnFloatingView is null");
        } else {
            magnetView.setMagnetViewListener(magnetViewListener);
        }

        return this;
    }

    @Override
    public void updateX(int x) {
        // posX and posY change only through the update methods, so getX and getY return 0 until
        // the first update, even after add().
        layoutParams.x = posX = x;
        windowManager.updateViewLayout(magnetView, layoutParams);
    }

    @Override
    public void updateY(int y) {
        layoutParams.y = posY = y;
        windowManager.updateViewLayout(magnetView, layoutParams);
    }

    @Override
    public void updateXY(int x, int y) {
        layoutParams.x = posX = x;
        layoutParams.y = posY = y;
        windowManager.updateViewLayout(magnetView, layoutParams);
    }

    @Override
    public int getX() {
        return posX;
    }

    @Override
    public int getY() {
        return posY;
    }

    /**
     * Works on floatingView, not magnetView, so a view set through customView() keeps its alpha.
     */
    public void setAlpha(float alpha) {
        if (floatingView != null) {
            floatingView.setImageAlaph(alpha);
        }
    }
}
