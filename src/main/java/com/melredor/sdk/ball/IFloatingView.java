/*
 * Chainable contract for the floating ball controller: configuration calls return the
 * FloatingView, the update methods move the window, and getX and getY report the last position
 * set.
 */
package com.melredor.sdk.ball;

import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.view.ViewGroup;

public interface IFloatingView {
	FloatingView add();

	FloatingView customView(@LayoutRes int resource);

	FloatingView customView(FloatingMagnetView magnetView);

	FloatingMagnetView getView();

	FloatingView icon(@DrawableRes int resource);

	FloatingView layoutParams(ViewGroup.LayoutParams params);

	FloatingView listener(MLFloatClickListener magnetViewListener);

	FloatingView remove();

	void updateX(int x);

	void updateY(int y);

	void updateXY(int x, int y);

	int getX();

	int getY();
}
