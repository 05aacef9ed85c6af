/*
 * Draws a horizontal row of numbered steps, one inflated item per adapter entry, each taking an
 * equal share of the width and styled by the current position. setAdapter swaps in a StepAdapter,
 * attaches a single StepDataSetObserver to it and rebuilds. Calling notifyDataSetChanged on the
 * adapter rebuilds again through that observer. Each rebuild drops all child views and StepTag
 * holders, inflates the items anew, and then reflectPosition sets their state, circle text and
 * titles. setStepPosition works before or after setAdapter, because the position is kept and
 * applied on every rebuild.
 */
package com.meituan.epassport.manage;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.epassport.base.theme.BizThemeManager;
import com.meituan.epassport.manage.utils.SelectorUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 进度条
 */

public class StepView extends LinearLayout {
    private LayoutInflater mInflater;

    private StepAdapter mAdapter;

    /**
     * One observer instance is created lazily and moved between adapters. The old adapter is
     * unregistered before the new one is registered, so it no longer calls back into this view.
     */
    private StepDataSetObserver dataSetObserver;
    /**
     * Null until the first setAdapter call. reflectPosition checks for that, and
     * populateFromStepAdapter is only reached once setAdapter has assigned it.
     */
    private ArrayList<StepTag> mStepTags;
    /**
     * Zero-based index of the current step, not clamped. A value of -1 marks every step as
     * upcoming, and a value at or past the count marks every step as done.
     */
    private int mCurrentPosition;

    public StepView(Context context) {
        this(context, null);
    }

    public StepView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StepView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mInflater = LayoutInflater.from(context);
        setBackgroundColor(BizThemeManager.THEME.getThemeColor());
    }

    public void setStepPosition(int position) {
        mCurrentPosition = position;
        reflectPosition();
    }

    public void setAdapter(StepAdapter adapter) {
        if (mAdapter != null && dataSetObserver != null) {
            mAdapter.unregisterDataSetObserver(dataSetObserver);
        }
        mAdapter = adapter;
        // A fresh list is made even for a null adapter, so removeAllTag never sees null. Any list
        // handed out earlier by getStepTags is left as it was.
        mStepTags = new ArrayList<>();
        if (mAdapter != null) {
            if (dataSetObserver == null) {
                dataSetObserver = new StepDataSetObserver();
            }
            adapter.registerDataSetObserver(dataSetObserver);
        }
        populateFromStepAdapter();
    }

    /**
     * Returns the live list, which is cleared and refilled on every rebuild.
     */
    public List<StepTag> getStepTags() {
        return mStepTags;
    }

    private class StepDataSetObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            populateFromStepAdapter();
        }
    }

    private void populateFromStepAdapter() {
        removeAllTag();
        if (mAdapter == null) {
            return;
        }
        final int count = mAdapter.getCount();

        for (int i = 0; i < count; i++) {
            View view = mAdapter.getView(mInflater, this);
            final StepTag tag = new StepTag(view);
            mStepTags.add(tag);

            // Width 0 with weight 1 splits the row evenly, so with 4 steps each item gets a
            // quarter.
            LayoutParams layoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            addView(view, layoutParams);
        }
        reflectPosition();
    }

    private void removeAllTag() {
        mStepTags.clear();
        removeAllViews();
    }

    /**
     * Example with 3 steps at position 1: step 0 is selected and activated with an empty circle,
     * step 1 is selected only and shows 2, and step 2 is neither and shows 3. The first left line
     * and the last right line are hidden so the connector stops at both ends.
     */
    private void reflectPosition() {
        if (mStepTags == null || mStepTags.size() <= 0 || mAdapter == null) {
            return;
        }
        int size = mStepTags.size();

        for (int i = 0; i < size; ++i) {
            StepTag tag = mStepTags.get(i);
            if (i < mCurrentPosition) {
                tag.root.setSelected(true);
                tag.root.setActivated(true);
                tag.mCircleText.setText("");
            } else if (i > mCurrentPosition) {
                tag.root.setSelected(false);
                tag.root.setActivated(false);
                tag.mCircleText.setText(String.valueOf(i + 1));
            } else {
                tag.root.setSelected(true);
                tag.root.setActivated(false);
                tag.mCircleText.setText(String.valueOf(i + 1));
            }
            tag.mTitleText.setText(mAdapter.getTitle(i));
            if (i == 0) {
                tag.mLeftLine.setVisibility(View.INVISIBLE);
            }
            if (i == size - 1) {
                tag.mRightLine.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Holds the child views of one inflated item and expects the layout to contain all five ids.
     * The circle text color is a SelectorUtil list built from the normal step color, given twice,
     * and the theme color.
     */
    public static class StepTag {
        public View root;
        public LinearLayout mCenterPart;
        public TextView mTitleText;
        public View mLeftLine;
        public TextView mCircleText;
        public View mRightLine;

        public StepTag(View view) {
            this.root = view;
            this.mCenterPart = (LinearLayout) view.findViewById(R.id.center_part);
            this.mTitleText = (TextView) view.findViewById(R.id.title_text);
            this.mLeftLine = view.findViewById(R.id.left_line);
            this.mCircleText = (TextView) view.findViewById(R.id.circle_text);
            this.mRightLine = view.findViewById(R.id.right_line);

            mCircleText.setTextColor(SelectorUtil.newPwCircleTextSelector(ContextCompat.getColor(root.getContext(), R.color.epassport_normal_step_bg),
                    ContextCompat.getColor(root.getContext(), R.color.epassport_normal_step_bg),
                    BizThemeManager.THEME.getThemeColor()));
        }
    }

    /**
     * Subclasses supply getCount and getTitle. getView may be overridden, but StepTag still looks
     * up the same ids in whatever view it returns.
     */
    public abstract static class StepAdapter {
        private final DataSetObservable mDataSetObservable = new DataSetObservable();

        public abstract int getCount();

        public abstract String getTitle(int position);

        public void registerDataSetObserver(DataSetObserver observer) {
            mDataSetObservable.registerObserver(observer);
        }

        public void unregisterDataSetObserver(DataSetObserver observer) {
            mDataSetObservable.unregisterObserver(observer);
        }

        /**
         * Notifies the attached observers that the underlying data has been changed and any View
         * reflecting the data set should refresh itself.
         */
        public void notifyDataSetChanged() {
            mDataSetObservable.notifyChanged();
        }

        public View getView(LayoutInflater inflater, ViewGroup parent) {
            return inflater.inflate(R.layout.epassport_step_tag_item, parent, false);
        }
    }
}
