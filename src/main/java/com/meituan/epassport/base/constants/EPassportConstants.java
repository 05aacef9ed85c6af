/*
 * Supplies the dialing code choices for the phone number dropdown. getInterCodeArray builds a
 * fresh unmodifiable list of eleven MobileDropModel entries, each with a localized label (falling
 * back to built-in Chinese text), the code string and its number. INTER_CODE_ARRAY holds one such
 * list, built when the class loads, and updateInterCodeArray replaces it after the language
 * changes.
 */
package com.meituan.epassport.base.constants;

import com.meituan.epassport.base.utils.EpassportTextUtils;
import com.meituan.epassport.base.widgets.dropdown.MobileDropModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EPassportConstants {

    public static final String INTENT_KEY_ACCOUNT_TOKEN = "INTENT_KEY_ACCOUNT_TOKEN";
    public static final String INTENT_KEY_ACCOUNT_INFO = "INTENT_KEY_ACCOUNT_INFO";

    //忘记密码
    public static final int FORGOT_PASSWORD = 1;
    public static final int FORGOT_ACCOUNT_AND_PASSWORD = 2;

    public static final String SMS = "SMS";
    public static final String VOICE = "VOICE";

    public static final String THIRDPARTY_DEFAULT = "THIRDPARTY_DEFAULT";
    public static final String THIRDPARTY_WX = "THIRDPARTY_WX";
    public static final String THIRDPARTY_NATION = "THIRDPARTY_NATION";


    public static final int DEFAULT_INTER_CODE = 86;

    /**
     * Not final, because updateInterCodeArray swaps in a new list; anyone who kept a reference to
     * the old list keeps the old labels.
     */
    public static List<MobileDropModel> INTER_CODE_ARRAY = getInterCodeArray();

    public static synchronized List<MobileDropModel> getInterCodeArray() {
        // Labels are looked up on every call, so each list reflects the i18n text current when it
        // was built.
        List<MobileDropModel> list = new ArrayList<>();

        list.add(new MobileDropModel(EpassportTextUtils.getI18nText("ep_sdk_86_china", "+86 中国"), "+86", 86));
        list.add(new MobileDropModel(EpassportTextUtils.getI18nText("ep_sdk_60_malaysia", "+60 马来西亚"), "+60", 60));
        list.add(new MobileDropModel(EpassportTextUtils.getI18nText("ep_sdk_63_philippines", "+63 菲律宾"), "+63", 63));
        list.add(new MobileDropModel(EpassportTextUtils.getI18nText("ep_sdk_65_singapore", "+65 新加坡"), "+65", 65));
        list.add(new MobileDropModel(EpassportTextUtils.getI18nText("ep_sdk_66_thailand", "+66 泰国"), "+66", 66));
        list.add(new MobileDropModel(EpassportTextUtils.getI18nText("ep_sdk_81_japan", "+81 日本"), "+81", 81));
        list.add(new MobileDropModel(EpassportTextUtils.getI18nText("ep_sdk_82_korea", "+82 韩国"), "+82", 82));
        list.add(new MobileDropModel(EpassportTextUtils.getI18nText("ep_sdk_84_vietnam", "+84 越南"), "+84", 84));
        list.add(new MobileDropModel(EpassportTextUtils.getI18nText("ep_sdk_852_hong_kong_china", "+852 中国香港"), "+852", 852));
        list.add(new MobileDropModel(EpassportTextUtils.getI18nText("ep_sdk_853_macau_china", "+853 中国澳门"), "+853", 853));
        list.add(new MobileDropModel(EpassportTextUtils.getI18nText("ep_sdk_886_taiwan_china", "+886 中国台湾"), "+886", 886));

        // Unmodifiable, so a refresh has to go through updateInterCodeArray rather than editing
        // the list.
        return Collections.unmodifiableList(list);
    }

    /**
     * 更新国家码，用于刷新国际化
     */
    public static void updateInterCodeArray() {
        INTER_CODE_ARRAY = getInterCodeArray();
    }

}
