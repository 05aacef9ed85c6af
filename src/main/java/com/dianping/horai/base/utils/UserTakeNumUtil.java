/*
 * Keeps the in-memory state of four settings (open flag, four-character password, tip-shown flag,
 * phone-check flag) for a single shared instance. init loads them from preferences under keys
 * suffixed with the current shop id, and each update method changes the field and writes it back
 * under the same key. The getters return only what init or the updates last set. The instance also
 * formats a table's people count for a TextView and copies table info into queue orders.
 */
package com.dianping.horai.base.utils;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dianping.horai.base.cloud.model.QueueOrderDetailModel;
import com.dianping.horai.base.cloud.model.QueueOrderListModel;
import com.dianping.horai.base.initapplication.AppContext;
import com.dianping.horai.base.manager.config.ShopConfigManager;

public class UserTakeNumUtil {

    private String password;
    private boolean isOpen;
    private boolean hasShowTip;
    private boolean isCheckPhone;

    /**
     * Lazily created single instance; creation is not synchronized, so it is meant to be first
     * reached from one thread.
     */
    private static UserTakeNumUtil instance;

    public static UserTakeNumUtil getInstance() {
        if (instance == null) {
            instance = new UserTakeNumUtil();
        }
        return instance;
    }
    public static final String USER_TAKENUM_ISOPEN = "USER_TAKENUM_ISOPEN";
    public static final String USER_TAKENUM_PASS_STRING = "USER_TAKENUM_PASS_STRING";
    public static final String USER_TAKENUM_SHOW_TIP = "USER_TAKENUM_SHOW_TIP";
    public static final String USER_TAKENUM_CHECK_PHONE = "USER_TAKENUM_CHECK_PHONE";


    /**
     * Appends the shop id suffix to the base key, e.g. USER_TAKENUM_ISOPEN plus the suffix, so
     * each shop's settings are stored separately under the same preferences file.
     */
    private static String getPreferenceKey(String key){
        return key + ShopConfigManager.getInstance().getShopIdSuffix();
    }

    /**
     * Has to run before the getters are trusted, and again after the shop changes, since the
     * fields otherwise keep Java defaults (false, null) or the previous shop's values. Missing
     * keys fall back to open true, password "0000", tip not shown and phone check off.
     */
    public void init(){
        isOpen = PreferencesUtils.getBoolean(AppContext.application,getPreferenceKey(USER_TAKENUM_ISOPEN),true);
        password = PreferencesUtils.getString(AppContext.application,getPreferenceKey(USER_TAKENUM_PASS_STRING),"0000");
        hasShowTip = PreferencesUtils.getBoolean(AppContext.application,getPreferenceKey(USER_TAKENUM_SHOW_TIP),false);
        isCheckPhone = PreferencesUtils.getBoolean(AppContext.application,getPreferenceKey(USER_TAKENUM_CHECK_PHONE),false);
    }

    private UserTakeNumUtil(){

    }

    public boolean getIsCheckPhone(){
        return isCheckPhone;
    }

    public boolean getIsOpen(){
        return isOpen;
    }

    public String getPass(){
        return password;
    }

    public boolean getHasShowTip(){
        return hasShowTip;
    }

    /**
     * The field changes even if the preferences commit fails, because the returned success flag is
     * ignored.
     */
    public void updateCheckPhone(boolean flag){
        isCheckPhone = flag;
        PreferencesUtils.putBoolean(AppContext.application,getPreferenceKey(USER_TAKENUM_CHECK_PHONE),isCheckPhone);
    }

    public void updateOpen(boolean flag){
        isOpen = flag;
        PreferencesUtils.putBoolean(AppContext.application,getPreferenceKey(USER_TAKENUM_ISOPEN),isOpen);
    }

    public void updatePass(String pass){
        // Only a non-empty string of exactly four characters is accepted; e.g. "123" or "12345" is
        // silently ignored and the old password stays.
        if(!TextUtils.isEmpty(pass) && pass.length() == 4){
            password = pass;
            PreferencesUtils.putString(AppContext.application,getPreferenceKey(USER_TAKENUM_PASS_STRING),password);
        }
    }

    /**
     * One-way: there is no method here that resets the tip flag to false.
     */
    public void setHasShowTip(){
        hasShowTip = true;
        PreferencesUtils.putBoolean(AppContext.application,getPreferenceKey(USER_TAKENUM_SHOW_TIP),hasShowTip);
    }

    /**
     * Cloud orders: shows the people count, or without one the table type's people range, and
     * hides the view when neither is known.
     */
    public void updateTablePeopleNumTextUI(TextView view, int min, int max, int peopleCount, String tableType) {
        // peopleCount wins when positive. Otherwise a positive max shows the range; e.g. count 0,
        // min 2, max 4, type "A" gives "A(2-4人)", and a null type gives "(2-4人)".
        if (peopleCount > 0) {
            view.setVisibility(View.VISIBLE);
            view.setText(String.format("%d人", peopleCount));
        } else if (max > 0) {
            view.setVisibility(View.VISIBLE);
            view.setText(String.format("%s(%d-%d人)", tableType == null ? "" : tableType, min, max));
        } else {
            // GONE rather than INVISIBLE, so the view gives up its layout space.
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Fills each order's table type name, flag and people range from the list's table info of the
     * same table type, where the order does not carry them itself. A null list is left alone.
     */
    public void mergeTableInfo2OrderModel(QueueOrderListModel listModel) {
        // A missing order list or table info list leaves every order as it is.
        if (listModel == null || listModel.orderList == null || listModel.tableInfoList == null) {
            return;
        }
        for (QueueOrderDetailModel order : listModel.orderList) {
            if (order == null) {
                continue;
            }
            for (QueueOrderListModel.TableWaitInfo tableInfo : listModel.tableInfoList) {
                // tableType is compared with ==; only the first matching table info is used,
                // because of the break below.
                if (tableInfo != null && tableInfo.tableType == order.tableType) {
                    if (TextUtils.isEmpty(order.tableTypeName)) {
                        order.tableTypeName = tableInfo.tableTypeName;
                    }
                    if (TextUtils.isEmpty(order.tableTypeFlag)) {
                        order.tableTypeFlag = tableInfo.tableTypeFlag;
                    }
                    // The people range is copied only when both order bounds are zero, so an order
                    // with just one bound set keeps its own values.
                    if (order.orderMin == 0 && order.orderMax == 0) {
                        order.orderMin = tableInfo.min;
                        order.orderMax = tableInfo.max;
                    }
                    break;
                }
            }
        }
    }

}
