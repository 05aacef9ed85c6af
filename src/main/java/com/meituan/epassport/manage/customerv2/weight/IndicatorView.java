/*
 * Draws a horizontal row of numbered step indicators, one for each step the StepView.StepAdapter
 * reports, and marks each step as done, current or pending. setAdapter moves the observer from the
 * old adapter to the new one and rebuilds the row. After that, the adapter's notifyDataSetChanged
 * rebuilds the row again through StepDataSetObserver. A rebuild inflates one equal-width child per
 * step and records its parts in a StepTag list, and reflectPosition then paints each tag from
 * mCurrentPosition and the adapter's titles. setStepPosition may come before or after setAdapter;
 * painting waits until tags exist.
 */
package com.meituan.epassport.manage.customerv2.weight;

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
import com.meituan.epassport.manage.R;
import com.meituan.epassport.manage.StepView;
import com.meituan.epassport.manage.utils.SelectorUtil;

import java.util.ArrayList;
import java.util.List;

public class IndicatorView extends LinearLayout {

    private LayoutInflater mInflater;
    private StepView.StepAdapter mAdapter;
    private ArrayList<StepView.StepTag> mStepTags;
    /**
     * Zero-based index of the current step. Steps before it are drawn as finished and steps after
     * it as pending.
     */
    private int mCurrentPosition;
    /**
     * Created once and reused across adapters, so this same observer is the one unregistered when
     * the adapter is replaced.
     */
    private StepDataSetObserver dataSetObserver;

    public IndicatorView(Context context) {
        this(context, null);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mInflater = LayoutInflater.from(context);
        setBackgroundColor(BizThemeManager.THEME.getThemeColor());
    }

    public void setStepPosition(int position) {
        this.mCurrentPosition = position;
        reflectPosition();
    }

    /**
     * Passing null clears the row and leaves no observer registered on any adapter.
     */
    public void setAdapter(StepView.StepAdapter adapter) {
        // 解除原有绑定
        if (this.mAdapter != null && dataSetObserver != null) {
            this.mAdapter.unregisterDataSetObserver(dataSetObserver);
        }

        this.mAdapter = adapter;
        // The tag list is replaced before the rebuild, so populateFromStepAdapter and removeAllTag
        // always find a non-null list, including when the adapter is null.
        mStepTags = new ArrayList<>();
        if (this.mAdapter != null) {
            if (dataSetObserver == null) {
                dataSetObserver = new StepDataSetObserver();
            }
            // 绑定新的观察者
            this.mAdapter.registerDataSetObserver(dataSetObserver);
        }

        populateFromStepAdapter();
    }

    public List<StepView.StepTag> getStepTags() {
        return mStepTags;
    }

    /**
     * Every step gets a freshly inflated view from the adapter's getView, so line visibility
     * hidden on an earlier pass does not carry over.
     */
    private void populateFromStepAdapter() {
        removeAllTag();
        if (this.mAdapter != null) {
            final int count = mAdapter.getCount();
            for (int i = 0; i < count; i++) {
                final View view = mAdapter.getView(mInflater, this);
                final StepView.StepTag tag = new StepView.StepTag(view);
                mStepTags.add(tag);
                // 添加到Layout中
                final LayoutParams layoutParams = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
                // Width 0 with weight 1 splits the row evenly; with four steps, each child takes a
                // quarter of the width.
                layoutParams.gravity = Gravity.CENTER_VERTICAL;
                addView(view, layoutParams);
            }
            reflectPosition();
        }
    }

    /**
     * The tag list and the child views are cleared together, so index i of mStepTags keeps
     * matching child i.
     */
    private void removeAllTag() {
        mStepTags.clear();
        removeAllViews();
    }

    /**
     * Does nothing until an adapter with at least one step is set. Example with three steps and
     * mCurrentPosition 1: step 0 is selected and activated with an empty circle, step 1 is
     * selected but not activated and shows "2", and step 2 is neither and shows "3". A position
     * past the last step marks every step finished, and a negative one marks every step pending.
     */
    private void reflectPosition() {
        if (mStepTags != null && mStepTags.size() > 0 && mAdapter != null) {
            final int size = mStepTags.size();
            for (int i = 0; i < size; i++) {
                final StepView.StepTag tag = mStepTags.get(i);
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
                // The outer ends have no neighbour, so the first tag hides its left connector and
                // the last tag hides its right one; a single step hides both.
                if (i == 0) {
                    tag.mLeftLine.setVisibility(View.INVISIBLE);
                }
                if (i == size - 1) {
                    tag.mRightLine.setVisibility(View.INVISIBLE);
                }
            }
        }
    }


    /**
     * Runs when the adapter calls notifyDataSetChanged and rebuilds every tag, which also
     * reapplies the current position.
     */
    private class StepDataSetObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            populateFromStepAdapter();
        }
    }


    public static class StepTag {
        public View root;
        public LinearLayout mCenterPart;
        public TextView mTitleText;
        public View mLeftLine;
        public TextView mCircleText;
        public View mRightLine;

        /**
         * Looks up the parts of one inflated step item by id so they can be updated later without
         * searching again. It also gives the circle text a color selector built from the normal
         * step color and the theme color.
         */
        public StepTag(final View root) {
            this.root = root;
            this.mCenterPart = this.root.findViewById(R.id.center_part);
            this.mTitleText = this.root.findViewById(R.id.title_text);
            this.mLeftLine = this.root.findViewById(R.id.left_line);
            this.mCircleText = this.root.findViewById(R.id.circle_text);
            this.mRightLine = this.root.findViewById(R.id.right_line);

            // 变幻颜色
            mCircleText.setTextColor(SelectorUtil.newPwCircleTextSelector(
                    ContextCompat.getColor(this.root.getContext(), R.color.epassport_normal_step_bg),
                    ContextCompat.getColor(this.root.getContext(), R.color.epassport_normal_step_bg),
                    BizThemeManager.THEME.getThemeColor()));

        }
    }

    /**
     * Subclasses supply the step count and titles. The item layout comes from getView, which
     * subclasses may override.
     */
    public abstract static class StepAdapter {

        private final DataSetObservable mDataSetObservable = new DataSetObservable();

        /**
         * Register an observer that is called when changes happen to the data used by this adapter.
         *
         * @param observer the object that gets notified when the data set changes.
         */
        public void registerDataSetObserver(DataSetObserver observer) {
            mDataSetObservable.registerObserver(observer);
        }

        /**
         * Unregister an observer that has previously been registered with this
         * adapter via {@link #registerDataSetObserver}.
         *
         * @param observer the object to unregister.
         */
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mDataSetObservable.unregisterObserver(observer);
        }

        /**
         * Notifies every registered observer; for IndicatorView, this rebuilds the whole row.
         */
        public void notifyDataSetChanged() {
            mDataSetObservable.notifyChanged();
        }

        public View getView(LayoutInflater inflater, ViewGroup root) {
            return inflater.inflate(R.layout.epassport_step_tag_item, root, false);
        }

        public abstract int getCount();

        public abstract String getTitle(int position);
    }
}
