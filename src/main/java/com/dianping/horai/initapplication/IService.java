package com.dianping.horai.initapplication;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import freemarker.template.Template;

/**
 * What the app that embeds the queue module supplies to HoraiInitApp: statistics environment,
 * free-login mode, the signed-in account, its uri scheme, action bar, launcher icon, web pages,
 * logout, template printing and the printer settings screen.
 */
public interface IService {

    void updateStatisticsEnv();

    boolean isFreeLogin();

    void freeLoginClick(Context context);

    String getBizAcctId();

    String getUriScheme();

    String getContainer();

    void requestTtsPermission(Context context);

    int getCommonActionBar();

    boolean forceCusActionbar();

    void callLogout(String msg);

    String guideFinishUriScheme();

    void openWebActivity(Activity activity, String url);

    int getIcLauncher();

    int getUserAccountId();

    String getUserAccountName();

    boolean supportTemPrint();

    String temPrintDecode(Template template, Object dataModel);

    Class<? extends Fragment> getPrinterFragment(Activity activity);
}
