/*
 * Builds a notice screen in code, with no layout resource, from a JSON string passed as an extra;
 * a tap closes it.
 */
package com.solnomex.account;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;

/**
 * 游戏公告：extra "data" 是公告接口的回复，显示其 data.title 和 data.content，点击关闭
 */
public class HwNoticeActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView noticeView = new TextView(this);
        noticeView.setPadding(40, 40, 40, 40);
        try {
            // The extra is parsed as the whole reply and its nested data object read; bad JSON or
            // no data object leaves a blank view.
            JSONObject data = new JSONObject(getIntent().getStringExtra("data")).getJSONObject("data");
            // optString gives "" for absent keys, so a missing title or content shows empty
            // instead of failing.
            setTitle(data.optString("title"));
            noticeView.setText(data.optString("content"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Set after the try, so the screen still closes on tap when parsing failed.
        noticeView.setOnClickListener(this);
        setContentView(noticeView);
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
