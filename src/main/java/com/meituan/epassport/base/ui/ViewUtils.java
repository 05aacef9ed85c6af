/*
 * Builds drop-down widgets for picking an interCode. createDropViewData wraps plain strings as
 * BaseDropModel items. interCodeDropDown creates and styles an EPassportDropDown over such a list
 * and passes each picked item to a caller's listener.
 */
package com.meituan.epassport.base.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ViewGroup;

import com.meituan.epassport.base.R;
import com.meituan.epassport.base.utils.DensityUtil;
import com.meituan.epassport.base.widgets.dropdown.BaseDropModel;
import com.meituan.epassport.base.widgets.dropdown.EPassportDropDown;

import java.util.ArrayList;
import java.util.List;

public class ViewUtils {

    /**
     * listener must be non-null, since it is called without a check when an item is clicked. The
     * widget wraps its width and fills its parent's height.
     */
    public static EPassportDropDown interCodeDropDown(Context context, List data, String defaultInterCode, OnDropDownItemClickListener listener) {
        EPassportDropDown dropDown = new EPassportDropDown<>(context);
        dropDown.setData(data);
        // A null or empty default leaves the widget's text unset.
        if (!TextUtils.isEmpty(defaultInterCode)) {
            dropDown.setText(defaultInterCode);
        }
        dropDown.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Sizes are given in dp and converted to pixels for the current screen density.
        int padding5 = DensityUtil.dip2px(context, 5);
        int dropDownIconSize = DensityUtil.dip2px(context, 12);
        dropDown.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.epassport_dropdown_arrow);
        if (drawable != null) {
            // setCompoundDrawables draws a drawable only if it has bounds, so the arrow gets an
            // explicit 12dp square here.
            drawable.setBounds(0, 0, dropDownIconSize, dropDownIconSize);
            dropDown.setCompoundDrawables(null, null, drawable, null);
        }
        dropDown.setPadding(padding5, padding5, padding5, padding5);
        dropDown.setOnClickListener(v -> {
            // A click while the view is selected only clears the selection; any other click opens
            // the list.
            if (v.isSelected()) {
                v.setSelected(false);
            } else {
                dropDown.showDropDown();
            }
        });
        dropDown.setOnItemClickListener(o -> listener.onItemClick(o));
        return dropDown;
    }

    public static List createDropViewData(List<String> interCodeList) {

        // Null or empty input returns null rather than an empty list, so callers must check for
        // null.
        if (interCodeList == null || interCodeList.size() == 0) {
            return null;
        }
        List result = new ArrayList<>();
        for (String city : interCodeList) {
            result.add(new BaseDropModel(city));
        }

        return result;
    }

    public interface OnDropDownItemClickListener {
        void onItemClick(Object item);
    }
}
