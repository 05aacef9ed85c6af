/*
 * Wraps a subclass's content view inside a shared layout that also holds an action bar container.
 * The subclass hooks run in a fixed order: onBaseCreateView builds the content, onBaseViewCreated
 * receives that content view, and initActionBar fills the bar. Each bar helper clears the
 * container and inflates one of several bar layouts, and addActionBar picks the centred bar on big
 * screens. Requests registered through addAutoAbortRequest are all aborted in onDestroy. The
 * progress dialog and toast helpers do nothing once the host activity is gone or finishing.
 */
package com.dianping.horai.base.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.horai.base.HoraiInitApp;
import com.dianping.horai.base.R;
import com.dianping.horai.base.manager.HoraiServiceManager;
import com.dianping.horai.base.utils.CommonUtilsKt;
import com.dianping.horai.base.view.HoraiToastUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class HoraiBaseFragment extends Fragment {
    private View fragment;
    private ViewGroup fragmentContainer;
    private View mainContainer;
    private List<MApiRequest<Object>> requestList = new ArrayList<>();
    protected ViewGroup actionBarContainer;
    private ProgressDialog mDialog;

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mainContainer = inflater.inflate(R.layout.base_settings_layout, container, false);
        fragmentContainer = mainContainer.findViewById(R.id.fragmentContainer);
        actionBarContainer = mainContainer.findViewById(R.id.actionBar);
        fragment = onBaseCreateView(inflater, fragmentContainer, savedInstanceState);
        fragmentContainer.addView(fragment);
        return mainContainer;
    }

    @Override
    public final void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Passes the subclass's own content view, not the wrapper view the framework hands in, so
        // subclasses find their views within their own layout.
        onBaseViewCreated(fragment, savedInstanceState);
        // initActionBar runs after onBaseViewCreated, so bar setup can rely on state the subclass
        // prepared there.
        initActionBar();
    }

    protected void onBaseViewCreated(View view, @Nullable Bundle savedInstanceState) {

    }

    /**
     * 由子类返回fragment层级的根布局
     **/
    public abstract View onBaseCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    protected abstract void initActionBar();

    protected void addActionBar(String title) {
        // Big screens get the centred bar, which has no back or menu handling. Other screens get
        // the custom bar, whose menu button finishes the activity.
        if (CommonUtilsKt.isBigScreen()) {
            this.addCenterActionBar(title);
        } else {
            this.addCustomActionbar(title);
        }
    }

    protected void addCenterActionBar(String title, View rightView) {
        actionBarContainer.setVisibility(View.VISIBLE);
        actionBarContainer.removeAllViews();
        // Inflating with actionBarContainer as the root attaches the layout and returns the
        // container, so the lookups below search the whole container.
        View view = LayoutInflater.from(this.getContext()).inflate(R.layout.actionbar_center_layout, actionBarContainer);

        if (title != null) {
            TextView titleTextView = view.findViewById(R.id.titleTextView);
            titleTextView.setText(title);
        }

        if (rightView != null) {
            ViewGroup rightContainer = view.findViewById(R.id.right_container);
            rightContainer.addView(rightView);
        }
    }

    protected void hideActionBar() {
        actionBarContainer.removeAllViews();
        actionBarContainer.setVisibility(View.GONE);
    }


    protected void addCenterActionBar(String title) {
        addCenterActionBar(title, null);
    }

    protected void addOperatorActionBar(String title, View.OnClickListener saveListener) {
        addOperatorActionBar(title, saveListener, null);
    }

    protected void addOperatorActionBar(String title, View.OnClickListener saveListener, View.OnClickListener cancelListener) {
        actionBarContainer.setVisibility(View.VISIBLE);
        actionBarContainer.removeAllViews();
        View view = LayoutInflater.from(this.getContext()).inflate(R.layout.actionbar_operate_layout, actionBarContainer);
        if (title != null) {
            TextView titleTextView = (TextView) view.findViewById(R.id.titleTextView);
            titleTextView.setText(title);
        }

        if (cancelListener == null) {
            // Invisible rather than gone keeps the button's space, so the title and save button
            // stay where the layout puts them.
            view.findViewById(R.id.cancelBtn).setVisibility(View.INVISIBLE);
        } else {
            view.findViewById(R.id.cancelBtn).setOnClickListener(cancelListener);
        }

        view.findViewById(R.id.saveBtn).setOnClickListener(saveListener);
    }

    protected void addCustomActionbar(String title) {
        this.addCustomActionbar(title, null);
    }

    protected void addCustomActionbar(String title, View rightView) {
        actionBarContainer.setVisibility(View.VISIBLE);
        actionBarContainer.removeAllViews();

        View view = null;
        // A non-zero layout id from HoraiInitApp replaces the default bar layout. That layout is
        // searched for the same ids in confirmCustomBar, and a failed lookup there is caught and
        // only printed.
        if (HoraiInitApp.getInstance().getCommonActionBar() != 0) {
            view = LayoutInflater.from(this.getContext()).inflate(HoraiInitApp.getInstance().getCommonActionBar(), actionBarContainer);
        } else {
            view = LayoutInflater.from(this.getContext()).inflate(R.layout.base_settings_actionbar, actionBarContainer);
        }

        confirmCustomBar(view, title, rightView);

    }

    protected void confirmCustomBar(View customBarView, String title, View rightView) {
        if (customBarView == null) {
            return;
        }
        try {
            if (title != null) {
                TextView titleTextView = customBarView.findViewById(R.id.titleTextView);
                titleTextView.setText(title);
            }
            if (rightView != null) {
                ViewGroup rightContainer = customBarView.findViewById(R.id.right_container);
                rightContainer.addView(rightView);
            }

            // The menu button container finishes the host activity, while the back button loses
            // its listener and is made non-clickable, so taps on it do nothing.
            customBarView.findViewById(R.id.menuButtonContainer).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callFinish();
                }
            });
            customBarView.findViewById(R.id.backBtn).setOnClickListener(null);
            customBarView.findViewById(R.id.backBtn).setClickable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showProgressDialog(String msg) {
        String message = msg;
        if (TextUtils.isEmpty(message)) {
            message = "载入中...";
        }
        // Returns before touching the dialog when the activity is gone or finishing, because the
        // ProgressDialog is built on that activity.
        if (!isFragmentAdded()) {
            return;
        }
        // Closes any showing instance, so the single dialog is reused with the new message.
        dismissProgressDialog();
        if (mDialog == null) {
            mDialog = new ProgressDialog(getActivity());
            mDialog.setCanceledOnTouchOutside(false);
        }
        mDialog.setMessage(message);
        try {
            mDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismissProgressDialog() {
        if (mDialog != null && isFragmentAdded()) {
            try {
                mDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping hides a showing progress dialog but keeps mDialog, so a later
        // showProgressDialog reuses it.
        if (mDialog != null && getActivity() != null && isAdded() && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    public void shortToast(String msg) {
        if (!isFragmentAdded()) {
            return;
        }
        // A null or empty message shows no toast.
        if (!TextUtils.isEmpty(msg)) {
            try {
                HoraiToastUtil.showShort(getActivity(), msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void callFinish() {
        if (isAdded() && getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MApiService ss = HoraiServiceManager.INSTANCE.mapiService();
        // Every request registered via addAutoAbortRequest is aborted here. A failure on one is
        // printed and the loop goes on with the rest.
        for (MApiRequest req : requestList) {
            try {
                ss.abort(req, null, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void addAutoAbortRequest(Object request) {
        // Only MApiRequest instances are kept; any other object, including null, is ignored
        // without notice.
        if (request instanceof MApiRequest) {
            try {
                requestList.add((MApiRequest<Object>) request);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private Handler mUiHandler;

    private Handler getUIHandler() {
        if (mUiHandler == null) {
            mUiHandler = new Handler(Looper.getMainLooper());
        }
        return mUiHandler;
    }

    public void runOnUIThread(final Runnable runnable) {
        // Runs at once on the main looper; from any other thread the runnable is posted to a
        // lazily created main-thread handler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            getUIHandler().post(runnable);
        }
    }

    public boolean isFragmentAdded() {
        // True only when an activity is attached and not finishing and this fragment is added. The
        // toast and progress dialog helpers all depend on this check.
        return getActivity() != null && !getActivity().isFinishing() && isAdded();
    }

    protected void finishActivity() {
        if (isAdded() && getActivity() != null) {
            getActivity().finish();
        }
    }

    public WeakReference<FragmentActivity> getFragmentActivity() {
        // A new weak reference is created on each call, and it holds null when the fragment is
        // detached.
        return new WeakReference<>(getActivity());
    }
}
