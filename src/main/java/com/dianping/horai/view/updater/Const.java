/*
 * Holds the channel lists that gate update downloading and the fixed MD5 value passed to
 * UpdateManagerV2's update call.
 */
package com.dianping.horai.view.updater;

import java.util.Arrays;
import java.util.List;

public class Const {
    public static final List<String> chanelsNOTDownload;
    public static final List<String> chanelsDonotAutoDownload;
    public static final String MD5 = "638c81261479c2104ede3f2518e91725";

    static {
        // Arrays.asList gives fixed-size lists, so add or remove throws; callers only test the
        // current channel with contains.
        chanelsNOTDownload = Arrays.asList("epos", "diancan", "mtdpsaas");
        chanelsDonotAutoDownload = Arrays.asList("cmcc", "market");
    }
}
