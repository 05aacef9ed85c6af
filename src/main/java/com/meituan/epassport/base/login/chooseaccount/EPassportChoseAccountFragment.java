/*
 * Shows the accounts bound to one phone number as a list, lets the user pick one, and hands the
 * chosen account's ticket to EPassportChooseAccountPresenter to log in. For the WeChat or nation
 * bind types the presenter also receives the code. The caller supplies the response, phone info,
 * bind type and code through setData before the fragment is added, and onCreateView reads those
 * fields. initData passes the account list to the presenter, and onInitAccountList builds the
 * adapter. Login results come back through onLoginSuccess and onLoginException, and lifecycle
 * events are forwarded to the presenter.
 */
package com.meituan.epassport.base.login.chooseaccount;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.epassport.base.CommonDialogFragment;
import com.meituan.epassport.base.EPassportSdkManager;
import com.meituan.epassport.base.R;
import com.meituan.epassport.base.login.EPassportChoseAccountLoginCallBack;
import com.meituan.epassport.base.login.model.MobileInfoNew;
import com.meituan.epassport.base.network.errorhandling.ServerException;
import com.meituan.epassport.base.network.model.AccountExData;
import com.meituan.epassport.base.network.model.MobileSwitchResponse;
import com.meituan.epassport.base.network.model.NeedAcctSwitch;
import com.meituan.epassport.base.network.model.TokenBaseModel;
import com.meituan.epassport.base.ui.SimpleActionBar;
import com.meituan.epassport.base.utils.DensityUtil;
import com.meituan.epassport.base.utils.EpassportTextUtils;
import com.meituan.epassport.base.utils.StringUtils;
import com.meituan.epassport.base.utils.ToastUtil;
import com.meituan.epassport.base.widgets.AdditionalInformationText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EPassportChoseAccountFragment extends CommonDialogFragment
      implements IEPassportChooseAccountView {

   private RecyclerView recyclerView;
   private AccountListAdapter adapter;
   private MobileSwitchResponse response;
   private MobileInfoNew mobileInfo;
   /**
    * The bind type selects the login path when an item is clicked: "THIRDPARTY_WX",
    * "THIRDPARTY_NATION", or any other value for a plain login; setData overwrites this default.
    */
   private String isBindType = "THIRDPARTY_DEFAULT";
   private String code;
   private EPassportChooseAccountPresenter presenter;
   /**
    * Starts as a default instance so onLoginSuccess can always call it, even when no callback is
    * supplied.
    */
   private EPassportChoseAccountLoginCallBack choseAccountLoginCallBack = new
         EPassportChoseAccountLoginCallBack();

   /**
    * Sets the data but no callback, so the default callback stays in place.
    */
   public static EPassportChoseAccountFragment instance(MobileInfoNew mobileInfo,
                                                        MobileSwitchResponse response, String
                                                              isBindType, String code) {
      final EPassportChoseAccountFragment fragment = new EPassportChoseAccountFragment();
      fragment.setData(response, mobileInfo, isBindType, code);
      return fragment;
   }

   /**
    * Replaces any fragment already shown under this class's tag with a new one that carries the
    * callback, arguments and data. Returns false when the manager is null or destroyed, or when
    * anything throws; in the throwing case it also shows a toast.
    */
   public static boolean of(FragmentManager fm, Bundle bundle, MobileInfoNew mobileInfo,
                            MobileSwitchResponse response, String
                                  isBindType, String code, EPassportChoseAccountLoginCallBack
                                  callBack) {
      if (fm == null || fm.isDestroyed()) {
         return false;
      }
      try {
         // Runs pending transactions first so that an add still in the queue is visible to
         // findFragmentByTag and gets removed.
         fm.executePendingTransactions();
         //寻找并移除之前的EPassportChoseAccountFragment
         EPassportChoseAccountFragment fragment = (EPassportChoseAccountFragment) fm.findFragmentByTag(
               EPassportChoseAccountFragment.class.getSimpleName());
         if (fragment != null) {
            fm.beginTransaction()
                  .remove(fragment)
                  .commitAllowingStateLoss();
         }

         //创建EPassportChoseAccountFragment
         @NonNull EPassportChoseAccountFragment instance = EPassportChoseAccountFragment.class
               .newInstance();
         // The callback is set before the fragment is added, so it is in place before the
         // fragment's lifecycle begins.
         instance.setChoseAccountLoginCallBack(callBack);
         instance.setArguments(bundle);
         instance.setData(response, mobileInfo, isBindType, code);
         fm.beginTransaction().
               add(instance, EPassportChoseAccountFragment.class.getSimpleName())
               .commitAllowingStateLoss();
         return true;
      } catch (Throwable e) {
         ToastUtil.show(EPassportSdkManager.getContext(), EpassportTextUtils
               .getI18nText("ep_sdk_data_abnormal_voice_verification_code_sending_failed",
                     StringUtils.getString(R.string.epassport_open_voice_code_fail)));
         return false;
      }
   }

   public void setChoseAccountLoginCallBack(EPassportChoseAccountLoginCallBack
                                                   choseAccountLoginCallBack) {
      // A null callback is ignored, which keeps the default instance and avoids a null call in
      // onLoginSuccess.
      if (choseAccountLoginCallBack == null) {
         return;
      }
      this.choseAccountLoginCallBack = choseAccountLoginCallBack;
   }

   @Override
   public void onCreate(@Nullable Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The presenter is created here because initData, which runs later in onCreateView, depends
      // on it.
      presenter = new EPassportChooseAccountPresenter(this);
   }


   @Override
   @Nullable
   public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
         Bundle savedInstanceState) {

      final View root = inflater.inflate(R.layout.epassport_fragment_choose_account, container,
            false);

      initView(root);
      initData();

      return root;
   }

   /**
    * Stores plain fields rather than arguments; only the bundle passed to of goes into the
    * arguments.
    */
   private void setData(MobileSwitchResponse response, MobileInfoNew mobileInfo, String
         isBindType, String code) {
      this.response = response;
      this.mobileInfo = mobileInfo;
      this.code = code;
      this.isBindType = isBindType;
   }

   private void initView(final View root) {
      final SimpleActionBar title = (SimpleActionBar) root.findViewById(R.id.title_bar);
      title.showLeftImage();
      title.setTitle(EpassportTextUtils.getI18nText("ep_sdk_select_account",
            StringUtils.getString(R.string.epassport_account_choose_title)));
      // The back arrow only dismisses this dialog and leaves the activity open.
      title.setLeftClickListener(v -> dismiss());

      //列表
      recyclerView = (RecyclerView) root.findViewById(R.id.recycler_view);
      recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));


      //提示
      final TextView accountNameTips = (TextView) root.findViewById(R.id.account_name_tips);
      // Falls back to an empty phone string when there is no phone info, so the tip is still
      // formatted.
      String mobile = "";
      if (mobileInfo != null) {
         mobile = maskMobile(mobileInfo.getMobile());
      }
      HashMap<String, Object> map = new HashMap<>();
      map.put("phoneNumber", mobile);
      accountNameTips.setText(EpassportTextUtils
            .getI18nText("ep_sdk_multiple_accounts_bind_phone_number", map, String.format
                  ("您的手机号 %s 绑定了多个账号，请选择需要登录的账号", mobile)));
   }

   /**
    * Does nothing when the response or its account list is null or empty, so no adapter is set and
    * the list stays blank.
    */
   private void initData() {
      if (response != null && response.getNeedAcctSwitch() != null && !response.getNeedAcctSwitch
            ().isEmpty()) {
         presenter.setAccountListData(response.getNeedAcctSwitch());
      }
   }

   /**
    * Keeps the first three digits and everything from index 7 on, for example "13812345678"
    * becomes "138****5678". A null value or one shorter than 11 characters is returned unchanged.
    */
   private String maskMobile(String mobile) {
      if (mobile != null && mobile.length() >= 11) {
         return String.format("%s****%s", mobile.substring(0, 3), mobile.substring(7));
      }
      return mobile;
   }

   @Override
   public void showLoading() {

   }

   @Override
   public void hideLoading() {

   }

   @Override
   public void onInitAccountList(List<NeedAcctSwitch> needAcctSwitches) {
      // Receives the account list and attaches the adapter to the RecyclerView that initView set
      // up.
      adapter = new AccountListAdapter(needAcctSwitches);
      adapter.setOnItemClickListener(position -> {
         // Each branch passes the ticket of the clicked account; only the two third-party branches
         // also pass the stored code.
         if (isBindType.equals("THIRDPARTY_WX")) {
            presenter.chooseAccountLoginAndBindWX(this.mobileInfo, adapter.getItem(position).getTicket(),
                  this.code);
         } else if (isBindType.equals("THIRDPARTY_NATION")) {
            presenter.chooseAccountLoginAndBindNation(this.mobileInfo, adapter.getItem(position).getTicket(),
                  this.code);
         } else {
            presenter.chooseAndLogin(this.mobileInfo, adapter.getItem(position).getTicket());
         }
      });
      recyclerView.setAdapter(adapter);
   }


   @Override
   public void onLoginSuccess(TokenBaseModel model) {
      // A true return means the callback took over; otherwise this shows a success toast and
      // closes the host activity.
      if (!choseAccountLoginCallBack.onLoginSuccess(model)) {
         ToastUtil.show(getFragmentActivity(), EpassportTextUtils.getI18nText("ep_sdk_login_successful",
               StringUtils.getString(R.string.epassport_login_success)));
         getFragmentActivity().finish();
      }
   }

   @Override
   public void onLoginException(Throwable e) {
      // A server error shows its own message text; any other failure shows the generic
      // login-failure text.
      if (e instanceof ServerException) {
         ToastUtil.show(getFragmentActivity(), ((ServerException) e).message);
      } else {
         ToastUtil.show(getFragmentActivity(), EpassportTextUtils.getI18nText
               ("epassport_login_fail", StringUtils.getString(R.string.epassport_login_fail)));
      }
   }

   @Override
   public void onNationBindSuccess() {

   }

   @Override
   public void onNationBindFail(Throwable throwable) {

   }

   @Override
   public void onWxBindSuccess() {

   }

   @Override
   public void onWxBindFail(Throwable throwable) {

   }

   @Override
   public FragmentActivity getFragmentActivity() {
      return getActivity();
   }

   @Override
   public void onHiddenChanged(boolean hidden) {
      super.onHiddenChanged(hidden);
      presenter.onHiddenChanged(hidden);
   }

   @Override
   public void onPause() {
      super.onPause();
      presenter.onPause();
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      presenter.onDestroy();
   }

   //region adapter
   private static class AccountListAdapter extends RecyclerView.Adapter<AccountViewHolder> {
      private List<NeedAcctSwitch> dataList = new ArrayList<>();
      private OnItemClickListener itemClickListener;

      private AccountListAdapter(List<NeedAcctSwitch> data) {
         this.dataList.addAll(data);
      }

      @Override
      public AccountViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
         final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout
               .epassport_choose_account_item, parent, false);
         return new AccountViewHolder(view);
      }


      /**
       * Backs both row binding and the click handler, which looks up the ticket by position.
       */
      public NeedAcctSwitch getItem(int position) {
         return dataList.get(position);
      }

      public void setOnItemClickListener(OnItemClickListener itemClickListener) {
         this.itemClickListener = itemClickListener;
      }

      @Override
      public void onBindViewHolder(AccountViewHolder holder, int position) {
         holder.bind(getItem(position));

         // The lambda captures the position from bind time, and the click handler uses it to read
         // the item through getItem.
         holder.setOnClickListener(v -> {
            if (itemClickListener != null) itemClickListener.onItemClick(position);
         });
      }

      @Override
      public int getItemCount() {
         return dataList.size();
      }

      public interface OnItemClickListener {
         void onItemClick(int position);
      }
   }

   /**
    * Holds the account name, a tag strip for business lines, and an extra-information block with a
    * divider line above it.
    */
   private static class AccountViewHolder extends RecyclerView.ViewHolder {
      private TextView name;
      private View line;
      private LinearLayout tagContainer;
      private AdditionalInformationText additionalInformationText;

      public AccountViewHolder(@NonNull View itemView) {
         super(itemView);
         name = (TextView) itemView.findViewById(R.id.name);
         line = itemView.findViewById(R.id.line);
         tagContainer = (LinearLayout) itemView.findViewById(R.id.tag_container);
         additionalInformationText = (AdditionalInformationText) itemView.findViewById(R.id.additional_information_text);
      }

      /**
       * Fills one row, and can be called again on a recycled holder with a different account.
       */
      public void bind(NeedAcctSwitch data) {
         name.setText(data.getLogin());

         // Clears the tags left by a previous account, because holders are reused across rows.
         tagContainer.removeAllViews();

         if (data.getBizLines() != null) {
            for (int i = 0; i < data.getBizLines().size(); i++) {
               final TextView textView = createTag(data.getBizLines().get(i));
               LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout
                     .LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
               // Only tags after the first get a 5dp left margin, so the first tag lines up with
               // the row edge.
               if (i != 0) {
                  params.leftMargin = dp2px(5);
               }
               tagContainer.addView(textView, params);
            }
         }

         // Collects the extra information in this order: merchant name, last login time, then any
         // server-provided entries. Empty strings and a null list are skipped.
         ArrayList<AccountExData> dataList = new ArrayList<>();
         if (!TextUtils.isEmpty(data.getName()))
            dataList.add(new AccountExData(EpassportTextUtils.getI18nText("ep_sdk_merchant_name", "商户名称"),
                  data.getName()));
         if (!TextUtils.isEmpty(data.getLasLoginTime()))
            dataList.add(new AccountExData(EpassportTextUtils.getI18nText("ep_sdk_last_login", "上次登录")
                  , data.getLasLoginTime()));
         if (data.getExData() != null)
            dataList.addAll(data.getExData());

         // The divider is shown only when there is at least one entry, and hidden otherwise.
         if (dataList.size() > 0) {
            additionalInformationText.initView(dataList);
            this.line.setVisibility(View.VISIBLE);
         } else {
            this.line.setVisibility(View.GONE);
         }

      }

      public void setOnClickListener(View.OnClickListener listener) {
         itemView.setOnClickListener(listener);
      }

      /**
       * Builds a small grey 12sp label with 4dp side padding and slightly less padding at the
       * bottom than at the top.
       */
      private TextView createTag(String text) {
         TextView tag = new TextView(itemView.getContext());
         tag.setText(text);
         tag.setBackgroundResource(R.drawable.epassport_choose_account_tag_bg);
         tag.setPadding(dp2px(4), dp2px(2), dp2px(4), dp2px(1));
         tag.setTextColor(Color.parseColor("#555555"));
         tag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
         return tag;
      }

      /**
       * Converts dp to pixels with the item view's context through DensityUtil.
       */
      private int dp2px(int dp) {
         return DensityUtil.dip2px(itemView.getContext(), dp);
      }
   }
   //endregion
}
