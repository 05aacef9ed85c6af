// Stand-in for the EPassport SDK's input filter: limits a field to a number of characters.
package com.meituan.epassport.base.extra;

import android.text.InputFilter;
import android.widget.EditText;

public class EditTextFilter {

    public static void setFilter(EditText editText, int maxLength) {
        if (editText != null) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
    }
}
