// Stand-in for the Dianping MApi library (com.dianping.dataservice.mapi): holds the provider that requests take headers from.
package com.dianping.dataservice.mapi;

public class MApiServiceConfig {
    private static volatile MApiServiceProvider provider;

    public static void config(MApiServiceProvider serviceProvider) {
        provider = serviceProvider;
    }

    public static MApiServiceProvider provider() {
        return provider;
    }
}
