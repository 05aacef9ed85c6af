/*
 * A vertical LinearLayout showing key/value rows from AccountExData. initView removes the previous
 * rows, then inflates one epassport_select_ext_item row per entry, showing the key with ": "
 * appended and the value beside it, in list order. A null list throws when iterated.
 */
package com.meituan.epassport.base.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.epassport.base.R;
import com.meituan.epassport.base.network.model.AccountExData;

import java.util.List;

public class AdditionalInformationText extends LinearLayout {

    private Context mContext;

    public AdditionalInformationText(Context context) {
        this(context, null);
    }

    public AdditionalInformationText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setOrientation(VERTICAL);
    }

    public void initView(List<AccountExData> list) {
        removeAllViews();
        for (AccountExData item : list) {
            // Inflated with attachToRoot false so the row gets this layout's LayoutParams; addView
            // then attaches it.
            View view = LayoutInflater.from(mContext).inflate(R.layout.epassport_select_ext_item, this, false);
            TextView key = (TextView) view.findViewById(R.id.tv_key);
            TextView value = (TextView) view.findViewById(R.id.tv_value);
            key.setText(item.getTagKey() + ": ");
            value.setText(item.getTagValue());
            addView(view);
        }
    }
}
