package com.lorrato.sdk.ball;

import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.view.ViewGroup;

/**
 * 类描述:悬浮窗接口
 */
public interface IFloatingView {

    /**
     * set custom view
     * @param view
     *            custom view
     */
    FloatingView customView(FloatingMagnetView view);

    /**
     * add custom view layout id
     * @param layoutId
     */
    FloatingView customView(@LayoutRes int layoutId);

    /**
     * event listener
     */
    FloatingView listener(MLFloatClickListener listener);

    /**
     * the layout params of the float view
     * @param params WindowManager.LayoutParams
     */
    FloatingView layoutParams(ViewGroup.LayoutParams params);

    /**
     * setIconImage
     * @param resId
     */
    FloatingView icon(@DrawableRes int resId);

    /**
     * show window
     */
    FloatingView add();

    /**
     * removeView
     */
    FloatingView remove();
    
    /**
     * Returns null until add or customView has set a view.
     */
    FloatingMagnetView getView();
    
    /**
     * Position setters move the window and update the cached x and y that getX and getY return.
     */
    void updateX(int x);
    void updateY(int y);
    void updateXY(int x, int y);
    
    int getX();
    int getY();
}
