/*
 * Shows a fixed list of Bluetooth connection help topics as an accordion: tapping a card expands
 * its answer and collapses whichever card was open before. The adapter keeps a single
 * expandedPosition. The holder's click handler changes it and then asks RecyclerView to rebind the
 * affected rows, and bind reads it to show or hide each row's answer panel with a fade. Change
 * animations are turned off so these rebinds swap rows in place instead of cross-fading.
 */
package com.melrenia.yxdwatch.setting;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrenia.yxdwatch.R;

public class BleConnectProblemActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ble_problem);
        initHeader();

        RecyclerView rv = (RecyclerView) findViewById(R.id.rv);

        RecyclerView.ItemAnimator animator = rv.getItemAnimator();
        // The switch that turns off change animations exists only on SimpleItemAnimator, so it is
        // set only when the current animator is one.
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        // Change and move durations of 300 ms are set on whichever animator is in place.
        rv.getItemAnimator().setChangeDuration(300);
        rv.getItemAnimator().setMoveDuration(300);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(new ProblemAdapter());

    }

    void initHeader() {
        ((TextView) findViewById(R.id.public_head_title)).setText(getString(R.string.ble_connect_problem_title));
        findViewById(R.id.public_head_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.public_head_back:
                finish();
                break;
        }
    }


    /**
     * Fades the view from transparent to opaque, or back, over 1000 ms. fillAfter keeps the final
     * alpha after the animation ends, so a view that faded out stays invisible.
     */
    public void fadeView(View view, boolean fadeIn) {
        if (fadeIn) {
            AlphaAnimation animation = new AlphaAnimation(0, 1);
            view.startAnimation(animation);
            animation.setFillAfter(true);
            animation.setDuration(1000);
        } else {
            AlphaAnimation animation = new AlphaAnimation(1, 0);
            view.startAnimation(animation);
            animation.setFillAfter(true);
            animation.setDuration(1000);
        }
    }

    public class ProblemAdapter extends RecyclerView.Adapter {
        /**
         * Titles, subtitles and icons are parallel arrays indexed by adapter position. getString
         * resolves them once when the adapter is built, which is possible because the adapter is
         * an inner class of the running activity.
         */
        final String[] titles = {
                getString(R.string.ble_connect_problem_title1),
                getString(R.string.ble_connect_problem_title2),
                getString(R.string.ble_connect_problem_title3),
                getString(R.string.ble_connect_problem_title4),
                getString(R.string.ble_connect_problem_title5),
        };
        final int[] icons = {
                R.drawable.my_icon_dengpao_black,
                R.drawable.my_icon_dengpao_black,
                R.drawable.my_icon_dengpao_black,
                R.drawable.my_icon_dengpao_black,
                R.drawable.my_icon_dengpao_black,
                R.drawable.my_icon_dengpao_black
        };
        final String[] subtitles = {
                getString(R.string.ble_connect_problem_count1),
                getString(R.string.ble_connect_problem_count2),
                getString(R.string.ble_connect_problem_count3),
                getString(R.string.ble_connect_problem_count4),
                getString(R.string.ble_connect_problem_count5)
        };
        /**
         * Position of the only expanded card, or -1 when every card is collapsed.
         */
        int expandedPosition = -1;

        public class ProblemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public final TextView titleText, infoText;
            public final ImageView iconView;
            public final LinearLayout expandLayout;

            public ProblemViewHolder(ViewGroup itemView) {
                super(itemView);
                titleText = (TextView) itemView.findViewById(R.id.contactName);
                infoText = (TextView) itemView.findViewById(R.id.infos);
                iconView = (ImageView) itemView.findViewById(R.id.list_img);
                expandLayout = (LinearLayout) itemView.findViewById(R.id.list_lin);
                itemView.setOnClickListener(this);
            }

            /**
             * Both branches are needed because rows are recycled: a reused row must drop the
             * expanded state of the position it showed before.
             */
            public void bind(int position, String title, String subtitle, int icon) {
                // Use the expandedPosition field to determine whether or not this card should be expanded.
                titleText.setText(title);
                infoText.setText(subtitle);
                iconView.setBackgroundResource(icon);
                if (position == expandedPosition) {
                    expandLayout.setVisibility(View.VISIBLE);
                    fadeView(expandLayout, true);
                } else {
                    expandLayout.setVisibility(View.GONE);
                    fadeView(expandLayout, false);
                }
            }

            @Override
            public void onClick(View v) {
                // Collapse the clicked item if it is expanded, otherwise expand it and collapse the previous one
                if (expandedPosition == getLayoutPosition()) {
                    expandedPosition = -1;
                    notifyItemChanged(getLayoutPosition());
                } else {
                    // For example, with card 1 open, tapping card 3 sets expandedPosition to 3 and
                    // rebinds card 1 collapsed and card 3 expanded. With nothing open, only card 3
                    // is rebound.
                    int previousPosition = expandedPosition;
                    expandedPosition = getLayoutPosition();
                    // The old card, if any, is redrawn collapsed and the new one expanded.
                    if (previousPosition != -1) {
                        notifyItemChanged(previousPosition);
                    }
                    notifyItemChanged(expandedPosition);
                }
            }
        }

        @Override
        public int getItemCount() {
            // The row count follows the titles array, so there are five rows.
            return titles.length;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((ProblemViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public ProblemViewHolder createHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            // Inflated against the parent for layout parameters but not attached, because
            // RecyclerView adds the view itself.
            ViewGroup viewGroup = (ViewGroup) layoutInflater.inflate(R.layout.common_problem_list_item, parent, false);
            return new ProblemViewHolder(viewGroup);
        }

        public void bindHolder(ProblemViewHolder holder, int position) {
            holder.bind(position, titles[position], subtitles[position], icons[position]);
        }
    }
}
