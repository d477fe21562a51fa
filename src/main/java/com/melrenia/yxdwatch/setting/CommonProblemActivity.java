/*
 * Shows a fixed list of three common questions. Tapping a row expands its answer and tapping it
 * again collapses it, with at most one row open at a time. The adapter keeps the open row in
 * selectedPosition; each tap updates that index and asks the RecyclerView to rebind the affected
 * rows. bind then shows or hides the answer with a fade, depending on whether its row matches. The
 * back arrow closes the screen.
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

public class CommonProblemActivity extends Activity implements View.OnClickListener {

    private TextView headTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_problem);
        initViews();

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv);
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        // With change animations off, notifyItemChanged rebinds the same holder in place instead
        // of cross-fading two holders, so the fade started in bind is the one the user sees.
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        recyclerView.getItemAnimator().setChangeDuration(300);
        recyclerView.getItemAnimator().setMoveDuration(300);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new CommonProblemAdapter());
    }

    void initViews() {
        findViewById(R.id.public_head_back).setOnClickListener(this);
        headTitle = (TextView) findViewById(R.id.public_head_title);
        headTitle.setText(getString(R.string.common_problem));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.public_head_back:
                this.finish();
                break;
            default:
                break;
        }
    }

    public class CommonProblemAdapter extends RecyclerView.Adapter {
        /**
         * The three arrays are read in parallel by position, and getItemCount uses titles.length,
         * so all three must keep the same length. They are filled when the adapter is built in
         * onCreate, after setContentView.
         */
        final String[] titles = new String[]{getString(R.string.common_problem_list_title2), getString(R.string.common_problem_list_title3), getString(R.string.common_problem_list_title7)};
        final int[] icons = new int[]{R.drawable.my_icon_jiahaoyou, R.drawable.my_icon_jiahaoyou, R.drawable.my_icon_jiahaoyou};
        final String[] infos = new String[]{getString(R.string.common_problem_list_info2), getString(R.string.common_problem_list_info3), getString(R.string.common_problem_list_info7)};
        /**
         * Position of the expanded row, or -1 when every row is collapsed.
         */
        int selectedPosition = -1;


        @Override
        public int getItemCount() {
            return titles.length;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindViewHolder((ProblemViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createProblemViewHolder(parent, viewType);
        }

        public ProblemViewHolder createProblemViewHolder(ViewGroup parent, int viewType) {
            return new ProblemViewHolder((ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.common_problem_list_item, parent, false));
        }

        public void bindViewHolder(ProblemViewHolder holder, int position) {
            holder.bind(position, titles[position], infos[position], icons[position]);

        }

        public class ProblemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public final TextView titleView;
            public final TextView infoView;
            public final ImageView iconView;
            public final LinearLayout expandView;

            public ProblemViewHolder(ViewGroup itemView) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.contactName);
                infoView = (TextView) itemView.findViewById(R.id.infos);
                iconView = (ImageView) itemView.findViewById(R.id.list_img);
                expandView = (LinearLayout) itemView.findViewById(R.id.list_lin);
                itemView.setOnClickListener(this);
            }

            public void bind(int position, String title, String info, int icon) {
                titleView.setText(title);
                infoView.setText(info);
                iconView.setBackgroundResource(icon);
                // Every rebound row is compared with the shared selectedPosition, so a recycled
                // holder never keeps an old expanded state.
                if (position == selectedPosition) {
                    expandView.setVisibility(View.VISIBLE);
                    fadeView(expandView, true);
                } else {
                    expandView.setVisibility(View.GONE);
                    fadeView(expandView, false);
                }
            }

            @Override
            public void onClick(View v) {
                // Tapping the open row collapses it; tapping another row moves the selection. For
                // example, with row 0 open, tapping row 2 sets selectedPosition to 2 and rebinds
                // rows 0 and 2, closing one and opening the other.
                if (selectedPosition == getLayoutPosition()) {
                    selectedPosition = -1;
                    notifyItemChanged(getLayoutPosition());
                } else {
                    int previousSelectedPosition = selectedPosition;
                    selectedPosition = getLayoutPosition();

                    notifyItemChanged(previousSelectedPosition);
                    notifyItemChanged(selectedPosition);
                }
            }

        }
    }

    /**
     * Fades the view from fully transparent to opaque when showing, or the reverse when hiding,
     * over 1000 ms; fillAfter keeps the end alpha once the animation finishes.
     */
    public void fadeView(View v, boolean bShow) {
        AlphaAnimation animation;
        if (bShow) {
            animation = new AlphaAnimation(0, 1);
            v.startAnimation(animation);
            animation.setFillAfter(true);
            animation.setDuration(1000);
        } else {
            animation = new AlphaAnimation(1, 0);
            v.startAnimation(animation);
            animation.setFillAfter(true);
            animation.setDuration(1000);
        }
    }
}
