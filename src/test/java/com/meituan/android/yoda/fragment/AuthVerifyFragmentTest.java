/*
 * Checks that the verification fragment registers with its host when added and unregisters when
 * removed. Host implements the lifecycle controller interface by keeping callbacks in a list, so
 * after each synchronous commitNow the test compares that list directly.
 */
package com.meituan.android.yoda.fragment;

import android.support.v4.app.FragmentActivity;

import com.meituan.android.yoda.callbacks.IActivityLifecycleController;
import com.meituan.android.yoda.interfaces.IActivityLifecycleCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AuthVerifyFragmentTest {

    /** A verification page's host: it passes its lifecycle on to the pages that register. */
    public static class Host extends FragmentActivity implements IActivityLifecycleController {
        /**
         * Kept in registration order; a duplicate add would appear twice, and remove drops a
         * single occurrence.
         */
        final List<IActivityLifecycleCallback> pages = new ArrayList<>();

        @Override
        public void add(IActivityLifecycleCallback callback) {
            pages.add(callback);
        }

        @Override
        public void remove(IActivityLifecycleCallback callback) {
            pages.remove(callback);
        }
    }

    @Test
    public void aRemovedPageNoLongerHearsItsHost() {
        Host host = Robolectric.buildActivity(Host.class).create().get();
        AuthVerifyFragment page = new AuthVerifyFragment();
        // commitNow runs the add at once, so the fragment has already registered with the host by
        // the next line and no looper idle is needed.
        host.getSupportFragmentManager().beginTransaction().add(page, "auth").commitNow();
        assertEquals(Collections.singletonList(page), host.pages);

        host.getSupportFragmentManager().beginTransaction().remove(page).commitNow();
        // After the synchronous removal the list must be empty, so the page no longer gets its
        // host's lifecycle calls.
        assertEquals(Collections.emptyList(), host.pages);
    }
}
