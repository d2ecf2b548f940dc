package com.solmevio.qszc.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Resizes the content root to the visible window height, so an on-screen keyboard does not cover
 * the content in fullscreen mode, where adjustResize has no effect.
 */
public class AndroidBug5497Workaround {

    // To use this class, simply invoke assistActivity() on an Activity that already has its content view set.

    public static void assistActivity (Activity activity) {
        // The instance is kept alive only by its layout listener, which is never removed.
        new AndroidBug5497Workaround(activity);
    }

    /**
     * Starts at 0, so the first layout pass always resizes.
     */
    private int usableHeightPrevious;
    private FrameLayout.LayoutParams frameLayoutParams;
    private View mChildOfContent;

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    possiblyResizeChildOfContent();
                }
            });
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        // The visible height excludes the area covered by the keyboard or system bars.
        return (r.bottom - r.top);
    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        if (usableHeightNow != usableHeightPrevious) {
            int usableRootHeight = mChildOfContent.getRootView().getHeight();
            int heightDifference = usableRootHeight - usableHeightNow;

            // A shrink of more than a quarter of the root height counts as the keyboard. For
            // example, with a root of 2000 and a visible height of 1200, the difference is 800 >
            // 500, so height becomes 1200. A difference of 100 counts as no keyboard, and height
            // becomes 2000.
            if (heightDifference > (usableRootHeight / 4)) {
                // keyboard probably just became visible adjust the size of mChildOfContent to be resized
                // only the height of the usableHeightNow rather than the height of the whole mChildOfContent
                frameLayoutParams.height = usableRootHeight - heightDifference;
            } else {
                // keyboard probably just became hidden adjust the size of mChildOfContent back
                // to the original height
                frameLayoutParams.height = usableRootHeight;
            }
            mChildOfContent.requestLayout();
            // Updated only on a change, so repeated layouts at the same height skip requestLayout
            // and avoid a layout loop.
            usableHeightPrevious = usableHeightNow;
        }
    }
}
