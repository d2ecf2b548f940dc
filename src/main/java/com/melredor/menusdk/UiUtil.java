/*
 * Static helpers that convert dp to pixels and read display metrics from a Context's resources.
 */
package com.melredor.menusdk;

import android.content.Context;
import android.util.DisplayMetrics;

public class UiUtil {

    public static int dp2px(Context context, int dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
        // plus 0.5 gives 5 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    // 导航栏高度，没有时为 0
    public static int getNavigationBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    // 屏幕宽高（像素）
    public static int[] getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Width and height follow the current orientation of the display metrics.
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }
}
