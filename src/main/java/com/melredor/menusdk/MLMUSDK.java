/*
 * Lazily created singleton that lays a floating text button over an activity's content view. init
 * must store the activity before showMenuView, which otherwise returns without doing anything. The
 * button is added once, because menuView stays set afterwards. Tapping it starts KFActivity with
 * the extra kf=hwkf.
 */
package com.melredor.menusdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 悬浮菜单：在游戏页面上显示“客服”按钮，点击打开 KFActivity。
 */
public class MLMUSDK {
    private static MLMUSDK instance;
    private Activity activity;
    TextView menuView;

    public static MLMUSDK getInstance() {
        if (instance == null) {
            instance = new MLMUSDK();
        }
        return instance;
    }

    public void init(Activity activity) {
        this.activity = activity;
    }

    // y: 菜单距顶部的距离（dp）
    public void showMenuView(float y) {
        // A second call is ignored while menuView exists, so moving the button to a new y needs a
        // new view.
        if (activity == null || menuView != null) {
            return;
        }
        menuView = new TextView(activity);
        menuView.setText("客服");
        menuView.setTextColor(Color.WHITE);
        menuView.setBackgroundColor(0xCC2384A8);
        int padding = UiUtil.dp2px(activity, 8);
        menuView.setPadding(padding, padding, padding, padding);
        menuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, KFActivity.class);
                intent.putExtra("kf", "hwkf");
                activity.startActivity(intent);
            }
        });
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
        // y is cut down to whole dp before conversion. For example, y 40.7 at density 2 gives
        // (int)(40*2+0.5) = 80 px from the top, in the top-right corner.
        params.topMargin = UiUtil.dp2px(activity, (int) y);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(menuView, params);
    }
}
