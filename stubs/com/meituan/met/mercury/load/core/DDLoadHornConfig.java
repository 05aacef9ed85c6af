// Stand-in for the dynamic resource loader's Horn (config push) switches: no config is pushed, so the defaults
// hold: no preload, no Babel reports, no Shark network.
package com.meituan.met.mercury.load.core;

public final class DDLoadHornConfig {
    public static boolean enablePreload = false;
    public static boolean enableBabel = false;
    public static int babelVisitSample = 0;
    public static int babelClearSample = 0;
    public static boolean netShark = false;

    private DDLoadHornConfig() {
    }
}
