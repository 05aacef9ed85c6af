/*
 * Generic search screen for queue orders of type T. The user types into a search field, the
 * subclass's searchQueueInfo runs the query, and updateSearchBoxUI shows the results through a
 * SearchBoxAdapter in a RecyclerView. The search button also acts as a toggle: its label switches
 * between "搜索" and "取消", and clearing resets both the text and the empty-state area. Adapter
 * clicks reach onBtnClick and onItemClick. These route status actions to the abstract doSkipQueue,
 * doRevokeQueue and doRepastQueue hooks, or open a detail dialog built by the subclass. That
 * dialog is kept in queueInfoDialog so it can be dismissed when the view is destroyed.
 */
package com.dianping.horai.fragment.search;

import android.os.Bundle;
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

import androidx.annotation.NonNull;

import com.dianping.horai.adapter.SearchBoxAdapter;
import com.dianping.horai.base.base.HoraiBaseFragment;
import com.dianping.horai.base.manager.config.ShopConfigManager;
import com.dianping.horai.base.model.IQueueOrderInfo;
import com.dianping.horai.base.printer.HoraiPrinterException;
import com.dianping.horai.base.printer.IHoraiPrintCallback;
import com.dianping.horai.base.utils.CommonUtilsKt;
import com.dianping.horai.base.utils.KeyboardUtil;
import com.dianping.horai.base.utils.LogUtilsKt;
import com.dianping.horai.base.view.HoraiToastUtil;
import com.dianping.horai.common.R;
import com.dianping.horai.fragment.infodialog.BaseQInfoFragmentDialog;
import com.dianping.util.CollectionUtils;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class SearchBoxFragment<T extends IQueueOrderInfo>  extends HoraiBaseFragment implements SearchBoxAdapter.OnItemClickListener<T> {
    public static final Integer SEARCH_LENGTH = 4;
    private EditText searchEdt;
    private TextView searchBtn, backBtn;
    private ImageView clear;
    private TextView searchTextMsg;
    protected SearchBoxAdapter<T> searchBoxAdapter;
    protected List<T> resultQueueInfoList = null;
    /**
     * Holds the last dialog opened from onItemClick. It is replaced on each open and dismissed in
     * onDestroyView.
     */
    protected BaseQInfoFragmentDialog<T> queueInfoDialog;
    private View emptyLayout;
    /**
     * Only success and failure are reported, each as a short toast. The other print events are
     * ignored.
     */
    protected IHoraiPrintCallback printCallback = new IHoraiPrintCallback() {
        @Override
        public void onPrintSuccess(long taskId) {
            HoraiToastUtil.showShort(getActivity(), "优惠打印成功");
        }

        @Override
        public void onPrintFail(long taskId, @NotNull HoraiPrinterException exception) {
            HoraiToastUtil.showShort(getActivity(), "优惠打印失败");
        }

        @Override
        public void onPrePrint(long taskId) {

        }

        @Override
        public void onPrintLog(long taskId, @NotNull String s) {

        }

        @Override
        public void onPrintFinished(long taskId) {

        }
    };

    /**
     * Returns null before the view exists, because searchEdt is only set in initComponent.
     */
    protected Editable getSearchEditable(){
        if(searchEdt != null){
            return  searchEdt.getText();
        }
        return null;
    }

    @Override
    public View onBaseCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_box_layout, container, false);
    }

    @Override
    protected void onBaseViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onBaseViewCreated(view,savedInstanceState);
        // The views must be looked up before initListener attaches handlers to them.
        initComponent(view);
        initListener();
    }

    /**
     * Finds every view and binds a new SearchBoxAdapter to the result list. initListener relies on
     * each field set here being non-null.
     */
    private void initComponent(View parent){
        backBtn=  parent.findViewById(R.id.backBtn);
        searchBtn= parent.findViewById(R.id.searchOperBtn);
        searchEdt =  parent.findViewById(R.id.searchPhoneNum);
        searchEdt.setImeOptions(EditorInfo.IME_ACTION_SEARCH);//加入search搜索键
        clear = parent.findViewById(R.id.clear);
        emptyLayout = parent.findViewById(R.id.emptyLayout);
        searchTextMsg =  parent.findViewById(R.id.searchResTextMsg);
        RecyclerView searchRes = parent.findViewById(R.id.searchBoxRecyclerView);
        searchBoxAdapter = new SearchBoxAdapter<>();
        searchRes.setAdapter(searchBoxAdapter);
    }

    private void initListener() {
        // The button's label is its state. With "搜索" it runs a search and switches to "取消" when
        // searchQueueInfo returns true; otherwise it hides the empty layout. With any other label
        // it acts as cancel: it clears the text, restores "搜索" and hides the empty layout without
        // clearing the adapter.
        searchBtn.setOnClickListener((View view) -> {
            KeyboardUtil.hideSoftInput(getActivity(), searchEdt);
            String searchText = ((TextView) view).getText().toString();
            if ("搜索".equals(searchText)) {
                if (searchQueueInfo(searchEdt.getText())) {
                    searchBtn.setText("取消");
                } else {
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
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    // The label goes back to "搜索" when the text is emptied or the field has focus,
                    // so editing after a search restores the search action. Exceptions here are
                    // logged rather than thrown.
                    if (editable == null || searchEdt.getText().toString().isEmpty() || searchEdt.isFocused()) {
                        searchBtn.setText("搜索");
                    }
                } catch (Exception e) {
                    CommonUtilsKt.sendNovaCodeLog(this.getClass(), e.getMessage());
                }
            }
        });
        searchEdt.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> {
            // Handles both the IME search action set in initComponent and a hardware Enter key.
            // event can be null for IME actions, hence the null check. Returning true consumes the
            // action, and any other action is left to the default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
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
        // Clearing does the same reset as the cancel state of the search button.
        clear.setOnClickListener((View view) -> {
            searchEdt.setText("");
            searchBtn.setText("搜索");
            updateSearchBoxUI(null, true);
        });

        backBtn.setOnClickListener((View view) -> callFinish());

        searchBoxAdapter.setItemClickListener(this);
    }

    @Override
    protected void initActionBar() {}

    /**
     * When hasLogStr is true it only hides the empty layout and returns false, leaving the adapter
     * and message untouched. Otherwise an empty result shows the empty layout and hides the
     * message, and a non-empty one does the reverse. The adapter is then refreshed with the list
     * and the method returns true.
     */
    protected boolean updateSearchBoxUI(List<T> searchRes, boolean hasLogStr){
        if(hasLogStr){
            emptyLayout.setVisibility(View.GONE);
            return false;
        }

        if(CollectionUtils.isEmpty(searchRes)){
            searchTextMsg.setVisibility(View.INVISIBLE);
            emptyLayout.setVisibility(View.VISIBLE);
        }else{
            searchTextMsg.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }

        searchBoxAdapter.setData(searchRes);
        searchBoxAdapter.notifyDataSetChanged();

        return true;
    }

    @Override
    public void onBtnClick(Integer code, String content, T t){
        // The finished-state label is "已消费" when isDaoZong is true and "已就餐" otherwise. content
        // must match it exactly to trigger repast.
        String finishCostStr;
        if(ShopConfigManager.getInstance().isDaoZong()){
            finishCostStr = "已消费";
        }else {
            finishCostStr = "已就餐";
        }
        // code picks the action set and content is the button label. With code 3, "已过号" skips and
        // the finished label marks repast. With code 5, "已过号" revokes. With code 6, "已过号" revokes
        // and the finished label marks repast. Any other code or label does nothing.
        switch (code){
            case 3:
                if("已过号".equals(content)){
                    doSkipQueue(t);
                    LogUtilsKt.LogClick(this.getClass(), "c_qsvck2yh", "b_eh94q11m");
                }
                if(finishCostStr.equals(content)){
                    doRepastQueue(t);
                    LogUtilsKt.LogClick(this.getClass(), "c_qsvck2yh", "b_ulzm7toc");
                }
                break;
            case 5:
                if("已过号".equals(content)){
                    doRevokeQueue(t);
                    LogUtilsKt.LogClick(this.getClass(), "c_qsvck2yh", "b_g2a4o26j");
                }
                break;
            case 6:
                if("已过号".equals(content)){
                    doRevokeQueue(t);
                }
                if(finishCostStr.equals(content)){
                    doRepastQueue(t);
                    LogUtilsKt.LogClick(this.getClass(), "c_qsvck2yh", "b_ulzm7toc");
                }
                break;
        }
    }

    protected abstract void doSkipQueue(T t);

    protected abstract void doRevokeQueue(T t);

    protected abstract void doRepastQueue(T t);

    @Override
    public void onItemClick(Integer code, T t) {
        // A null code returns early, because the comparison with 3 below unboxes it. Only code 3
        // opens the detail dialog.
        if (code == null) {
            return;
        }
        if(3 == code){
            queueInfoDialog = createInfoDialog(t);
            // The subclass's listener is attached before show, so it is ready when the dialog
            // appears. Any exception from show, including one from a missing activity, is logged
            // and not rethrown.
            queueInfoDialog.setListener(createQueueInfoDialogListener());
            try{
                queueInfoDialog.show(getActivity().getSupportFragmentManager(), "queueInfoDialog");
            }catch (Exception e){
                CommonUtilsKt.sendNovaCodeLog(this.getClass(), e.getMessage());
            }
            LogUtilsKt.LogClick(this.getClass(), "c_qsvck2yh", "b_m3f2qvn4");
        }
    }

    /**
     * Returning true keeps the results shown and switches the button to "取消". Returning false
     * makes the caller hide the empty layout and keep the "搜索" label.
     */
    protected abstract boolean searchQueueInfo(Editable editable);

    protected abstract BaseQInfoFragmentDialog<T> createInfoDialog(T t);

    protected abstract BaseQInfoFragmentDialog.OnDismissListener<T> createQueueInfoDialogListener();

    protected abstract int getWaitNum(@NonNull T t);

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses the last dialog opened here, so it does not outlive the view it was opened
        // from.
        if (queueInfoDialog != null) {
            queueInfoDialog.dismiss();
        }
    }
}
