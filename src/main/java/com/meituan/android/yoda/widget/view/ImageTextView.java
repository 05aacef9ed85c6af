package com.meituan.android.yoda.widget.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * A text with a picture beside it (the "verified" mark of the nine-diagram page).
 */
public class ImageTextView extends android.support.v7.widget.AppCompatTextView {

    public ImageTextView(Context context) {
        super(context);
    }

    public ImageTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows text with the bitmap at a side (0 left, 1 top, 2 right, 3 bottom), the text in
     * textSizeSp; the bitmap is scaled to the text height.
     */
    public void setContent(String text, Bitmap bitmap, int position, int textSizeSp) {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        setText(text);
        Drawable drawable = null;
        if (bitmap != null) {
            drawable = new BitmapDrawable(getResources(), bitmap);
            int size = (int) getTextSize();
            int width = bitmap.getHeight() == 0 ? size : size * bitmap.getWidth() / bitmap.getHeight();
            drawable.setBounds(0, 0, width, size);
        }
        setCompoundDrawablePadding((int) (getTextSize() / 3));
        Drawable[] drawables = new Drawable[4];
        drawables[Math.max(0, Math.min(3, position))] = drawable;
        setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
    }
}
