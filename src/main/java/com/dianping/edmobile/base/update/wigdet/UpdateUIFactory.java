/*
 * Chooses which app-update dialog to show and builds it. The choice weighs the presenter's update
 * info, whether the package is already downloaded, expiry, network type and a stored beta version
 * code. The three public entry points all share getDialogType to pick a type code, and buildDialog
 * turns that code into a non-cancelable dialog on an inflated layout. The dialog's buttons hand
 * off to the presenter to install or download. For beta invites, both buttons store the offered
 * version code in the package-named SharedPreferences, so that version is not offered again
 * automatically.
 */
package com.dianping.edmobile.base.update.wigdet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.dianping.edmobile.base.R;
import com.dianping.edmobile.base.update.core.UpDatePresenter;
import com.dianping.edmobile.base.update.core.UpdateType;
import com.dianping.edmobile.base.update.download.DPDownloadManager;
import com.dianping.edmobile.base.update.model.UpdateApkInfoData;
import com.dianping.richtext.BaseRichTextView;
import com.dianping.util.NetworkUtils;

import java.util.ArrayList;

public class UpdateUIFactory implements UIConstants {

    private static UpdateUIFactory sInstance;

    /**
     * Lazily creates the single instance; synchronized so concurrent first calls cannot create
     * two.
     */
    public synchronized static UpdateUIFactory get() {
        if (sInstance == null)
            sInstance = new UpdateUIFactory();
        return sInstance;
    }

    /**
     * Static, so every caller and the singleton share one list; clear() empties it.
     */
    public static ArrayList<Dialog> updateDialogs = new ArrayList<>();

    public ArrayList<Dialog> getUpdateDialogs() {
        return updateDialogs;
    }

    public void clear() {
        updateDialogs.clear();
    }

    /**
     * @param act
     * @param showAnyway 是否强制显示灰度更新弹框
     */
    public static void showUpdateDialog(final Activity act, boolean showAnyway) {
        // Only this entry point asks the presenter whether an update exists, and it shows nothing
        // when it does not.
        if (!UpDatePresenter.get().checkUpdate()){
            return;
        }
        UpdateApkInfoData updateApkInfo = UpDatePresenter.get().getUpdateApkInfo();
        int type = getDialogType(act, showAnyway, updateApkInfo);
        if (type != DLG_NONE) {
            final Dialog dlg = buildDialog(act, type);
            if (dlg != null)
                dlg.show();
        }
    }

    public static void showDialog(Activity act, boolean showAnyway) {
        UpdateApkInfoData updateApkInfo = UpDatePresenter.get().getUpdateApkInfo();
        int type = getDialogType(act, showAnyway, updateApkInfo);
        if (type != DLG_NONE) {
            // The type code doubles as the managed-dialog id passed to Activity.showDialog.
            act.showDialog(type);
        }
    }

    public static Dialog buildUpdateDialog(Activity act, boolean showAnyway) {
        UpdateApkInfoData updateApkInfo = UpDatePresenter.get().getUpdateApkInfo();
        int type = getDialogType(act, showAnyway, updateApkInfo);
        if (type != DLG_NONE) {
            return buildDialog(act, type);
        }
        return null;
    }

    /**
     * Priority order: a verified download means install. Otherwise expiry or forceUpdate gives the
     * expired dialog on WIFI and the update dialog elsewhere. A beta invite is shown when forced
     * by showAnyway, or when the stored code is below versionCode on WIFI or 4G. Anything else is
     * a plain update. Example: stored code 5 and versionCode 5 gives DLG_NONE; stored 0 and
     * versionCode 5 on 3G also gives DLG_NONE. updateApkInfo is dereferenced, so it must be
     * non-null.
     */
    private static int getDialogType(final Context context, boolean showAnyway,
            UpdateApkInfoData updateApkInfo) {
        int type = DLG_NONE;
        boolean isDown = DPDownloadManager.get(context).isOkDownLoadApk(updateApkInfo.downloadFileSha1);
        boolean isExpired = UpDatePresenter.get().isCurentExpired();

        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // Defaults to 0 when nothing was stored, so any positive versionCode counts as not yet
        // offered.
        int localBetaVersionCode = sp.getInt(LOCAL_BETA_UPDATE_VERSION_CODE, 0);

        if (isDown) {
            //表示要安装更新包
            type = DLG_INSTALL;
        } else if (isExpired) { // 不管什么环境，都强制更新
            // Off WIFI an expired version still gets DLG_UPDATE, which keeps the close icon.
            if ("WIFI".equals(NetworkUtils.getNetworkType(context))) {
                type = DLG_EXPIRED;
            } else {
                type = DLG_UPDATE;
            }
        } else {
            if (updateApkInfo.forceUpdate) {
                if ("WIFI".equals(NetworkUtils.getNetworkType(context))) {
                    type = DLG_EXPIRED;
                } else {
                    type = DLG_UPDATE;
                }
            } else {
                if (updateApkInfo.huiduInvite) {
                    //灰度更新
                    if (showAnyway) {
                        type = DLG_BETAUPDATE;
                    } else {
                        // 本地没有该版本的提示记录时，仅在4G、Wifi下提示更新
                        if (localBetaVersionCode < updateApkInfo.versionCode) {
                            if ("WIFI".equals(NetworkUtils.getNetworkType(context))
                                    || "4G".equals(NetworkUtils.getNetworkType(context))) {
                                type = DLG_BETAUPDATE;
                            }
                        } else {
                            //不更新
                            type = DLG_NONE;
                        }
                    }
                } else {

                    type = DLG_UPDATE;
                }
            }
        }
        return type;
    }

    public static Dialog buildDialog(final Context context, final int type) {
        if (DLG_NONE == type) {
            return null;
        }

        final UpdateApkInfoData updateApkInfo = UpDatePresenter.get().getUpdateApkInfo();
        // Not cancelable, so the back key cannot dismiss it; only the buttons close it.
        final Dialog dialog = new Dialog(context, R.style.updateDialog);
        final DialogLayout layout = new DialogLayout(context);
        dialog.setContentView(layout.view);
        dialog.setCancelable(false);

        String version = "";
        String info = "";
        String msg = "";
        // Fallback title, replaced by versionTitle when that is non-empty.
        String title = "版本更新";

        if (!TextUtils.isEmpty(updateApkInfo.versionName)) {
            version = updateApkInfo.versionName;
        }

        if (!TextUtils.isEmpty(updateApkInfo.versionNote)) {
            info = updateApkInfo.versionNote;
        }

        if (!TextUtils.isEmpty(updateApkInfo.versionSuggestion)) {
            msg = updateApkInfo.versionSuggestion;
        }

        if (!TextUtils.isEmpty(updateApkInfo.versionTitle)) {
            title = updateApkInfo.versionTitle;
        }

        boolean isAutoWifi = DPDownloadManager.get(context).isUpdateApkFromAutoWifi();
        if (DLG_INSTALL == type) {
            //安装按钮时
            title = "等待安装";
            StringBuilder sb = new StringBuilder();
            // Because the ternary binds the whole concatenation, an empty note shows just "新版本".
            // Otherwise it shows the note, a newline, the version, then the ready-to-install
            // question.
            sb.append(TextUtils.isEmpty(info) ? "新版本" : info + "\n" + version + "已下载完成，是否现在安装");
            if (isAutoWifi) {
                sb.append("\n\n");
                sb.append("Wi-Fi下已为您自动下载安装包");
            }
            info = sb.toString();
            // The button label reflects whether the package came from the automatic Wi-Fi
            // download.
            layout.updateBtn.setText(isAutoWifi ? "一键安装" : "立即安装");
        } else if (DLG_BETAUPDATE == type && !TextUtils.isEmpty(updateApkInfo.updatePopButtonName)) {
            layout.updateBtn.setText(updateApkInfo.updatePopButtonName);
        } else if (DLG_EXPIRED == type) {
            //强制更新
            if (updateApkInfo.forceUpdate && !TextUtils.isEmpty(updateApkInfo.forceUpdateDesc)) {
                info = updateApkInfo.forceUpdateDesc + version;
            } else {
                info = "您的版本过低，为了更好的功能和体验，请升级到最新版本" + version;
            }
        }

        if (!TextUtils.isEmpty(title)) {
            layout.textTitle.setText(title);
        }

        if (!TextUtils.isEmpty(info)) {
            // The info text is parsed as HTML before display.
            layout.textInfo.setText(Html.fromHtml(info));
        }
        layout.updateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("ApplySharedPref")
            public void onClick(View v) {
                // Install hands off to the presenter; every other type starts a visible download
                // from the info's url.
                if (DLG_INSTALL == type) {
                    UpDatePresenter.get().preInstall(context);
                } else {
                    String downLoadUrl = updateApkInfo.url;
                    UpDatePresenter.get().startDownload(downLoadUrl, UpdateType.Visibility);
                    if (DLG_BETAUPDATE == type) {
                        if (updateApkInfo.huiduInvite) {
                            SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                            // commit writes synchronously, so the version is recorded before the
                            // dialog is cancelled.
                            sp.edit().putInt(LOCAL_BETA_UPDATE_VERSION_CODE, updateApkInfo.versionCode).commit();
                        }
                    }
                }
                dialog.cancel();
            }
        });
        //强制更新时不显示关闭按钮
        if (DLG_EXPIRED != type) {
            layout.crossIcon.setVisibility(View.VISIBLE);
            layout.crossIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (DLG_BETAUPDATE == type) {
                        if (updateApkInfo.huiduInvite) {
                            SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                            // Closing a beta invite records the same key as accepting it, so
                            // dismissing also suppresses the automatic prompt for that version.
                            sp.edit().putInt(LOCAL_BETA_UPDATE_VERSION_CODE, updateApkInfo.versionCode).apply();
                        }
                    }
                    dialog.cancel();
                }
            });
        }

        return dialog;
    }

    /**
     * Holds the views of the inflated update layout, which is inflated with no parent and then set
     * as the dialog content.
     */
    private static class DialogLayout {

        public View view;
        View panelLayout;
        ImageView crossIcon;
        BaseRichTextView textTitle;
        BaseRichTextView textInfo;
        Button updateBtn;

        DialogLayout(Context context) {
            view = LayoutInflater.from(context).inflate(R.layout.update_apk_version, null);

            panelLayout = view.findViewById(R.id.update_panel);
            crossIcon = (ImageView) view.findViewById(R.id.update_cross_icon);
            textTitle = (BaseRichTextView) view.findViewById(R.id.update_title);
            textInfo = (BaseRichTextView) view.findViewById(R.id.update_info);
            updateBtn = (Button) view.findViewById(R.id.update_btn);
        }

    }

}
