/*
 * Splash screen that fades its image in over two seconds and attaches a SplashAnimationListener to
 * that fade. The layout and image are looked up by resource name at runtime, so ml_splash and
 * ml_splash_img must exist in the host package. startGameActivity opens the game's main activity
 * by class name and closes the splash.
 */
package com.melredor.sdk;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melredor.MLBaseActivity;

public class SplashActivity extends MLBaseActivity {

    // 跳转到游戏主界面并关闭闪屏
    static void startGameActivity(SplashActivity activity) {
        try {
            // The game activity is found by name at runtime; if the class is absent, the error is
            // printed and the splash stays open.
            Class gameActivity = Class.forName("com.solmevio.qszc.solnomex.MainActivity");
            activity.startActivity(new Intent(activity, gameActivity));
            activity.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(this.getResources().getIdentifier("ml_splash", "layout", this.getPackageName()));

        /*
         * 创建出一个alpha属性为0 到 1的 透明度动画对象
         */
        AlphaAnimation alpha = new AlphaAnimation(0f, 1.0f);
        alpha.setRepeatMode(AlphaAnimation.REVERSE);
        alpha.setRepeatCount(0);
        alpha.setDuration(2 * 1000);// 设置时长2两秒 ，单位毫秒


        int imgId = this.getResources().getIdentifier("ml_splash_img", "id", this.getPackageName());
        ImageView view = ((ImageView) findViewById(imgId));
        // When the id is not found in the current content, the layout is inflated again without a
        // parent and its first child is taken as the image view.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(SplashActivity.this);
            int relayoutId =
                    getResources().getIdentifier(
                            "ml_splash", "layout", getPackageName());
            RelativeLayout relative = (RelativeLayout) inflater.inflate(
                    relayoutId, null);
            view = (ImageView) relative.getChildAt(0);
        }
        view.setAnimation(alpha);

       alpha.setAnimationListener(new SplashAnimationListener(this));
    }
}
