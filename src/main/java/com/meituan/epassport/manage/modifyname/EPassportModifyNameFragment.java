/*
 * Lets the user enter a new contact name and submit it. The view shows the stored name from
 * EPassportPersistUtil, rejects an empty field and hands the text to the presenter created in
 * onCreate. The presenter answers through showLoading, hideLoading, changeSuccess or changeFailed.
 * Success and failure go first to the plugin hook from EPassportManagerPlugins; only when the hook
 * returns false does the fragment show its own toast, and on success it also finishes the
 * activity. Lifecycle events are forwarded to the presenter so its pending request is dropped on
 * destroy.
 */
package com.meituan.epassport.manage.modifyname;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.base.datastore.EPassportPersistUtil;
import com.meituan.epassport.base.error.EpassportException;
import com.meituan.epassport.base.error.PassportErrorHandler;
import com.meituan.epassport.base.staterx.StateObservable;
import com.meituan.epassport.base.theme.BizThemeManager;
import com.meituan.epassport.base.ui.SimpleActionBar;
import com.meituan.epassport.base.utils.EpassportTextUtils;
import com.meituan.epassport.base.utils.LifecycleUtils;
import com.meituan.epassport.base.utils.StringUtils;
import com.meituan.epassport.base.widgets.EPassportFormEditText;
import com.meituan.epassport.manage.R;
import com.meituan.epassport.manage.plugins.EPassportManagerPlugins;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class EPassportModifyNameFragment extends BaseFragment implements IEPassportModifyNameView {

    public static EPassportModifyNameFragment instance(){
        return new EPassportModifyNameFragment();
    }

    private IEPassportModifyNamePresenter modifyNamePresenter;
    private EPassportFormEditText formEditText;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before any view exists, so the click handling set up in onViewCreated
        // always finds a presenter.
        modifyNamePresenter = new EPassportModifyNamePresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.epassport_fragment_change_name, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SimpleActionBar simpleActionBar = view.findViewById(R.id.action_bar);
        simpleActionBar.setTitle(EpassportTextUtils.getI18nText("ep_sdk_modify_merchant_name",StringUtils.getString(R.string.epassport_manager_modify_name)));
        simpleActionBar.showLeftImage();

        final TextView originAccountName = view.findViewById(R.id.origin_account_name);
        formEditText = view.findViewById(R.id.ep_name_edit);
        // getDimension already returns pixels, so the unit is PX; passing SP here would scale the
        // value a second time.
        formEditText.getLabelTextView().setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sp_14));
        formEditText.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sp_14));
        formEditText.setContentViewHint(EpassportTextUtils.getI18nText("ep_sdk_040_chinese_and_english_characters", "0-40位中文、英文字符"));

        View leftSpacer = new View(getContext());
        // ViewGroup.LayoutParams takes pixels: the spacer is 30 px wide and 1 px high and pads the
        // input from the left edge.
        leftSpacer.setLayoutParams(new ViewGroup.LayoutParams(30,1));
        formEditText.addLeftView(leftSpacer);

        String originName = EPassportPersistUtil.getBizName();
        Map<String, Object> pairs = new HashMap<>();
        pairs.put("name", EPassportPersistUtil.getBizName());
        // The localized text gets the stored name through the pairs map under the key "name"; the
        // last argument is the Chinese fallback with the name appended.
        originAccountName.setText(EpassportTextUtils.getI18nText("ep_sdk_original_contact_person_name",pairs,"原联系人姓名：" + originName));
        final Button button = view.findViewById(R.id.new_name_complete_button);
        button.setText(EpassportTextUtils.getI18nText("ep_sdk_complete", StringUtils.getString(R.string.epassport_complete)));

        button.setBackgroundResource(BizThemeManager.THEME.getBtnDrawableResId());

        button.setOnClickListener(view1 -> changeName());
        // Clicks within one second of an accepted click are dropped, so a quick double tap sends
        // one request, not two.
        RxView.clicks(button)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(aVoid -> changeName());

        // Hands the edit field and the complete button to StateObservable, which connects the
        // button to the field's content.
        StateObservable.assemble()
                .appendObservable(formEditText.getEditText())
                .subscribe(button);
    }

    private void changeName() {
        // TextUtils.isEmpty is true only for null or zero length, so a name of spaces such as "  "
        // still goes to the presenter.
        if (!TextUtils.isEmpty(formEditText.getText())) {
            modifyNamePresenter.changeName(formEditText.getText());
        } else {
            showToast(EpassportTextUtils.getI18nText("ep_sdk_new_contact_name_cannot_be_empty", "新联系人姓名不可为空"));
        }
    }

    @Override
    public void changeSuccess() {
        // Nothing happens when LifecycleUtils reports the host activity as finished.
        if (!LifecycleUtils.isActivityFinish(getActivity())) {
            // A hook that returns true has taken over the result, so neither the toast nor finish
            // happens here.
            if (EPassportManagerPlugins.getEPassportModifyNameHook().changeSuccess(getActivity())) {
                return;
            }
            showToast(EpassportTextUtils.getI18nText("ep_sdk_modify_username_successfully", StringUtils.getString(R.string.epassport_name_changed)));

            getActivity().finish();
        }
    }

    @Override
    public void changeFailed(Throwable e) {
        if (!LifecycleUtils.isActivityFinish(getActivity())) {
            // The raw error is turned into an EpassportException that may be null, which is why
            // the toast below checks for null; the hook receives it either way.
            final EpassportException ePassportException = PassportErrorHandler.singleInstance().caughtException(e);
            if(EPassportManagerPlugins.getEPassportModifyNameHook().changeFailed(getActivity(), ePassportException)){
                return;
            }
            if (null != ePassportException && ePassportException.isShow()) {
                showToast(ePassportException.getShowMessage());
            }
        }
    }

    /**
     * Returns the host activity; getActivity() gives null while the fragment is detached, which
     * the suppression comment hides from the inspection.
     */
    @Override
    public FragmentActivity getFragmentActivity() {
        //noinspection ConstantConditions
        return getActivity();
    }

    @Override
    public void showLoading() {
        showProgress(true);
    }

    @Override
    public void hideLoading() {
        showProgress(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        modifyNamePresenter.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lets the presenter unsubscribe its pending request once this fragment is destroyed.
        modifyNamePresenter.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        modifyNamePresenter.onHiddenChanged(hidden);
    }
}
