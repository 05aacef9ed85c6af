/*
 * Hosts the legal-person face verification page. It shows the legal person's name from the shared
 * view model and reads the ID number the user enters. When next is tapped, it hands both to
 * FindAccountVerficationFaceManage, which drives the network and face-check steps. The manager
 * calls back into this fragment for the activity, the loading indicator and final success. Step
 * navigation goes through the host activity: previous goes back a step, and success moves forward
 * and removes this page from the back stack.
 */
package com.meituan.epassport.manage.customerv2.verification.face;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.base.staterx.StateObservable;
import com.meituan.epassport.base.utils.ToastUtil;
import com.meituan.epassport.manage.R;
import com.meituan.epassport.manage.customer.view.CustomerFormEditText;
import com.meituan.epassport.manage.customerv2.CustomerPointUtils;
import com.meituan.epassport.manage.customerv2.OnCustomerFindStepCallBack;
import com.meituan.epassport.manage.customerv2.viewModel.FindAccountViewModelManager;
import com.meituan.epassport.manage.customerv2.weight.LegalPersonNameView;

import java.util.concurrent.TimeUnit;

public class FindAccountVerificationFaceFragment extends BaseFragment implements IFindAccountVerficationFaceManageView {

    private FindAccountVerficationFaceManage findAccountVerficationFaceManage;

    private CustomerFormEditText cardNum;
    private LegalPersonNameView legalPersonNameView;
    private TextView preBtn;
    private TextView nextBtn;

    private OnCustomerFindStepCallBack stepListener;

    private String legalPersonName;
    private String legalPersonIDNumber;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate so it exists before initListener, run from onViewCreated, wires the
        // next button to it.
        findAccountVerficationFaceManage = new FindAccountVerficationFaceManage(this);
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.customer_find_account_verification_face_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initListener();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException at attach time if the host activity does not
        // implement OnCustomerFindStepCallBack.
        stepListener = (OnCustomerFindStepCallBack) context;
    }

    private void initView(View view) {
        cardNum = view.findViewById(R.id.person_id_card_edit);
        legalPersonNameView = view.findViewById(R.id.legal_person_name);
        preBtn = view.findViewById(R.id.pre_btn);
        nextBtn = view.findViewById(R.id.next_btn);
        // Prefills the name from the view model; the user may edit it, so its current value is
        // read again on each next tap.
        legalPersonNameView.setName(FindAccountViewModelManager.getLegalPersonName(getFragmentActivity()));
    }

    private void initListener() {
        // throttleFirst keeps the first tap and drops further taps within one second, so a double
        // tap does not go back two steps or start two requests.
        RxView.clicks(preBtn)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(view -> {
                    if (stepListener != null) {
                        stepListener.onPrevious();
                    }
                });
        RxView.clicks(nextBtn)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(view -> {
                    // Both values are read at tap time. A request starts only when both are
                    // non-empty; otherwise the error toast is shown instead.
                    legalPersonIDNumber = cardNum.getText();
                    legalPersonName = legalPersonNameView.getName();
                    if (TextUtils.isEmpty(legalPersonIDNumber)
                            || TextUtils.isEmpty(legalPersonName)) {
                        ToastUtil.showCenterToast(getContext(), getString(R.string.find_account_legal_person_error));
                    } else {
                        findAccountVerficationFaceManage.evokeLegalPersonFaceVerify(legalPersonName, legalPersonIDNumber);
                    }
                });
        StateObservable.assemble()
                .appendTextView(legalPersonNameView.getEditText())
                .appendTextView(cardNum.getEditText())
                .subscribe(nextBtn);

    }

    @Override
    public FragmentActivity getFragmentActivity() {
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
    public void onSubmitVerifiyInfoSuccess() {
        // Without a step listener nothing happens here, and the flow stays on this page.
        if (stepListener != null) {
            stepListener.onNext();
            // 清掉回退栈使其无法回退到人脸验证界面
            if (!getFragmentManager().isStateSaved()){
                getFragmentManager().popBackStack();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // This page-view event is sent every time the fragment starts, not only the first time it
        // is created.
        CustomerPointUtils.onMVBuriedPoint(getFragmentActivity(), "c_merchant_040rjogi", "c_merchant_040rjogi", "b_merchant_d0r738za_mv");
    }
}
