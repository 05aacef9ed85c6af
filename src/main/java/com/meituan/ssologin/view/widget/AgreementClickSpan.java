/*
 * A clickable text span that paints its text with the stored colorId value and an optional
 * underline; its onClick is empty, so a click does nothing.
 */
package com.meituan.ssologin.view.widget;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class AgreementClickSpan extends ClickableSpan {

    private Context context;

    private boolean isUnderline;

    private int colorId;

    public AgreementClickSpan(Context context, int colorId,boolean isUnderline) {
        this.context = context;
        this.colorId = colorId;
        this.isUnderline = isUnderline;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(colorId);
        ds.setUnderlineText(isUnderline);
    }

    @Override
    public void onClick(View widget) {

    }
}
