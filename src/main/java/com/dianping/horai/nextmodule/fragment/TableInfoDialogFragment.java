/*
 * Shows the shop's free tables grouped by table type and lets the user pick one. On confirm it
 * opens a table order through the POS connection, reserves the table for a pre-order, or goes on
 * to dine without a table. initView reads the arguments stored by setMealCount and builds one item
 * list that the adapter, onItemSelected and getSelectedTableInfo all share. onItemSelected records
 * the chosen table id, and the open button resolves it back to a table through
 * getSelectedTableInfo. Results go to whichever of the two callback interfaces has been set; when
 * both are set, both are notified.
 */
package com.dianping.horai.nextmodule.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.horai.base.base.HoraiBaseDialogFragment;
import com.dianping.horai.base.dataservice.TableDataService;
import com.dianping.horai.base.mapimodel.OQWShopTableInfo;
import com.dianping.horai.base.model.TableTypeInfo;
import com.dianping.horai.base.utils.LogUtilsKt;
import com.dianping.horai.base.view.AutoLineFeedLayoutManager;
import com.dianping.horai.base.view.CommonDialog;
import com.dianping.horai.base.view.HoraiToastUtil;
import com.dianping.horai.base.view.recycleview.BaseRecyclerItem;
import com.dianping.horai.desk.DeskDataService;
import com.dianping.horai.nextmodule.R;
import com.dianping.horai.nextmodule.connect.ConnectPosManager;
import com.dianping.horai.nextmodule.connect.EventHandler;
import com.dianping.horai.nextmodule.connect.adapter.TableInfoItem;
import com.dianping.horai.nextmodule.connect.adapter.TableListAdapter;
import com.dianping.horai.nextmodule.connect.adapter.TableTitleItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;

public class TableInfoDialogFragment extends HoraiBaseDialogFragment implements TableInfoItem.ITableItemClick {
    private static final String TAG = "TableInfoDialogFragment";

    /**
     * Backs the adapter and is the only place selection state is looked up. It holds title items
     * and table items in display order: the "any empty table" section first, then the requested
     * type, then every other available type.
     */
    private ArrayList<BaseRecyclerItem> tableList = new ArrayList<>();
    private RecyclerView tableInfoListView;
    /**
     * "-1" is also the id of the "any empty table" placeholder built in initView, so an unchanged
     * value resolves to that placeholder.
     */
    private String selectedTableId = "-1";
    private TableListAdapter tableListAdapter;
    private TextView openTableView;
    private ImageView closeBtn;
    private TextView cancelBtnView;

    /**
     * Both callback fields may be set at once; each result path calls every non-null one.
     */
    protected OnTableInfoCallback onTableInfoCallback;
    protected onTableInfoCallback tableInfoCallback;
    /**
     * Zero means no party size was given, so the open button falls back to the chosen table's seat
     * count.
     */
    private int mealCount;
    private int matchTableType;
    private String preOrderId;
    /**
     * When true and tableInfoCallback is set, the open button reserves the table through
     * onReserved instead of opening a table order.
     */
    private boolean yuDianCan;

    @Override
    protected int layout() {
        return R.layout.fragment_table_info;
    }

    @Override
    protected void initView(View contentView) {
        // Without arguments the fields keep their defaults (0, null, false), so no preferred type
        // section is built and no pre-order path is taken.
        if (getArguments() != null) {
            mealCount = getArguments().getInt("meal_count");
            matchTableType = getArguments().getInt("table_type");
            preOrderId = getArguments().getString("pre_order_id");
            yuDianCan = getArguments().getBoolean("yu_dian_can");
        }
        tableInfoListView = contentView.findViewById(R.id.tableInfoList);
        openTableView = contentView.findViewById(R.id.openTableView);
        openTableView.setOnClickListener(view -> {
            OQWShopTableInfo tableInfo = getSelectedTableInfo();
            if (tableInfo != null) {
                // An id of -1 can only come from the placeholder item, and it means proceed to
                // dining with no table.
                long id = Long.valueOf(tableInfo.tableId);
                if (id == -1) {
                    dismiss();
                    if(onTableInfoCallback != null){
                        onTableInfoCallback.onOpenSuccess("", "");
                    }
                    if (tableInfoCallback != null) {
                        tableInfoCallback.onSubmit(-1L, "", String.valueOf(this.mealCount), preOrderId);
                    }
                    return;
                }
                // For example, mealCount 0 with a 4-seat table gives 4, while mealCount 3 stays 3
                // whatever the seat count.
                int mealCount = this.mealCount == 0 ? tableInfo.seats : this.mealCount;
                // 预点餐单只占桌，不在这里开台
                if (yuDianCan && tableInfoCallback != null) {
                    dismiss();
                    tableInfoCallback.onReserved(id, tableInfo.tableId, tableInfo.tableName,
                            TableDataService.getInstance().getTableByType(matchTableType), String.valueOf(mealCount), preOrderId, null);
                    return;
                }
                openTableOrderTask(id, mealCount);

                LogUtilsKt.LogClick(this, "c_order_b_3034c5k4", "b_order_b_3uaaz9c8_mc");
            }else{
                // Reached when no item's table id matches selectedTableId.
                HoraiToastUtil.showShort(getActivity(), "请选择开台的桌位");
            }
        });
        closeBtn = contentView.findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(view -> {
            dismiss();
        });
        cancelBtnView = contentView.findViewById(R.id.cancelBtn);
        cancelBtnView.setOnClickListener(view -> {
            dismiss();
        });

        AutoLineFeedLayoutManager autoLineFeedLayoutManager = new AutoLineFeedLayoutManager();
        tableInfoListView.setLayoutManager(autoLineFeedLayoutManager);

        // Stays true until the first table of the requested type is added. If it is still true at
        // the end, the placeholder gets selected instead.
        boolean isFirstTableInfo = true;
        //空桌
        String title = String.format("%s", "任意空桌");
        tableList.add(new TableTitleItem(1, title));

        OQWShopTableInfo emptyTableInfo = new OQWShopTableInfo();
        emptyTableInfo.tableName = "空桌";
        emptyTableInfo.tableId = "-1";
        // The placeholder has no seats, so the mealCount fallback only applies to real tables.
        tableList.add(new TableInfoItem(0, 0, emptyTableInfo).setItemClick(this));


        Map<Integer, List<OQWShopTableInfo>> allTableInfoMap = DeskDataService.Companion.getInstance().getTableFreeInfo();
        List<TableTypeInfo> tableTypeInfoList = TableDataService.getInstance().getAvailableTableList();
        // Runs across all sections, so each real table item gets a distinct running number
        // starting at 1. For example, two tables of the requested type get 1 and 2, and the next
        // section starts at 3.
        int index = 0;
        // The requested type's section is added whenever the map has a list for it, and its first
        // table becomes the default selection.
        if(matchTableType > 0) {
            List<OQWShopTableInfo> tableInfos = allTableInfoMap.get(matchTableType);
            if(tableInfos != null){
                TableTypeInfo tableTypeInfo = TableDataService.getInstance().getTableByType(matchTableType);
                String title1 = String.format("%s (%d-%d人)",tableTypeInfo.tableName, tableTypeInfo.minPeople, tableTypeInfo.maxPeople);
                tableList.add(new TableTitleItem(1, title1));

                for(OQWShopTableInfo info: tableInfos){
                    index++;
                    if(isFirstTableInfo) {
                        tableList.add(new TableInfoItem(0, index, info).isSelected(true).setItemClick(this));
                        isFirstTableInfo = false;
                        selectedTableId = info.tableId;
                    }else{
                        tableList.add(new TableInfoItem(0, index, info).setItemClick(this));
                    }
                }
            }
        }
        // Skips the requested type so its tables are not listed twice, and leaves out types with
        // no free tables.
        for(TableTypeInfo typeInfo :tableTypeInfoList){
            if(typeInfo.type == matchTableType){
                continue;
            }
            List<OQWShopTableInfo> tableInfos = allTableInfoMap.get(typeInfo.type);
            if(tableInfos != null && tableInfos.size() != 0){
                String title1 = String.format("%s (%d-%d人)",typeInfo.tableName, typeInfo.minPeople, typeInfo.maxPeople);
                tableList.add(new TableTitleItem(1, title1));

                for(OQWShopTableInfo info: tableInfos){
                    index ++;
                    tableList.add(new TableInfoItem(0, index, info).setItemClick(this));
                }
            }
        }

        // Index 1 is always the placeholder table item, because index 0 is the first title.
        if(isFirstTableInfo){
            ((TableInfoItem) tableList.get(1)).isSelected(true);
        }
        tableListAdapter = new TableListAdapter(tableList);
        tableInfoListView.setAdapter(tableListAdapter);

        LogUtilsKt.LogView(this, "c_order_b_3034c5k4");
    }

    /**
     * Replaces any earlier arguments, so call it before the dialog is shown; initView reads them
     * later.
     */
    public void setMealCount(int mealCount, int tableType) {
        Bundle bundle = new Bundle();
        bundle.putInt("meal_count", mealCount);
        bundle.putInt("table_type", tableType);
        setArguments(bundle);
    }

    /**
     * 云版就餐选桌：另带收银单号、预点餐单号、排队单号，以及是否预点餐单
     */
    public void setMealCount(int mealCount, int tableType, String posOrderId, String preOrderId, String orderViewId, boolean yuDianCan) {
        // Must run first, because it creates the Bundle that the following puts write into.
        setMealCount(mealCount, tableType);
        getArguments().putString("pos_order_id", posOrderId);
        getArguments().putString("pre_order_id", preOrderId);
        getArguments().putString("order_view_id", orderViewId);
        getArguments().putBoolean("yu_dian_can", yuDianCan);
    }

    /**
     * Sends the open request with the given table and party size. Progress is shown from subscribe
     * until the stream terminates. On completion the desk status is reloaded so free-table data
     * reflects the newly opened table.
     */
    private void openTableOrderTask(long tableId, int customerCount) {
        ConnectPosManager.getInstance().openTableOrder(tableId, customerCount)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(() -> {
                    showProgressDialog("开台中...");
                })
                .doAfterTerminate(() -> {
                    dismissProgressDialog();
                })
                .doOnCompleted(() -> {
                    DeskDataService.Companion.getInstance().getDeskStatus();
                })
                .subscribe(to -> {
                    dismissProgressDialog();
                    HoraiToastUtil.showShort(getDialog(), to.getName() + "开台成功");
                    if(onTableInfoCallback != null){
                        onTableInfoCallback.onOpenSuccess(to.getOrderId(), to.getName());
                    }
                    if (tableInfoCallback != null) {
                        tableInfoCallback.onSubmit(tableId, to.getName(), String.valueOf(customerCount), preOrderId);
                    }
                    LogUtilsKt.LogClick(this, "c_order_b_3034c5k4", "order_b_orl5plxq");
                    dismiss();
                }, e -> {
                    // If the fragment is detached, no failure dialog is shown, but the failure is
                    // still logged.
                    if (getContext() != null) {
                        String errorMsg = EventHandler.doHandleError(e, 0);
                        CommonDialog openTableFailDialog = new CommonDialog(getContext());
                        openTableFailDialog.setTitle("暂时无法进行就餐开台");
                        openTableFailDialog.setContent("原因：" + errorMsg);
                        openTableFailDialog.setConfirmButton("重试", (view -> {
                            openTableFailDialog.dismiss();
                            // Retry repeats the same request with the same table and party size,
                            // so a failing request can loop for as long as the user keeps choosing
                            // retry.
                            openTableOrderTask(tableId, customerCount);
                            return null;
                        }));
                        // This fallback reports the same empty result as choosing the placeholder
                        // table: an empty order id and name, and tableId -1.
                        openTableFailDialog.setCancelButton("直接就餐", (view -> {
                            openTableFailDialog.dismiss();
                            if(onTableInfoCallback != null){
                                onTableInfoCallback.onOpenSuccess("", "");
                            }
                            if (tableInfoCallback != null) {
                                tableInfoCallback.onSubmit(-1L, "", String.valueOf(customerCount), preOrderId);
                            }
                            dismiss();
                            return null;
                        }));
                        openTableFailDialog.show();
                    }
                    LogUtilsKt.LogClick(this, "c_order_b_3034c5k4", "order_b_gwr33lri");
                });
    }

    @Override
    public void onItemSelected(int itemId, String tableId) {
        selectedTableId = tableId;
        for (BaseRecyclerItem baseRecyclerItem : tableList) {
            if (baseRecyclerItem instanceof TableInfoItem) {
                TableInfoItem tableInfoItem = (TableInfoItem) baseRecyclerItem;
                if(tableInfoItem.getTableInfo() == null){
                    continue;
                }
                if (TextUtils.equals(tableInfoItem.getTableInfo().tableId, tableId) && itemId == tableInfoItem.getItemId()) {
                    tableInfoItem.setSelected(true);
                }else{
                    tableInfoItem.setSelected(false);
                }
            }
        }
    }

    /**
     * Returns null for an empty id or when no item matches. Otherwise it returns the first table
     * item whose table id equals selectedTableId, ignoring the item id.
     */
    private OQWShopTableInfo getSelectedTableInfo() {
        if (TextUtils.isEmpty(selectedTableId)) {
            return null;
        }
        for (BaseRecyclerItem baseRecyclerItem : tableList) {
            if (baseRecyclerItem instanceof TableInfoItem) {
                TableInfoItem tableInfoItem = (TableInfoItem) baseRecyclerItem;
                if(tableInfoItem.getTableInfo() == null){
                    continue;
                }
                if (TextUtils.equals(tableInfoItem.getTableInfo().tableId, selectedTableId)) {
                    return tableInfoItem.getTableInfo();
                }
            }
        }
        return null;
    }

    public void setOnTableInfoCallback(OnTableInfoCallback onTableInfoCallback) {
        this.onTableInfoCallback = onTableInfoCallback;
    }

    public void setOnTableInfoCallback(onTableInfoCallback tableInfoCallback) {
        this.tableInfoCallback = tableInfoCallback;
    }

    @Override
    public void onDestroy() {
        // Clears the list and drops both callbacks so that a late result from the open request
        // cannot reach a caller after destruction.
        tableList.clear();
        onTableInfoCallback = null;
        tableInfoCallback = null;
        super.onDestroy();
    }

    /**
     * Receives an empty order id and table name when dining proceeds without a table.
     */
    public interface OnTableInfoCallback{
        void onOpenSuccess(String orderId, String tableName);
    }

    /**
     * 云版选桌结果：onSubmit 开台或直接就餐(tableId -1)，onReserved 预点餐单占桌
     */
    public interface onTableInfoCallback {
        void onSubmit(Long tableId, String tableSeat, String personCount, String preOrderId);

        void onReserved(long tableId, String tableCode, String tableSeat, TableTypeInfo tableTypeInfo, String peopleCount, String preOrderid, Long reservePreOrderId);
    }

    /**
     * Told the POS order id once an order made on the POS first has been reported.
     */
    public interface IMakeSassOrderCallback {
        void onSuccess(String orderId);
    }
}
