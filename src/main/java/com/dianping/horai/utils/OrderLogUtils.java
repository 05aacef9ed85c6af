/*
 * Sends a usage log line on the idle handler describing how a number was taken or where an order
 * came from. Type 1 logs "call=1" when the shop's take-number pattern is the quick mode and
 * "call=2" otherwise. Type 2 logs "out=" followed by the source, and any other type logs nothing.
 * Exceptions are swallowed, so logging never interrupts the caller.
 */
package com.dianping.horai.utils;

import com.dianping.horai.constants.CommonConstants;
import com.dianping.horai.initapplication.HoraiInitApp;
import com.dianping.horai.manager.config.ShopConfigManager;
import com.dianping.horai.base.utils.IdleHandler;

public class OrderLogUtils {



    public static final int TYPE_CALL_NUMBER =1;
    public static final int TYPE_FROM_OUT = 2;

    /**
     * 上报取号方式或来源日志
     */
    public static void printOrder(final int type,final String source){

        IdleHandler.handle(new Runnable() {
            public void run() {
                try {
                    if (type == OrderLogUtils.TYPE_CALL_NUMBER) {
                        String flag = ShopConfigManager.getInstance().getInfoDetail().takeNoPattern == CommonConstants.Companion.getCALLNUM_QUICK_MODE() ? "1" : "2";
                        CommonUtilsKt.sendNovaCodeLog(OrderLogUtils.class, "call=" + flag, HoraiInitApp.getInstance().getContainer());
                    }
                    if (type == OrderLogUtils.TYPE_FROM_OUT) {
                        CommonUtilsKt.sendNovaCodeLog(OrderLogUtils.class, "out=" + source, HoraiInitApp.getInstance().getContainer());
                    }
                } catch (Exception e) {

                }

            }
        });

    }
}
