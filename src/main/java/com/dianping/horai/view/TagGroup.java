/*
 * Lays out a list of short text tags as inflated child views that flow left to right and wrap onto
 * new lines, optionally capped at a maximum line count. setTagList rebuilds the children and sizes
 * four coordinate arrays to the list. onMeasure then fills those arrays, a child-to-line map and a
 * per-line centering offset, and onLayout reads them back to position each child, so setTagList
 * must run before the first measure. Tag text is truncated past a configured length, and clicks
 * report the shown text to an optional listener.
 */
package com.dianping.horai.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dianping.horai.common.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通用的标签按钮控件
 */

public class TagGroup extends ViewGroup {
    /**
     * Using this value as the maxLine attribute turns off the line cap checked in onMeasure.
     */
    public static final int MAX_LINE_NO_LIMIT = -1;
    /**
     * 靠左对齐
     */
    private final static int SINGLE_ALIGN_LEFT = 0;
    /**
     * 每行居中对齐
     */
    private final static int EACH_LINE_ALIGN_CENTER = 1;
    /**
     * 控制标签对其方式
     */
    private int alignMode = SINGLE_ALIGN_LEFT;
    /**
     * 可见高度范围内最多的行数
     */
    private int maxLineNumber;
    /**
     * 每行居中时需要的左侧偏移量
     */
    private Map<Integer, Integer> lineSpaces = new HashMap<>();
    /**
     * Tag标签到父ViewGroup左、上、右、下的距离
     */
    private int[] childLeft, childRight, childTop, childBottom;
    /**
     * 每一行用过的宽度和行数
     */
    private int usedWidth, lineNumber;
    /**
     * 最多绘制的tag标签数量
     */
    private int needLayoutCount;
    /**
     * 标签在行中的对应关系
     */
    private Map<Integer, Integer> lineAndIndex = new HashMap<>();
    /**
     * 控件宽度
     */
    private int viewWidth;
    /**
     * TagView单个高度
     */
    private int viewHeight;
    /**
     * 行间距和标签文字上下内边距
     */
    private int verticalPadding, tagPadding;
    /**
     * 左右间距
     */
    private int horizontalPadding;
    /**
     * 点击事件监听器
     */
    private OnItemClickListener onItemClickListener;
    private List<String> tagList;

    /**
     * The tags last set, untruncated; null before the first setTagList.
     */
    public List<String> getTagList() {
        return tagList;
    }

    public TagGroup(Context context) {
        this(context, null);
    }

    public TagGroup(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Tags longer than maxLength + 1 characters are cut to maxLength characters plus "..." in
     * addTagView; the default is 5.
     */
    private int maxLength;

    public TagGroup(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Unset attributes fall back to the defaults given here: one line, length 5, 1px spacings,
        // and dimension resources for tag height, padding and text size.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TagGroup);
        maxLineNumber = typedArray.getInteger(R.styleable.TagGroup_maxLine, 1);
        maxLength = typedArray.getInteger(R.styleable.TagGroup_maxLength, 5);
        verticalPadding = typedArray.getDimensionPixelSize(R.styleable.TagGroup_verticalSpacing, 1);
        horizontalPadding = typedArray.getDimensionPixelSize(R.styleable.TagGroup_horizontalSpacing, 1);
        viewHeight = typedArray.getDimensionPixelSize(R.styleable.TagGroup_tagHeight, getResources().getDimensionPixelSize(R.dimen.dp_18));
        tagPadding = typedArray.getDimensionPixelSize(R.styleable.TagGroup_tagPadding, getResources().getDimensionPixelSize(R.dimen.dp_1));
        mTagBackground = typedArray.getResourceId(R.styleable.TagGroup_tagBackground, R.drawable.bg_tag_border);
        mTagSize = typedArray.getDimension(R.styleable.TagGroup_tagSize, getResources().getDimensionPixelSize(R.dimen.dp_10));
        mTagColor = typedArray.getColor(R.styleable.TagGroup_tagColor, getResources().getColor(R.color.light_gray));
        alignMode = typedArray.getInt(R.styleable.TagGroup_alignMode, SINGLE_ALIGN_LEFT);
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Counters are reset on every pass because measure can run many times; lineNumber starts
        // at 1, so an empty group still measures one row tall.
        usedWidth = 0;
        lineNumber = 1;
        // Starts by assuming every child fits; it is lowered to the first index that would open a
        // line past maxLineNumber.
        needLayoutCount = getChildCount();
        int width = MeasureSpec.getSize(widthMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            // Each tag is measured at its natural width (UNSPECIFIED) and exactly viewHeight tall,
            // so all rows share one height.
            v.measure(
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.EXACTLY)
            );
            // Wraps when this tag's right edge would pass the available width. Example: width 100,
            // horizontalPadding 4, tags 40 and 50 wide. The first spans 0–40, leaving usedWidth
            // 44; 44 + 50 = 94 fits, so the second spans 44–94 on the same line.
            if ((usedWidth + v.getMeasuredWidth()) > width) {
                usedWidth = 0;
                lineNumber++;
            }
            // When a wrap would exceed the cap, the line count is rolled back, this child and
            // every later one are left out of layout, and the loop stops; with maxLine 1 only the
            // tags that fit the first row are placed.
            if (maxLineNumber != MAX_LINE_NO_LIMIT && lineNumber > maxLineNumber) {
                lineNumber--;
                needLayoutCount = i;
                break;
            }
            lineAndIndex.put(i, lineNumber);
            childLeft[i] = usedWidth;
            // Row top = (line - 1) × (viewHeight + verticalPadding); with viewHeight 18 and
            // spacing 4, row 2 starts at 22.
            childTop[i] = ((lineNumber - 1) * viewHeight) + ((lineNumber - 1) * verticalPadding);
            childRight[i] = usedWidth + v.getMeasuredWidth();
            childBottom[i] = childTop[i] + viewHeight;
            usedWidth = childRight[i] + horizontalPadding;
            // Half the width left on this line is overwritten as each tag is added, so the last
            // tag's value wins. usedWidth already includes the trailing horizontalPadding; in the
            // example above, (100 - 98) / 2 = 1.
            lineSpaces.put(lineNumber, (width - usedWidth) / 2);
        }
        // Height covers the rows used, the gaps between them and the top and bottom padding; two
        // rows of 18 with spacing 4 give 40 plus padding.
        setMeasuredDimension(widthMeasureSpec, MeasureSpec.makeMeasureSpec(getPaddingTop() + getPaddingBottom() + (viewHeight * lineNumber) + (verticalPadding * (lineNumber - 1)), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // delta is only updated when centering applies, so in left-aligned mode it stays 0.
        int delta = 0;
        // Stops at needLayoutCount, so children cut off by the line cap get no layout call.
        for (int i = 0; i < Math.min(getChildCount(), needLayoutCount); i++) {
            View child = getChildAt(i);
            int lineIndex;
            // A child with no recorded line was not placed in onMeasure, so layout ends there.
            if (lineAndIndex.containsKey(i)) {
                lineIndex = lineAndIndex.get(i);
            } else {
                break;
            }
            if (alignMode == EACH_LINE_ALIGN_CENTER && lineSpaces.containsKey(lineIndex)) {
                delta = lineSpaces.get(lineIndex);
            }
            // Positions come from the arrays filled in onMeasure, shifted right by the line's
            // centering offset; l and t are not added, so coordinates are relative to this group.
            child.layout(childLeft[i] + delta, childTop[i], childRight[i] + delta, childBottom[i]);
        }
    }

    /**
     * 使用默认布局创建标签View
     *
     * @param list
     */
    public void setTagList(List<String> list) {
        // Keeps the full list for getTagList while the children show truncated text. The arrays
        // are reallocated to the new size before children are added, so onMeasure can index every
        // child; an empty list leaves no children and zero-length arrays.
        tagList = list;
        removeAllViews();
        childLeft = new int[list.size()];
        childRight = new int[list.size()];
        childTop = new int[list.size()];
        childBottom = new int[list.size()];
        if (list.size() > 0) {
            for (String tag : list) {
                addTagView(tag, R.layout.layout_collocation_detail_tag_view);
            }
        }
    }

    /**
     * Text size in pixels, background resource and text color are read in the constructor and
     * applied to every tag in addTagView.
     */
    private float mTagSize;
    private int mTagBackground;
    private int mTagColor;

    /**
     * Same as the one-argument overload, but inflates each tag from layoutId, which must contain a
     * TextView with id text.
     */
    public void setTagList(List<String> list, int layoutId) {
        tagList = list;
        removeAllViews();
        childLeft = new int[list.size()];
        childRight = new int[list.size()];
        childTop = new int[list.size()];
        childBottom = new int[list.size()];
        if (list.size() > 0) {
            for (String value : list) {
                addTagView(value, layoutId);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Zero and unchanged widths are ignored; a new width triggers another measure pass so the
        // tags re-wrap to it.
        if (w != 0 && viewWidth != w) {
            viewWidth = w;
            requestLayout();
        }
    }

    private void addTagView(final String value, int layoutId) {
        // Inflated against this parent but not attached, so the layout's own layout params are
        // kept; addView attaches it below.
        View v = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
        TextView tv = v.findViewById(R.id.text);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTagSize);
        tv.setTextColor(mTagColor);
        String text = value;
        // The +1 keeps a string only one character over the limit whole. With maxLength 5,
        // "abcdef" (6) stays, while "abcdefg" (7) becomes "abcde...".
        if (text.length() > this.maxLength + 1) {
            text = value.substring(0, this.maxLength) + "...";
        }
        tv.setBackgroundResource(mTagBackground);
        // Horizontal padding is a fixed dp_10 resource; only the vertical padding follows the
        // tagPadding attribute.
        tv.setPadding(getResources().getDimensionPixelSize(R.dimen.dp_10), tagPadding, getResources().getDimensionPixelSize(R.dimen.dp_10), tagPadding);
        tv.setText(text);
        // The click callback reports the displayed text, including any "..." suffix, not the
        // original list entry.
        final String finalText = text;
        v.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so it may be set before or after the tags
                // are added.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(finalText);
                }
            }
        });
        addView(v);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    interface OnItemClickListener {
        void onItemClick(String value);
    }
}
