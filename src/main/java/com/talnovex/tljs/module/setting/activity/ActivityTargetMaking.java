/*
 * Shows a target-setting screen with a vertical list and three tab labels that jump the list to
 * fixed positions. Tapping a tab highlights it through reSetTextView and scrolls so the item at
 * position 0, 5 or 14 lands at the top of the list. Tapping a list item comes back through
 * onItemClicked, which opens DialogTargetSetting for that target. Once that dialog reports done,
 * the adapter rereads the current target and rebinds every row.
 */
package com.talnovex.tljs.module.setting.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.talnovex.tljs.R;
import com.talnovex.tljs.base.BaseActivity;
import com.talnovex.tljs.module.main.data.DataDialogRecyclerViewItem;
import com.talnovex.tljs.module.setting.adapter.ActivityTargetMakingRecyclerViewAdapter;
import com.talnovex.tljs.module.setting.dialog.DialogTargetSetting;

import java.util.ArrayList;

public class ActivityTargetMaking extends BaseActivity implements View.OnClickListener, ActivityTargetMakingRecyclerViewAdapter.TargetMakingListener {
    private ImageView target_making_backward;
    private TextView target_tv_entrance;
    private TextView target_tv_level;
    private TextView target_tv_oversea;
    private RecyclerView target_recyclerview;
    private ArrayList<DataDialogRecyclerViewItem> al_items = new ArrayList<>();
    private Fragment fragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_module_target);
        initView();
        initRecyclerView();
        // The first tab is highlighted at start to match the list, which opens at position 0.
        reSetTextView(target_tv_entrance);
    }

    private void initView() {
        target_making_backward = findViewById(R.id.target_making_backward);
        target_making_backward.setOnClickListener(this);
        target_tv_entrance = findViewById(R.id.target_tv_entrance);
        target_tv_entrance.setOnClickListener(this);
        target_tv_level = findViewById(R.id.target_tv_level);
        target_tv_level.setOnClickListener(this);
        target_tv_oversea = findViewById(R.id.target_tv_oversea);
        target_tv_oversea.setOnClickListener(this);
        target_recyclerview = findViewById(R.id.target_recyclerview);
    }

    private void initRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        target_recyclerview.setLayoutManager(linearLayoutManager);
        // The adapter is given this activity, which implements TargetMakingListener, so item taps
        // reach onItemClicked.
        ActivityTargetMakingRecyclerViewAdapter activityTargetMakingRecyclerViewAdapter = new ActivityTargetMakingRecyclerViewAdapter(this);
        target_recyclerview.setAdapter(activityTargetMakingRecyclerViewAdapter);
    }

    @Override
    public void onClick(View v) {
        // A new scroller is made on each click because a RecyclerView smooth scroller is not meant
        // to be reused across scrolls.
        TopSmoothScroller topSmoothScroller = new TopSmoothScroller(this);
        if (v.getId() == R.id.target_making_backward) {
            finish();
        }
        if (v.getId() == R.id.target_tv_entrance) {
            reSetTextView(target_tv_entrance);
            // smoothScrollToPosition starts the layout manager's default scroll, then
            // startSmoothScroll stops it and runs the top-aligning scroller. The item ends at the
            // top instead of only becoming visible.
            target_recyclerview.smoothScrollToPosition(0);
            topSmoothScroller.setTargetPosition(0);
            target_recyclerview.getLayoutManager().startSmoothScroll(topSmoothScroller);
        }
        if (v.getId() == R.id.target_tv_level) {
            reSetTextView(target_tv_level);
            // The same pattern is used for position 5; each target index has to stay below the
            // adapter's item count for the scroll to have a valid item.
            target_recyclerview.smoothScrollToPosition(5);
            topSmoothScroller.setTargetPosition(5);
            target_recyclerview.getLayoutManager().startSmoothScroll(topSmoothScroller);
        }
        if (v.getId() == R.id.target_tv_oversea) {
            reSetTextView(target_tv_oversea);
            target_recyclerview.smoothScrollToPosition(14);
            topSmoothScroller.setTargetPosition(14);
            target_recyclerview.getLayoutManager().startSmoothScroll(topSmoothScroller);
        }

    }

    @Override
    public void onItemClicked(int position, String targetName, String wordCount) {
        // wordCount must be a decimal integer string, or parseInt throws NumberFormatException.
        DialogTargetSetting dialogTargetSetting = new DialogTargetSetting(this, targetName, Integer.parseInt(wordCount));
        // After the dialog finishes, the current target is read again and the whole list rebinds
        // so the new target shows.
        dialogTargetSetting.setDoneListener(() -> {
            ((ActivityTargetMakingRecyclerViewAdapter) target_recyclerview.getAdapter()).readTarget();
            target_recyclerview.getAdapter().notifyDataSetChanged();
        });
        dialogTargetSetting.show();

    }

    /**
     * Order matters: initTextView first returns all three tabs to the gray unselected look, then
     * the given tab is painted white on the selected background, and swapping the calls would wipe
     * the highlight. Tapping the level tab, for example, leaves the entrance and oversea tabs gray
     * and only level highlighted.
     */
    private void reSetTextView(TextView target_textview) {
        initTextView();
        target_textview.setTextColor(this.getColor(R.color.white));
        target_textview.setBackgroundResource(R.drawable.dialog_textview_selected);
    }

    private void initTextView() {
        target_tv_entrance.setBackgroundResource(R.drawable.target_textview_selected);
        target_tv_entrance.setTextColor(this.getColor(R.color.gray));
        target_tv_level.setBackgroundResource(R.drawable.target_textview_selected);
        target_tv_level.setTextColor(this.getColor(R.color.gray));
        target_tv_oversea.setBackgroundResource(R.drawable.target_textview_selected);
        target_tv_oversea.setTextColor(this.getColor(R.color.gray));
    }


    /**
     * Returning SNAP_TO_START on both axes aligns the target item's start edge with the list's
     * start edge, which is the top for this vertical list. The default snapping would scroll only
     * as far as needed to make the item visible.
     */
    public class TopSmoothScroller extends LinearSmoothScroller {
        TopSmoothScroller(Context context) {
            super(context);
        }

        @Override
        protected int getHorizontalSnapPreference() {
            return SNAP_TO_START;
        }

        @Override
        protected int getVerticalSnapPreference() {
            return SNAP_TO_START;
        }

    }
}
