/*
 * Draws a horizontal row of step indicators on a white background, driven by a StepAdapter in the
 * same way as StepView but with its own item layout, drawables and colors. setAdapter registers
 * one reused observer and rebuilds, and notifyDataSetChanged on the adapter rebuilds again. Each
 * rebuild inflates one item per adapter entry and wraps it in a StepTag, and then reflectPosition
 * styles each item from mCurrentPosition. All items but the last share the leftover width equally,
 * and the last keeps its natural width without a trailing connector.
 */
package com.meituan.epassport.manage;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.epassport.manage.utils.SelectorUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 进度条
 */

public class StepViewV2 extends LinearLayout {
    /**
     * Kept from construction so each StepTag loads its drawables and colors from the same context.
     */
    private Context mContext;
    
    private LayoutInflater mInflater;

    private StepAdapter mAdapter;

    /**
     * One observer, created lazily and moved from the old adapter to the new one, so a replaced
     * adapter stops triggering rebuilds.
     */
    private StepDataSetObserver dataSetObserver;
    /**
     * Null until setAdapter runs. reflectPosition guards against that, and rebuilds only happen
     * after setAdapter has assigned it.
     */
    private ArrayList<StepTag> mStepTags;
    /**
     * Zero-based and not clamped: -1 shows every step as upcoming, and any value at or past the
     * count shows all steps done.
     */
    private int mCurrentPosition;
    

    public StepViewV2(Context context) {
        this(context, null);
    }

    public StepViewV2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StepViewV2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        setBackgroundColor(context.getResources().getColor(R.color.color_FFFFFF));
    }

    /**
     * The position is stored even when no tags exist yet, so the next rebuild applies it.
     */
    public void setStepPosition(int position) {
        mCurrentPosition = position;
        reflectPosition();
    }

    public void setAdapter(StepAdapter adapter) {
        if (mAdapter != null && dataSetObserver != null) {
            mAdapter.unregisterDataSetObserver(dataSetObserver);
        }
        mAdapter = adapter;
        // Replaced with a new list on every adapter change, so lists returned earlier by
        // getStepTags are not cleared by later rebuilds.
        mStepTags = new ArrayList<>();
        if (mAdapter != null) {
            if (dataSetObserver == null) {
                dataSetObserver = new StepDataSetObserver();
            }
            adapter.registerDataSetObserver(dataSetObserver);
        }
        populateFromStepAdapter();
    }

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
            final StepTag tag = new StepTag(view, mContext);
            mStepTags.add(tag);
            LayoutParams layoutParams;
            // The last item wraps its content while the others split what remains by weight 1.
            // With 4 steps, items 0 to 2 each get a third of the width the last item leaves, so
            // the row ends at the last circle.
            if (i == count - 1){
                layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER_VERTICAL;
            } else {
                layoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
                layoutParams.gravity = Gravity.CENTER_VERTICAL;
            }
            addView(view, layoutParams);
        }
        reflectPosition();
    }

    private void removeAllTag() {
        mStepTags.clear();
        removeAllViews();
    }

    /**
     * Example with 4 steps at position 2: steps 0 and 1 are selected and activated with empty
     * circles, step 2 is selected only and shows 3, and step 3 is neither and shows 4. Titles are
     * reapplied on every call.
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
                //设置完成圆形样式
                tag.mCircleText.setText("");
            } else if (i > mCurrentPosition) {
                tag.root.setSelected(false);
                tag.root.setActivated(false);
                //设置未完成圆形样式
                tag.mCircleText.setText(String.valueOf(i + 1));
            } else {
                tag.root.setSelected(true);
                tag.root.setActivated(false);
                //设置定位圆形样式
                tag.mCircleText.setText(String.valueOf(i + 1));
            }
            tag.mTitleText.setText(mAdapter.getTitle(i));
            // GONE rather than INVISIBLE, so the last item's wrap_content width leaves out the
            // connector. This layout has no left line to hide.
            if (i == size - 1) {
                tag.mRightLine.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Binds one inflated item and gives it state-based resources. ViewGroup.setSelected and
     * setActivated pass down to child views, so the flags set on root in reflectPosition pick
     * among the SelectorUtil text color, circle background and connector color built here.
     */
    public static class StepTag {
        public View root;
        public ConstraintLayout mCenterPart;
        public TextView mTitleText;
        public TextView mCircleText;
        public View mRightLine;

        public StepTag(View view, Context context) {
            this.root = view;
            this.mCenterPart = (ConstraintLayout) view.findViewById(R.id.center_part);
            this.mTitleText = (TextView) view.findViewById(R.id.title_text);
            this.mCircleText = (TextView) view.findViewById(R.id.circle_text);
            this.mRightLine = view.findViewById(R.id.right_line);

            mCircleText.setTextColor(SelectorUtil.newPwCircleTextSelector(ContextCompat.getColor(root.getContext(), R.color.color_73000000),
                    ContextCompat.getColor(root.getContext(), R.color.color_73000000),
                    ContextCompat.getColor(root.getContext(), R.color.color_222222)));

            Drawable selectedBg = context.getDrawable(R.drawable.epassport_step_select_icon);
            Drawable checkedBg = context.getDrawable(R.drawable.customer_circle_select);
            Drawable unSelectedBg = context.getDrawable(R.drawable.customer_circle_unselect);
            mCircleText.setBackground(SelectorUtil.generatePressedSelector(unSelectedBg, selectedBg, checkedBg));
            int lineColor = context.getResources().getColor(R.color.color_EEEEEE);
            int bgColor = context.getResources().getColor(R.color.color_FFD100);
            mRightLine.setBackground(SelectorUtil.selectColorSelector(lineColor,bgColor));
        }
    }

    /**
     * Subclasses supply getCount and getTitle. The default item layout must hold every id that
     * StepTag looks up.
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
            return inflater.inflate(R.layout.epassport_indicator_tag_item, parent, false);
        }
    }
}
