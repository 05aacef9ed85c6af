// Stand-in for the Dianping rich-text view (com.dianping.richtext): a TextView that shows the (already styled) text it is given.
package com.dianping.richtext;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class BaseRichTextView extends TextView {
    public BaseRichTextView(Context context) {
        super(context);
    }

    public BaseRichTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
