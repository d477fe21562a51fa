/*
 * Hosts the day, week and month sleep pages in a single container and switches between them with a
 * segment tab bar. Each page is added the first time it is selected and is only hidden or shown
 * after that, so it keeps its state between switches. onCreate also reads the stored sleep target
 * into hour and minute strings, using defaults when the target is null or zero, and
 * onActivityResult replaces these strings. The activity registers itself with AppManager, and the
 * back button closes it through AppManager.
 */
package com.melrenia.yxdwatch.home.sleep;

import com.flyco.tablayout.listener.OnTabSelectListener;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.AppManager;
import app.util.DateUtils;
import app.util.LogUtil;
import util.PrefsUtil;
import app.util.StringUtil;

import com.flyco.tablayout.SegmentTabLayout;
import com.melrenia.yxdwatch.R;

public class SleepRecordActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Each transaction comes from this manager, and the tag lookups in onCreate also use it.
     */
    FragmentManager fragmentManager;
    /**
     * The three page fields stay null until their page is restored or added for the first time.
     * Their tags must match the tags passed to add.
     */
    SleepDayRecordFragment dayFragment;
    SleepWeekRecordFragment  weekFragment;
    SleepMonthRecordFragment  monthFragment;

    private static int defaultTabIndex = 2;
    private LinearLayout rightHeadLayout;
    private ImageButton headBackButton;
    private ImageButton headRightButton;

    private SegmentTabLayout tabLayout;

    /**
     * The back button closes this activity through this AppManager instance, with which onCreate
     * registers it.
     */
    private AppManager navigator;
    private String[] tabTitles;
    private TextView headerText;
    private TextView titleText;
    private Context context;
    /**
     * targetSleepTime is the raw stored value, and targetSleepHour and targetSleepMin are the two
     * parts taken from it.
     */
    private String targetSleepTime;
    private String targetSleepHour;
    private String targetSleepMin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sleep_record);
        fragmentManager = getSupportFragmentManager();
        // A recreated activity gets back the pages the manager restored, so none is added twice.
        dayFragment = (SleepDayRecordFragment) fragmentManager.findFragmentByTag("sleepDayRecordFragment");
        weekFragment = (SleepWeekRecordFragment) fragmentManager.findFragmentByTag("sleepWeekRecordFragment");
        monthFragment = (SleepMonthRecordFragment) fragmentManager.findFragmentByTag("sleepMonthRecordFragment");
        navigator = AppManager.getInstance();
        navigator.addActivity(this);
        context = this;
        // Becomes an empty string when no target is stored.
        targetSleepTime = PrefsUtil.getString(context, "todaySleepTarget", "");
        LogUtil.log("睡眠目标：", targetSleepTime);
        // A null or zero target falls back to 8 and 30 for the hour and minute parts.
        if ((StringUtil.isNullOrZero(targetSleepTime))) {
            //得到默认的睡眠目标
            targetSleepHour = "8";
            targetSleepMin = "30";
        } else {
            //有睡眠目标需要对时间进行截取
            targetSleepHour = DateUtils.getHourPart(targetSleepTime);
            targetSleepMin = DateUtils.getMinutePart(targetSleepTime);
        }

        // The title order sets the tab indexes: 0 for day, 1 for week and 2 for month, which the
        // switch statements below rely on.
        this.tabTitles = new String[]{getString(R.string.day), getString(R.string.week), getString(R.string.month)};
        initHeader();
        // Shows the restored day page, or adds a new one, so the day page is visible at startup.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        //显示出对应的Fragment
        if (dayFragment != null) {
            transaction.show(dayFragment);
        } else {
            dayFragment = new SleepDayRecordFragment();
            transaction.add(R.id.rl_sleep_container, dayFragment, "sleepDayRecordFragment");
        }
        // commitAllowingStateLoss still commits after state has been saved, but then the change
        // may not survive a restore.
        transaction.commitAllowingStateLoss();

        tabLayout = (SegmentTabLayout) findViewById(R.id.my_segment_record_item_date);
        tabLayout.setTabData(tabTitles);
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Each selection hides every existing page and then shows or adds the chosen one,
                // all in one transaction, so only one page is visible at a time.
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                hideAllFragments(transaction);
                switch (position) {
                    case 0:
                        if (dayFragment != null) {
                            transaction.show(dayFragment);
                        } else {
                            dayFragment = new SleepDayRecordFragment();
                            transaction.add(R.id.rl_sleep_container, dayFragment, "sleepDayRecordFragment");
                        }
                        break;

                    case 1:
                        if (weekFragment != null) {
                            transaction.show(weekFragment);
                        } else {
                            weekFragment = new SleepWeekRecordFragment();
                            transaction.add(R.id.rl_sleep_container, weekFragment, "sleepWeekRecordFragment");
                        }
                        break;

                    case 2:
                        if (monthFragment != null) {
                            transaction.show(monthFragment);
                        } else {
                            monthFragment = new SleepMonthRecordFragment();
                            transaction.add(R.id.rl_sleep_container, monthFragment, "sleepMonthRecordFragment");
                        }
                        break;
                }
                transaction.commitAllowingStateLoss();
            }

            @Override
            public void onTabReselect(int position) {}});
        // Selects the day tab so it matches the day page shown above.
        tabLayout.setCurrentTab(0);
    }

    private void initHeader() {
        //标题栏设置
        titleText = (TextView) findViewById(R.id.public_head_title);
        titleText.setText(getString(R.string.title_sleep));
        // The back view and the right header area both send clicks to onClick.
        findViewById(R.id.public_head_back).setOnClickListener(this);
        rightHeadLayout = (LinearLayout) findViewById(R.id.public_regiht);

        rightHeadLayout.setOnClickListener(this);
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.public_head_back:
                // Closing goes through AppManager, which matches the registration in onCreate.
                navigator.finishActivity(this);
                break;
        }
    }

    /**
     * Follows the same show-or-add steps as the tab listener; any index other than 0 to 2 only
     * hides the pages.
     */
    void showFragment(int index) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideAllFragments(transaction);
        switch (index) {
            case 0:
                if (dayFragment != null) {
                    transaction.show(dayFragment);
                } else {
                    dayFragment = new SleepDayRecordFragment();
                    transaction.add(R.id.rl_sleep_container, dayFragment, "sleepDayRecordFragment");
                }
                break;

            case 1:
                if (weekFragment != null) {
                    transaction.show(weekFragment);
                } else {
                    weekFragment = new SleepWeekRecordFragment();
                    transaction.add(R.id.rl_sleep_container, weekFragment, "sleepWeekRecordFragment");
                }
                break;

            case 2:
                if (monthFragment != null) {
                    transaction.show(monthFragment);
                } else {
                    monthFragment = new SleepMonthRecordFragment();
                    transaction.add(R.id.rl_sleep_container, monthFragment, "sleepMonthRecordFragment");
                }
                break;
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Only pages that exist are hidden, because hiding a null fragment is not possible. Call this
     * in the same transaction before the chosen page is shown.
     */
    private void hideAllFragments(FragmentTransaction transaction) {
        if (dayFragment != null) {
            transaction.hide(dayFragment);
        }
        if (weekFragment != null) {
            transaction.hide(weekFragment);
        }
        if (monthFragment != null) {
            transaction.hide(monthFragment);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code that returns RESULT_OK replaces both target parts, so data must carry
        // both extras.
        if (resultCode == RESULT_OK) {
            targetSleepHour = data.getStringExtra("target_sleep_hour");
            targetSleepMin = data.getStringExtra("target_sleep_min");
        }

    }
}
