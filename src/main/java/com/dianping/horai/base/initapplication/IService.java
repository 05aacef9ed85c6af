package com.dianping.horai.base.initapplication;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import freemarker.template.Template;

/**
 * What the app that embeds the queue module supplies: its uri scheme, action bar, launcher icon,
 * web pages, template printing and the printer settings screen.
 */
public interface IService {

    void updateStatisticsEnv();

    String getUriScheme();

    String getContainer();

    void requestTtsPermission(Context context);

    int getCommonActionBar();

    boolean forceCusActionbar();

    String guideFinishUriScheme();

    void openWebActivity(Activity activity, String url);

    int getIcLauncher();

    boolean supportTemPrint();

    String temPrintDecode(Template template, Object dataModel);

    Class<? extends Fragment> getPrinterFragment(Activity activity);
}
