/*
 * Draws letter headers for a country-code list grouped by getPyFirst. getItemOffsets leaves a gap
 * of header height above the first item of each group. onDrawOver paints a bar with the letter
 * over the first visible item of each group. The topmost header stays pinned at the top of the
 * list, and the next group's header pushes it upward. mCodes is indexed by adapter position, so it
 * must match the adapter's data.
 */
package com.meituan.ssologin.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.meituan.ssologin.R;
import com.meituan.ssologin.entity.CountryCode;
import com.meituan.ssologin.utils.Utils;

import java.util.List;

/**
 * description : 国家代码适配器装饰器 - 实现头部始终固定
 */

public class CountryCodeStickyHeader extends RecyclerView.ItemDecoration {
    /**
     * Read by adapter position in every pass, so it has to stay in step with the adapter's items.
     */
    private List<? extends CountryCode> mCodes;
    private Paint mPaint,mTextPaint;
    private int mWight = 0;
    private int mHeight = 0;
    /**
     * 36dp in pixels, used both as the reserved gap and as the drawn bar's height.
     */
    private int mItemHeight = 0;
    private float mItemPadding = 0;
    private Context context;

    public CountryCodeStickyHeader(Context context, List<? extends CountryCode> codes) {
        super();
        this.context = context;
        mCodes = codes;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        mPaint.setColor(context.getResources().getColor(R.color.country_bg));
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        mTextPaint.setColor(context.getResources().getColor(R.color.color_333333));
        mTextPaint.setTextSize(Utils.dp2px(18,context.getResources().getDisplayMetrics()));
        mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);

        mWight = context.getResources().getDisplayMetrics().widthPixels;
        mHeight = context.getResources().getDisplayMetrics().heightPixels;
        mItemHeight = (int)Utils.dp2px(36,context.getResources().getDisplayMetrics());
        mItemPadding = Utils.dp2px(16,context.getResources().getDisplayMetrics());
    }


    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        try {
            final int itemCount = state.getItemCount();
            final float left = parent.getLeft() + parent.getPaddingLeft();
            final float right = parent.getRight() - parent.getPaddingRight();

            // Holds the previous visible child's letter, so each group gets at most one header per
            // pass.
            String preLetter = "";
            for (int i = 0; i < parent.getChildCount(); i++) {
                View view = parent.getChildAt(i);
                int itemPosition = parent.getChildAdapterPosition(view);
                String currentLetter = mCodes.get(itemPosition).getPyFirst();

                // Items with an empty letter get no header, and items that repeat the previous
                // visible letter are skipped.
                if (currentLetter.isEmpty() || currentLetter.equals(preLetter)) {
                    preLetter = currentLetter;
                    continue;
                }

                float bottom = view.getBottom();
                // Clamping keeps the header of the first visible group pinned. For example, with a
                // height of 108 px, a child top of -20 still draws the bar from 0 to 108.
                float top = Math.max(mItemHeight, view.getTop());

                // 下一组的头部顶上来时，当前头部随之上移
                if (itemPosition + 1 < itemCount) {
                    // When this item is the last of its group and its bottom is above the pinned
                    // top, the header follows it upward. Example: bottom 60 with top 108 draws the
                    // bar from -48 to 60.
                    String nextLetter = mCodes.get(itemPosition + 1).getPyFirst();

                    if (!currentLetter.equals(nextLetter) && bottom < top) {
                        top = bottom;
                    }
                }

                c.drawRect(left, top - mItemHeight, right, top, mPaint);

                Paint.FontMetrics metrics = mTextPaint.getFontMetrics();

                // Centers the text in the bar. Example: height 108 and metrics top -50, bottom 13
                // give a text height of 63, so baseline = top - 22.5 - 13 = top - 35.5, leaving
                // 22.5 px above and below the text.
                float baseline = top - (mItemHeight - (metrics.bottom - metrics.top)) / 2  - metrics.bottom;

                c.drawText(currentLetter, left + mItemPadding, baseline, mTextPaint);

                preLetter = currentLetter;
            }
        } catch (Exception e) {
            // Any failure is printed and ends drawing for this frame.
            e.printStackTrace();
        }

    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int itemPosition = parent.getChildAdapterPosition(view);
        // Views without an adapter position, such as items being removed, get no gap.
        if (itemPosition == RecyclerView.NO_POSITION) {
            return;
        }

        // The gap equals the drawn bar's height, so the bar drawn in onDrawOver fills it exactly.
        if (itemPosition == 0 || isGroupFirst(itemPosition)) {
            outRect.top = mItemHeight;
        }

    }


    /**
     * Position 0 always starts a group; any other position starts one when its letter differs from
     * the previous item's letter.
     */
    private boolean isGroupFirst(int position) {
        if (position == 0) {
            return true;
        }

        String prePinyin = mCodes.get(position - 1).getPyFirst();
        String currentPinyin = mCodes.get(position).getPyFirst();
        return !currentPinyin.equals(prePinyin);
    }
}
