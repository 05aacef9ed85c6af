/*
 * Builds and shows the app-update dialogs. showUpdateDialog can first ask UpDatePresenter to check
 * for an update. getDialogType then picks a dialog kind from the downloaded-APK state, version
 * expiry, and the force-update and beta-invite flags. buildDialog fills a layout from the
 * presenter's UpdateApkInfoData and wires its buttons to install, download or dismiss.
 * buildDownloadDialog makes the separate confirm dialogs for stopping a running download or
 * installing a finished one. The singleton instance only forwards to UpdateUIFactory's shared
 * dialog list.
 */
package com.dianping.edmobile.base.update;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.edmobile.base.R;
import com.dianping.edmobile.base.update.core.UpDataConstans;
import com.dianping.edmobile.base.update.core.UpDatePresenter;
import com.dianping.edmobile.base.update.core.UpdateType;
import com.dianping.edmobile.base.update.download.DPDownloadManager;
import com.dianping.edmobile.base.update.download.UpdateCallback;
import com.dianping.edmobile.base.update.model.UpdateApkInfoData;
import com.dianping.edmobile.base.update.wigdet.UIConstants;
import com.dianping.edmobile.base.update.wigdet.UpdateUIFactory;
import com.dianping.richtext.BaseRichTextView;
import com.dianping.util.NetworkUtils;

import java.util.ArrayList;

public class UpdateUIManager implements UIConstants,UpDataConstans {

    private static UpdateUIManager sInstance;

    /**
     * Assigned only in the private constructor; the static dialog builders below never touch it.
     */
    private static UpdateUIFactory uiFactory;

    /**
     * Lazy singleton, synchronized so concurrent first calls cannot create two instances that each
     * reassign uiFactory.
     */
    public static synchronized UpdateUIManager get() {
        if (null == sInstance) {
            sInstance = new UpdateUIManager();
        }
        return sInstance;
    }

    private UpdateUIManager() {
        uiFactory = UpdateUIFactory.get();
    }

    /**
     * Appends to the factory's dialog list and returns that list after the add.
     */
    public ArrayList<Dialog> add(Dialog dialog) {
        uiFactory.getUpdateDialogs().add(dialog);
        return uiFactory.getUpdateDialogs();
    }

    public void clear() {
        uiFactory.clear();
    }



    /**
     * show because can not get update info, so need check
     * @param context
     * @param enableDownload
     * @param isLocation
     */
    public static void showUpdateDialog(Activity context, boolean enableDownload, boolean isLocation) {
        // When isLocation is false, a fresh checkUpdate must succeed first; when it is true, the
        // presenter's current info is used without checking.
        if(!isLocation&&!UpDatePresenter.get().checkUpdate()){
            return;
        }

        // A type of -1 means no dialog applies, so nothing is built or shown.
        int type = getDialogType(context, enableDownload, UpDatePresenter.get().getUpdateApkInfo());
        if( -1 != type) {
            Dialog dialog = buildDialog(context, type);
            if( null != dialog) {
                dialog.show();
            }
        }
    }

    /**
     * same as showUpdateDialog
     * @param context
     * @param enableDownload
     * @param isLocation
     */
    public static void showDialog(Activity context, boolean enableDownload, boolean isLocation) {
        showUpdateDialog(context, enableDownload, isLocation);
    }

    /**
     * for wrapper update dialog
     * @param context
     * @return
     */
    public static Dialog buildUpdateDialog(Activity context, boolean enableDownload) {
        // Makes the same choice as showUpdateDialog but skips checkUpdate. It returns the dialog
        // unshown, or null when no type applies, and the caller must show it.
        int type = getDialogType(context, enableDownload, UpDatePresenter.get().getUpdateApkInfo());
        if( -1 != type) {
            return buildDialog(context, type);
        }
        return null;
    }

    // 243: apk already downloaded, 252: forced update on Wi-Fi, 242: regular update, 244: beta invite, -1: none
    private static int getDialogType(final Context context,
                                     boolean enableDownload, final UpdateApkInfoData info) {
        // An already downloaded APK whose SHA-1 matches wins over every other condition, so the
        // user is offered an install instead of a download.
        boolean isDownLoaded = DPDownloadManager.get(context).isOkDownLoadApk(info.downloadFileSha1);

        boolean isExpire = UpDatePresenter.get().isCurentExpired();

        // Highest beta version the user has already accepted or dismissed, written by the buttons
        // in buildDialog; 0 if nothing has been stored.
        int betaCode = context.getSharedPreferences(context.getPackageName(), Context.MODE_APPEND).getInt("local_beta_update_version_code", 0);

        if (isDownLoaded) {
            return 243;
        } else if (isExpire) {
            if ("WIFI".equals(NetworkUtils.getNetworkType(context))) {
                return 252;
            } else {
                return 242;
            }

        } else if (info.forceUpdate) {
            if ("WIFI".equals(NetworkUtils.getNetworkType(context))) {
                return 252;
            } else {
                return 242;
            }
        }  else if (info.huiduInvite) {
            // With enableDownload the beta invite always shows. Otherwise it shows only for a
            // version newer than the stored one, and only on Wi-Fi or 4G. Example: stored 120,
            // offered 125 on 4G gives 244; offered 120, or any version on 3G, falls through to -1.
            if (enableDownload) {
                return 244;
            }
            if (betaCode < info.versionCode) {
                if ("WIFI".equals(NetworkUtils.getNetworkType(context)) ||
                        "4G".equals(NetworkUtils.getNetworkType(context))) {
                    return 244;
                }
            }
        }else {
            // With no special flag a regular update dialog is chosen, so a beta invite that fails
            // its checks is the only path to -1.
            return 242;
        }
        return -1;
    }

    public static Dialog buildDialog(final Context context, final int type) {

        if( -1 == type) {
            return null;
        }

        // The text is read again from the presenter's current info, so that info must still be
        // what getDialogType judged when the type was chosen.
        final UpdateApkInfoData info = UpDatePresenter.get().getUpdateApkInfo();

        final Dialog dialog = new Dialog(context, R.style.updateDialog);

        DialogLayout ll = new DialogLayout(context);

        dialog.setContentView(ll.view);

        // Back press cannot dismiss the dialog; only its buttons close it. This keeps type 252
        // mandatory, since it gets no close icon.
        dialog.setCancelable(false);

        String message = "";
        String info_version = "";
        String info_brief = "";
        String info_title = "";
        // Missing fields become empty strings so they can be concatenated below; the title falls
        // back to a default heading.
        info_version = (TextUtils.isEmpty(info.versionName) ? "" : info.versionName);
        info_brief = (TextUtils.isEmpty(info.versionNote) ? "" : info.versionNote);
        message = (TextUtils.isEmpty(info.versionSuggestion) ? "" : info.versionSuggestion);
        info_title = (TextUtils.isEmpty(info.versionTitle) ? "版本更新" : info.versionTitle);
        boolean isWifiAutoDownloadApk=DPDownloadManager.get(context).isUpdateApkFromAutoWifi();
        // dialog UI relative
        if (243 == type) {
            info_title = "等待安装";
            StringBuilder sb=new StringBuilder();
            sb.append( info_version )
                    .append("已下载完成，是否现在安装");

            if(isWifiAutoDownloadApk) {
                sb.append("\n\n").append("Wi-Fi下已为您自动下载安装包");
            }

            info_brief=sb.toString();
            ll.updateBtn.setText(isWifiAutoDownloadApk?"一键安装":"立即安装");
        } else if(244 == type && !TextUtils.isEmpty(info.updatePopButtonName)){
            ll.updateBtn.setText(info.updatePopButtonName);
        } else if (252 == type) {
            if(info.forceUpdate && !TextUtils.isEmpty(info.forceUpdateDesc)){
                info_brief = info.forceUpdateDesc + info_version;
            } else {
                info_brief = "您的版本过低，为了更好的功能和体验，请升级到最新版本" + info_version;
            }
        }

        // Empty text leaves what the layout defines. The body is parsed as HTML, so tags in server
        // text are rendered.
        if(!TextUtils.isEmpty(info_title)) {
            ll.textTitle.setText(info_title);
        }
        if(!TextUtils.isEmpty(info_brief)) {
            ll.textInfo.setText(Html.fromHtml(info_brief));
        }

        ll.updateBtn.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ApplySharedPref")
            @Override
            public void onClick(View arg0) {
                // Type 243 installs the existing file; every other type starts a visible download
                // of info.url.
                if (243 == type) {
                    UpDatePresenter.get().preInstall(context);
                } else {
                    String url = info.url;
                    UpDatePresenter.get().startDownload(url,UpdateType.Visibility);
                    // Accepting a beta invite stores its version, so getDialogType will not offer
                    // the same build again unless enableDownload is set. commit writes
                    // synchronously, which is why the lint warning is suppressed.
                    if (244 == type && info.huiduInvite) {
                        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putInt("local_beta_update_version_code", info.versionCode).commit();
                    }
                }
                dialog.cancel();
            }
        });

        // Only non-forced dialogs get a close icon. Closing a beta invite also stores its version,
        // so dismissing it suppresses that build just as accepting does.
        if (252 != type) {
            ll.crossIcon.setVisibility(View.VISIBLE);
            ll.crossIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (244 == type && info.huiduInvite) {
                        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putInt("local_beta_update_version_code", info.versionCode).apply();
                    }
                    dialog.cancel();
                }
            });
        }

        return dialog;
    }

    /**
     * Views of the update layout, looked up by id once for each dialog built.
     */
    private static class DialogLayout {
        public View view;
        View panelLayout;
        ImageView crossIcon;
        BaseRichTextView textTitle;
        BaseRichTextView textInfo;
        Button updateBtn;

        DialogLayout(final Context context) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.update_apk_version, null);
            panelLayout = view.findViewById(R.id.update_panel);
            crossIcon = (ImageView) view.findViewById(R.id.update_cross_icon);
            textTitle = (BaseRichTextView) view.findViewById(R.id.update_title);
            textInfo = (BaseRichTextView) view.findViewById(R.id.update_info);
            updateBtn = (Button) view.findViewById(R.id.update_btn);
        }
    }


    /**
     * Builds a two-button confirm dialog that asks whether to stop a running download (CANCEL) or
     * install a finished one (COMPLETE); in both cases the cancel button just closes it.
     */
    public static Dialog buildDownloadDialog(final Context context, final UpdateCallback.DialogType dialogType) {
        final Dialog dialog = new Dialog(context, R.style.updateDialog);
        final DownloadDialogLayout ll = new DownloadDialogLayout(context);
        dialog.setContentView(ll.view);
        dialog.setCancelable(false);
        if (dialogType == UpdateCallback.DialogType.CANCEL) {
            ll.message.setText("停止新版本的下载吗？");
            ll.cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.cancel();
                }
            });
            ll.done.setText("停止下载");
            ll.done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The download is cancelled first, then the upgrade status is set to
                    // TO_UPDATE, and only then is the dialog closed.
                    UpDatePresenter.get().cancel();
                    UpDatePresenter.get().getUpgradeManager().setUpdateStatus(UpdateCallback.UpdateStatus.TO_UPDATE);
                    dialog.cancel();
                }
            });
        } else if (dialogType == UpdateCallback.DialogType.COMPLETE) {
            ll.message.setText("新版本已经下载完成，是否安装？");
            ll.cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.cancel();
                }
            });
            ll.done.setText("立即安装");
            ll.done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    UpDatePresenter.get().preInstall(context);
                    dialog.cancel();
                }
            });
        }

        return dialog;
    }

    /**
     * Views of the download confirm layout, looked up by id once for each dialog built.
     */
    public static class DownloadDialogLayout {
        public View view;
        public TextView message;
        public Button cancel;
        public Button done;

        public DownloadDialogLayout(final Context context) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.update_apk_downloading, null);
            message = (TextView) view.findViewById(R.id.downloading_message);
            cancel = (Button) view.findViewById(R.id.downloading_cancel);
            done = (Button) view.findViewById(R.id.downloading_done);
        }
    }
}
