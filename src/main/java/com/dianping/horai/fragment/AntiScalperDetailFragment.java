/*
 * Shows a bottom sheet for one queue order that lists the records returned for it, lets staff
 * reveal the customer's phone number on demand, and blacklists the customer. onCreate reads the
 * arguments that newInstance stores. onViewCreated binds views and listeners, and onStart loads
 * the records once and expands the sheet. Each repository call runs on the io scheduler, delivers
 * on the main thread and is held in one CompositeDisposable, which onDestroy clears before running
 * the optional dismiss listener. A successful blacklist posts an UpdateQueueEvent on the default
 * EventBus, then either shows an in-place success panel or closes the sheet.
 */
package com.dianping.horai.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dianping.horai.adapter.AntiScalperRecordAdapter;
import com.dianping.horai.antiscalper.repository.AntiScalperRepository;
import com.dianping.horai.base.constants.UpdateQueueEvent;
import com.dianping.horai.base.utils.LogUtilsKt;
import com.dianping.horai.base.view.CommonDialog;
import com.dianping.horai.common.CommonUtilKt;
import com.dianping.horai.common.R;
import com.dianping.horai.view.BlackConfirmDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

public class AntiScalperDetailFragment extends BottomSheetDialogFragment {

    /**
     * Argument keys written by newInstance and read in onCreate; handleBlacklist reads
     * ARG_FROM_LIST from the arguments again.
     */
    public static final String ARG_ORDER_VIEW_ID = "arg_order_view_id";
    public static final String ARG_MASKED_PHONE = "arg_masked_phone";
    public static final String ARG_FROM_LIST = "arg_from_list";

    private AntiScalperRepository repository;
    private AntiScalperRecordAdapter adapter;
    private CompositeDisposable disposables = new CompositeDisposable();

    private String orderViewId;
    private String maskedPhone;
    private boolean fromList;
    /**
     * Keeps loadRecords to the first onStart of this instance, so returning to the foreground does
     * not reload; it is never reset.
     */
    private boolean recordsLoaded = false;

    private TextView tvPhone;
    private ImageView ivEyeToggle;
    private RecyclerView recyclerView;
    private TextView btnBlacklist;
    private TextView btnGotIt;
    private View layoutContent;
    private View layoutBlacklistSuccess;
    private View layoutLoading;
    private ProgressDialog progressDialog;

    /**
     * Null until fetchPlainPhone receives a non-empty number; after that, revealing reuses it
     * without another request.
     */
    private String plainPhone;
    private boolean isPhoneVisible = false;
    /**
     * Options for BlackConfirmDialog; element 0 is passed as its default, and indices 0 and 1 are
     * the two blacklist choices.
     */
    private String[] strValues;

    /**
     * Run from onDestroy, so it fires when the fragment is destroyed, not on each dialog
     * dismissal.
     */
    private Runnable onDismissListener;

    public void setOnDismissListener(Runnable listener) {
        this.onDismissListener = listener;
    }

    /**
     * Values go into the arguments Bundle so they are available again if the framework recreates
     * the fragment; fromList decides which confirmation handleBlacklist shows.
     */
    public static AntiScalperDetailFragment newInstance(String orderViewId, String maskedPhone, boolean fromList) {
        AntiScalperDetailFragment frag = new AntiScalperDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ORDER_VIEW_ID, orderViewId);
        args.putString(ARG_MASKED_PHONE, maskedPhone);
        args.putBoolean(ARG_FROM_LIST, fromList);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            orderViewId = getArguments().getString(ARG_ORDER_VIEW_ID);
            maskedPhone = getArguments().getString(ARG_MASKED_PHONE);
            fromList = getArguments().getBoolean(ARG_FROM_LIST, false);
        }
        // Created before any view exists so onViewCreated can attach the adapter straight away.
        repository = new AntiScalperRepository();
        adapter = new AntiScalperRecordAdapter();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_anti_scalper_detail, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart comes after onViewCreated, so layoutLoading is already bound here; the flag is
        // set before the call, so a failed load is not retried on a later start.
        if (!recordsLoaded) {
            recordsLoaded = true;
            loadRecords();
        }
        BottomSheetDialog dialog = (BottomSheetDialog) getDialog();
        if (dialog != null) {
            FrameLayout bottomSheet = dialog.findViewById(android.support.design.R.id.design_bottom_sheet);
            if (bottomSheet != null) {
                // Example: a 1920 px tall screen gives a 1536 px sheet. Peek height equal to that
                // height, the expanded state, skipped collapse and hiding turned off make the
                // sheet open fully and not be dragged away.
                int screenHeight = getResources().getDisplayMetrics().heightPixels;
                int targetHeight = (int) (screenHeight * 0.8f);
                ViewGroup.LayoutParams params = bottomSheet.getLayoutParams();
                params.height = targetHeight;
                bottomSheet.requestLayout();

                BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);
                behavior.setPeekHeight(targetHeight);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                behavior.setSkipCollapsed(true);
                behavior.setHideable(false);
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tvPhone = view.findViewById(R.id.tvPhone);
        ivEyeToggle = view.findViewById(R.id.ivEyeToggle);
        recyclerView = view.findViewById(R.id.recyclerView);
        btnBlacklist = view.findViewById(R.id.btnBlacklist);
        btnGotIt = view.findViewById(R.id.btnGotIt);
        layoutContent = view.findViewById(R.id.layoutContent);
        layoutBlacklistSuccess = view.findViewById(R.id.layoutBlacklistSuccess);
        layoutLoading = view.findViewById(R.id.layoutLoading);
        // Must be loaded before the blacklist button is tapped, because showBlackConfirmDialog
        // reads strValues[0].
        strValues = getResources().getStringArray(R.array.black_confirm_select);

        View btnClose = view.findViewById(R.id.btnClose);
        // The close button may be absent from the layout, hence the null check.
        if (btnClose != null) {
            btnClose.setOnClickListener(v -> dismiss());
        }
        btnGotIt.setOnClickListener(v -> dismiss());

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // Nested scrolling is turned off, so the list's scrolling is not coordinated with the
        // bottom sheet's drag handling.
        recyclerView.setNestedScrollingEnabled(false);

        // maskedPhone is replaced by its masked form here, and togglePhone restores this value
        // when hiding the number; null or empty stays as is and shows as empty text.
        if (maskedPhone != null && !maskedPhone.isEmpty()) {
            maskedPhone = CommonUtilKt.maskPhoneNumber(maskedPhone);
        }
        tvPhone.setText(maskedPhone != null ? maskedPhone : "");

        ivEyeToggle.setImageResource(R.drawable.icon_eye_close);
        ivEyeToggle.setOnClickListener(v -> togglePhone());

        btnBlacklist.setOnClickListener(v -> handleBlacklist());
        LogUtilsKt.LogView(this, "order_b_7jqzlmww", "b_order_b_7jqzlmww_mv");
    }

    private void loadRecords() {
        // Without an order id nothing is requested and the loading view is never shown.
        if (orderViewId == null) return;

        if (layoutLoading != null) {
            layoutLoading.setVisibility(View.VISIBLE);
        }

        // Both outcomes hide the loading view; success replaces the adapter's data, failure leaves
        // the list unchanged and shows a toast.
        disposables.add(
                repository.queryOrders(orderViewId, 7)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                orders -> {
                                    if (layoutLoading != null) {
                                        layoutLoading.setVisibility(View.GONE);
                                    }
                                    adapter.setData(orders);
                                },
                                throwable -> {
                                    if (layoutLoading != null) {
                                        layoutLoading.setVisibility(View.GONE);
                                    }
                                    showToast("加载失败");
                                }
                        )
        );
    }

    private void togglePhone() {
        // The flag flips first; on the first reveal there is no cached number, so the icon stays
        // closed until the fetch succeeds, and fetchPlainPhone clears the flag again on failure.
        isPhoneVisible = !isPhoneVisible;
        if (isPhoneVisible) {
            if (plainPhone != null) {
                tvPhone.setText(plainPhone);
                ivEyeToggle.setImageResource(R.drawable.icon_eye_open);
            } else {
                fetchPlainPhone();
            }
        } else {
            tvPhone.setText(maskedPhone != null ? maskedPhone : "");
            ivEyeToggle.setImageResource(R.drawable.icon_eye_close);
        }
    }

    private void fetchPlainPhone() {
        if (orderViewId == null) return;
        showLoading("获取中");
        disposables.add(
                repository.queryPhone(orderViewId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(phone -> {
                            dismissLoading();
                            // isPhoneVisible is checked again because the user may hide the number
                            // while the request is pending; the number is then cached but not
                            // shown.
                            if (phone != null && !phone.isEmpty()) {
                                AntiScalperDetailFragment.this.plainPhone = phone;
                                if (isPhoneVisible) {
                                    tvPhone.setText(AntiScalperDetailFragment.this.plainPhone);
                                    ivEyeToggle.setImageResource(R.drawable.icon_eye_open);
                                }
                            } else {
                                // An empty result is handled like an error: the flag resets so the
                                // next tap fetches again.
                                isPhoneVisible = false;
                                ivEyeToggle.setImageResource(R.drawable.icon_eye_close);
                                showToast("暂无手机号信息");
                            }
                        }, throwable -> {
                            dismissLoading();
                            isPhoneVisible = false;
                            ivEyeToggle.setImageResource(R.drawable.icon_eye_close);
                            showToast("获取手机号失败");
                        })
        );
    }

    private void showBlackConfirmDialog(String content) {
        if (getActivity() == null) return;
        new BlackConfirmDialog(getActivity(), strValues, strValues[0], content,
                new BlackConfirmDialog.OnDialogItemClickListener() {
            @Override
            public void onClick(int item) {
                // Item 0 blacklists including the queued order, item 1 blacklists without it, and
                // any other index only logs the cancel click.
                if (item == 0) {
                    LogUtilsKt.LogClick(AntiScalperDetailFragment.this, "order_b_7jqzlmww", "b_order_b_k5pmqtux_mc");
                    doBlacklist(true);
                } else if (item == 1) {
                    LogUtilsKt.LogClick(AntiScalperDetailFragment.this, "order_b_7jqzlmww", "b_order_b_8578ctqb_mc");
                    doBlacklist(false);
                } else {
                    LogUtilsKt.LogClick(AntiScalperDetailFragment.this, "order_b_7jqzlmww", "b_order_b_lydrlefw_mc");
                }
            }
        }).show();
    }

    private void handleBlacklist() {
        if (getActivity() == null) return;
        LogUtilsKt.LogClick(this, "order_b_7jqzlmww", "b_order_b_k0eceapd_mc");
        // Not opened from the list means the user is queuing, so the three-option dialog is shown;
        // from the list, a plain confirm always calls doBlacklist(false). The button callbacks
        // return null because the listener type returns a value.
        if (!getArguments().getBoolean(ARG_FROM_LIST, false)) {
            showBlackConfirmDialog("当前用户正在排队中，是否拉黑");
        } else {
            CommonDialog dialog = new CommonDialog("提示", "确认拉黑该用户？", getActivity());
            dialog.setConfirmButton("确定", view -> {
                doBlacklist(false);
                dialog.dismiss();
                return null;
            });
            dialog.setCancelButton("取消", view -> {
                LogUtilsKt.LogClick(this, "order_b_7jqzlmww", "b_order_b_lydrlefw_mc");
                dialog.dismiss();
                return null;
            });
            dialog.show();
        }
    }

    private void doBlacklist(boolean includeQueue) {
        // Example: includeQueue true with an in-queue id from the adapter uses that id;
        // includeQueue true with no such id, or includeQueue false, uses orderViewId.
        String queueId = adapter.getInQueueOrderId();
        String blacklistOrderId = includeQueue && queueId != null ? queueId : orderViewId;
        showLoading("操作中");
        disposables.add(
                repository.addToBlacklist(blacklistOrderId, includeQueue)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(success -> {
                            dismissLoading();
                            // The event goes out before the UI changes so listeners refresh the
                            // queue; a false result only hides the loading dialog and leaves the
                            // sheet open with no message.
                            if (success) {
                                EventBus.getDefault().post(new UpdateQueueEvent(true, "anti_scalper"));
                                if (includeQueue) {
                                    showBlacklistSuccess();
                                } else {
                                    dismiss();
                                }
                            }
                        }, throwable -> {
                            dismissLoading();
                            showToast("操作失败");
                        })
        );
    }

    private void showBlacklistSuccess() {
        // Keeps the sheet open in a finished state: content dimmed, phone toggle disabled, list
        // frozen, and the blacklist button swapped for the button that dismisses.
        layoutBlacklistSuccess.setVisibility(View.VISIBLE);
        layoutContent.setAlpha(0.5f);
        ivEyeToggle.setEnabled(false);
        recyclerView.setLayoutFrozen(true);
        btnBlacklist.setVisibility(View.GONE);
        btnGotIt.setVisibility(View.VISIBLE);
    }

    private void showLoading(String msg) {
        // Skipped once the activity is gone or finishing; any previous dialog is closed first so
        // only one is held. If show throws, the error is printed and progressDialog keeps the
        // unshown dialog.
        if (getActivity() == null || getActivity().isFinishing()) return;
        dismissLoading();
        progressDialog = new ProgressDialog(getActivity(), com.dianping.horai.base.R.style.CustomProgressDialog);
        progressDialog.setMessage(msg);
        progressDialog.setCanceledOnTouchOutside(false);
        try {
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dismissLoading() {
        // Does nothing when no dialog is showing, so callers may call it unconditionally; the
        // reference is cleared only after a dismissal attempt.
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            progressDialog = null;
        }
    }

    private void showToast(String msg) {
        if (getContext() != null) {
            Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissLoading();
        // Clearing disposes pending requests so their callbacks cannot touch the destroyed views,
        // while leaving the container usable; the dismiss listener runs last.
        disposables.clear();
        if (onDismissListener != null) onDismissListener.run();
    }
}
