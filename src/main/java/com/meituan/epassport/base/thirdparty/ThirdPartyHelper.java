/*
 * Process-wide static registry for the third-party login implementation and the flags that control
 * which third-party options are shown. Registering an implementation also sets the master flag.
 * The presenter delegates read the master flag to decide whether fetching the implementation is
 * allowed.
 */
package com.meituan.epassport.base.thirdparty;

public class ThirdPartyHelper {
    private static boolean showThirdParty;
    private static boolean showWXThirdParty;
    private static boolean showCTThirdParty;

    public static boolean getShowThirdParty() {
        return showThirdParty;
    }

    public static void setShowThirdParty(boolean showThirdParty) {
        ThirdPartyHelper.showThirdParty = showThirdParty;
    }


    public static boolean getShowWX() {
        return showWXThirdParty;
    }

    public static void setShowWX(boolean showWXThirdParty) {
        ThirdPartyHelper.showWXThirdParty = showWXThirdParty;
    }

    public static boolean getShowCT() {
        return showCTThirdParty;
    }

    public static void setShowCT(boolean showCTThirdParty) {
        ThirdPartyHelper.showCTThirdParty = showCTThirdParty;
    }


    private static IThirdPartyInterface sThirdPartyInterface;

    public static void setThirdPartyInterface(IThirdPartyInterface third) {
        sThirdPartyInterface = third;
        // A non-null implementation forces showThirdParty to true, and null forces it to false,
        // overwriting any earlier setShowThirdParty call.
        showThirdParty = sThirdPartyInterface != null;
    }

    public static IThirdPartyInterface getThirdPartyInterface() {
        // Fails fast instead of returning null, so an implementation must be registered before any
        // caller asks for it.
        if (sThirdPartyInterface == null) {
            throw new IllegalStateException("EPassportThirdPartyManager not initialized!");
        }
        return sThirdPartyInterface;
    }
}
