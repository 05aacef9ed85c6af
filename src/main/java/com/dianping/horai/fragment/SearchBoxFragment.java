/*
 * A search screen for the queue: the user enters text, and submitting it by button or keyboard
 * runs searchQueueInfo, which picks a queue-number or phone lookup by input length and stores the
 * matches in resultQueueInfoList. updateSearchBoxUI then hands that list to the adapter and
 * switches between the result message and the empty layout. The search button's label doubles as
 * its mode, toggling between running a search and clearing it. Adapter callbacks come back here: a
 * button click runs a queue action and closes the screen, and an item click opens a detail dialog
 * whose cancel callback patches the shared result list and redraws it.
 */
package com.dianping.horai.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.horai.adapter.SearchBoxAdapter;
import com.dianping.horai.base.base.HoraiBaseFragment;
import com.dianping.horai.base.initapplication.AppContext;
import com.dianping.horai.base.manager.PromotionManager;
import com.dianping.horai.base.model.QueueInfo;
import com.dianping.horai.base.printer.HoraiPrinterException;
import com.dianping.horai.base.printer.IHoraiPrintCallback;
import com.dianping.horai.base.utils.CommonUtilsKt;
import com.dianping.horai.base.utils.KeyboardUtil;
import com.dianping.horai.base.utils.LogUtilsKt;
import com.dianping.horai.base.utils.TableTypeInfoUtilsKt;
import com.dianping.horai.base.view.HoraiToastUtil;
import com.dianping.horai.common.BusinessUtilKt;
import com.dianping.horai.common.R;
import com.dianping.horai.localservice.QueueDataService;
import com.dianping.horai.localservice.QueueServiceManager;
import com.dianping.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SearchBoxFragment extends HoraiBaseFragment implements SearchBoxAdapter.OnItemClickListener {

    /**
     * Inputs shorter than this are searched as queue numbers, longer or equal ones as phone
     * numbers; for example "12" goes to the number lookup and "1380" to the phone lookup.
     */
    private static final Integer SEARCH_LENGTH = 4;
    /**
     * Last search result, null until the first search; the detail dialog's cancel callback
     * replaces entries in this same list in place before redrawing.
     */
    List<QueueInfo> resultQueueInfoList = null;

    private TextView searchBtn;
    private EditText searchEdt;
    private TextView backBtn;
    private ImageView clear;
    private SearchBoxAdapter searchBoxAdapter;

    private View emptyLayout;
    private TextView searchTextMsg;
    private QueueInfoFragmentDialog queueInfoDialog;

    /**
     * Passed to callPromotionPrint after an entry is marked as dined; only success and failure
     * give feedback, as short toasts, and the other stages are ignored.
     */
    IHoraiPrintCallback printCallback = new IHoraiPrintCallback() {
        @Override
        public void onPrePrint(long taskId) {

        }

        @Override
        public void onPrintLog(long taskId, @NotNull String log) {

        }

        @Override
        public void onPrintFinished(long taskId) {

        }

        @Override
        public void onPrintSuccess(long taskId) {
            HoraiToastUtil.showShort(getActivity(), "优惠打印成功");
        }

        @Override
        public void onPrintFail(long taskId, @NotNull HoraiPrinterException exception) {
            HoraiToastUtil.showShort(getActivity(), "优惠打印失败");
        }
    };

    @Nullable
    @Override
    public View onBaseCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_box_layout, container, false);
    }

    @Override
    protected void onBaseViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onBaseViewCreated(view, savedInstanceState);
        // initComponent must run first, because initListener attaches listeners to the views and
        // adapter it assigns.
        initComponent(view);
        initListener();
    }

    @Override
    protected void initActionBar() {

    }

    private void initComponent(View view) {
        backBtn = view.findViewById(R.id.backBtn);
        searchBtn = view.findViewById(R.id.searchOperBtn);
        searchEdt = view.findViewById(R.id.searchPhoneNum);
        // Makes the soft keyboard offer a search action, which the editor action listener checks
        // for.
        searchEdt.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        clear = view.findViewById(R.id.clear);

        emptyLayout = view.findViewById(R.id.emptyLayout);
        searchTextMsg = view.findViewById(R.id.searchResTextMsg);
        RecyclerView searchBoxRecyclerView = view.findViewById(R.id.searchBoxRecyclerView);
        searchBoxAdapter = new SearchBoxAdapter();
        searchBoxRecyclerView.setAdapter(searchBoxAdapter);
    }

    private void initListener() {
        // The button text is the mode: with 搜索 it searches and switches to 取消 when a result was
        // drawn; with any other text it clears the field and results and restores 搜索.
        searchBtn.setOnClickListener((View view) -> {
            TextView textView = (TextView) view;

            KeyboardUtil.hideSoftInput(getActivity(), searchEdt);

            if ("搜索".equals(textView.getText().toString())) {
                if (searchQueueInfo(searchEdt.getText())) {
                    searchBtn.setText("取消");
                } else {
                    // searchQueueInfo returns false only for null or empty input; clear mode just
                    // hides the empty layout and leaves the adapter's last rows in place.
                    updateSearchBoxUI(null, true);
                }
            } else {
                searchEdt.setText("");
                searchBtn.setText("搜索");
                updateSearchBoxUI(null, true);
            }
        });

        searchEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    // Clearing the field, or any edit while it has focus, restores the 搜索 label,
                    // so the button never offers cancel for a query that has since changed.
                    if (editable == null || searchEdt.getText().toString().isEmpty() || searchEdt.isFocused()) {
                        searchBtn.setText("搜索");
                    }
                } catch (Exception e) {
                    // Failures here are logged and swallowed rather than propagated out of the
                    // text watcher.
                    CommonUtilsKt.sendNovaCodeLog(getClass(), e.getMessage());
                }
            }
        });

        searchEdt.setOnEditorActionListener((view, inputNum, keyEvent) -> {
            // Handles both the keyboard search action and a hardware Enter key; keyEvent can be
            // null for keyboard actions, so it is checked before reading its key code. Returning
            // true consumes the event.
            if ((inputNum == EditorInfo.IME_ACTION_SEARCH) || ((keyEvent != null) && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                KeyboardUtil.hideSoftInput(getActivity(), searchEdt);

                if (searchQueueInfo(searchEdt.getText())) {
                    searchBtn.setText("取消");
                } else {
                    updateSearchBoxUI(null, true);
                }
                return true;
            }
            return false;
        });

        // Same reset as the button's cancel branch: empty field, 搜索 label, empty layout hidden.
        clear.setOnClickListener((View view) -> {
            searchEdt.setText("");
            searchBtn.setText("搜索");
            updateSearchBoxUI(null, true);
        });

        backBtn.setOnClickListener((View view) -> {
            callFinish();
        });
        searchBoxAdapter.setItemClickListener(this);
    }

    /**
     * Returns false only for null or empty input; otherwise it returns updateSearchBoxUI's
     * non-clear result, which is always true, so a search with no matches still flips the button
     * to 取消 and shows the empty layout.
     */
    private boolean searchQueueInfo(Editable value) {
        if (value == null) {
            return false;
        }

        String inputStr = value.toString();
        if (inputStr.isEmpty()) {
            return false;
        }
        if (inputStr.length() < SEARCH_LENGTH) {
            //输入少于4个字符，查排队号
            resultQueueInfoList = QueueDataService.getInstance().searchQueueInfoWithNum(inputStr);
            LogUtilsKt.LogClick(this.getClass(), "c_qsvck2yh", "b_vgx8ib7w");
        } else {
            //输入大于等于4个字符，查手机号
            resultQueueInfoList = QueueDataService.getInstance().searchQueueInfoWithPhone(inputStr);
            LogUtilsKt.LogClick(this.getClass(), "c_qsvck2yh", "b_t0rtrpuf");

        }
        return updateSearchBoxUI(resultQueueInfoList, false);
    }

    @Override
    public void onBtnClick(Integer btnType, String btnText, Object object) {
        QueueInfo searchedQueueInfo = (QueueInfo) object;
        switch (btnType) {
            case 3:
                //过号
                if ("已过号".equals(btnText)) {
                    // For type 3 the 已过号 label skips the entry, while types 5 and 6 revoke it for
                    // the same label.
                    QueueServiceManager.getInstance().skipQueue(searchedQueueInfo);
                    LogUtilsKt.LogClick(this.getClass(), "c_qsvck2yh", "b_eh94q11m");
                }
                //排队->已就餐
                if ("已就餐".equals(btnText)) {
                    QueueServiceManager.getInstance().repastQueue(searchedQueueInfo);
                    // The promotion print follows the state change; its outcome reaches the user
                    // only through printCallback's toasts.
                    BusinessUtilKt.callPromotionPrint(this,searchedQueueInfo,printCallback);
                    LogUtilsKt.LogClick(this.getClass(), "c_qsvck2yh", "b_ulzm7toc");
                }
                break;

            case 5:
                //已过号
                if ("已过号".equals(btnText)) {
                    QueueServiceManager.getInstance().revokeQueue(searchedQueueInfo);
                    LogUtilsKt.LogClick(this.getClass(), "c_qsvck2yh", "b_g2a4o26j");
                }
                break;

            case 6:
                //已过号
                if ("已过号".equals(btnText)) {
                    QueueServiceManager.getInstance().revokeQueue(searchedQueueInfo);
                    LogUtilsKt.LogClick(this.getClass(), "c_qsvck2yh", "b_g2a4o26j");
                }
                //已就餐
                if ("已就餐".equals(btnText)) {
                    QueueServiceManager.getInstance().repastQueue(searchedQueueInfo);
                    BusinessUtilKt.callPromotionPrint(this, searchedQueueInfo, printCallback);
                    LogUtilsKt.LogClick(this.getClass(), "c_qsvck2yh", "b_ulzm7toc");
                }
                break;
            default:
                break;
        }
        callFinish();
    }

    @Override
    public void onItemClick(Integer type, Object item) {
        // Null type or item is ignored; only type 3 opens the dialog, and item is cast to
        // QueueInfo without checking.
        if (type == null || item == null) {
            return;
        }

        QueueInfo queueInfo = (QueueInfo) item;
        if (3 == type) {
            queueInfoDialog = new QueueInfoFragmentDialog();

            Bundle arguments = new Bundle();
            // The dialog receives the queue entry as JSON text in its arguments rather than the
            // object itself.
            arguments.putString("queue_info", AppContext.getGson().toJson(queueInfo));
            //获取等待桌数
            arguments.putInt("queue_waitnumm", QueueDataService.getInstance().getWaitNum(queueInfo));
            //获取营销数据
            if (queueInfo.getCallTime() == 0) {
                // Wait time in whole minutes, truncated by integer division: uncalled entries
                // count from addTime to now, called ones from addTime to callTime. For example,
                // 1,530,000 ms gives 1530 s and then 25 minutes. The two branches also pass a
                // different last flag to getPromotion.
                long waitTime = (CommonUtilsKt.currentTimeMillis() - queueInfo.getAddTime()) / 1000 / 60;
                ArrayList<String> promoStrings = PromotionManager.getInstance().getPromotion(queueInfo.addTime, (int) waitTime, true, false).first;
                arguments.putStringArrayList("promotion", promoStrings);
            } else {
                long waitTime = (queueInfo.getCallTime() - queueInfo.getAddTime()) / 1000 / 60;
                ArrayList<String> promoStrings = PromotionManager.getInstance().getPromotion(queueInfo.addTime, (int) waitTime, true, true).first;
                arguments.putStringArrayList("promotion", promoStrings);
            }
            //桌型人数上下限
            arguments.putInt("table_max_people", TableTypeInfoUtilsKt.queryTableTypeInfo(queueInfo.tableType) == null ? 0 : TableTypeInfoUtilsKt.queryTableTypeInfo(queueInfo.tableType).maxPeople);
            // Both people limits fall back to 0 when no table type info exists for the entry's
            // tableType.
            arguments.putInt("table_min_people", TableTypeInfoUtilsKt.queryTableTypeInfo(queueInfo.tableType) == null ? 0 : TableTypeInfoUtilsKt.queryTableTypeInfo(queueInfo.tableType).minPeople);

            queueInfoDialog.setArguments(arguments);
            // Confirm only persists the edited entry. Cancel persists it, replaces the first
            // result with a case-insensitively equal orderViewId, and redraws without re-querying,
            // so other changes to the data are not reflected.
            queueInfoDialog.setListener(new QueueInfoFragmentDialog.OnDismissListener() {
                @Override
                public void onConfirm(@NotNull QueueInfo queueInfo) {
                    QueueDataService.getInstance().updateQueueInfo(queueInfo);
                }

                @Override
                public void onCancel(@NotNull QueueInfo queueInfo) {
                    QueueDataService.getInstance().updateQueueInfo(queueInfo);
                    if (resultQueueInfoList != null && resultQueueInfoList.size() > 0) {
                        for (int i = 0; i < resultQueueInfoList.size(); i++) {
                            if (resultQueueInfoList.get(i).orderViewId.equalsIgnoreCase(queueInfo.orderViewId)) {
                                resultQueueInfoList.set(i, queueInfo);
                                break;
                            }
                        }
                    }
                    updateSearchBoxUI(resultQueueInfoList, false);
                }

                @Override
                public void onDismiss() {

                }
            });
            try {
                // Any exception from showing the dialog is logged and swallowed, and the click is
                // still logged afterwards.
                queueInfoDialog.show(getActivity().getSupportFragmentManager(), "queueInfoDialog");
            } catch (Exception ex) {
                CommonUtilsKt.sendNovaCodeLog(getClass(), ex.getMessage());
            }

            LogUtilsKt.LogClick(this.getClass(),"c_qsvck2yh","b_m3f2qvn4");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes an open detail dialog with the view, since its cancel callback redraws views
        // owned by this fragment.
        if (queueInfoDialog != null) queueInfoDialog.dismiss();
    }


    /**
     * With clear true, only the empty layout is hidden and the adapter is untouched. Otherwise a
     * null or empty list shows the empty layout and hides the message, and a non-empty list does
     * the reverse. In both cases the list, even null, goes to the adapter.
     */
    private boolean updateSearchBoxUI(List<QueueInfo> resultList, boolean clear) {
        if (clear) {
            emptyLayout.setVisibility(View.GONE);
            return false;
        }

        if (CollectionUtils.isEmpty(resultList)) {
            // INVISIBLE rather than GONE keeps the message's space in the layout while it is
            // hidden.
            searchTextMsg.setVisibility(View.INVISIBLE);
            emptyLayout.setVisibility(View.VISIBLE);

        } else {
            searchTextMsg.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
        searchBoxAdapter.setData(resultList);
        searchBoxAdapter.notifyDataSetChanged();
        // Always true in the non-clear path; callers read true as "results were drawn" and switch
        // the button to 取消.
        return true;
    }
}
