/*
 * Hosts a multi-step customer account flow in one activity that swaps step fragments inside a
 * shared container. The caller passes a CustomerViewModel through the intent, and onCreate stores
 * it in CustomerViewModelManager. It then builds the four step fragments keyed by string names and
 * picks the first step. A REBIND work type submits the stored codes to the server and routes by
 * the result, and any other type opens the account search step. Step fragments drive navigation
 * through onNext, onPrevious, verifyInformation and onFinish, while currentStep and
 * currentStepList track the top step so back handling can ask it first.
 */
package com.meituan.epassport.manage.customer;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.ArrayMap;
import android.view.KeyEvent;
import android.view.Window;

import com.meituan.epassport.base.network.errorhandling.ServerException;
import com.meituan.epassport.base.rx.RxTransformer;
import com.meituan.epassport.base.theme.BizThemeManager;
import com.meituan.epassport.base.ui.SimpleActionBar;
import com.meituan.epassport.base.utils.ToastUtil;
import com.meituan.epassport.manage.R;
import com.meituan.epassport.manage.customer.find.byid.FindManagerAccountFragment;
import com.meituan.epassport.manage.customer.operator.OperatorAuthenticationFragment;
import com.meituan.epassport.manage.customer.qualification.SubmitQualificationFragment;
import com.meituan.epassport.manage.customer.viewModel.CustomerViewModel;
import com.meituan.epassport.manage.customer.viewModel.CustomerViewModelManager;
import com.meituan.epassport.manage.network.ManagerApiService;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.NoSuchElementException;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CustomerManagerActivity extends AppCompatActivity implements OnCustomerStepCallBack {

  /**
   * Step fragments keyed by the same string names passed to fragmentBeginTransaction and onNext; a
   * key not put here yields null from get.
   */
  private final ArrayMap<String, Fragment> fragments = new ArrayMap<>();

  private static final String KEY_CUSTOMER_INFO = "customer_info";

  private SimpleActionBar actionBar;

  private String currentStep;
  private ProgressDialog mProgressDialog;

  /**
   * Step history with the newest step at the head: onNext pushes with addFirst and goBack drops
   * the head. For example, [Find] becomes [Operator, Find] after onNext, then [Find] again after
   * back.
   */
  private LinkedList<String> currentStepList = new LinkedList<>();

  /**
   * Starts the flow in NORMAL mode, which opens the account search step instead of resubmitting.
   */
  public static Intent buildIntent(Context fromContext) {
    CustomerViewModel customerViewModel = new CustomerViewModel();
    customerViewModel.setWorkType(WorkType.NORMAL);
    return buildIntent(fromContext, customerViewModel);
  }

  public static Intent buildIntent(Context fromContext, CustomerViewModel viewModel) {
    Intent intent = new Intent(fromContext, CustomerManagerActivity.class);
    // The view model travels as a Serializable extra and is read back in parseArguments.
    intent.putExtra(KEY_CUSTOMER_INFO, viewModel);
    return intent;
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (savedInstanceState != null) {
      finish();
    }
    // Must run before setContentView, since window features cannot be requested once content is
    // set.
    supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.customer_activity);
    // Order matters: the view model is stored before initBeginTransaction reads the work type and
    // codes from the manager. The action bar and dialog are also set up before the first step can
    // set titles or show progress.
    parseArguments();
    actionBar = findViewById(R.id.title_bar);
    initDialog();
    initBackListener();
    initFragments();
    initBeginTransaction();
  }

  private void parseArguments() {
    final CustomerViewModel viewModel =
        (CustomerViewModel) getIntent().getSerializableExtra(KEY_CUSTOMER_INFO);
    // With no extra, the manager is left untouched.
    if (viewModel == null) {
      return;
    }
    CustomerViewModelManager.setAccountViewModel(this, viewModel);
  }

  /**
   * Titles set by step fragments go to the custom action bar, since the window has no title
   * feature.
   */
  @Override
  public void setTitle(int titleId) {
    actionBar.setTitle(titleId);
  }

  @Override
  public void setTitle(CharSequence title) {
    actionBar.setTitle(title);
  }

  private void initFragments() {
    fragments.put("FindManagerAccountFragment", new FindManagerAccountFragment());
    fragments.put("OperatorAuthenticationFragment", new OperatorAuthenticationFragment());
    fragments.put("SubmitQualificationFragment", new SubmitQualificationFragment());
    fragments.put("CheckingFragment", new CheckingFragment());
    if (fragments.size() == 0) {
      finish();
      return;
    }
  }

  private void initBeginTransaction() {
    // REBIND resubmits the stored account, request and response codes, and success goes straight
    // to the checking step. A ServerException may first refresh the phone and request code in the
    // manager before routing.
    if (CustomerViewModelManager.getWorkType(this) == WorkType.REBIND) {
      showProgress(true);
      Map<String, Object> params = new HashMap<>();
      params.put("accountId", CustomerViewModelManager.getAccountId(this));
      params.put("requestCode", CustomerViewModelManager.getRequestCode(this));
      params.put("responseCode", CustomerViewModelManager.getResponseCode(this));
      params.put("customerType", String.valueOf(CustomerViewModelManager.getCheckType(this)));
      params.put("resetPassword", false);
      ManagerApiService.getInstance()
          .infoSubmit(params)
          .compose(RxTransformer.handleResumeResult())
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(
              customerAccountInfoEPassportApiResponse -> {
                showProgress(false);
                fragmentBeginTransaction("CheckingFragment");
              },
              throwable -> {
                showProgress(false);
                if (throwable instanceof ServerException) {
                  ServerException serverException = (ServerException) throwable;
                  if (serverException.getExceptionData() != null) {
                    CustomerViewModelManager.setPhone(
                        this, serverException.getExceptionData().getMobile());
                    if (serverException.getExceptionData().getNeedVerity() != null) {
                      CustomerViewModelManager.setRequestCode(
                          this,
                          serverException.getExceptionData().getNeedVerity().getVerifyRequestCode());
                    }
                  }
                  // 1070: operator authentication required, 1069: qualification submission required
                  if (serverException.code == 1070) {
                    fragmentBeginTransaction("OperatorAuthenticationFragment");
                  } else {
                    if (serverException.code == 1069) {
                      fragmentBeginTransaction("SubmitQualificationFragment");
                    } else {
                      // Any other server error shows a toast and ends the flow; a non-server error
                      // does the same below.
                      ToastUtil.showCenterToast(
                          CustomerManagerActivity.this, serverException.getErrorMsg());
                      finish();
                    }
                  }
                } else {
                  ToastUtil.showCenterToast(CustomerManagerActivity.this, throwable.getMessage());
                  finish();
                }
              });

    } else {
      fragmentBeginTransaction("FindManagerAccountFragment");
    }
  }

  /**
   * Adds a step without a back stack entry, so the back stack stays empty and back on this step
   * finishes the activity. commitNow runs synchronously, and AllowingStateLoss lets the commit
   * proceed when the async callback arrives after state was saved.
   */
  private void fragmentBeginTransaction(String fag) {
    getSupportFragmentManager()
        .beginTransaction()
        .add(R.id.container, fragments.get(fag))
        .commitNowAllowingStateLoss();
    this.currentStep = fag;
    // The first step goes into an empty list, making it both head and tail.
    currentStepList.add(currentStep);
  }

  private void initBackListener() {
    this.actionBar.setLeftViewDrawable(
        ContextCompat.getDrawable(this, BizThemeManager.THEME.getBackButtonDrawableResId()));
    this.actionBar.setLeftClickListener(view -> CustomerManagerActivity.this.goBack());
  }

  private void initDialog() {
    mProgressDialog = new ProgressDialog(this);

    mProgressDialog.setIndeterminate(true);
    mProgressDialog.setCancelable(true);
    mProgressDialog.setCanceledOnTouchOutside(false);
    mProgressDialog.setMessage(this.getString(R.string.epassport_dialog_loading));
  }

  /**
   * Only calls show or dismiss when the dialog's state actually changes. Once the activity is
   * finishing the call does nothing.
   */
  public synchronized void showProgress(boolean show) {
    if (isFinishing()) {
      return;
    }

    if (show && !mProgressDialog.isShowing()) {
      mProgressDialog.show();
    } else if (!show && mProgressDialog.isShowing()) {
      mProgressDialog.dismiss();
    }
  }

  /**
   * A step implementing IBackPressed gets the first say, and true from doBack consumes the back
   * action. Otherwise an empty back stack finishes the activity, else the top transaction is
   * popped and the history head moves back one step.
   */
  private void goBack() {
    if (fragments.get(currentStep) instanceof IBackPressed) {
      if (((IBackPressed) fragments.get(currentStep)).doBack()) {
        return;
      }
    }
    if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
      finish();
    } else {
      try {
        getSupportFragmentManager().popBackStack();
        currentStepList.removeFirst();
        currentStep = currentStepList.getFirst();
      } catch (NoSuchElementException e) {
        finish();
      }
    }
  }

  @Override
  public void onPrevious() {
    goBack();
  }

  @Override
  public void verifyInformation(Throwable throwable) {
    // Precondition: callers pass a ServerException; any other throwable fails this cast.
    ServerException serverException = (ServerException) throwable;
    if (serverException.getExceptionData() != null) {
      CustomerViewModelManager.setPhone(this, serverException.getExceptionData().getMobile());
      if (serverException.getExceptionData().getNeedVerity() != null) {
        CustomerViewModelManager.setRequestCode(
            this, serverException.getExceptionData().getNeedVerity().getVerifyRequestCode());
      }
    }
    // Same codes as in initBeginTransaction, but here steps are pushed with onNext. Other errors
    // only show a toast and keep the current step open.
    if (serverException.code == 1070) {
      onNext("OperatorAuthenticationFragment");
    } else {
      if (serverException.code == 1069) {
        onNext("SubmitQualificationFragment");
      } else {
        ToastUtil.showCenterToast(this, serverException.getErrorMsg());
      }
    }
  }

  @Override
  public void onNext(String fag) {
    // Hides the current step and shows the next in one back stack transaction, so popBackStack in
    // goBack reverses both. A step already added on an earlier visit is shown again rather than
    // added twice.
    Fragment currentFragment = fragments.get(currentStep);
    Fragment signInFragmentNext = fragments.get(fag);
    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    if (!signInFragmentNext.isAdded()) {
      transaction.add(R.id.container, signInFragmentNext);
    }
    this.currentStep = fag;
    this.currentStepList.addFirst(currentStep);

    transaction
        .hide(currentFragment)
        .show(signInFragmentNext)
        .addToBackStack(null)
        .commitAllowingStateLoss();
  }

  @Override
  public void onFinish() {
    showProgress(false);
    // Step state is dropped once finishing, so later lookups find no fragment.
    finish();
    currentStep = null;
    fragments.clear();
    currentStepList.clear();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // The back key is always consumed and routed through goBack so steps can intercept it.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      goBack();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }
}
