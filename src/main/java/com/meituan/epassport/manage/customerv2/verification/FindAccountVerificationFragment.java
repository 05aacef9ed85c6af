/*
 * Shows the account-recovery step where the user picks how to prove ownership. Once the view
 * exists, it asks the presenter for the verification categories of the account id held in
 * FindAccountViewModelManager. It turns the reply into heading and method rows according to the
 * check type and shows them in a RecyclerView. Clicking a row stores the chosen mode in the view
 * model, then either starts face verification directly or adds a matching child fragment to this
 * fragment's child back stack. The host activity must implement OnCustomerFindStepCallBack, which
 * receives the previous and next step calls.
 */
package com.meituan.epassport.manage.customerv2.verification;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.base.network.errorhandling.ServerException;
import com.meituan.epassport.base.thirdparty.ThirdPartyHelper;
import com.meituan.epassport.base.utils.ToastUtil;
import com.meituan.epassport.manage.R;
import com.meituan.epassport.manage.customer.IBackPressed;
import com.meituan.epassport.manage.customerv2.CustomerPointUtils;
import com.meituan.epassport.manage.customerv2.OnCustomerFindStepCallBack;
import com.meituan.epassport.manage.customerv2.model.CategoryInfo;
import com.meituan.epassport.manage.customerv2.model.VerificationAdapterInfo;
import com.meituan.epassport.manage.customerv2.verification.adapter.VerificationAdapter;
import com.meituan.epassport.manage.customerv2.verification.face.FindAccountVerficationFaceManage;
import com.meituan.epassport.manage.customerv2.verification.face.FindAccountVerificationFaceFragment;
import com.meituan.epassport.manage.customerv2.verification.face.IFindAccountVerficationFaceManageView;
import com.meituan.epassport.manage.customerv2.verification.phone.FindAccountVerificationPhoneFragment;
import com.meituan.epassport.manage.customerv2.verification.proxy.FindAccountVerificationProxyFragment;
import com.meituan.epassport.manage.customerv2.verification.telicense.FindAccountVerificationTelicenseFragment;
import com.meituan.epassport.manage.customerv2.viewModel.FindAccountViewModelManager;

import java.util.ArrayList;

public class FindAccountVerificationFragment extends BaseFragment implements IFindAccountVerificationView, IBackPressed, IFindAccountVerficationFaceManageView {
    private IFindAccountVerificationPresenter iPresenter;
    private RecyclerView recyclerView;
    private TextView tip;
    private TextView preBtn;
    /**
     * Rebuilt on every successful category load, replacing the previous adapter.
     */
    private VerificationAdapter adapter;

    /**
     * Set in onAttach from the host context; the null checks guard the calls made through it.
     */
    private OnCustomerFindStepCallBack stepListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, before onViewCreated runs initDate, so the presenter exists when
        // the request starts; onDestroy clears its subscriptions.
        iPresenter = new FindAccountVerificationPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.customer_find_account_verification_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: initView binds recyclerView, tip and preBtn before initListener uses
        // preBtn and before the load can reach categoryDataDispose, which writes to recyclerView.
        initView(view);
        initListener();
        initDate();
    }

    private void initDate() {
        // The reply arrives through onFindCategorySuccess or onFindCategoryFailed, with loading
        // shown while the request runs.
        iPresenter.getFindCategory(FindAccountViewModelManager.getAccountId(getActivity()));
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host does not implement
        // OnCustomerFindStepCallBack, so every host of this fragment must implement it.
        stepListener = (OnCustomerFindStepCallBack) context;
    }

    private void initListener() {
        // The back button leaves this step through the host's onPrevious.
        preBtn.setOnClickListener(v -> {
            if (stepListener != null) {
                stepListener.onPrevious();
            }
        });
    }

    private void initView(View view) {
        recyclerView = view.findViewById(R.id.verification_account_way);
        tip = view.findViewById(R.id.verification_account_subhead);
        preBtn = view.findViewById(R.id.pre_btn);
        // Check type 1 gets the hint about a changed shop owner; any other value gets the hint
        // about a changed business licence.
        if (FindAccountViewModelManager.getCheckType(getFragmentActivity()) == 1) {
            tip.setText("若您店铺的负责人已更换，请联系销售或客服处理");
        } else {
            tip.setText("若您公司的营业执照已更换，请联系销售或客服处理");
        }
    }

    @Override
    public void onFindCategorySuccess(CategoryInfo categoryInfo) {
        categoryDataDispose(categoryInfo);
    }

    @Override
    public void onFindCategoryFailed(Throwable throwable) {
        // Only a ServerException shows a toast with the server's message; any other throwable is
        // ignored here and the list stays empty.
        if (throwable instanceof ServerException) {
            ToastUtil.showCenterToast(getContext(), ((ServerException) throwable).getErrorMsg());
        }
    }

    private void categoryDataDispose(CategoryInfo categoryInfo) {
        // A null reply returns before the view model or list is touched, so the RecyclerView keeps
        // whatever adapter it had, or none.
        if (categoryInfo == null) {
            return;
        }
        //记录法定代表人的信息
        FindAccountViewModelManager.setLegalPersonName(getFragmentActivity(), categoryInfo.getLegalPersonName());
        FindAccountViewModelManager.setHideLegalPersonInfo(getFragmentActivity(), categoryInfo.isHideLegalPersonInfo());
        if (categoryInfo != null) {
            ArrayList<VerificationAdapterInfo> dataList = new ArrayList<>();
            // Check type 2 builds the company rows and 1 builds the person rows; any other value
            // leaves dataList empty, and an empty adapter is still installed.
            int checkType = FindAccountViewModelManager.getCheckType(getFragmentActivity());
            if (checkType == 2) {
                dataList.addAll(disposeCompany(categoryInfo));
            } else if (checkType == 1) {
                dataList.addAll(disposePerson(categoryInfo));
            }
            adapter = new VerificationAdapter(dataList);
            adapter.setItemOnClickListener(new VerificationAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(VerificationAdapterInfo info) {
                    // Each row hands back its mode string. Heading rows have none, and
                    // showVerification treats an empty mode as going back a step.
                    showVerification(info.getFindCategoryMode());
                }
            });
            // The layout manager and adapter are set again on each load, so a second load replaces
            // the first list rather than adding to it.
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter(adapter);
        }
    }


    /**
     * Splits the company modes into a legal-person group and an agent group, each with a heading
     * row at index 0, legal group first. For example, modes [COMPANY_LEGAL_PERSON_FACE,
     * COMPANY_AGENT_MOBILE] give [legal heading, face, agent heading, agent mobile]. Modes
     * [COMPANY_AGENT_MOBILE] alone give [agent heading, agent mobile], because the legal group is
     * empty and gets no heading. A null or empty company array gives an empty list.
     */
    private ArrayList<VerificationAdapterInfo> disposeCompany(CategoryInfo categoryInfo) {
        ArrayList<VerificationAdapterInfo> dataList = new ArrayList<>();
        ArrayList<VerificationAdapterInfo> otherDataList = new ArrayList<>();
        if (categoryInfo.getCompany() != null && categoryInfo.getCompany().length > 0) {
            for (String verificationMode : categoryInfo.getCompany()) {
                // The electronic business licence mode is kept only when
                // ThirdPartyHelper.getShowThirdParty() is true; every other mode passes this
                // check.
                if (!"COMPANY_LEGAL_PERSON_TELICENSE".equals(verificationMode)
                        || ThirdPartyHelper.getShowThirdParty()) {
                    VerificationAdapterInfo info = new VerificationAdapterInfo();
                    // first is the row title and second is the hint text. Both depend on the mode,
                    // and the face and mobile hints also include the legal person's name.
                    Pair<String, String> verificationStr = getVerificationStr(verificationMode, categoryInfo.getLegalPersonName());
                    info.setFindCategoryModeName(verificationStr.first);
                    info.setFindCategoryMode(verificationMode);
                    info.setFindCategoryName(categoryInfo.getLegalPersonName());
                    info.setFindCategoryHint(verificationStr.second);
                    info.setItemType(2);
                    // The agent mode goes to the separate agent group; all other company modes
                    // stay in the legal-person group, in server order.
                    if ("COMPANY_AGENT_MOBILE".equals(verificationMode)) {
                        otherDataList.add(info);
                    } else {
                        dataList.add(info);
                    }
                }
            }
        }
        //加了 我是法定代表人的选项 重新排序
        if (dataList.size() > 0) {
            // The heading row has only a title and item type 1, with no mode, so it cannot open a
            // verification.
            VerificationAdapterInfo info = new VerificationAdapterInfo();
            info.setItemType(1);
            info.setFindCategoryModeName("我是法定代表人");
            dataList.add(0, info);
        }
        if (otherDataList.size() > 0) {
            VerificationAdapterInfo info = new VerificationAdapterInfo();
            info.setItemType(1);
            info.setFindCategoryModeName("我是代理人");
            otherDataList.add(0, info);
        }
        // The agent heading was just inserted, so a size above 1 means the heading plus at least
        // one agent method.
        if (otherDataList.size() > 1) {
            dataList.addAll(otherDataList);
        }
        return dataList;
    }


    /**
     * Builds one method row per person mode, in server order, with no heading rows and no
     * filtering by ThirdPartyHelper; a null or empty person array gives an empty list.
     */
    private ArrayList<VerificationAdapterInfo> disposePerson(CategoryInfo categoryInfo) {
        ArrayList<VerificationAdapterInfo> dataList = new ArrayList<>();
        if (categoryInfo.getPerson() != null && categoryInfo.getPerson().length > 0) {
            for (String verificationMode : categoryInfo.getPerson()) {
                Pair<String, String> verificationStr = getVerificationStr(verificationMode, categoryInfo.getLegalPersonName());
                VerificationAdapterInfo info = new VerificationAdapterInfo();
                info.setFindCategoryModeName(verificationStr.first);
                info.setFindCategoryMode(verificationMode);
                info.setFindCategoryName(categoryInfo.getLegalPersonName());
                info.setFindCategoryHint(verificationStr.second);
                info.setItemType(2);
                dataList.add(info);
            }
        }
        return dataList;
    }

    /**
     * Maps a mode code to a pair of row title and hint. The four face and mobile hints are format
     * strings filled with the legal person's name, while the licence and agent hints are used as
     * they are. An unlisted mode gives null.
     */
    private Pair<String, String> getVerificationStr(String verificationMode, String legalPerson) {
        switch (verificationMode) {
            case "PERSONAL_LEGAL_PERSON_FACE":
                return new Pair<String, String>("人脸识别验证", String.format(getActivity().getResources().getString(R.string.find_account_person_face), legalPerson));
            case "PERSONAL_LEGAL_PERSON_MOBILE":
                return new Pair<String, String>("身份信息验证", String.format(getActivity().getResources().getString(R.string.find_account_person_phone), legalPerson));
            case "COMPANY_LEGAL_PERSON_FACE":
                return new Pair<String, String>("人脸识别验证", String.format(getActivity().getResources().getString(R.string.find_account_company_face), legalPerson));
            case "COMPANY_LEGAL_PERSON_MOBILE":
                return new Pair<String, String>("手机号码验证", String.format(getActivity().getResources().getString(R.string.find_account_company_phone), legalPerson));
            case "COMPANY_LEGAL_PERSON_TELICENSE":
                return new Pair<String, String>("电子营业执照验证", getActivity().getResources().getString(R.string.find_account_company_teltcense));
            case "COMPANY_AGENT_MOBILE":
                return new Pair<String, String>("公司资质 + 授权书验证", getActivity().getResources().getString(R.string.find_account_company_agent));
            default:
                return null;
        }
    }

    /**
     * An empty or null mode goes back a step instead. Otherwise the mode is written to the view
     * model before anything opens. Personal face then starts face verification, and each other
     * listed mode opens a child fragment tagged with the mode string. An unlisted mode is stored
     * but opens nothing.
     */
    private void showVerification(String findCategory) {
        if (TextUtils.isEmpty(findCategory)) {
            //回退上一步
            if (stepListener != null) {
                stepListener.onPrevious();
            }
            return;
        }
        setFindAccountModel(findCategory);
        Fragment fragment;
        String tag = "";
        switch (findCategory) {
            case "PERSONAL_LEGAL_PERSON_FACE":
                // Personal face opens no child fragment here; FindAccountVerficationFaceManage
                // gets this fragment as its view and starts the person face flow itself.
                new FindAccountVerficationFaceManage(this).evokePersonFaceVerify();
                break;
            case "PERSONAL_LEGAL_PERSON_MOBILE":
                // Both mobile modes open FindAccountVerificationPhoneFragment, told apart only by
                // their tags and the mode stored in the view model.
                fragment = new FindAccountVerificationPhoneFragment();
                tag = "PERSONAL_LEGAL_PERSON_MOBILE";
                fragmentBeginTransaction(fragment, tag);
                break;
            case "COMPANY_LEGAL_PERSON_FACE":
                fragment = new FindAccountVerificationFaceFragment();
                tag = "COMPANY_LEGAL_PERSON_FACE";
                fragmentBeginTransaction(fragment, tag);
                break;
            case "COMPANY_LEGAL_PERSON_MOBILE":
                fragment = new FindAccountVerificationPhoneFragment();
                tag = "COMPANY_LEGAL_PERSON_MOBILE";
                fragmentBeginTransaction(fragment, tag);
                break;
            case "COMPANY_LEGAL_PERSON_TELICENSE":
                fragment = new FindAccountVerificationTelicenseFragment();
                tag = "COMPANY_LEGAL_PERSON_TELICENSE";
                fragmentBeginTransaction(fragment, tag);
                break;
            case "COMPANY_AGENT_MOBILE":
                fragment = new FindAccountVerificationProxyFragment();
                tag = "COMPANY_AGENT_MOBILE";
                fragmentBeginTransaction(fragment, tag);
                break;
        }
    }

    private void setFindAccountModel(String findCategory) {
        FindAccountViewModelManager.setFindCategory(getActivity(), findCategory);
    }

    /**
     * Removes any child already under the same tag, then adds the new one into R.id.constraint and
     * pushes it onto the child back stack under that tag, so doBack can pop it.
     * executePendingTransactions runs queued transactions before the remove and add are queued.
     * commitAllowingStateLoss lets the commit go through even after state is saved, but the change
     * may then be lost if the activity is restored.
     */
    private void fragmentBeginTransaction(Fragment fragment, String tag) {
        FragmentManager fragmentManager = getChildFragmentManager();
        Fragment fragmentByTag = fragmentManager.findFragmentByTag(tag);
        fragmentManager.executePendingTransactions();
        if (fragmentByTag != null) {
            fragmentManager.beginTransaction().remove(fragmentByTag).commitAllowingStateLoss();
        }
        fragmentManager.beginTransaction().add(R.id.constraint, fragment, tag).addToBackStack(tag).commitAllowingStateLoss();
    }

    @Override
    public FragmentActivity getFragmentActivity() {
        return getActivity();
    }

    @Override
    public void showLoading() {
        // Both loading calls go through BaseFragment.showProgress; the presenter shows loading on
        // subscribe and hides it before each result.
        showProgress(true);
    }

    @Override
    public void hideLoading() {
        showProgress(false);
    }


    @Override
    public boolean doBack() {
        // Pops one child verification screen per back press and returns true. It returns false
        // when no child is open, so the caller handles back itself.
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            getChildFragmentManager().popBackStack();
            return true;
        }
        return false;
    }

    @Override
    public void onSubmitVerifiyInfoSuccess() {
        // A successful verification moves the host to the next step; without a listener nothing
        // happens.
        if (stepListener != null) {
            stepListener.onNext();
        }
    }

    @Override
    public void onStart() {
        // Page view is reported on every start, so returning to this screen reports it again.
        super.onStart();
        //pv
        CustomerPointUtils.onPVBuriedPoint(getFragmentActivity(), "42252051", "c_merchant_040rjogi");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the presenter's subscriptions so no pending category reply reaches this fragment
        // after it is destroyed.
        iPresenter.onDestroy();
    }
}
