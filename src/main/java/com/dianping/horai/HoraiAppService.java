package com.dianping.horai;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.dianping.horai.base.initapplication.IService;
import com.dianping.horai.base.utils.CommonUtilsKt;
import com.dianping.horai.base.web.HoraiWebActivity;
import com.dianping.horai.fragment.NewPrinterConnectFragment;

import freemarker.template.Template;

/**
 * What this app supplies to the queue module (registered with HoraiInitApp.addIService by
 * HoraiApplication): its printer settings screen, NewPrinterConnectFragment (built-in POS, USB
 * and Bluetooth printers), its launcher icon for notifications, and its web screen (HoraiWebActivity)
 * for links. Everything else is the module's own default: the horai:// scheme and container, the
 * module's action bar, the queue screen after the guide, no template printing.
 */
public class HoraiAppService implements IService {

    @Override
    public void updateStatisticsEnv() {
    }

    @Override
    public String getUriScheme() {
        return "horai://";
    }

    @Override
    public String getContainer() {
        return "horai";
    }

    @Override
    public void requestTtsPermission(Context context) {
    }

    @Override
    public int getCommonActionBar() {
        return 0;
    }

    @Override
    public boolean forceCusActionbar() {
        return false;
    }

    @Override
    public String guideFinishUriScheme() {
        return CommonUtilsKt.getScreenConfig().QueueSchema();
    }

    @Override
    public void openWebActivity(Activity activity, String url) {
        Intent intent = new Intent(activity, HoraiWebActivity.class);
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }

    @Override
    public int getIcLauncher() {
        return R.mipmap.ic_launcher;
    }

    @Override
    public boolean supportTemPrint() {
        return false;
    }

    @Override
    public String temPrintDecode(Template template, Object dataModel) {
        return "";
    }

    @Override
    public Class<? extends Fragment> getPrinterFragment(Activity activity) {
        return NewPrinterConnectFragment.class;
    }
}
