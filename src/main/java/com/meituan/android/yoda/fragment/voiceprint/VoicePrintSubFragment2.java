package com.meituan.android.yoda.fragment.voiceprint;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meituan.android.yoda.fragment.VoicePrintVerifyFragment;

import java.util.HashMap;

/**
 * Recording step of the voice print verification. No voice recorder is carried in this build: the step
 * sends an empty answer, which the verification service (none here) refuses.
 */
public class VoicePrintSubFragment2 extends Fragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        TextView text = new TextView(inflater.getContext());
        text.setGravity(Gravity.CENTER);
        return text;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getParentFragment() instanceof VoicePrintVerifyFragment) {
            ((VoicePrintVerifyFragment) getParentFragment()).verifyVoice(new HashMap<String, String>());
        }
    }
}
