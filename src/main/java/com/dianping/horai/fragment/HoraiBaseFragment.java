/*
 * Base fragment that wraps each subclass's content in a shared settings frame with an action-bar
 * slot, and adds helpers for a progress dialog, snackbar messages, finishing the host activity and
 * cancelling network requests. onCreateView is final: it inflates the frame and gets the content
 * from onBaseCreateView. onViewCreated, also final, then calls onBaseViewCreated and initActionBar
 * in that order, and subclasses pick one of the add*ActionBar variants there. Every variant clears
 * the slot before inflating its layout, so the last one called wins. Requests registered with
 * addAutoAbortRequest are all aborted in onDestroy.
 */
package com.dianping.horai.fragment;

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
import com.dianping.horai.base.manager.HoraiServiceManager;
import com.dianping.horai.base.utils.CommonUtilsKt;
import com.dianping.horai.common.R;
import com.sankuai.meituan.android.ui.widget.SnackbarBuilder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class HoraiBaseFragment extends Fragment {

    private View mainContainer;
    private ViewGroup fragmentContainer;
    /**
     * Each add*ActionBar method makes this visible and replaces all of its children.
     */
    protected ViewGroup actionBarContainer;

    private View fragment;
    /**
     * Only grows; every entry is aborted in onDestroy.
     */
    private List<MApiRequest<Object>> requestList = new ArrayList<MApiRequest<Object>>();

    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mainContainer = inflater.inflate(R.layout.base_settings_layout, container, false);
        fragmentContainer = (ViewGroup) mainContainer.findViewById(R.id.fragmentContainer);
        actionBarContainer = (ViewGroup) mainContainer.findViewById(R.id.actionBar);
        // onBaseCreateView must return a non-null view that has no parent yet, because addView
        // attaches it here.
        fragment = onBaseCreateView(inflater, fragmentContainer, savedInstanceState);
        fragmentContainer.addView(fragment);
        return mainContainer;
    }

    @Override
    public final void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The hook receives the subclass's content view, not the outer frame passed to
        // onViewCreated.
        onBaseViewCreated(fragment, savedInstanceState);
        // Runs after onBaseViewCreated, so the choice of bar can depend on what that hook set up.
        initActionBar();
    }

    /**
     *
     * @param title 设置标题栏
     */
    protected void addActionBar(String title) {
        // Big screens get the centered bar, which has no close handling; other screens get the
        // custom bar, whose menu area closes the page.
        if(CommonUtilsKt.isBigScreen()) {
            addCenterActionBar(title);
        } else {
            addCustomActionbar(title);
        }
    }

    /**
     * 设置 标题栏中间 actionbar
     * @param title
     * @param rightView
     */
    protected void addCenterActionBar(String title, View rightView) {
        actionBarContainer.setVisibility(View.VISIBLE);
        actionBarContainer.removeAllViews();
        // With a parent given, inflate attaches the layout and returns the container itself, so
        // the lookups below search the whole container.
        View actionBar = LayoutInflater.from(getContext()).inflate(R.layout.actionbar_center_layout, actionBarContainer);
        if(title != null) {
            ((TextView) actionBar.findViewById(R.id.titleTextView)).setText(title);
        }
        // rightView must not already have a parent, or adding it to right_container fails.
        if(rightView != null) {
            ((ViewGroup) actionBar.findViewById(R.id.right_container)).addView(rightView);
        }
    }

    protected void addCenterActionBar(String title) {
        addCenterActionBar(title, null);
    }

    /**
     * 设置标题栏 取消 保存
     */
    protected void addOperatorActionBar(String title, View.OnClickListener saveListener) {
        addOperatorActionBar(title, saveListener, null);
    }

    protected void addOperatorActionBar(String title, View.OnClickListener saveListener,  @Nullable View.OnClickListener cancelListener) {
        actionBarContainer.setVisibility(View.VISIBLE);
        actionBarContainer.removeAllViews();
        View actionBar = LayoutInflater.from(getContext()).inflate(R.layout.actionbar_operate_layout, actionBarContainer);
        if(title != null) {
            ((TextView) actionBar.findViewById(R.id.titleTextView)).setText(title);
        }
        // INVISIBLE, not GONE, keeps the button's space, so the title and save button stay where
        // they are.
        if(cancelListener == null) {
            actionBar.findViewById(R.id.cancelBtn).setVisibility(View.INVISIBLE);
        } else {
            actionBar.findViewById(R.id.cancelBtn).setOnClickListener(cancelListener);
        }
        actionBar.findViewById(R.id.saveBtn).setOnClickListener(saveListener);
    }

    protected void addCustomActionbar(String titleString) {
        addCustomActionbar(titleString, null);
    }

    /**
     * 设置 普通 actionbar
     */
    protected void addCustomActionbar(String titleString, View rightView) {
        actionBarContainer.setVisibility(View.VISIBLE);
        actionBarContainer.removeAllViews();
        //设置app 自定义的 标题栏 兼容不同的业务
        View actionBar = null ;

        // An app-wide custom layout id, with 0 meaning none is set. A custom layout needs the same
        // view ids that confirmCustomBar looks up.
        if (HoraiInitApp.getInstance().getCommonActionBar() != 0 ){
            actionBar = LayoutInflater.from(getContext()).inflate(HoraiInitApp.getInstance().getCommonActionBar(), actionBarContainer);
        }else{
            //如果没有，给默认的goback 和 title
            actionBar = LayoutInflater.from(getContext()).inflate(R.layout.base_settings_actionbar, actionBarContainer);
        }
        confirmCustomBar(actionBar,titleString,rightView);
    }

    /**
     * 填充标题与右侧视图，点击菜单区域关闭页面，返回按钮不可点击
     */
    protected void confirmCustomBar(View actionBar, String titleString, View rightView){
        // Guards callers that pass their own bar view directly.
        if (actionBar == null) return;
        try {
            if(titleString != null) {
                ((TextView) actionBar.findViewById(R.id.titleTextView)).setText(titleString);
            }
            if(rightView != null){
                ((ViewGroup)actionBar.findViewById(R.id.right_container)).addView(rightView);
            }
            // Tapping the menu area finishes the host activity, but only while the fragment is
            // still attached.
            actionBar.findViewById(R.id.menuButtonContainer).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callFinish();
                }
            });

            // The back button is made inert, so the menu area is the only close control this bar
            // wires up.
            actionBar.findViewById(R.id.backBtn).setOnClickListener(null);
            actionBar.findViewById(R.id.backBtn).setClickable(false);
        } catch (Exception e) {
            // A missing view throws on first use and skips every later step, so a layout without
            // titleTextView also loses its close listener.
            e.printStackTrace();
        }
    }

    private ProgressDialog mDialog;

    protected void showProgressDialog(String message) {
        // A null or empty message falls back to the default loading text.
        message = TextUtils.isEmpty(message) ? "载入中..." : message;
        // A single dialog is reused across calls; it is dismissed first and is created for the
        // current activity only on the first call.
        dismissProgressDialog();
        if (mDialog == null) {
            mDialog = new ProgressDialog(getActivity());
            mDialog.setCanceledOnTouchOutside(false);
        }
        mDialog.setMessage(message);
        try {
            // show can throw once the activity window is gone; the error is printed instead of
            // crashing.
            mDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void dismissProgressDialog() {
        // Only dismisses while the fragment is attached, so nothing touches the window of a
        // detached activity.
        if (mDialog != null && getActivity() != null && isAdded()) {
            try {
                mDialog.dismiss();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    protected abstract void initActionBar();

    public abstract View onBaseCreateView(LayoutInflater inflater,@Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    protected void onBaseViewCreated(View view, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onStop() {
        super.onStop();
        // The dialog is hidden but kept, and the next showProgressDialog call reuses it.
        if (mDialog != null) {
            if (getActivity() != null && isAdded()) {
                //fragment 仍附着于 activity 时才去dismiss
                if (mDialog.isShowing())
                    mDialog.dismiss();
            }
        }
    }

    protected void shortToast(String msg)
    {
        // Also skips when the host activity is finishing, not just when the fragment is detached.
        if (!isFragmentAdded()) {
            return;
        }
        if (!TextUtils.isEmpty(msg))
        {
            try {
                new SnackbarBuilder(getActivity(), msg, -1).show();
            }catch (Exception e){
                e.printStackTrace();
            }
        }

    }

    protected void callFinish() {
        // When the fragment is detached there is no activity to finish, and the call does nothing.
        if(isAdded() && getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each abort has its own try, so one failing request does not stop the rest from being
        // aborted.
        MApiService mapiService = HoraiServiceManager.INSTANCE.mapiService();
        for (MApiRequest request : requestList) {
            try {
                mapiService.abort(request,null,true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void addAutoAbortRequest(Object obj) {
        // Any object that is not an MApiRequest is ignored without notice.
        if (obj instanceof MApiRequest) {
            try {
                requestList.add((MApiRequest<Object>) obj);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private Handler mUiHandler;
    /**
     * Created on first use. The main looper means posted tasks always run on the UI thread,
     * whatever thread calls this method.
     */
    private Handler getUIHandler(){
        if(mUiHandler == null){
            mUiHandler = new Handler(Looper.getMainLooper());
        }
        return mUiHandler;
    }
    public void runOnUIThread(Runnable runnable){
        // On the main thread the task finishes before this method returns; from other threads it
        // is queued and runs later.
        if(Looper.myLooper() == Looper.getMainLooper())runnable.run();
        else getUIHandler().post(runnable);
    }

    protected boolean isFragmentAdded(){
        // True only while the fragment is attached to an activity that is not finishing.
        return getActivity() != null && !getActivity().isFinishing() && isAdded();
    }

    protected WeakReference<FragmentActivity> getFragmentActivity(){
        // A new reference on each call; once the fragment is detached, getActivity is null and the
        // reference holds null.
        return new WeakReference<FragmentActivity>(getActivity());
    }

}
