/*
 * Shows one measurement record chosen on the history screen: onCreate looks up the views, then
 * fills the date, heart rate, systolic and diastolic TextViews from the launching intent's extras,
 * which are read under the keys defined in MesureHistoryActivity. initViews must run before
 * showMeasure because showMeasure writes into the fields that initViews assigns. The header's back
 * button finishes the screen.
 */
package com.melrenia.yxdwatch.healthy.mesure;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.TextView;

import com.melrenia.yxdwatch.R;

public class MesureDetailsActivity extends Activity implements View.OnClickListener {
    TextView dateText;
    TextView heartText;
    TextView systolicText;
    TextView diastolicText;
    TextView titleText;
    private CardView headCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mesure_details);
        initViews();
        showMeasure();
    }

    private void initViews() {
        dateText = (TextView) findViewById(R.id.mesure_details_date);
        heartText = (TextView) findViewById(R.id.mesure_history_heart);
        systolicText = (TextView) findViewById(R.id.mesure_details_systolic);
        diastolicText = (TextView) findViewById(R.id.mesure_details_diastolic);
        findViewById(R.id.public_head_back).setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.public_head_title);
        titleText.setText(getString(R.string.health_mesure_history));
        headCard = (CardView) findViewById(R.id.include_head);
        // setElevation exists only from API 21, so on older devices the header card keeps its
        // layout elevation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            headCard.setElevation(0);
        }
    }

    /**
     * Expects the intent to carry an extras Bundle; a key that is absent reads as null, and
     * setText shows null as empty text.
     */
    void showMeasure() {
        Bundle extras = getIntent().getExtras();
        String date = extras.getString(MesureHistoryActivity.EXTRA_DATE);
        String heart = extras.getString(MesureHistoryActivity.EXTRA_HEART);
        String systolic = extras.getString(MesureHistoryActivity.EXTRA_SYSTOLIC);
        String diastolic = extras.getString(MesureHistoryActivity.EXTRA_DIASTOLIC);

        dateText.setText(date);
        heartText.setText(heart);
        systolicText.setText(systolic);
        diastolicText.setText(diastolic);
    }

    /**
     * Only the header back button is registered with this listener, so any other id falls through
     * and nothing happens.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.public_head_back:
                finish();
                break;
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
