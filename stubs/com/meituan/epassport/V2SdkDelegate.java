// Stand-in for the EPassport SDK's holder of the application context.
package com.meituan.epassport;

import android.app.Application;

public final class V2SdkDelegate {
    public static Application application;

    private V2SdkDelegate() {
    }
}
