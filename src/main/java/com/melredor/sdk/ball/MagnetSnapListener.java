/*
 * Listens to the magnet view's snap animation. On cancel it strips the move animator's listeners
 * and reports the cancel. On end it works out where the ball should rest from the last touch point
 * and the screen size fields, and pushes that x and y into the FloatingView singleton. It then
 * sets the ball to half opacity and writes both numbers to the SDK cache under int_floatview_x and
 * int_floatview_y. The rest position depends on orientation and on which screen region the touch
 * ended in: the left or right half parks the ball half past that side edge, and the top band parks
 * it half above the top edge.
 */
package com.melredor.sdk.ball;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.res.Configuration;

import com.melredor.sdk.MLSDK;
import com.melredor.sdk.log.LogUtil;

final class MagnetSnapListener extends AnimatorListenerAdapter {
    private final FloatingMagnetView magnetView;

    MagnetSnapListener(FloatingMagnetView view) {
        this.magnetView = view;
    }

    /**
     * Clears every update and lifecycle listener on the shared move animator, this one included,
     * so a cancelled snap delivers no further callbacks, then hands off to onSnapCancelled.
     */
    public final void onAnimationCancel(Animator animator) {
        this.magnetView.moveAnimator.removeAllUpdateListeners();
        this.magnetView.moveAnimator.removeAllListeners();
        FloatingMagnetView.onSnapCancelled(this.magnetView);
    }

    public final void onAnimationEnd(Animator animator) {
        super.onAnimationEnd(animator);
        // onSnapEnded runs first, so the position math below reads touchX, touchY and the size
        // fields as they stand after it.
        FloatingMagnetView.onSnapEnded(this.magnetView);
        LogUtil.d("imgHeight:" + this.magnetView.iconSize);
        LogUtil.d("mStatusBarHeight:" + this.magnetView.statusBarHeight);
        LogUtil.d("navigationHeight:" + this.magnetView.navigationBarHeight);
        LogUtil.d("mScreenWidth:" + this.magnetView.mScreenWidth );
        LogUtil.d("mScreenHeight:" + this.magnetView.screenHeight);
        LogUtil.d("screenWidth:" + this.magnetView.maxWidth);
        LogUtil.d("screenHeight:" + this.magnetView.maxHeight);
        // The docked coordinates; every branch below assigns both before they are logged and
        // cached.
        int int_floatview_x = 0;
        int int_floatview_y = 0;
        // The first block handles any orientation other than portrait and the value 7; the else
        // block handles those two.
        if (MLSDK.getInstance().getContext().getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT && MLSDK.getInstance().getContext().getResources().getConfiguration().orientation != 7) {
            // The touch is in the left half and more than statusBarHeight + 80 down, so the ball
            // is parked half the icon past the left edge at the touch y.
            if (this.magnetView.touchX < this.magnetView.mScreenWidth / 2 && this.magnetView.touchY > this.magnetView.statusBarHeight + 80) {
                int_floatview_x = 0 - this.magnetView.iconSize / 2;
                int_floatview_y = (int) this.magnetView.touchY;
                // A y strictly inside the middle third moves up to a quarter of the screen height,
                // and touchY itself is rewritten. For example, screenHeight 1080 gives the band
                // 360 to 720, so a y of 500 becomes 270.
                if (int_floatview_y > this.magnetView.screenHeight / 3 && int_floatview_y < this.magnetView.screenHeight * 2 / 3){
                    this.magnetView.touchY = this.magnetView.screenHeight / 4;
                    FloatingView.get(MLSDK.getInstance().getContext()).updateY((int) this.magnetView.touchY);
                    int_floatview_y = (int) this.magnetView.touchY;
                }
                // A y past screenHeight minus the status bar and the icon snaps to four fifths of
                // the height, for example 864 when the height is 1080.
                if(int_floatview_y > this.magnetView.screenHeight - this.magnetView.statusBarHeight - this.magnetView.iconSize){
                    int_floatview_y = this.magnetView.screenHeight * 4 / 5;
                    FloatingView.get(MLSDK.getInstance().getContext()).updateY(int_floatview_y);
                }
                FloatingView.get(MLSDK.getInstance().getContext()).updateX(int_floatview_x);
            } else if (this.magnetView.touchX > this.magnetView.mScreenWidth / 2 && this.magnetView.touchY > this.magnetView.statusBarHeight + 80) {
                // The right-half dock measures the edge from maxWidth rather than mScreenWidth,
                // and its bottom limit also subtracts navigationBarHeight.
                int_floatview_x = this.magnetView.maxWidth - this.magnetView.iconSize / 2;
                int_floatview_y = (int) this.magnetView.touchY;
                if (int_floatview_y > this.magnetView.screenHeight / 3 && int_floatview_y < this.magnetView.screenHeight * 2 / 3){
                    this.magnetView.touchY = this.magnetView.screenHeight / 4;
                    FloatingView.get(MLSDK.getInstance().getContext()).updateY((int) this.magnetView.touchY);
                    int_floatview_y = (int) this.magnetView.touchY;
                }
                if(int_floatview_y > this.magnetView.screenHeight - this.magnetView.statusBarHeight - this.magnetView.iconSize - this.magnetView.navigationBarHeight) {
                    int_floatview_y = this.magnetView.screenHeight * 4 / 5;
                    FloatingView.get(MLSDK.getInstance().getContext()).updateY(int_floatview_y);
                }
                FloatingView.get(MLSDK.getInstance().getContext()).updateX(int_floatview_x);
            } else if (this.magnetView.touchY < this.magnetView.statusBarHeight + 120) {
                int_floatview_x = (int) this.magnetView.touchX;
                if(this.magnetView.touchX < 40 || this.magnetView.touchX > this.magnetView.mScreenWidth - 40){
                    int_floatview_x = 80;
                }
                int_floatview_y = 0 - this.magnetView.getHeight() / 2;
                FloatingView.get(MLSDK.getInstance().getContext()).updateX(int_floatview_x);
                FloatingView.get(MLSDK.getInstance().getContext()).updateY(int_floatview_y);
            } else {

                // This leaves the cases below the top band where x is exactly half the width. They
                // dock to the left with an extra statusBarHeight beyond half the icon, then take
                // the same middle-third and bottom rules as the left branch.
                int_floatview_x = 0 - this.magnetView.iconSize / 2 - this.magnetView.statusBarHeight;
                int_floatview_y = (int) this.magnetView.touchY;
                if (int_floatview_y > this.magnetView.screenHeight / 3 && int_floatview_y < this.magnetView.screenHeight * 2 / 3){
                    this.magnetView.touchY = this.magnetView.screenHeight / 4;
                    FloatingView.get(MLSDK.getInstance().getContext()).updateY((int) this.magnetView.touchY);
                    int_floatview_y = (int) this.magnetView.touchY;
                }
                if(int_floatview_y > this.magnetView.screenHeight - this.magnetView.statusBarHeight - this.magnetView.iconSize){
                    int_floatview_y = this.magnetView.screenHeight * 4 / 5;
                    FloatingView.get(MLSDK.getInstance().getContext()).updateY(int_floatview_y);
                }
                FloatingView.get(MLSDK.getInstance().getContext()).updateX(int_floatview_x);
            }
        } else{
            // Portrait path: there is no middle-third adjustment, the bottom limit always
            // subtracts navigationBarHeight, and the updates are applied once after the branches.
            if (this.magnetView.touchX < this.magnetView.mScreenWidth / 2 && this.magnetView.touchY > this.magnetView.statusBarHeight + 80) {
                int_floatview_x = 0 - this.magnetView.iconSize / 2;
                int_floatview_y = (int) this.magnetView.touchY;
                if(int_floatview_y > this.magnetView.screenHeight - this.magnetView.statusBarHeight - this.magnetView.iconSize - this.magnetView.navigationBarHeight) {
                    int_floatview_y = this.magnetView.screenHeight * 4 / 5;
                }
            } else if (this.magnetView.touchX > this.magnetView.mScreenWidth / 2 && this.magnetView.touchY > this.magnetView.statusBarHeight + 80) {
                // Here the right edge comes from mScreenWidth rather than maxWidth.
                int_floatview_x = this.magnetView.mScreenWidth - this.magnetView.iconSize / 2;
                int_floatview_y = (int) this.magnetView.touchY;
                if(int_floatview_y > this.magnetView.screenHeight - this.magnetView.statusBarHeight - this.magnetView.iconSize - this.magnetView.navigationBarHeight) {
                    int_floatview_y = this.magnetView.screenHeight * 4 / 5;
                }
            } else {
                // Top-docking case. An x inside the middle third moves to one third of the width
                // minus the icon; width 1080 with icon 120 gives 240. An x within one icon of
                // either edge is clamped to one icon in from that edge.
                int_floatview_x = (int) this.magnetView.touchX;
                if (this.magnetView.touchX > this.magnetView.mScreenWidth / 3 && this.magnetView.touchX < this.magnetView.mScreenWidth * 2 / 3) {
                    int_floatview_x = this.magnetView.mScreenWidth / 3 - this.magnetView.iconSize;
                }else if(this.magnetView.touchX < this.magnetView.iconSize || this.magnetView.touchX > this.magnetView.mScreenWidth - this.magnetView.iconSize){
                    if (this.magnetView.touchX < this.magnetView.iconSize){
                        int_floatview_x = this.magnetView.iconSize;
                    }
                    if (this.magnetView.touchX > this.magnetView.mScreenWidth - this.magnetView.iconSize){
                        int_floatview_x = this.magnetView.mScreenWidth - this.magnetView.iconSize;
                    }
                }
                int_floatview_y = 0 - this.magnetView.iconSize / 2;
                // These updates are repeated with the same values after the branches.
                FloatingView.get(MLSDK.getInstance().getContext()).updateX(int_floatview_x);
                FloatingView.get(MLSDK.getInstance().getContext()).updateY(int_floatview_y);
            }

            FloatingView.get(MLSDK.getInstance().getContext()).updateX(int_floatview_x);
            FloatingView.get(MLSDK.getInstance().getContext()).updateY(int_floatview_y);
        }
        LogUtil.d("int_floatview_x:" + int_floatview_x);
        LogUtil.d("int_floatview_y:" + int_floatview_y);
        // Half opacity and the cached coordinates apply after every branch; the cache stores the
        // numbers as decimal strings.
        FloatingView.get(MLSDK.getInstance().getContext()).setAlpha(0.5f);
        MLSDK.getInstance().setCache("int_floatview_x", int_floatview_x + "");
        MLSDK.getInstance().setCache("int_floatview_y", int_floatview_y + "");
    }
}
