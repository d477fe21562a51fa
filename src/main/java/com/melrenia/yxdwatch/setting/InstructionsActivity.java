/*
 * Shows a four-page swipeable instruction guide whose images depend on the language, with a row of
 * dots below the pager and an indicator that slides along the dots as the user swipes. onCreate
 * has to run initViews first, then build the pages and the adapter, then add the dots, then attach
 * the listeners, because the indicator's step is measured from the laid-out dots. Tapping a dot
 * jumps to its page. The next and experience buttons finish the screen, and back closes it through
 * the shared activity stack.
 */
package com.melrenia.yxdwatch.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.melrenia.yxdwatch.R;
import com.melrenia.yxdwatch.application.BaseApplication;

import guide.GuidePageTransformer;
import guide.GuidePagerAdapter;

import app.util.AppManager;
import app.util.LogUtil;
import app.util.WatchUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 说明书
 *
 */
public class InstructionsActivity extends Activity implements OnClickListener {
    /**
     * Value passed to cancelPendingRequests in onStop.
     */
    private static final String TAG = "FeedBackActivity";

    TextView titleView;
    private AppManager activityStack;


    /**
     * The four inflated guide pages in display order; their indices match the setCurrentItem
     * values the dots use.
     */
    private List<View> pages;
    private ViewPager vpGuide;
    private LinearLayout dotsContainer;
    private Button btnNext;
    private Button btnExperience;
    private ImageView indicator;
    /**
     * Pixel distance between the left edges of the first two dots, set once after layout; it stays
     * 0 until then, so a scroll before the first layout keeps the indicator at margin 0.
     */
    private int indicatorStep;

    /**
     * The dots are kept as fields so that bindDotClicks can attach a listener for each page after
     * initDots has added them.
     */
    private ImageView dot1;
    private ImageView dot2;
    private ImageView dot3;
    private ImageView dot4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instruccetions);
        activityStack = AppManager.getInstance();
        activityStack.addActivity(this);

        //分别初始化Pager所需要使用的View，方便管理，并存放在list里。
        initViews();
        initPages();
        // The adapter takes the list built by initPages, so that list must be filled first.
        vpGuide.setAdapter(new GuidePagerAdapter(pages));
        // The dots must be in dotsContainer before the layout listener reads its children 0 and 1.
        initDots();//小圆点和滑块的初始化
        initPageListener();//页面变化监听

        // With true, the pager draws its pages in reverse order while the transformer animates
        // each swipe.
        vpGuide.setPageTransformer(true, new GuidePageTransformer());
        vpGuide.setOnClickListener(this);
    }


    /**
     * 初始化页面控件
     */
    private void initViews() {
        findViewById(R.id.public_head_back).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.public_head_title);
        titleView.setText(getString(R.string.Instructions));
        vpGuide = (ViewPager) findViewById(R.id.in_viewpager);
        dotsContainer = (LinearLayout) findViewById(R.id.in_ll);
        indicator = (ImageView) findViewById(R.id.iv_light_dots);
        btnNext = (Button) findViewById(R.id.bt_next);
        btnNext.setOnClickListener(this);
        btnExperience = (Button) findViewById(R.id.bt_experience);
        btnExperience.setOnClickListener(this);
    }

    /**
     * 分别初始化Pager所需要使用的View，方便管理，并存放在list里。
     */
    private void initPages() {
        pages = new ArrayList<View>();

        LayoutInflater inflater = getLayoutInflater();
        inflater = LayoutInflater.from(this);
        // All four pages inflate the same layout and differ only in the image set on their abc
        // view.
        View view1 = inflater.inflate(R.layout.we_indicator, null);
        View view2 = inflater.inflate(R.layout.we_indicator, null);
        View view3 = inflater.inflate(R.layout.we_indicator, null);
        View view4 = inflater.inflate(R.layout.we_indicator, null);
        ImageView image1 = (ImageView) view1.findViewById(R.id.abc);
        ImageView image2 = (ImageView) view2.findViewById(R.id.abc);
        ImageView image3 = (ImageView) view3.findViewById(R.id.abc);
        ImageView image4 = (ImageView) view4.findViewById(R.id.abc);

        // A Chinese locale gets the zh image set; any other locale gets the en set.
        if (WatchUtils.isChinese(this)) {
            image1.setImageResource(R.drawable.img_guide_zh1);
            image2.setImageResource(R.drawable.img_guide_zh2);
            image3.setImageResource(R.drawable.img_guide_zh3);
            image4.setImageResource(R.drawable.img_guide_zh4);
        } else {
            image1.setImageResource(R.drawable.img_guide_en1);
            image2.setImageResource(R.drawable.img_guide_en2);
            image3.setImageResource(R.drawable.img_guide_en3);
            image4.setImageResource(R.drawable.img_guide_en4);
        }

        pages.add(view1);
        pages.add(view2);
        pages.add(view3);
        pages.add(view4);
    }

    /**
     * 导航页面变化监听
     */
    private void initPageListener() {
        //ViewTreeObserver在图形绘制之前会回调dispatchOnGlobalLayout()方法!
        indicator.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @SuppressWarnings("deprecation")
                    @SuppressLint("NewApi")
                    @Override
                    public void onGlobalLayout() {
                        // With a 40px right margin and a 20px dot, for example, the step is 60, so
                        // each page moves the indicator 60px.
                        indicatorStep =
                                dotsContainer.getChildAt(1).getLeft()
                                        - dotsContainer.getChildAt(0).getLeft();
                        // The listener removes itself, so the step is measured only once; later
                        // layout passes do not update it.
                        indicator.getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);
                    }
                });

        vpGuide.addOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                // The margin follows the finger: with a step of 60, position 1 and offset 0.5 give
                // 60 × 1.5 = 90px, halfway between the second and third dots.
                float leftMargin = indicatorStep * (position + positionOffset);
                // The cast to RelativeLayout.LayoutParams requires the indicator to sit inside a
                // RelativeLayout.
                LayoutParams params = (LayoutParams) indicator.getLayoutParams();
                params.leftMargin = (int) leftMargin;
                indicator.setLayoutParams(params);
            }

            @Override
            public void onPageSelected(int position) {
                // Snaps to a whole dot when a page is selected; with a step of 60, page 3 gives
                // 180px.
                float leftMargin = indicatorStep * position;
                LayoutParams params = (LayoutParams) indicator.getLayoutParams();
                params.leftMargin = (int) leftMargin;
                indicator.setLayoutParams(params);
            }
        });
    }

    /**
     * 初始化导航页面小圆点
     */
    private void initDots() {
        dot1 = new ImageView(this);
        dot1.setImageResource(R.drawable.gray_dot);
        // All four dots share this one params object: wrap-content size and a 40px right margin,
        // which sets the spacing that indicatorStep measures.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 40, 0);
        dotsContainer.addView(dot1, params);

        dot2 = new ImageView(this);
        dot2.setImageResource(R.drawable.gray_dot);
        dotsContainer.addView(dot2, params);

        dot3 = new ImageView(this);
        dot3.setImageResource(R.drawable.gray_dot);
        dotsContainer.addView(dot3, params);
        dot4 = new ImageView(this);
        dot4.setImageResource(R.drawable.gray_dot);
        dotsContainer.addView(dot4, params);

        // Listeners are bound only after all four dots exist.
        bindDotClicks();
    }

    private void bindDotClicks() {
        dot1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dot i jumps to page i, counting from zero, matching the order of pages.
                vpGuide.setCurrentItem(0);
            }
        });

        dot2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                vpGuide.setCurrentItem(1);
            }
        });

        dot3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                vpGuide.setCurrentItem(2);
            }
        });
        dot4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                vpGuide.setCurrentItem(3);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Next and experience call finish() directly, while back goes through
            // activityStack.finishActivity.
            case R.id.bt_next:
                finish();
                break;
            case R.id.bt_experience://立即体验
                finish();
                break;

            case R.id.public_head_back:
                activityStack.finishActivity(InstructionsActivity.this);
                break;
            default:
                break;
        }
    }

    int pageCount = 3;

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels pending requests under TAG when the screen stops, if the application instance
        // exists.
        if (BaseApplication.getInstance() != null) {
            BaseApplication.getInstance().cancelPendingRequests(TAG);
        }
        LogUtil.log("onStop", "==========================onStop");
    }

}
