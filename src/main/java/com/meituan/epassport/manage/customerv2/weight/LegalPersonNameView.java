/*
 * Shows a legal person's name with its first and last characters fixed and only the middle open
 * for typing, so the user confirms the name by filling in the hidden part. setName places the
 * fixed characters and sizes the input box to the hidden length. getName joins the surname, the
 * typed text and the last character back together.
 */
package com.meituan.epassport.manage.customerv2.weight;

import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.meituan.epassport.base.utils.DensityUtil;
import com.meituan.epassport.base.utils.ToastUtil;
import com.meituan.epassport.manage.R;

public class LegalPersonNameView extends FrameLayout {


    private TextView tvSurname;
    private TextView tvLastName;
    private EditText etName;

    public LegalPersonNameView(Context context) {
        this(context, null);

    }

    public LegalPersonNameView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LegalPersonNameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.epassport_legal_person_name_view_layout, this, true);
        tvSurname = view.findViewById(R.id.person_surname_tv);
        tvLastName = view.findViewById(R.id.person_last_name_tv);
        etName = view.findViewById(R.id.person_name_et);
    }

    /**
     * Example with a four-character name: the first and fourth characters are shown, nameLength is
     * 2, and the box is 60dp wide and accepts two characters. A two-character name hides the
     * last-character view and leaves one editable character. An empty or null name leaves every
     * view untouched.
     */
    public void setName(String name) {
        if (!TextUtils.isEmpty(name)) {
            if (name.length() < 2) {
                ToastUtil.showCenterToast(getContext(), String.valueOf(name.length()));
            }
            // 设置姓
            char surname = name.charAt(0);
            tvSurname.setText(String.valueOf(surname));

            int nameLength = 0;
            if (name.length() == 2) {
                tvLastName.setVisibility(View.GONE);
                tvLastName.setText("");
                nameLength = 1;
            } else {
                // 设置名
                char lastName = name.charAt(name.length() - 1);
                tvLastName.setText(String.valueOf(lastName));
                nameLength = name.length() - 2;
                tvLastName.setVisibility(View.VISIBLE);
            }
            // 可编辑框项目
            if (nameLength < 5) {
                etName.setWidth(DensityUtil.dip2px(getContext(), nameLength * 30));
                etName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(nameLength)});
            } else {
                // When five or more characters are hidden, the box is capped at 150dp and
                // setFilters is not called on this path.
                etName.setWidth(DensityUtil.dip2px(getContext(), 150));
            }
            tvSurname.setVisibility(View.VISIBLE);
            etName.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns an empty string when the typed part is blank after trimming, so callers can treat ""
     * as not filled in. Otherwise the fixed characters wrap the trimmed input.
     */
    public String getName() {
        String middleName = etName.getText().toString().trim();
        if (!TextUtils.isEmpty(middleName)) {
            return tvSurname.getText() + middleName + tvLastName.getText();
        } else {
            return "";
        }
    }

    public EditText getEditText() {
        return etName;
    }


}
