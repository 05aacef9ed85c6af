/*
 * Event object pairing a support Fragment class with a Bundle of arguments; both fields are public
 * and can be reassigned after construction.
 */
package com.dianping.horai.common.event;

import android.os.Bundle;

public class HDSettingsShowFragmentEvent {

    public Class<? extends android.support.v4.app.Fragment> fragmentClass;
    public Bundle mBundle;

    public HDSettingsShowFragmentEvent(Class<? extends android.support.v4.app.Fragment> fragment, Bundle bundle) {
        this.fragmentClass = fragment;
        this.mBundle = bundle;
    }
}
