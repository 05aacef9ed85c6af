/*
 * Shows the screen that follows a customer submission: it inflates the checking layout, sets the
 * activity title to the submission-success text, tints the next button with the theme colour and,
 * on tap, calls onFinish on the hosting activity through OnCustomerStepCallBack. onStart records a
 * page view carrying the customer id and check type read from CustomerViewModelManager. Back
 * closes the whole activity.
 */
package com.meituan.epassport.manage.customer;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.base.theme.BizThemeManager;
import com.meituan.epassport.base.track.StatUtil;
import com.meituan.epassport.manage.R;
import com.meituan.epassport.manage.customer.viewModel.CustomerViewModelManager;

import java.util.HashMap;
import java.util.Map;

public class CheckingFragment extends BaseFragment implements IBackPressed {

    private OnCustomerStepCallBack nextStepListener;
    private TextView nextBtn;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.customer_checking_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle("提交成功");
        initView(view);
        initListener();
    }

    @Override
    public void onStart() {
        super.onStart();
        Map<String, Object> val = new HashMap<>();
        Map<String, String> custom = new HashMap<>();
        // The customer id is nested under "custom", while the check type sits at the top level of
        // the stat values.
        custom.put("customer_ID", CustomerViewModelManager.getCustomerId(getActivity()));
        val.put("type", CustomerViewModelManager.getCheckType(getActivity()));
        val.put("custom", custom);
        StatUtil.onPageStart("42163125", "c_merchant_51ow0umu", val);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast fails with ClassCastException when the host does not implement
        // OnCustomerStepCallBack, so only such hosts can attach this fragment.
        nextStepListener = (OnCustomerStepCallBack) context;
    }

    private void initView(@NonNull View view) {
        nextBtn = view.findViewById(R.id.next_btn);
        //noinspection deprecation
        nextBtn.getBackground()
                .setColorFilter(BizThemeManager.THEME.getThemeColor(), PorterDuff.Mode.SRC_IN);
    }

    private void initListener() {
        nextBtn.setOnClickListener(v -> {
            if (nextStepListener != null) {
                nextStepListener.onFinish();
            }
        });
    }

    @Override
    public boolean doBack() {
        // Back always closes the activity and returns true to mark the press as handled.
        getActivity().finish();
        return true;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Restores the title when the fragment is shown again, since a different screen may have
        // set its own title while this one was hidden.
        if (!hidden) {
            getActivity().setTitle("提交成功");
        }
    }
}
