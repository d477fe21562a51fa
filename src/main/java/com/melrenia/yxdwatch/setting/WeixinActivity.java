/*
 * Shows a static info screen with a titled header whose back button closes the activity.
 */
package com.melrenia.yxdwatch.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melrenia.yxdwatch.R;

/**
 * 微信公众号（关于页面进入）：说明关注方式
 */
public class WeixinActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weixin);
        ((TextView) findViewById(R.id.public_head_title)).setText(R.string.weixin_title);
        findViewById(R.id.public_head_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener, so any click here finishes the
        // activity.
        finish();
    }
}
