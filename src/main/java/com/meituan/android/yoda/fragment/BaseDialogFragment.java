package com.meituan.android.yoda.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.accessibility.AccessibilityManager;

import com.meituan.android.yoda.YodaResponseListener;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.data.CallerPackage;
import com.meituan.android.yoda.data.Global;
import com.meituan.android.yoda.interfaces.IRequestListener;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.util.Utils;
import com.meituan.android.yoda.util.ViewUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of a verification shown as a dialog: knows its request code and action (arguments "requestCode",
 * "action"), who waits for the result (the verification's caller and the host page), and hands the
 * server's verdict on the user's answer to the onVerify* methods.
 */
public abstract class BaseDialogFragment extends DialogFragment {
    protected String TAG = getClass().getSimpleName();
    protected String mRequestCode;
    protected String mAction;
    protected boolean isTalkBackEnable;
    /** The verification's caller: told first. */
    protected YodaResponseListener yodaFirstListener;
    /** Everyone waiting for the result. */
    protected final List<WeakReference<YodaResponseListener>> yodaListenerList = new CopyOnWriteArrayList<>();
    /** Watches the host page while a follow-up verification runs; none here. */
    protected Object mStatusWatcher;

    protected final IRequestListener<YodaResult> yodaVerifyCallback = new IRequestListener<YodaResult>() {
        @Override
        public void onSuccess(String requestCode, YodaResult result) {
            if (result == null || result.error != null) {
                onVerifyError(requestCode, result == null ? Utils.getParseError() : result.error);
                return;
            }
            Object responseCode = result.data == null ? null : result.data.get("response_code");
            if (responseCode == null) {
                onVerifyError(requestCode, Utils.getParseError());
            } else {
                onVerifySuccess(requestCode, String.valueOf(responseCode));
            }
        }

        @Override
        public void onError(String requestCode, Error error) {
            onVerifyError(requestCode, error);
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        isTalkBackEnable = am != null && am.isTouchExplorationEnabled();
        if (context instanceof YodaResponseListener) {
            yodaListenerList.add(new WeakReference<>((YodaResponseListener) context));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mRequestCode = args.getString(BaseFragment.ARG_REQUEST_CODE);
            mAction = args.getString(BaseFragment.ARG_ACTION);
        }
        CallerPackage pkg = Global.query(mRequestCode);
        if (pkg != null && pkg.yodaLocalListener != null) {
            yodaFirstListener = pkg.yodaLocalListener;
            yodaListenerList.add(0, new WeakReference<>(pkg.yodaLocalListener));
        }
    }

    @Override
    public void onDestroyView() {
        recycle();
        super.onDestroyView();
    }

    protected String getAction() {
        return mAction;
    }

    protected boolean isActivityFinishing() {
        return ViewUtil.isActivityFinishing(getActivity());
    }

    /** Closes the dialog once the verification has ended. */
    protected void dismissOnFinish() {
        if (getFragmentManager() != null) {
            dismissAllowingStateLoss();
        }
    }

    /** Closes the dialog because the user gave up; everyone waiting is told. */
    protected void dismissOnCancel() {
        for (WeakReference<YodaResponseListener> ref : yodaListenerList) {
            YodaResponseListener l = ref.get();
            if (l != null) {
                l.onCancel(mRequestCode);
            }
        }
        onVerifyCancel(mRequestCode);
        dismissOnFinish();
    }

    /** Fields of a statistics event of this page: its bid, the page cid and the request code. */
    protected Map<String, Object> createEmptyCollection(String bid) {
        Map<String, Object> map = new HashMap<>();
        map.put("bid", bid);
        map.put("cid", getCid());
        map.put("requestCode", mRequestCode);
        return map;
    }

    abstract void recycle();

    abstract String getCid();

    abstract int getType();

    /** Sends the user's answer. */
    protected abstract void verify(String answer);

    protected abstract void onNextVerify(String requestCode, int type, @Nullable Bundle extras);

    protected abstract void onProtectedVerify(String requestCode);

    protected abstract void onVerifyCancel(String requestCode);

    protected abstract void onVerifyError(String requestCode, Error error);

    protected abstract void onVerifySuccess(String requestCode, String responseCode);
}
