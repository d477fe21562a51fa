/*
 * Opens the help screens with Robolectric and checks them through their views. It covers the
 * guide's page and dot counts, the row counts and answer expansion in the two question lists, and
 * the page loaded and tel link handling in the two protocol screens. None of these tests build the
 * fixture or the backend.
 */
package com.melrenia.yxdwatch.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.melrenia.yxdwatch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The guide, the FAQ and connection help, and the two protocol pages. */
@RunWith(RobolectricTestRunner.class)
public class SettingsHelpTest {

    @Test
    public void guideHasFourPagesAndDotsTurnThem() {
        InstructionsActivity guide = Robolectric.buildActivity(InstructionsActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.in_viewpager);
        LinearLayout dots = guide.findViewById(R.id.in_ll);
        // There is one dot per page, so a dot can select the page at the same index.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(4, dots.getChildCount());

        // The third dot selects page 2 directly, without swiping.
        dots.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        guide.findViewById(R.id.bt_experience).performClick();
        // The experience button closes the guide.
        assertTrue(guide.isFinishing());
    }

    /** Taps the first row and returns whether its answer is shown, with the row count. */
    private static int[] tapFirst(Activity screen) {
        // Rows come from the laid-out RecyclerView, so getChildAt sees only the rows created by
        // the layout that setup ran.
        RecyclerView list = screen.findViewById(R.id.rv);
        list.getChildAt(0).performClick();
        // Idling lets any change posted by the tap apply before the answer's visibility is read.
        SettingsFixture.idle();
        // The row count comes first, then the visibility constant of the first row's answer area.
        return new int[]{list.getAdapter().getItemCount(),
                list.getChildAt(0).findViewById(R.id.list_lin).getVisibility()};
    }

    @Test
    public void faqAndConnectionHelpExpandTheTappedAnswer() {
        int[] faq = tapFirst(Robolectric.buildActivity(CommonProblemActivity.class).setup().get());
        int[] help = tapFirst(Robolectric.buildActivity(BleConnectProblemActivity.class).setup().get());

        // There are three questions in the FAQ and five in the connection help, and in each list a
        // tap opens the first answer.
        assertEquals(3, faq[0]);
        assertEquals(View.VISIBLE, faq[1]);
        assertEquals(5, help[0]);
        assertEquals(View.VISIBLE, help[1]);
    }

    @Test
    public void protocolsLoadTheirPageAndTelLinksGoToDialler() {
        PrivacyProtocolActivity privacy = Robolectric.buildActivity(PrivacyProtocolActivity.class).setup().get();
        WebView page = privacy.findViewById(R.id.wv_privacy_protocol);
        assertEquals("https://www.policyhost.example/yinsi_watch_en_new.html", shadowOf(page).getLastLoadedUrl());
        // Returning true means the screen handled the link itself instead of loading it in the
        // page.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "tel:5550123"));
        // Handling it means starting a view intent that carries the same tel URI.
        Intent dial = shadowOf(privacy).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:5550123", dial.getDataString());

        UserProtocolActivity user = Robolectric.buildActivity(UserProtocolActivity.class).setup().get();
        // The user protocol screen reuses the privacy layout's WebView id but loads its own page.
        WebView userPage = user.findViewById(R.id.wv_privacy_protocol);
        assertEquals("http://www.watch-vendor.example/user_protocol_en.html", shadowOf(userPage).getLastLoadedUrl());
    }
}
