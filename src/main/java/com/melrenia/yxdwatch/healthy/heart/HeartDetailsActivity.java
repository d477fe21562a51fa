/*
 * Shows one heart-rate record picked from the history list. onCreate binds the views, then
 * showDetails reads the date and value strings that HeartHistoryActivity put into the launching
 * intent under DATE_KEY and DIASTOLIC_KEY and writes them into two text views. The back button in
 * the shared header closes the screen.
 */
package com.melrenia.yxdwatch.healthy.heart;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.TextView;

import com.melrenia.yxdwatch.R;

public class HeartDetailsActivity extends Activity implements View.OnClickListener {

    TextView dateText, heartText; // 日期, 及该次测量的心率
    TextView titleText; // 头部标题
    private CardView headCard; // 头部CardView

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_heart_details);
        initViews();
        showDetails();
    }

    private void initViews() {
        dateText = (TextView) findViewById(R.id.heart_details_date);
        heartText = (TextView) findViewById(R.id.heart_details_heart);

        findViewById(R.id.public_head_back).setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.public_head_title);
        titleText.setText(getString(R.string.healthdy_heart_title));

        headCard = (CardView) findViewById(R.id.include_head);
        // setElevation exists only from API 21 on, so older devices keep the card's default
        // shadow; zero flattens the header against the page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            headCard.setElevation(0);
        }
    }

    //  显示每个包的详细数据
    void showDetails() {
        Bundle bundle = getIntent().getExtras();
        String date = bundle.getString(HeartHistoryActivity.DATE_KEY);
        // The heart value travels under DIASTOLIC_KEY, the same key the history list uses when it
        // starts this screen.
        String heart = bundle.getString(HeartHistoryActivity.DIASTOLIC_KEY);

        dateText.setText(date);
        heartText.setText(heart);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.public_head_back:  // 返回
                finish(); break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
