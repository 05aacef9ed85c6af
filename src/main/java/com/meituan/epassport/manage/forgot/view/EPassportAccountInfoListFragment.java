/*
 * Shows the accounts linked to the verified phone number as a tappable list and moves the flow on
 * once the user picks one. The list comes from the AccInfo in the host activity's shared
 * ForgotViewModel, so an earlier step must store it before this view is created. Tapping a row
 * writes that account's ticket into the same view model and then calls the host's onNext.
 * Page-view stats are switched off in onCreate and reported by hand in onStart and onStop, using
 * the launch mode and step index 1.
 */
package com.meituan.epassport.manage.forgot.view;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.base.OnStepCallBack;
import com.meituan.epassport.base.network.model.AccountExData;
import com.meituan.epassport.base.track.StatUtil;
import com.meituan.epassport.base.utils.EpassportTextUtils;
import com.meituan.epassport.base.widgets.AdditionalInformationText;
import com.meituan.epassport.manage.R;
import com.meituan.epassport.manage.forgot.FindPasswordConst;
import com.meituan.epassport.manage.forgot.model.AccInfo;

import java.util.ArrayList;
import java.util.List;

public class EPassportAccountInfoListFragment extends BaseFragment {

    /**
     * Defaults to 2 when the fragment has no arguments. Together with step index 1, it selects the
     * page id and cid for every stat call here.
     */
    private int mMode = 2;
    private RecyclerView mAccountInfoRv;
    private InfoAdapter mInfoAdapter;
    /**
     * Set only when the host activity implements OnStepCallBack; otherwise it stays null.
     */
    private OnStepCallBack onStepCallBack;

    /**
     * Keeps the launch type in the arguments Bundle so that onCreate can read it back, including
     * after the system re-creates the fragment.
     */
    public static EPassportAccountInfoListFragment newInstance(int launchType) {
        EPassportAccountInfoListFragment fragment = new EPassportAccountInfoListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("launch_type", launchType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnStepCallBack) {
            onStepCallBack = (OnStepCallBack) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mMode = getArguments().getInt("launch_type", 2);
        }
        // Automatic page tracking is turned off, so the onPageStart/onPageEnd pair in
        // onStart/onStop is the only page report for this step.
        StatUtil.disableAutoPVPD(FindPasswordConst.getPageId(mMode, 1));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.epassport_fragment_account_info_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAccountInfoRv = view.findViewById(R.id.info_rv);
        mAccountInfoRv.setLayoutManager(new LinearLayoutManager(getContext()));
        // The ticket must be stored before onNext runs, because in mode 2 the reset step sends the
        // request with whatever getTicket returns.
        mInfoAdapter = new InfoAdapter(EPassportFindPasswordActivity.getAccInfo(getActivity()).getList(), account -> {
            EPassportFindPasswordActivity.setTicket(getActivity(), account.ticket);
            onStepCallBack.onNext();
        });
        mAccountInfoRv.setAdapter(mInfoAdapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        StatUtil.onPageStart(FindPasswordConst.getPageId(mMode, 1), FindPasswordConst.getCid(mMode, 1));
    }

    @Override
    public void onStop() {
        super.onStop();
        StatUtil.onPageEnd(FindPasswordConst.getPageId(mMode, 1), FindPasswordConst.getCid(mMode, 1));
    }

    private static class InfoAdapter extends RecyclerView.Adapter<VH> {

        /**
         * May be null, in which case getItemCount reports 0 rows.
         */
        private List<AccInfo.Account> mAccountList;
        private final OnItemClickListener mOnItemClickListener;

        InfoAdapter(List<AccInfo.Account> mAccountList, OnItemClickListener listener) {
            this.mAccountList = mAccountList;
            mOnItemClickListener = listener;
        }

        /**
         * Swaps in a new list and redraws every row, because no per-item change is computed.
         */
        void setAccountList(List<AccInfo.Account> accountList) {
            mAccountList = accountList;
            notifyDataSetChanged();
        }

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VH(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.epassport_item_account_info, parent, false));
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            AccInfo.Account account = mAccountList.get(position);

            holder.accountTv.setText(account.login);

            // Builds the extra rows in a fixed order: merchant name, then last login time, then
            // any server-supplied exData. For example, a name "A", an empty lastLoginTime and two
            // exData entries give three rows.
            List<AccountExData> exDataList = new ArrayList<>();
            if (!TextUtils.isEmpty(account.name)) {
                exDataList.add(new AccountExData(EpassportTextUtils.getI18nText("ep_sdk_merchant_name", "商户名称"), account.name));
            }
            if (!TextUtils.isEmpty(account.lastLoginTime)) {
                exDataList.add(new AccountExData(EpassportTextUtils.getI18nText("ep_sdk_last_login", "上次登录"), account.lastLoginTime));
            }
            if (account.exData != null) {
                exDataList.addAll(account.exData);
            }
            // The divider under the account name is shown only when at least one extra row exists.
            if (exDataList.size() > 0) {
                holder.additionalInformationText.initView(exDataList);
                holder.line.setVisibility(View.VISIBLE);
            } else {
                holder.line.setVisibility(View.GONE);
            }

            // The lambda captures the bound account, so a click reports that row's data rather
            // than looking it up by position later.
            holder.itemView.setOnClickListener(view -> {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onClick(account);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mAccountList != null ? mAccountList.size() : 0;
        }

    }

    /**
     * Caches the three child views once per inflated row, so binding does not repeat findViewById.
     */
    private static class VH extends RecyclerView.ViewHolder {
        TextView accountTv;
        AdditionalInformationText additionalInformationText;
        View line;

        VH(View itemView) {
            super(itemView);
            accountTv = itemView.findViewById(R.id.account_tv);
            additionalInformationText = itemView.findViewById(R.id.additional_information_text);
            line = itemView.findViewById(R.id.line);
        }
    }

    /**
     * Lets the adapter report a picked account without holding a reference to the fragment.
     */
    private interface OnItemClickListener {
        void onClick(AccInfo.Account account);
    }
}
