/*
 * Hosts the exercise record screen, where a segmented tab and three buttons switch one container
 * between day, week and month record pages. Each switch runs one transaction that hides every page
 * created so far, then shows the chosen page, or creates it and adds it under a fixed tag, so a
 * page is only built when it is first wanted. onCreate puts only the day page on screen. The step
 * target is read from preferences at start and replaced by the value an OK activity result
 * carries, which is then pushed to the single registered StepTargetListener.
 */
package com.melrenia.yxdwatch.home.exercise;

import com.flyco.tablayout.listener.OnTabSelectListener;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.AppManager;
import util.PrefsUtil;

import com.flyco.tablayout.SegmentTabLayout;
import com.melrenia.yxdwatch.R;

/**
 * 锻炼记录界面
 */

public class ExerciseRecordActivity extends FragmentActivity implements View.OnClickListener {
	private static int stepRequestCode = 200;
	private Context context;
	private TextView titleView;// 标题
	private SegmentTabLayout segmentTabLayout;//日、周、月选项卡

	/**
	 * Starts as the preference stored under "c_ydmb", or empty if there is none, and is replaced
	 * by the "stepTarget" extra of an OK activity result.
	 */
	private String stepTarget;									//本地记录的目标步数
	private LinearLayout rightLayout;

	private String[] tabTitles;//日、周、月
	private AppManager navigator;
	private Intent intent;
	/**
	 * Only one listener is held; the day page registers itself from its initData, and any later
	 * call replaces it.
	 */
	StepTargetListener stepTargetListener;
	FragmentManager fragmentManager;

	/**
	 * Each page stays null until it is first shown or found by tag, so every method that touches
	 * them checks for null first.
	 */
	RecordDayFragment dayFragment;
	RecordWeekFragment weekFragment;
	RecordMonthFragment monthFragment;


	/**
	 * Lets a page react when a new step target comes back through onActivityResult; the value is
	 * passed on exactly as the extra holds it, blank or null included.
	 */
	public interface StepTargetListener {
		 void onStepTargetChanged(String stepTarget);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exercise_record);
		fragmentManager = getSupportFragmentManager();
		// A recreated activity gets back the pages the manager restored, so none is added twice.
		dayFragment = (RecordDayFragment) fragmentManager.findFragmentByTag("recordDayFragment");
		weekFragment = (RecordWeekFragment) fragmentManager.findFragmentByTag("recordWeekFragment");
		monthFragment = (RecordMonthFragment) fragmentManager.findFragmentByTag("recordMonthFragment");
		navigator = AppManager.getInstance();
		navigator.addActivity(this);
		context = this;
		stepTarget = PrefsUtil.getString(context, "c_ydmb", "");

		// The order must match positions 0, 1 and 2 as handled by the tab listener and by
		// showPage.
		tabTitles = new String[]{getString(R.string.day), getString(R.string.week), getString(R.string.month)};

		initViews();

		// At start only the day page is made visible: a restored one is just shown, otherwise a
		// new one is added under the same tag the lookups above use.
		FragmentTransaction ft = fragmentManager.beginTransaction();
		if (dayFragment != null) {
			ft.show(dayFragment);
		} else {
			dayFragment = new RecordDayFragment();
			ft.add(R.id.frame_excise_container, dayFragment, "recordDayFragment");
		}
		// commitAllowingStateLoss lets this run even after state was saved, at the cost that such
		// a change may not survive a restore.
		ft.commitAllowingStateLoss();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		titleView = (TextView) findViewById(R.id.public_head_title);
		titleView.setText(getString(R.string.title_sport));
		findViewById(R.id.public_head_back).setOnClickListener(this);
		rightLayout = (LinearLayout)findViewById(R.id.public_regiht);
		rightLayout.setOnClickListener(this);
		findViewById(R.id.exercise_my_day).setOnClickListener(this);
		findViewById(R.id.exercise_my_week).setOnClickListener(this);
		findViewById(R.id.exercise_my_month).setOnClickListener(this);

		segmentTabLayout = (SegmentTabLayout) findViewById(R.id.new_segment_record_item_date);
		segmentTabLayout.setTabData(tabTitles);
		// Selecting a tab repeats showPage: every existing page is hidden in the same transaction
		// and the chosen one is then shown or lazily added, so only one page is visible at a time.
		// A position outside 0 to 2 leaves every page hidden.
		segmentTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
			@Override
			public void onTabSelect(int position) {
				FragmentTransaction ft = fragmentManager.beginTransaction();
				hideAllFragments(ft);
				switch (position){
					case 0: //日
						if (dayFragment != null) {
							ft.show(dayFragment);
						} else {
							dayFragment = new RecordDayFragment();
							ft.add(R.id.frame_excise_container, dayFragment, "recordDayFragment");
						}
						break;
					case 1: //周
						if (weekFragment != null) {
							ft.show(weekFragment);
						} else {
							weekFragment = new RecordWeekFragment();
							ft.add(R.id.frame_excise_container, weekFragment, "recordWeekFragment");
						}
						break;
					case 2: //月
						if (monthFragment != null) {
							ft.show(monthFragment);
						} else {
							monthFragment = new RecordMonthFragment();
							ft.add(R.id.frame_excise_container, monthFragment,"recordMonthFragment");
						}
						break;
				}
				ft.commitAllowingStateLoss();
			}

			@Override
			public void onTabReselect(int position) {

			}
		});
		segmentTabLayout.setCurrentTab(0);

	}

	@Override
	public void onClick(View view) {
		FragmentTransaction ft = fragmentManager
		.beginTransaction();
		hideAllFragments(ft);
		// Only the back button and the three page buttons act; the page buttons go through
		// showPage, which builds and commits its own transaction.
		switch (view.getId()) {
			case R.id.public_head_back://返回按钮
				navigator.finishActivity(this);
				break;
			case R.id.public_regiht://右边的set图片
				break;
			case R.id.exercise_my_day:
				showPage(0);
				break;
			case R.id.exercise_my_week:
				showPage(1);
				break;
			case R.id.exercise_my_month:
				showPage(2);
				break;
		}
	}

	/**
	 * Same hide-then-show steps as the tab listener, for 0 (day), 1 (week) or 2 (month); any other
	 * value hides all pages and shows none.
	 */
	void showPage(int tab) {
		FragmentTransaction ft = fragmentManager
				.beginTransaction();
		hideAllFragments(ft);
		switch (tab) {
			case 0: //日
				if (dayFragment != null) {
					ft.show(dayFragment);
				} else {
					dayFragment = new RecordDayFragment();
					ft.add(R.id.frame_excise_container, dayFragment, "recordDayFragment");
				}
				break;
			case 1: //周
				if (weekFragment != null) {
					ft.show(weekFragment);
				} else {
					weekFragment = new RecordWeekFragment();
					ft.add(R.id.frame_excise_container, weekFragment, "recordWeekFragment");
				}
				break;
			case 2: //月
				if (monthFragment != null) {
					ft.show(monthFragment);
				} else {
					monthFragment = new RecordMonthFragment();
					ft.add(R.id.frame_excise_container, monthFragment,"recordMonthFragment");
				}
				break;
		}
		ft.commitAllowingStateLoss();
	}

	/**
	 * The chosen page is hidden here too and shown again later in the same transaction; the steps
	 * run in order, so it ends visible.
	 */
	private void hideAllFragments(FragmentTransaction ft) {
		if (dayFragment != null) {
			ft.hide(dayFragment);
		}
		if (weekFragment != null) {
			ft.hide(weekFragment);
		}
		if (monthFragment != null) {
			ft.hide(monthFragment);
		}

	}
	/**
	 * 返回结果中带回目标步数时通知监听者
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked, so any OK result is read for a "stepTarget" extra and
		// handed to the registered listener.
		if (resultCode == RESULT_OK) {
			stepTarget = data.getStringExtra("stepTarget");
			stepTargetListener.onStepTargetChanged(stepTarget);
		}
	}

	/**
	 * Replaces any earlier listener; called by RecordDayFragment.initData.
	 */
	public void setStepTargetListener (StepTargetListener listener){
		stepTargetListener = listener;
	}

}
