/*
 * Shows a paged, searchable list of pending number-taking applications and lets staff approve,
 * reject, reveal the phone number of, or open the details of any entry. Pages come from the
 * repository on an IO thread and are delivered on the main thread. The fields currentPage,
 * isLoading, hasMore and currentKeyword carry paging state between the scroll listener, the search
 * watcher and loadPage. A search change, closing the detail dialog, a failed approve or reject,
 * and a successful one while the activity is present all go through resetAndLoad, which clears the
 * list and fetches page 1 again. Every request subscription lives in one CompositeDisposable that
 * is cleared in onDestroy.
 */
package com.dianping.horai.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dianping.horai.adapter.AntiScalperAdapter;
import com.dianping.horai.antiscalper.model.AntiScalperApplyItem;
import com.dianping.horai.antiscalper.repository.AntiScalperRepository;
import com.dianping.horai.base.base.HoraiBaseFragment;
import com.dianping.horai.base.constants.UpdateQueueEvent;
import com.dianping.horai.base.utils.LogUtilsKt;
import com.dianping.horai.base.view.CommonDialog;
import com.dianping.horai.base.view.HoraiToastUtil;
import com.dianping.horai.common.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

public class AntiScalperFragment extends HoraiBaseFragment implements AntiScalperAdapter.Callback {

    /**
     * Items requested per page; a page that returns fewer items than this is treated as the last
     * one.
     */
    private static final int PAGE_SIZE = 20;

    private RecyclerView recyclerView;
    private TextView tvEmpty;
    private EditText etSearch;
    private AntiScalperAdapter adapter;
    private LinearLayoutManager layoutManager;
    private AntiScalperRepository repository;

    /**
     * Collects every request subscription so onDestroy can cancel them all together.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * The list request now in flight. loadPage removes it from the composite before starting
     * another, and RxJava's remove also disposes it, so a stale page cannot land after a reset.
     */
    private Disposable pageDisposable;

    /**
     * Page numbers start at 1; loadMore raises this before the request, and the error path lowers
     * it again.
     */
    private int currentPage = 1;
    /**
     * isLoading blocks overlapping page loads, hasMore false stops scroll-triggered loads, and a
     * null keyword means an unfiltered query.
     */
    private boolean isLoading = false;
    private boolean hasMore = true;
    private String currentKeyword = null;

    @Override
    protected void initActionBar() {
        addCustomActionbar("申请取号列表");
    }

    @Override
    public View onBaseCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_anti_scalper, container, false);
    }

    @Override
    protected void onBaseViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onBaseViewCreated(view, savedInstanceState);

        repository = new AntiScalperRepository();
        adapter = new AntiScalperAdapter(this);

        recyclerView = view.findViewById(R.id.recyclerView);
        tvEmpty = view.findViewById(R.id.tvEmpty);
        etSearch = view.findViewById(R.id.etSearch);

        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // 上拉加载更多
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // Only downward scrolls can trigger paging.
                if (dy <= 0) return;
                int lastVisible = layoutManager.findLastVisibleItemPosition();
                int totalCount = layoutManager.getItemCount();
                // Loads ahead once the last visible row is within two of the end; for example,
                // with 21 items, reaching position 19 starts the next page.
                if (!isLoading && hasMore && lastVisible >= totalCount - 2) {
                    loadMore();
                }
            }
        });

        // 搜索：输入至少4位自动查询，为空重置
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field reloads the unfiltered list. Lengths 1 to 3 do nothing, so the
                // earlier results stay on screen. The length is checked before trimming, so "  12"
                // passes the check and queries "12".
                if (s.length() == 0) {
                    resetAndLoad(null);
                } else if (s.length() >= 4) {
                    resetAndLoad(s.toString().trim());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        resetAndLoad(null);
        LogUtilsKt.LogView(this, "order_b_rnftmcwt", "b_order_b_rnftmcwt_mc");
    }

    /**
     * Starts a fresh query. The keyword is stored first because loadPage reads currentKeyword, not
     * a parameter. Paging state is reset so that scrolling can load more again.
     */
    private void resetAndLoad(String keyword) {
        currentKeyword = keyword;
        currentPage = 1;
        hasMore = true;
        adapter.setData(null);
        adapter.setFooterState(2);
        // The progress dialog is shown only for resets; loadPage's callbacks dismiss it only when
        // isReset is true.
        showProgressDialog("加载中");
        loadPage(currentPage, true);
    }

    private void loadMore() {
        // Same guard as the scroll listener, because loadMore is also reached from the post-layout
        // check in loadPage.
        if (!hasMore || isLoading) return;
        currentPage++;
        adapter.setFooterState(0);
        loadPage(currentPage, false);
    }

    private void loadPage(int page, boolean isReset) {
        isLoading = true;
        // Removing the old subscription before adding the new one keeps only the latest page
        // request alive.
        if (pageDisposable != null) disposables.remove(pageDisposable);
        disposables.add(pageDisposable =
                repository.getConfirmList(currentKeyword, page, PAGE_SIZE)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                data -> {
                                    isLoading = false;
                                    if (isReset) dismissProgressDialog();
                                    // A null or empty page ends paging. On a reset it means there
                                    // are no results at all, so the placeholder replaces the list;
                                    // otherwise only the footer changes.
                                    if (data == null || data.isEmpty()) {
                                        hasMore = false;
                                        if (isReset) {
                                            // 完全无数据，显示占位提示
                                            showEmpty(true);
                                        } else {
                                            // 无更多数据
                                            adapter.setFooterState(1);
                                        }
                                    } else {
                                        // Brings the list back after an earlier empty result.
                                        showEmpty(false);
                                        if (isReset) {
                                            adapter.setData(data);
                                        } else {
                                            adapter.appendData(data);
                                        }
                                        // For example, 20 returned rows leave hasMore true, while
                                        // 7 rows end paging.
                                        if (data.size() < PAGE_SIZE) {
                                            // 本页不足一页，已到最后一页
                                            hasMore = false;
                                            adapter.setFooterState(1);
                                        } else {
                                            // 恢复可加载状态，并检查是否需要继续加载（数据不足以撑满屏幕）
                                            adapter.setFooterState(2);
                                            // Posted so the check runs after the new rows are laid
                                            // out. If they don't fill the screen, the user cannot
                                            // scroll, so this keeps loading pages until the screen
                                            // fills or data runs out.
                                            recyclerView.post(() -> {
                                                if (hasMore && !isLoading &&
                                                        layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 2) {
                                                    loadMore();
                                                }
                                            });
                                        }
                                    }
                                },
                                throwable -> {
                                    isLoading = false;
                                    // Steps back the page that loadMore advanced, so the next
                                    // scroll asks for the same page again.
                                    if (!isReset) currentPage--;
                                    if (isReset) dismissProgressDialog();
                                    // Resets the footer so a later scroll can retry.
                                    adapter.setFooterState(2);
                                    if (getActivity() != null)
                                        HoraiToastUtil.showShort(getActivity(), "加载失败");
                                }
                        )
        );
    }

    private void showEmpty(boolean show) {
        recyclerView.setVisibility(show ? View.GONE : View.VISIBLE);
        tvEmpty.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onApprove(AntiScalperApplyItem item) {
        // CommonDialog needs an activity, so nothing is shown after the fragment is detached.
        if (getActivity() == null) return;
        CommonDialog dialog = new CommonDialog("取号用户：" + item.getPhoneNo(), "是否发放排队号码？", getActivity());
        dialog.setConfirmButton("放号", v -> {
            LogUtilsKt.LogClick(AntiScalperFragment.this, "order_b_rnftmcwt", "b_order_b_89iwjaos_mc");
            // The dialog is passed along and stays open until the request finishes; doApprove
            // dismisses it.
            doApprove(item, dialog);
            return null;
        });
        dialog.setCancelButton("取消", v -> {
            dialog.dismiss();

            return null;
        });
        dialog.show();
    }

    /**
     * Sends status 1 for the item's order id. On true with an activity present, it toasts, posts
     * an UpdateQueueEvent for EventBus subscribers and reloads. On false it only closes the
     * dialogs and leaves the list as it is. On error it reloads anyway so the list reflects the
     * server state.
     */
    private void doApprove(AntiScalperApplyItem item, CommonDialog dialog) {
        showProgressDialog("操作中");
        disposables.add(
                repository.updateConfirm(item.getOrderViewId(), 1)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                success -> {
                                    dismissProgressDialog();
                                    dialog.dismiss();
                                    if (success && getActivity() != null) {
                                        HoraiToastUtil.showShort(getActivity(), "放号成功");
                                        EventBus.getDefault().post(new UpdateQueueEvent(true, "anti_scalper"));
                                        resetAndLoad(currentKeyword);
                                    }
                                },
                                throwable -> {
                                    dismissProgressDialog();
                                    dialog.dismiss();
                                    if (getActivity() != null)
                                        HoraiToastUtil.showShort(getActivity(), "操作失败");
                                    resetAndLoad(currentKeyword);
                                }
                        )
        );
    }

    @Override
    public void onReject(AntiScalperApplyItem item) {
        if (getActivity() == null) return;
        CommonDialog dialog = new CommonDialog("取号用户：" + item.getPhoneNo(), "是否拒绝该用户取号？", getActivity());
        dialog.setConfirmButton("拒绝", v -> {
            LogUtilsKt.LogClick(AntiScalperFragment.this, "order_b_rnftmcwt", "b_order_b_krngoj9e_mc");
            doReject(item, dialog);
            return null;
        });
        dialog.setCancelButton("取消", v -> {
            dialog.dismiss();

            return null;
        });
        dialog.show();
    }

    /**
     * Mirrors doApprove with status 2; the success, false and error paths behave the same way.
     */
    private void doReject(AntiScalperApplyItem item, CommonDialog dialog) {
        showProgressDialog("操作中");
        disposables.add(
                repository.updateConfirm(item.getOrderViewId(), 2)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                success -> {
                                    dismissProgressDialog();
                                    dialog.dismiss();
                                    if (success && getActivity() != null) {
                                        HoraiToastUtil.showShort(getActivity(), "已拒绝");
                                        EventBus.getDefault().post(new UpdateQueueEvent(true, "anti_scalper"));
                                        resetAndLoad(currentKeyword);
                                    }
                                },
                                throwable -> {
                                    dismissProgressDialog();
                                    dialog.dismiss();
                                    if (getActivity() != null)
                                        HoraiToastUtil.showShort(getActivity(), "操作失败");
                                    resetAndLoad(currentKeyword);
                                }
                        )
        );
    }

    @Override
    public void onQueryPhone(AntiScalperApplyItem item, AntiScalperAdapter.PhoneCallback callback) {
        showProgressDialog("获取中");
        disposables.add(
                repository.queryPhone(item.getOrderViewId())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                phone -> {
                                    dismissProgressDialog();
                                    callback.onResult(phone);
                                },
                                throwable -> {
                                    dismissProgressDialog();
                                    if (getActivity() != null)
                                        HoraiToastUtil.showShort(getActivity(), "获取手机号失败");
                                }
                        )
        );
    }

    @Override
    public void onDetail(AntiScalperApplyItem item) {
        if (getActivity() == null) return;
        AntiScalperDetailFragment fragment =
                AntiScalperDetailFragment.newInstance(item.getOrderViewId(), item.getMaskedPhone(), true);
        fragment.setOnDismissListener(() -> resetAndLoad(currentKeyword));
        fragment.show(getActivity().getSupportFragmentManager(), "antiScalperDetail");
    }

    private void checkEmpty() {
        // adapter.getItemCount() > 1 表示有真实数据（含底部 Footer）
        boolean empty = adapter.getItemCount() <= 1;
        if (empty) {
            adapter.setFooterState(2);
            hasMore = true;
        }
        recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
        tvEmpty.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposes all pending requests so none of their callbacks touch views after the fragment
        // is destroyed.
        disposables.clear();
    }
}
