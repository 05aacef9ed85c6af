/*
 * Builds the settings list for the queueing screen, choosing rows by login mode and selected tab,
 * and handles the logout, login, phone-info and app-update actions behind those rows.
 * addSettingsData reads getMode() and currentType, appends header, divider and item rows into a
 * new list, and hands it to updateItems. onSettingsTabSelected stores the chosen tab and rebuilds
 * the list. Logout from the account row first runs a one-shot sync, then shows a confirm dialog
 * whose confirm button calls the shared logout. The update row creates updateCallBack and drives
 * updateMgr; viewCreated creates updateMgr and viewDestroyed releases it.
 */
package com.dianping.horai.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.dianping.horai.R;
import com.dianping.horai.base.manager.HoraiAccountManager;
import com.dianping.horai.base.manager.authority.AuthorityLeaveManager;
import com.dianping.horai.base.manager.config.GrayConfigManager;
import com.dianping.horai.base.manager.config.ShopConfigManager;
import com.dianping.horai.base.manager.redpoint.RedPointData;
import com.dianping.horai.base.manager.redpoint.RedPointManager;
import com.dianping.horai.base.utils.AppUpdateManager;
import com.dianping.horai.base.utils.CommonUtilsKt;
import com.dianping.horai.base.utils.LogUtilsKt;
import com.dianping.horai.base.view.CommonDialog;
import com.dianping.horai.base.view.HoraiToastUtil;
import com.dianping.horai.common.recycler.BaseRecyclerItem;
import com.dianping.horai.common.settings.SettingsItem;
import com.dianping.horai.common.settings.SettingsPhoneItem;
import com.dianping.horai.localservice.SyncManager;
import com.dianping.horai.login.FreeLoginManager;
import com.dianping.horai.login.LoginUtilsKt;
import com.dianping.horai.view.updater.EvaAppUpdater;
import com.dianping.horai.view.updater.UpdateVersionCallBack;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class SettingsNewFragment extends BaseSettingsFragment {

    /**
     * Tab ids: getTabs hands these values to the tab bar and onSettingsTabSelected receives them
     * back, so they must stay distinct.
     */
    private final int type_1 = 1;
    private final int type_2 = 2;
    private final int type_3 = 3;

    /**
     * Selected tab, starting at the first one; in mode 2 only the block whose id equals this value
     * adds rows.
     */
    private int currentType = type_1;

    @Override
    public void viewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Created before any row can be clicked, because the update row's click handler calls
        // checkForAppUpdate on it; viewDestroyed releases it.
        updateMgr = new AppUpdateManager();
        // On big screens a detail pane opens at once: the table-type list when this is not a
        // client login, the printer-connection page when it is.
        if (CommonUtilsKt.isBigScreen()) {
            if (!ShopConfigManager.getInstance().isClientLogin()) {
                refreshCurrentFragment(TableTypeListFragment.class);
            } else {
                refreshCurrentFragment(NewPrinterConnectFragment.class);
            }
        }
        LogUtilsKt.LogView(this, "c_order_b_jucbobpn");
    }

    @Override
    protected int getMode() {
        // A client login gives mode 3, the short untabbed list; every other login gives mode 2,
        // the tabbed list.
        if (ShopConfigManager.getInstance().isClientLogin()) {
            return 3;
        } else {
            return 2;
        }
    }

    @Override
    protected void viewDestroyed() {
        if (updateMgr != null) {
            updateMgr.release();
        }
    }

    @Override
    protected void addSettingsData() {
        // A fresh list is built on each call and replaces the shown rows through updateItems, so
        // rebuilding on every tab change does not duplicate rows.
        ArrayList<BaseRecyclerItem> data = new ArrayList();

        // If currentType matches none of the three ids, no block runs and the list stays empty for
        // this mode.
        if (getMode() == 2) {
            if (currentType == type_1) {
                LogUtilsKt.LogClick(this, pageName(), "b_order_b_558gs65c_mc");
                addHeaderItem(data, "取号界面");
                addTable(data);
                addLine1(data);
                addNumberType(data);
                addLine1(data);
                addRemarkList(data);
                addLine1(data);
                addMakeZero(data);
                addLine1(data);
                addUserTakePass(data);
                addLine1(data);
                addSkipDelaySetting(data);
                addLine1(data);
                addTableNum(data);

                // The take-number-channel header and rows appear only for a positive shop id; the
                // divider after this block is added either way, directly above the take-limit row.
                if (CommonUtilsKt.getShopId() > 0) {
                    addHeaderItem(data, "取号方式");
                    addDPEntrance(data);
                    addLine1(data);
                    addWXAppSwitch(data);
                }
                addLine1(data);
                addTakeLimit(data);

                addHeaderItem(data, "叫号");
                addAudioType(data);
                addLine1(data);
                addAudio(data);
                addLine1(data);
                addNeedShowDialog(data);

                addHeaderItem(data,"排队信息展示");
                addWaitTime(data);
            }

            if (currentType == type_2) {
                LogUtilsKt.LogClick(this, pageName(), "b_order_b_b99bkwfg_mc");
                addHeaderItem(data,"等位营销");
                addCoupon(data);
                // The QR-code row needs both the shop switch equal to 1 and read permission for
                // "operate_printer_qr_code".
                if (ShopConfigManager.getInstance().getQrCodeSwitchDetail().switchEnable == 1 && AuthorityLeaveManager.getInstance().checkRead("operate_printer_qr_code")) {
                    addLine1(data);
                    addQrcodeConfig(data);
                }
                addHeaderItem(data, "等位宣传");
                addCustomPrompt(data);
                addLine1(data);
                addBroadCast(data);
            }

            if (currentType == type_3) {
                LogUtilsKt.LogClick(this, pageName(), "b_order_b_mf7s3tl9_mc");
                addHeaderItem(data, "软件与设备配置");
                addPageMode(data);

                addHeaderItem(data, "外接设备配置");
                addBlueTooth(data);
                addLine1(data);
                addBluetoothAudio(data);
                addLine1(data);
                addTVConnect(data);
                addLine1(data);
                addMultiLogin(data);

                // The main-cashier section appears only for an RMS login that is also inside the
                // master-POS gray group.
                if (HoraiAccountManager.getInstance().isRmsLogin() && GrayConfigManager.getInstance().isInMasterPosGray()) {
                    addHeaderItem(data, "排队系统与主收银台");
                    addRmsDesk(data);
                }

                addHeaderItem(data, "软件信息");
                addUserHelp(data);
                addLine1(data);
                addCheck(data);
                addLine1(data);
                addUpdate(data);
                addLine1(data);
                addAbout(data);

                addHeaderItem(data, "账号信息");
                // Free-login accounts get a login row; other accounts get a logout row labelled
                // with the shop name.
                if (HoraiAccountManager.getInstance().isFreeLogin()) {
                    addLogin(data);
                } else {
                    addLogOut(data);
                }
                addPhone(data);
            }
        }

        // Mode 3 ignores currentType and always lists the same rows.
        if (getMode() == 3) {
            addLine2(data);
            addBlueTooth(data);
            addLine1(data);
            addNumberType(data);
            addLine1(data);
            addDirectLogout(data);
            addLine1(data);
        }

        updateItems(data);
    }

    @Override
    protected void onSettingsTabSelected(int type) {
        // The tab is stored before rebuilding because addSettingsData reads currentType to pick
        // the rows.
        currentType = type;
        addSettingsData();
    }

    @Override
    protected List<TabData> getTabs() {
        List<TabData> tabs = new ArrayList<>();
        tabs.add(new TabData(type_1, "排位等号"));
        tabs.add(new TabData(type_2, "营销宣传"));
        tabs.add(new TabData(type_3, "设备与帮助"));
        return tabs;
    }

    /**
     * Both sync outcomes end in the same confirm dialog; a failed sync only changes the text to
     * warn that orders may be lost. The isAdded checks skip all UI work if the fragment was
     * detached while the sync ran.
     */
    private void logoutPreUpload() {
        showProgressDialog("同步数据中...");
        SyncManager.Companion.getInstance().syncOnce(new SyncManager.ISyncOnce() {
            @Override
            public void onSucc() {
                if (!isAdded()) return;
                dismissProgressDialog();
                checkAndLogout("确认退出登录吗？");
            }

            @Override
            public void onFail() {
                if (!isAdded()) return;
                dismissProgressDialog();
                checkAndLogout("当前无网络连接，退出后订单可能会丢失。确认退出登录吗？");
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Notifies the latest update callback, then clears the ISync on the shared SyncManager
        // instance.
        if (updateCallBack != null) {
            updateCallBack.onDestory();
        }
        SyncManager.Companion.getInstance().setISync(null);
    }

    private void checkAndLogout(String title) {
        final CommonDialog dialog = new CommonDialog("提示", title, getActivity());
        // Despite the name, this holds the fragment; its getActivity is read only when confirm is
        // pressed.
        final SettingsNewFragment activity = this;
        dialog.setConfirmButton("确定", new Function1<View, Unit>() {
            @Override
            public Unit invoke(View view) {
                dialog.dismiss();
                CommonUtilsKt.sendNovaCodeLog(SettingsNewFragment.class, "click loginout", "commonLogout");
                LoginUtilsKt.commonLogout(activity.getActivity());
                // Java lambdas for Kotlin Function1<View, Unit> return null here in place of Unit.
                return null;
            }
        });
        dialog.setCancelButton("取消", new Function1<View, Unit>() {
            @Override
            public Unit invoke(View view) {
                dialog.dismiss();
                return null;
            }
        });
        dialog.show();
    }

    /**
     * Looks up the red point for the key, sets its count and refreshes the list; unknown keys and
     * missing red points change nothing. Example: clicking the update row calls
     * updateNewPoint("update", 0), so a later showIcon reads a point whose count is 0.
     */
    final void updateNewPoint(String key, int pointCount) {
        switch (key) {
            case "userHelp":
                RedPointData redPointData = RedPointManager.Companion.getInstance().getRedPoint(RedPointManager.Companion.getInstance().getUSER_HELP_RP());
                if (redPointData != null) {
                    redPointData.setPointCount(pointCount);
                    refresh();
                }
                break;
            case "update":
                RedPointData redPointData1 = RedPointManager.Companion.getInstance().getRedPoint(RedPointManager.Companion.getInstance().getUPDATE_RP());
                if (redPointData1 != null) {
                    redPointData1.setPointCount(pointCount);
                    refresh();
                }
                break;
        }
    }

    /**
     * Used only in mode 3; confirming logs out straight away, without the pre-logout sync that
     * addLogOut runs.
     */
    protected void addDirectLogout(ArrayList<BaseRecyclerItem> data) {
        data.add(buildSettingsItem(null, true, new SettingsItem.ISettings() {
            @Override
            public boolean onClick(int id) {
                checkAndLogout("是否退出叫号机?");
                return true;
            }

            @Override
            public String getName() {
                return "叫号机";
            }

            @Override
            public String getValue() {
                return "退出登录";
            }

            @Override
            public boolean showArrow() {
                return false;
            }

            @Override
            public String getLx() {
                return "order_b_n0wz4jsj";
            }
        }));
    }

    protected void addLogin(ArrayList<BaseRecyclerItem> data) {
        data.add(buildSettingsItem(null, true, new SettingsItem.ISettings() {
            @Override
            public boolean onClick(int id) {
                // The free-login token is cleared before the login flow starts.
                FreeLoginManager.INSTANCE.clearToken();
                LoginUtilsKt.commonLogin(getActivity(), CommonUtilsKt.getScreenConfig().QueueSchema());
                return true;
            }

            @Override
            public String getName() {
                return "未登录美团开店宝账号";
            }

            @Override
            public String getValue() {
                return "立即登录";
            }

            @Override
            public int getValueColor() {
                // Opaque ARGB colour for the value text.
                return 0xff00bbbc;
            }

            @Override
            public boolean showArrow() {
                return false;
            }
        }));
    }

    protected void addPhone(ArrayList<BaseRecyclerItem> data) {
        final SettingsNewFragment fragment = this;
        // The dialog text depends on the login type: RMS logins get the SaaS phone tip, others the
        // general phone tip.
        data.add(new SettingsPhoneItem(2, () -> {
            final CommonDialog dialog = new CommonDialog(getActivity());
            dialog.setTitle("提示");
            if (HoraiAccountManager.getInstance().isRmsLogin()) {
                dialog.setContent(getContext().getResources().getString(R.string.phone_saas_tip));
            } else {
                dialog.setContent(getContext().getResources().getString(R.string.phone_tip));
            }
            dialog.setIgnoreButton("知道了", new Function1<View, Unit>() {
                @Override
                public Unit invoke(View view) {
                    dialog.dismiss();
                    return null;
                }
            });
            dialog.show();
            LogUtilsKt.LogClick(fragment, fragment.pageName(), "order_b_xte0oqr8_mc");
        }));
    }

    protected void addLogOut(ArrayList<BaseRecyclerItem> data) {
        data.add(buildSettingsItem(null, true, new SettingsItem.ISettings() {
            @Override
            public String getName() {
                return ShopConfigManager.getInstance().getShopName();
            }

            @Override
            public String getValue() {
                return "退出登录";
            }

            @Override
            public boolean showArrow() {
                return false;
            }

            @Override
            public boolean onClick(int id) {
                // Goes through logoutPreUpload, so data is synced before the confirm dialog
                // appears.
                logoutPreUpload();
                return true;
            }
        }));
    }

    protected void addAbout(ArrayList<BaseRecyclerItem> data) {
        data.add(buildSettingsItem(AboutFragment.class, true, new SettingsItem.ISettings() {
            @Override
            public String getName() {
                return "关于我们";
            }

            @Override
            public String getLx() {
                return "order_b_7dqyw8km";
            }
        }));
    }

    protected void addUpdate(ArrayList<BaseRecyclerItem> data) {
        data.add(buildSettingsItem(null, true, new SettingsItem.ISettings() {
            @Override
            public boolean showIcon() {
                // The red dot shows only when the update red point exists and reports
                // showRedPoint.
                RedPointData redPointData = RedPointManager.Companion.getInstance().getRedPoint(RedPointManager.Companion.getInstance().getUPDATE_RP());
                if (redPointData != null) {
                    return redPointData.showRedPoint();
                }
                return false;
            }

            @Override
            public boolean onClick(int id) {
                // The update red point is cleared before checking, then the progress dialog stays
                // up until one of the callbacks below dismisses it.
                updateNewPoint("update", 0);
                showProgressDialog("检查中...");
                // Two-stage check: EvaAppUpdater reports isUpdate first; when true the progress is
                // dismissed and nothing else runs, otherwise updateMgr checks again with a failure
                // toast or a result callback. A null isNewVersion counts as not new and shows the
                // up-to-date toast.
                updateCallBack = new UpdateVersionCallBack(getActivity(), true, isUpdate -> {
                    if (!isFragmentAdded()) return;
                    if (isUpdate) {
                        dismissProgressDialog();
                        return;
                    }
                    updateMgr.checkForAppUpdate(getActivity(), () -> {
                        if (!isAdded()) return null;
                        dismissProgressDialog();
                        HoraiToastUtil.showShort(getActivity(), "检查更新失败");
                        return null;
                    }, isNewVersion -> {
                        if (!isAdded()) return null;
                        dismissProgressDialog();
                        if (isNewVersion != null && isNewVersion) {
                            updateMgr.showUpdateDialog(getActivity(), true);
                        } else {
                            HoraiToastUtil.showShort(getActivity(), "已是最新版");
                        }
                        return null;
                    });
                });
                EvaAppUpdater.update(updateCallBack);
                return true;
            }

            @Override
            public String getName() {
                return "软件更新";
            }

            @Override
            public String getLx() {
                return "order_b_gy69d3pg";
            }
        }));
    }

    /**
     * Kept as a field so onDestroy can notify the callback created by the most recent update
     * click; each click replaces it.
     */
    UpdateVersionCallBack updateCallBack;
    AppUpdateManager updateMgr;
}
