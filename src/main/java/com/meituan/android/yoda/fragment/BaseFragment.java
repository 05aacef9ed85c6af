/*
 * Base of each verification page: onAttach keeps the host activity as activityYodaProxyListener
 * when it can take results and reads the TalkBack state, onCreate reads the request code and
 * action from the arguments, and info and verify send these with the argument type through
 * NetworkHelper. The server's answer to verify comes back through yodaVerifyCallback, which turns
 * it into exactly one onVerifySuccess or onVerifyError call. busy and idle switch the page's root
 * view off and on around a request. Subclasses supply the abstract hooks, and recycle runs when
 * the view is destroyed.
 */
package com.meituan.android.yoda.fragment;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.accessibility.AccessibilityManager;

import com.google.gson.Gson;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.android.yoda.YodaResponseListener;
import com.meituan.android.yoda.activity.BaseActivity;
import com.meituan.android.yoda.bean.Prompt;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.config.ui.UIConfigEntrance;
import com.meituan.android.yoda.interfaces.IRequestListener;
import com.meituan.android.yoda.network.NetworkHelper;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.util.Utils;
import com.meituan.android.yoda.widget.view.BaseButton;

import java.util.HashMap;

/**
 * Base of a verification page: knows its request code and action (arguments "requestCode", "action",
 * "type"), asks the verification server for its data (info) and sends the user's answer (verify); the
 * server's verdict comes back through yodaVerifyCallback to the onVerify* methods.
 */
public abstract class BaseFragment extends Fragment {
    /**
     * The dialog base reads its request code and action with these same keys, so both kinds of
     * page take the same arguments.
     */
    public static final String ARG_REQUEST_CODE = "requestCode";
    public static final String ARG_ACTION = "action";
    public static final String ARG_TYPE = "type";

    /**
     * The runtime subclass's simple name, so each page tags its own log lines and passes it as the
     * first argument of every network request.
     */
    protected String TAG = getClass().getSimpleName();
    protected String mRequestCode;
    protected String mAction;
    protected boolean isTalkBackEnable;
    /**
     * Stays null when the host activity does not implement YodaResponseListener, so subclasses
     * must check it before reporting a result.
     */
    protected YodaResponseListener activityYodaProxyListener;
    /**
     * Set by busy and cleared by idle; only isBusy reads it.
     */
    private boolean mBusy;

    /** The server's verdict on the user's answer. */
    protected final IRequestListener<YodaResult> yodaVerifyCallback = new IRequestListener<YodaResult>() {
        @Override
        public void onSuccess(String requestCode, YodaResult result) {
            // A null result becomes the parse error; a result that carries an error passes that
            // error on unchanged.
            if (result == null || result.error != null) {
                onVerifyError(requestCode, result == null ? Utils.getParseError() : result.error);
                return;
            }
            // Missing data or a missing "response_code" key is also a parse error; otherwise the
            // value is turned into text, e.g. data {"response_code":"abc"} gives
            // onVerifySuccess(requestCode, "abc").
            Object responseCode = result.data == null ? null : result.data.get("response_code");
            if (responseCode == null) {
                onVerifyError(requestCode, Utils.getParseError());
            } else {
                onVerifySuccess(requestCode, String.valueOf(responseCode));
            }
        }

        @Override
        public void onError(String requestCode, Error error) {
            // Transport failures reach the page the same way as answers the server refused.
            onVerifyError(requestCode, error);
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof YodaResponseListener) {
            activityYodaProxyListener = (YodaResponseListener) context;
        }
        // With touch exploration on, each info and verify request carries true; a missing manager
        // counts as off.
        AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        isTalkBackEnable = am != null && am.isTouchExplorationEnabled();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, the request code and action stay null and getType returns 0.
        Bundle args = getArguments();
        if (args != null) {
            mRequestCode = args.getString(ARG_REQUEST_CODE);
            mAction = args.getString(ARG_ACTION);
        }
    }

    @Override
    public void onDestroyView() {
        // recycle runs before super so the subclass can still release views that are attached.
        recycle();
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Called on every change of the hint, with both true and false, so subclasses see showing
        // and hiding alike.
        onVisibleChanged(isVisibleToUser);
    }

    /** Marks the page as waiting for the server: its views take no input until idle. */
    public void busy() {
        mBusy = true;
        // Before onCreateView or after the view is destroyed there is no view, so only the flag
        // changes.
        View view = getView();
        if (view != null) {
            view.setEnabled(false);
        }
    }

    public void idle() {
        mBusy = false;
        View view = getView();
        if (view != null) {
            view.setEnabled(true);
        }
    }

    public boolean isBusy() {
        return mBusy;
    }

    /** Asks the server for this page's data. */
    protected void info(HashMap<String, String> additions, IRequestListener<YodaResult> listener) {
        // Sends the same fields as verify, but with null where verify passes "0".
        NetworkHelper.instance().requestInfo(TAG, getType(), mAction, mRequestCode, null, isTalkBackEnable, additions, listener);
    }

    /** Sends the user's answer for this page. */
    protected void verify(HashMap<String, String> additions, IRequestListener<YodaResult> listener) {
        NetworkHelper.instance().requestVerify(TAG, getType(), mAction, mRequestCode, "0", isTalkBackEnable, additions, listener);
    }

    /** Shows the error's message; returns false when there is nothing to show. */
    protected boolean processError(String requestCode, Error error, boolean hasHelpButton) {
        // Nothing is shown for a null error or an empty message, and false lets the caller handle
        // it another way.
        if (error == null || TextUtils.isEmpty(error.message)) {
            return false;
        }
        Utils.showSnackbar(getActivity(), error.message);
        return true;
    }

    /** True when the user may answer again on this page (a wrong answer, not a service failure). */
    public boolean processErrorWithRefresh(String requestCode, Error error) {
        // Example: an error whose code is CODE_SERVICE_UNAVAILABLE gives false, and so does an
        // error for another request code; any other error for this page's code gives true.
        return error != null && !isNetError(error) && TextUtils.equals(requestCode, mRequestCode);
    }

    protected boolean isNetError(Error error) {
        return error != null && error.code == NetworkHelper.CODE_SERVICE_UNAVAILABLE;
    }

    /** Reads the "prompt" part of the page data; null when it can't be read. */
    protected Prompt parsePrompt(Object prompt) {
        if (prompt == null) {
            return null;
        }
        try {
            // The prompt arrives as a generic parsed value, so it is written back to JSON and read
            // again to map it onto Prompt's fields; any failure gives null.
            Gson gson = new Gson();
            return gson.fromJson(gson.toJson(prompt), Prompt.class);
        } catch (Exception e) {
            return null;
        }
    }

    protected void setTitle(String title) {
        // Only a BaseActivity host shows a title here, and a null title leaves the current one.
        if (getActivity() instanceof BaseActivity && title != null) {
            ((BaseActivity) getActivity()).setTitle(title);
        }
    }

    /** Gives the verify button the business theme colour, if one is set. */
    protected void configBusinessUIVerifyBtn(BaseButton button) {
        // Without a theme colour from the UI config, the button keeps its own background.
        if (button != null && UIConfigEntrance.get().hasTransCommonThemeColor()) {
            button.setBackground(new ColorDrawable(UIConfigEntrance.get().getCommonThemeColor()));
        }
    }

    protected String getPageInfoKey() {
        return AppUtil.generatePageInfoKey(this);
    }

    protected void reportPageLoadStart(String action, HashMap<String, String> params) {
        // The page load start, finish and failure reports go only to the log, tagged with the page
        // and request code.
        Log.i(TAG, action + " start " + mRequestCode);
    }

    protected void reportPageLoadFinished(String action, HashMap<String, String> params) {
        Log.i(TAG, action + " finished " + mRequestCode);
    }

    protected void reportPageLoadFail(String action, HashMap<String, String> params, boolean netError, int code) {
        // Example: action "info", code 500 and netError true give the line "info failed <request
        // code> code=500 (network)".
        Log.i(TAG, action + " failed " + mRequestCode + " code=" + code + (netError ? " (network)" : ""));
    }

    /** The verification type of this page (argument "type"). */
    int getType() {
        Bundle args = getArguments();
        // getInt returns 0 when the "type" argument is absent.
        return args == null ? 0 : args.getInt(ARG_TYPE);
    }

    abstract void recycle();

    abstract String getCid();

    protected abstract void onVisibleChanged(boolean visible);

    protected abstract int getBackground();

    protected abstract void onVerifyListSwitch(String requestCode, int type, @Nullable Bundle extras);

    protected abstract void onNextVerify(String requestCode, int type, @Nullable Bundle extras);

    protected abstract void onVerifySuccess(String requestCode, String responseCode);

    protected abstract void onProtectedVerify(String requestCode);

    protected abstract void onVerifyCancel(String requestCode);

    protected abstract void onVerifyError(String requestCode, Error error);
}
