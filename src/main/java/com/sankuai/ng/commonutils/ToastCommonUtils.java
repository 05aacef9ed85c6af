/*
 * Forwards toast messages to one statically held provider. init must be called before showToast,
 * and calling init again replaces the earlier provider.
 */
package com.sankuai.ng.commonutils;

@SuppressWarnings("unused")
public final class ToastCommonUtils {

    public interface IToastProvider {
        /**
         * 显示toast消息
         */
        void showToast(String msg);
    }

    private static IToastProvider sToastProvider;

    private ToastCommonUtils() {

    }

    public static void init(IToastProvider provider) {
        sToastProvider = provider;
    }

    public static void showToast(String msg) {
        if (sToastProvider == null) {
            throw new NullPointerException("please invoke ToastCommonUtils.init before");
        }
        sToastProvider.showToast(msg);
    }
}
