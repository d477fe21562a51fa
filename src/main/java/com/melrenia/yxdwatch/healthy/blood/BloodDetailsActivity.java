/*
 * Displays a single blood-pressure record whose date, diastolic and systolic values arrive as
 * string extras, and closes when the header back button is tapped. onCreate sets the layout, then
 * initViews binds the views, then fillData fills them. The views must be bound before any text is
 * set.
 */
package com.melrenia.yxdwatch.healthy.blood;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.TextView;

import com.melrenia.yxdwatch.R;

/**
 * 血压 记录 
 *
 */
public class BloodDetailsActivity extends Activity implements View.OnClickListener {
	
	TextView dateView, systolicView, diastolicView, titleView;
	private CardView headCard;;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blood_details);
		initViews();
		fillData();
	}
	private void initViews() {
	    dateView = (TextView) findViewById(R.id.blood_details_date);
		diastolicView = (TextView) findViewById(R.id.blood_details_diastolic);
		systolicView = (TextView) findViewById(R.id.blood_details_systolic);
		findViewById(R.id.public_head_back).setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.public_head_title);
		titleView.setText(getString(R.string.healthdy_blood_title));
		headCard = (CardView) findViewById(R.id.include_head);
        // CardView.setElevation exists only from Lollipop on, so the call is skipped on older
        // versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
           headCard.setElevation(0f);
        }
	}
	void fillData() {
         // Assumes the intent carries extras, as BloodHistoryActivity's item click always sets
         // them. The literal keys must match its EXTRA_PUT_* constants.
         Bundle bundle = this.getIntent().getExtras();
	     String putDate = bundle.getString("blood_put_date");
	     String diastolic = bundle.getString("blood_put_diastolic");
	     String systolic = bundle.getString("blood_put_systolic");
		 dateView.setText(putDate);
		 diastolicView.setText(diastolic);
		 systolicView.setText(systolic);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.public_head_back:
			finish();
			break;
		default:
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
