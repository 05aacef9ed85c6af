// Stand-in for the older EPassport SDK's constants: intent keys and the international dialling codes offered on login screens.
package com.meituan.epassport.constants;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.epassport.R;
import com.meituan.epassport.V2SdkDelegate;
import com.meituan.epassport.widgets.popupListWindow.PopupListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BizConstants {
    public static final String PHONE_NUM = "phone_num";
    public static final String INTER_CODE = "inter_code";
    public static final String CURRENT_ACCOUNT_ALREADY_BINDED = "current_account_already_binded";
    private static final int DEFAULT_INTER_CODE = 86;
    private static final int[] CODES = {86, 65, 852, 853};
    private static final int[] CODE_TEXTS = {
            R.string.epassport_phone_inter_code_zh_code,
            R.string.epassport_phone_inter_code_zh_sg_code,
            R.string.epassport_phone_inter_code_zh_hk_code,
            R.string.epassport_phone_inter_code_zh_mo_code
    };

    /** Dialling codes as shown in the pickers, e.g. "+852(...)"; parallel to CODES. */
    public static final String[] COUNTRY_ARRAY;

    /** The same codes as picker items whose value is the number. */
    public static final List<PopupListAdapter.ItemModel<Integer>> COUNTRY_INTER_CODE_LIST;

    static {
        Context context = V2SdkDelegate.application;
        if (context == null) {
            COUNTRY_ARRAY = new String[]{"+" + DEFAULT_INTER_CODE};
        } else {
            COUNTRY_ARRAY = new String[CODE_TEXTS.length];
            for (int i = 0; i < CODE_TEXTS.length; i++) {
                COUNTRY_ARRAY[i] = context.getString(CODE_TEXTS[i]);
            }
        }
        List<PopupListAdapter.ItemModel<Integer>> list = new ArrayList<>();
        for (int i = 0; i < COUNTRY_ARRAY.length; i++) {
            list.add(new PopupListAdapter.ItemModel<>(COUNTRY_ARRAY[i], CODES[i]));
        }
        COUNTRY_INTER_CODE_LIST = Collections.unmodifiableList(list);
    }

    /** The text before the first "(", e.g. "+852(...)" gives "+852"; the default code otherwise. */
    public static String toNumberStr(String targetStr) {
        if (TextUtils.isEmpty(targetStr)) {
            return "+" + DEFAULT_INTER_CODE;
        }
        int index = targetStr.indexOf('(');
        if (index <= 1) {
            return targetStr.startsWith("+") && index < 0 ? targetStr : "+" + DEFAULT_INTER_CODE;
        }
        return targetStr.substring(0, index);
    }

    /** The number of a dialling code text ("+852(...)", "+852" or "852"); 86 if there is none. */
    public static int toNumberInt(String targetStr) {
        try {
            return Integer.parseInt(toNumberStr(targetStr.trim()).substring(1));
        } catch (RuntimeException e) {
            try {
                return Integer.parseInt(targetStr.trim());
            } catch (RuntimeException e2) {
                return DEFAULT_INTER_CODE;
            }
        }
    }

    public static int getDefaultInterCode() {
        return toNumberInt(getLocalDefaultCode());
    }

    /** The first code of the list, mainland China. */
    public static String getLocalDefaultCode() {
        return COUNTRY_ARRAY[0];
    }
}
