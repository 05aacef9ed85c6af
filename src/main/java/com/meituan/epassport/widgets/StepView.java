/*
 * Horizontal row of step indicators, one equal-width cell per step, fed by an abstract StepAdapter
 * that supplies the count, titles and cell views. setAdapter moves the data-set observer to the
 * new adapter and rebuilds the cells. Calling notifyDataSetChanged on the adapter rebuilds them
 * again through StepDataSetObserver. Every rebuild and every setStepPosition call reapplies the
 * current position. Earlier steps are marked done, the current one selected, later ones neither,
 * and the outer connector lines on the first and last cells are hidden.
 */
package com.meituan.epassport.widgets;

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

import com.meituan.epassport.R;
import com.meituan.epassport.theme.BizThemeManager;
import com.meituan.epassport.manage.utils.SelectorUtil;

import java.util.ArrayList;
import java.util.List;

public class StepView extends LinearLayout {
    /**
     * Null until setAdapter runs; each setAdapter call replaces it with a fresh list.
     */
    private ArrayList<StepTag> mStepTags;
    private LayoutInflater mInflater;
    private StepAdapter mAdapter;
    /**
     * Zero-based index of the current step, 0 by default. It can be set before an adapter exists
     * and takes effect on the next rebuild.
     */
    private int mCurrentPosition;
    private StepDataSetObserver dataSetObserver;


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
        setBackgroundColor(ContextCompat.getColor(getContext(), BizThemeManager.THEME.getThemeColor()));
    }

    public void setStepPosition(int pos) {
        mCurrentPosition = pos;
        reflectPosition();
    }

    public void setAdapter(StepAdapter adapter) {
        // The old adapter must lose the observer, or its later changes would still rebuild this
        // view.
        if (mAdapter != null && dataSetObserver != null) {
            mAdapter.unregisterDataSetObserver(dataSetObserver);
        }
        mAdapter = adapter;
        mStepTags = new ArrayList<>();

        if (mAdapter != null) {
            // One observer instance is created lazily and reused across adapters.
            if (dataSetObserver == null) {
                dataSetObserver = new StepDataSetObserver();
            }

            mAdapter.registerDataSetObserver(dataSetObserver);
        }

        populateFromStepAdapter();
    }

    public List<StepTag> getStepTags() {
        return mStepTags;
    }

    private void populateFromStepAdapter() {
        removeAllTag();
        if (mAdapter != null) {
            final int count = mAdapter.getCount();
            for (int i = 0; i < count; i++) {
                // Called once per step. The default inflates the tag layout without attaching it,
                // and the view is added below with weighted params.
                final View view = mAdapter.getView(mInflater, this);

                StepTag stepTag = new StepTag(view);
                mStepTags.add(stepTag);
                // Zero width with weight 1 splits the row equally; four steps each get a quarter
                // of the width.
                LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
                params.gravity = Gravity.CENTER_VERTICAL;
                addView(view, params);
            }

            reflectPosition();
        }
    }

    private void removeAllTag() {
        mStepTags.clear();
        removeAllViews();
    }

    private void reflectPosition() {
        if (mStepTags != null && mStepTags.size() > 0 && mAdapter != null) {
            StepTag tag;
            final int count = mStepTags.size();

            for (int i = 0; i < count; i++) {
                tag = mStepTags.get(i);

                // With position 2 and four steps: cells 0 and 1 are selected and activated with no
                // number, cell 2 is selected only and shows 3, and cell 3 is neither and shows 4.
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

                // The first cell has no left connector and the last no right one; with a single
                // step both lines are hidden.
                if (i == 0) {
                    tag.mLeftLine.setVisibility(INVISIBLE);
                }

                if (i == count - 1) {
                    tag.mRightLine.setVisibility(INVISIBLE);
                }
            }
        }
    }

    private class StepDataSetObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            populateFromStepAdapter();
        }
    }

    public static abstract class StepAdapter {
        /**
         * Each adapter keeps its own observer list; register, unregister and notify delegate to
         * it.
         */
        private final DataSetObservable mDataSetObservable = new DataSetObservable();

        public void registerDataSetObserver(DataSetObserver observer) {
            mDataSetObservable.registerObserver(observer);
        }

        public void unregisterDataSetObserver(DataSetObserver observer) {
            mDataSetObservable.unregisterObserver(observer);
        }

        public void notifyDataSetChanged() {
            mDataSetObservable.notifyChanged();
        }

        public View getView(LayoutInflater inflater, ViewGroup root) {
            return inflater.inflate(R.layout.epassport_step_tag_item, root, false);
        }

        public abstract String getTitle(int position);

        public abstract int getCount();
    }

    public static class StepTag {
        public View root;
        public LinearLayout mCenterPart;
        public TextView mTitleText;
        public View mLeftLine;
        public TextView mCircleText;
        public View mRightLine;

        public StepTag(View root) {
            this.root = root;

            mCenterPart = (LinearLayout) root.findViewById(R.id.center_part);
            mTitleText = (TextView) root.findViewById(R.id.title_text);
            mLeftLine = root.findViewById(R.id.left_line);
            mCircleText = (TextView) root.findViewById(R.id.circle_text);
            mRightLine = root.findViewById(R.id.right_line);
            // The circle text colour is built by SelectorUtil from the normal step colour, given
            // twice, and the current theme colour.
            mCircleText.setTextColor(SelectorUtil.newPwCircleTextSelector(
                    ContextCompat.getColor(this.root.getContext(), R.color.epassport_normal_step_bg),
                    ContextCompat.getColor(this.root.getContext(), R.color.epassport_normal_step_bg),
                    ContextCompat.getColor(this.root.getContext(), BizThemeManager.THEME.getThemeColor())));
        }
    }
}
