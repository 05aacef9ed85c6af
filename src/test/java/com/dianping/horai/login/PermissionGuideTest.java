/*
 * Hosts Yoda's VoicePrintVerifyFragment in a bare FragmentActivity, taps its start button and
 * follows the started PermissionGuardDialogActivity, which must mention the microphone permission.
 * On agree, only then is RECORD_AUDIO requested. The test grants it, feeds the result back by
 * hand, and expects the guide to finish and the voice page to add its "voice_fragment2" child. On
 * refuse, nothing is requested, no child appears and the permission stays ungranted. Both tests
 * share the same setup order: app start, host, fragment, tap.
 */
package com.dianping.horai.login;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentActivity;
import android.widget.LinearLayout;

import com.dianping.horai.R;
import com.meituan.android.privacy.impl.permission.PermissionGuardDialogActivity;
import com.meituan.android.yoda.fragment.VoicePrintVerifyFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static com.dianping.horai.login.SignInScreens.await;
import static com.dianping.horai.login.SignInScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The privacy SDK's permission guide: a permission the app lacks is explained first, and asked for only on agree. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class PermissionGuideTest {

    /** Yoda's voice-print page, where the user starts recording (it needs the microphone). */
    private static FragmentActivity voicePrintPage() {
        // The app's normal init runs first, with the privacy agreement accepted, before the
        // fragment is created.
        SignInScreens.startApp();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LinearLayout root = new LinearLayout(host);
        // The root carries the container id so that add(R.id.container, ...) finds a view to place
        // the fragment in.
        root.setId(R.id.container);
        host.setContentView(root);
        // commitNow adds the fragment synchronously, so its view and start button exist on return;
        // the "voice" tag is how both tests find the fragment again.
        host.getSupportFragmentManager().beginTransaction().add(R.id.container, new VoicePrintVerifyFragment(), "voice").commitNow();
        SignInScreens.idle();
        return host;
    }

    private static PermissionGuardDialogActivity startRecording(FragmentActivity host) throws Exception {
        host.findViewById(R.id.btn_start_verify).performClick();
        SignInScreens.idle();
        // follow throws an AssertionError listing the host's texts if the tap started nothing.
        PermissionGuardDialogActivity guide = SignInScreens.follow(host);
        assertTrue(texts(guide), texts(guide).contains("麦克风权限"));
        return guide;
    }

    @Test
    public void guideExplainsThenAsksTheSystemOnAgree() throws Exception {
        FragmentActivity host = voicePrintPage();
        PermissionGuardDialogActivity guide = startRecording(host);
        // A null last request means requestPermissions has not been called yet.
        assertNull("nothing asked before the user agrees", shadowOf(guide).getLastRequestedPermission());

        guide.findViewById(R.id.agree_tv).performClick();
        assertNotNull(shadowOf(guide).getLastRequestedPermission());
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(guide).getLastRequestedPermission().requestedPermissions[0]);
        // The grant goes into the application first, so any later checkSelfPermission already sees
        // it as granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The system dialog is not answered on its own here, so the test delivers the result
        // itself: request code 1001, RECORD_AUDIO, granted.
        guide.onRequestPermissionsResult(1001, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED});
        SignInScreens.idle();
        assertTrue(guide.isFinishing());
        VoicePrintVerifyFragment page = (VoicePrintVerifyFragment) host.getSupportFragmentManager().findFragmentByTag("voice");
        // The child fragment appears only after the result is handled, hence the polling wait.
        assertTrue(await(() -> page.getChildFragmentManager().findFragmentByTag("voice_fragment2") != null));
    }

    @Test
    public void refusingInTheGuideAsksNothing() throws Exception {
        FragmentActivity host = voicePrintPage();
        PermissionGuardDialogActivity guide = startRecording(host);
        guide.findViewById(R.id.refuse_tv).performClick();
        SignInScreens.idle();
        assertNull(shadowOf(guide).getLastRequestedPermission());
        VoicePrintVerifyFragment page = (VoicePrintVerifyFragment) host.getSupportFragmentManager().findFragmentByTag("voice");
        assertNull(page.getChildFragmentManager().findFragmentByTag("voice_fragment2"));
        // Refusing in the guide must leave the microphone permission not granted.
        assertTrue(RuntimeEnvironment.getApplication().checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED);
    }
}
