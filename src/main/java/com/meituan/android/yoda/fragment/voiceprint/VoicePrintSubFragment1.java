/*
 * Shows the first step of voice-print verification, a tips text and a start button, and moves on
 * only once microphone access is granted. The tips text comes from the arguments set by
 * newInstance and falls back to a string resource. A click checks the microphone status through
 * the privacy permission guard. If access is granted, the parent's child fragment manager swaps in
 * VoicePrintSubFragment2 under the tag voice_fragment2. Otherwise a permission request is issued
 * and audioPermissionCallback handles the answer. The parent VoicePrintVerifyFragment is captured
 * in onAttach and is needed by onViewCreated, onClick and the callback.
 */
package com.meituan.android.yoda.fragment.voiceprint;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meituan.android.privacy.interfaces.IPermissionCallback;
import com.meituan.android.privacy.interfaces.PermissionGuard;
import com.meituan.android.privacy.interfaces.Privacy;
import com.meituan.android.yoda.R;
import com.meituan.android.yoda.fragment.VoicePrintVerifyFragment;
import com.meituan.android.yoda.util.OpenDetailPageUtil;
import com.meituan.android.yoda.util.Utils;
import com.meituan.android.yoda.widget.view.BaseButton;
import com.meituan.android.yoda.widget.view.BaseTextView;

@SuppressLint("NewApi")
public class VoicePrintSubFragment1 extends Fragment implements View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Runs when a permission request completes. A positive status advances to
     * VoicePrintSubFragment2 the same way onClick does. Zero or a negative status re-reads the
     * status and shows a dialog that leads the user to the app's detail settings page.
     */
    private IPermissionCallback audioPermissionCallback = new IPermissionCallback() {
        @Override
        public void onResult(String permission, int status) {
            if (status <= 0) {
                // The status is read again here so the denied-forever case can be compared against
                // PermissionGuard.STATUS_DENIED_FOREVER.
                int audioStatus = Privacy.createPermissionGuard().checkPermission(getContext(), "Microphone", "jcyf-0268d593bb3f5183");
                if (audioStatus == PermissionGuard.STATUS_DENIED_FOREVER) {
                    // If building or showing the settings dialog throws, a snackbar with the voice
                    // permission message is shown instead. Both paths use getActivity(), so the
                    // fragment must still be attached.
                    try {
                        String title = Utils.getString(R.string.yoda_face_verify_permission_request_title);
                        String message = Utils.getString(R.string.yoda_voice_verify_permission_request_message);
                        String buttonPositive = Utils.getString(R.string.yoda_face_verify_permission_request_positive_text);
                        String buttonNegative = Utils.getString(R.string.yoda_face_verify_permission_request_negative_text);
                        OpenDetailPageUtil.openApplicationDetailActivity(getActivity(), title, message, buttonPositive, buttonNegative);
                    } catch (Exception e) {
                        Utils.showSnackbar(getActivity(), getActivity().getString(R.string.yoda_voice_verify_permission_request_message));
                    }
                }else {
                    try {
                        String title = Utils.getString(R.string.yoda_face_verify_permission_request_title);
                        String message = Utils.getString(R.string.yoda_voice_verify_permission_request_message);
                        String buttonPositive = Utils.getString(R.string.yoda_face_verify_permission_request_positive_text);
                        String buttonNegative = Utils.getString(R.string.yoda_face_verify_permission_request_negative_text);
                        OpenDetailPageUtil.openApplicationDetailActivity(getActivity(), title, message, buttonPositive, buttonNegative);
                    } catch (Exception e) {
                        Utils.showSnackbar(getActivity(), getActivity().getString(R.string.yoda_voice_verify_permission_request_message));
                    }
                }
            } else {
                mParentFragment.mChildFragmentManager.replace(new VoicePrintSubFragment2(), "voice_fragment2");
            }
        }
    };
    private static final String TAG = "VoicePrintSubFragment1";
    private String mParam1;
    private String mParam2;
    private VoicePrintVerifyFragment mParentFragment;
    private BaseButton mStartVerifyButton;
    private BaseTextView mTipsTextView;

    /**
     * Stores both strings in the arguments bundle, so they survive fragment re-creation and are
     * read back in onCreate. A non-empty param1 replaces the default tips text.
     */
    public static VoicePrintSubFragment1 newInstance(String param1, String param2) {
        VoicePrintSubFragment1 fragment = new VoicePrintSubFragment1();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_voice_print_sub_fragment1, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mStartVerifyButton = (BaseButton) view.findViewById(R.id.btn_start_verify);
        mTipsTextView = (BaseTextView) view.findViewById(R.id.tips);
        // A null or empty param1 falls back to the default tips resource. If there is no context
        // at this point, the tips view keeps the text from its layout.
        if (!TextUtils.isEmpty(mParam1)) {
            mTipsTextView.setText(mParam1);
        } else if (getContext() != null) {
            String voiceTips = Utils.getString(R.string.yoda_voice_verify_tips1);
            mTipsTextView.setText(voiceTips);
        }
        mStartVerifyButton.setOnClickListener(this);
        // Lets the parent wire up the choose-other-type view. The listener passed here only writes
        // a debug log.
        mParentFragment.processChooseOtherTypeView(view, R.id.yoda_voiceprint_choose_other_type, null, () -> Log.d(TAG, "onEvent: "));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The fragment must be hosted as a child of VoicePrintVerifyFragment, or this cast throws.
        // onViewCreated, onClick and the callback all rely on mParentFragment being set here
        // first.
        mParentFragment = (VoicePrintVerifyFragment) getParentFragment();
    }

    @Override
    public void onClick(View v) {
        int audioStatus = Privacy.createPermissionGuard().checkPermission(getContext(),
                "Microphone", "jcyf-0268d593bb3f5183");
        // A positive status is treated as granted. Zero or a negative status triggers a request,
        // and its outcome arrives later in audioPermissionCallback.
        if (audioStatus > 0) {
            mParentFragment.mChildFragmentManager.replace(new VoicePrintSubFragment2(), "voice_fragment2");
        } else {
            Privacy.createPermissionGuard().requestPermission(getActivity(), "Microphone", "jcyf-0268d593bb3f5183", audioPermissionCallback);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }
}
