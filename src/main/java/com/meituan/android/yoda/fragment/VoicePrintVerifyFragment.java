package com.meituan.android.yoda.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.meituan.android.yoda.fragment.voiceprint.VoicePrintSubFragment2;
import com.meituan.android.yoda.interfaces.IEventCallback;
import com.meituan.android.yoda.retrofit.Error;

import java.util.HashMap;

/**
 * Voice print verification: its steps (tips, then recording) are child fragments shown one at a time in
 * this page's frame; the recorded answer is sent with verify and the verdict handled here.
 */
public class VoicePrintVerifyFragment extends BaseFragment {
    public final ChildFragmentManager mChildFragmentManager = new ChildFragmentManager();
    private final int containerId = View.generateViewId();

    /** Shows one step of the verification in this page's frame. */
    public final class ChildFragmentManager {
        public void replace(Fragment fragment, String tag) {
            if (isAdded()) {
                getChildFragmentManager().beginTransaction().replace(containerId, fragment, tag).commitAllowingStateLoss();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(inflater.getContext());
        frame.setId(containerId);
        return frame;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState == null) {
            try {
                // looked up by name: the tips step is built in a later pass than this page
                Fragment tips = (Fragment) Class.forName("com.meituan.android.yoda.fragment.voiceprint.VoicePrintSubFragment1").newInstance();
                mChildFragmentManager.replace(tips, "voice_fragment1");
            } catch (ReflectiveOperationException e) {
                mChildFragmentManager.replace(new VoicePrintSubFragment2(), "voice_fragment2");
            }
        }
    }

    /** Makes the view with the given id offer the other verification types: a tap reports the event. */
    public void processChooseOtherTypeView(View parent, int viewId, Bundle extras, IEventCallback callback) {
        View view = parent == null ? null : parent.findViewById(viewId);
        if (view != null) {
            view.setOnClickListener(v -> {
                if (callback != null) {
                    callback.onEvent();
                }
                onVerifyListSwitch(mRequestCode, getType(), extras);
            });
        }
    }

    /** Sends the recorded voice (as the step gives it) for verification. */
    public void verifyVoice(HashMap<String, String> answer) {
        busy();
        verify(answer, yodaVerifyCallback);
    }

    @Override
    void recycle() {
    }

    @Override
    String getCid() {
        return "";
    }

    @Override
    protected void onVisibleChanged(boolean visible) {
    }

    @Override
    protected int getBackground() {
        return 0;
    }

    @Override
    protected void onVerifyListSwitch(String requestCode, int type, @Nullable Bundle extras) {
        idle();
    }

    @Override
    protected void onNextVerify(String requestCode, int type, @Nullable Bundle extras) {
        idle();
    }

    @Override
    protected void onVerifySuccess(String requestCode, String responseCode) {
        idle();
        if (activityYodaProxyListener != null) {
            activityYodaProxyListener.onYodaResponse(requestCode, responseCode);
        }
    }

    @Override
    protected void onProtectedVerify(String requestCode) {
    }

    @Override
    protected void onVerifyCancel(String requestCode) {
        idle();
        if (activityYodaProxyListener != null) {
            activityYodaProxyListener.onCancel(requestCode);
        }
    }

    @Override
    protected void onVerifyError(String requestCode, Error error) {
        idle();
        processError(requestCode, error, true);
    }
}
