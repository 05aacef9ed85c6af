/*
 * Holds phone dialing code data and parses it. COUNTRY_ARRAY holds display labels,
 * COUNTRY_CODE_ARRAY holds the matching code strings at the same index, and
 * COUNTRY_INTER_CODE_LIST pairs both with the numeric code in that order. All three are resolved
 * from string resources when the class is first loaded. getLocalDefaultCode picks a label from the
 * configured environment, and getDefaultInterCode turns that label into a number through
 * toNumberStr and toNumberInt.
 */
package com.meituan.epassport.base.constants;

import android.text.TextUtils;

import com.meituan.epassport.base.ParamsManager;
import com.meituan.epassport.base.R;
import com.meituan.epassport.base.utils.StringUtils;
import com.meituan.epassport.base.widgets.PopupListAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class BizConstants {

    public static final String SUBACC_ID = "subAcc_Id";
    public static final int IS_REMEMBER_PASSWORD = 1;
    public static final int IS_NOT_REMEMBER_PASSWORD = 0;

    //普通登录
    public static final int LOGIN_APP_TYPE = 1;
    //扫码登录
    public static final int LOGIN_SCAN_TYPE = 2;
    //免密授权
    public static final int LOGIN_APP_AND_SCAN_TYPE = 3;
    //通过短信验证码找回密码
    public static final String PHONE_NUM = "phone_num";
    public static final String INTER_CODE = "inter_code";
    public static final String CURRENT_ACCOUNT_ALREADY_BINDED = "current_account_already_binded";
    private static final int DEFAULT_INTER_CODE = 86;

    /**
     * Index i here must describe the same region as index i of COUNTRY_CODE_ARRAY, because
     * getLocalDefaultCode maps between them by position.
     */
    public static String[] COUNTRY_ARRAY = new String[]{
            StringUtils.getString(R.string.epassport_phone_inter_code_zh),
            StringUtils.getString(R.string.epassport_phone_inter_code_zh_sg),
            StringUtils.getString(R.string.epassport_phone_inter_code_zh_hk),
            StringUtils.getString(R.string.epassport_phone_inter_code_zh_mo)
    };

    public static String[] COUNTRY_CODE_ARRAY = new String[]{
            StringUtils.getString(R.string.epassport_phone_inter_code_zh_code),
            StringUtils.getString(R.string.epassport_phone_inter_code_zh_sg_code),
            StringUtils.getString(R.string.epassport_phone_inter_code_zh_hk_code),
            StringUtils.getString(R.string.epassport_phone_inter_code_zh_mo_code)
    };

    /**
     * Unmodifiable, so callers cannot reorder or add regions.
     */
    public static final List<PopupListAdapter.ItemModel<Integer>> COUNTRY_INTER_CODE_LIST;

    static {
        List<PopupListAdapter.ItemModel<Integer>> list = new ArrayList<>();
        list.add(new PopupListAdapter.ItemModel<>(StringUtils.getString(R.string.epassport_phone_inter_code_zh), StringUtils.getString(R.string.epassport_phone_inter_code_zh_code), 86));//0 中国
        list.add(new PopupListAdapter.ItemModel<>(StringUtils.getString(R.string.epassport_phone_inter_code_zh_sg), StringUtils.getString(R.string.epassport_phone_inter_code_zh_sg_code), 65));//1 新加坡
        list.add(new PopupListAdapter.ItemModel<>(StringUtils.getString(R.string.epassport_phone_inter_code_zh_hk), StringUtils.getString(R.string.epassport_phone_inter_code_zh_hk_code), 852));//2 中国香港
        list.add(new PopupListAdapter.ItemModel<>(StringUtils.getString(R.string.epassport_phone_inter_code_zh_mo), StringUtils.getString(R.string.epassport_phone_inter_code_zh_mo_code), 853));//3 中国澳门
        COUNTRY_INTER_CODE_LIST = Collections.unmodifiableList(list);
    }

    /**
     * Returns the text before the first ASCII '(', so "+65(x)" gives "+65". An empty input, a
     * missing '(' or a '(' at position 0 or 1 gives the default resource string instead.
     */
    public static String toNumberStr(String targetStr) {
        if (TextUtils.isEmpty(targetStr)) {
            return StringUtils.getString(R.string.epassport_phone_inter_code_default);
        }
        int index = targetStr.indexOf("(");
        if (index <= 1) {
            return StringUtils.getString(R.string.epassport_phone_inter_code_default);
        }
        return targetStr.substring(0, index);
    }

    public static int toNumberInt(String targetStr) {
        int ret = DEFAULT_INTER_CODE;
        try {
            // A label such as "+852(x)" is first cut down to "+852", and Integer.parseInt accepts
            // the leading plus, giving 852. Any failure, including a null input or text that does
            // not parse, leaves the default 86.
            if (targetStr.matches("[+][0-9]+[(（].+[)）]")) {
                targetStr = toNumberStr(targetStr);
            }
            ret = Integer.parseInt(targetStr);
        } catch (Throwable e) {
            //do nothing
        }
        return ret;
    }

    public static int getDefaultInterCode() {
        String defaultSelected = toNumberStr(getLocalDefaultCode());
        return toNumberInt(defaultSelected);
    }

    public static String getLocalDefaultCode() {
        String countrycode;
        // The configured inter-code environment is used first, then the language environment, then
        // the first code string.
        if (TextUtils.isEmpty(ParamsManager.INSTANCE.getRequiredParams().getInterCodeEnv())) {
            if (TextUtils.isEmpty(ParamsManager.INSTANCE.getRequiredParams().getLanguageEnv())) {
                countrycode = COUNTRY_CODE_ARRAY[0];
            } else {
                countrycode = ParamsManager.INSTANCE.getRequiredParams().getLanguageEnv();
            }
        } else {
            countrycode = ParamsManager.INSTANCE.getRequiredParams().getInterCodeEnv();
        }
        int i = Arrays.asList(COUNTRY_CODE_ARRAY).indexOf(countrycode);
        // A value not found in COUNTRY_CODE_ARRAY falls back to index 0, the first region.
        if (i == -1) {
            i = 0;
        }
        return COUNTRY_ARRAY[i];
    }
}
