/*
 * Provides the cloud-queue version of the search box: it searches orders by the typed queue text,
 * lists the results, and runs revoke, skip and repast actions on a chosen order. Revoke and skip
 * report through one shared result callback, which refreshes the calling list, broadcasts a list
 * refresh and finishes the screen. A repast may first open a table selection dialog, print a table
 * ticket for the chosen table, then run the repast and print a promotion slip on success. While
 * the view exists, the fragment listens on the EventBus for order remark updates and patches
 * matching rows in place.
 */
package com.dianping.horai.fragment.search.cloud;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dianping.horai.base.HoraiInitApp;
import com.dianping.horai.base.cloud.QCloudOrderStore;
import com.dianping.horai.base.cloud.event.QCloudOrderListRefreshEvent;
import com.dianping.horai.base.cloud.event.QOrderMarkUpdate;
import com.dianping.horai.base.cloud.model.QueueOrderDetailModel;
import com.dianping.horai.base.cloud.model.QueueOrderListModel;
import com.dianping.horai.base.cloud.model.TableQueryResultModel;
import com.dianping.horai.base.cloud.operate.TableSelectionManager;
import com.dianping.horai.base.manager.config.ShopConfigManager;
import com.dianping.horai.base.mapimodel.KuaidianTablePrint;
import com.dianping.horai.base.mapimodel.OQWKuaidianTableInfoTicket;
import com.dianping.horai.base.model.PrinterTableSelectionInfo;
import com.dianping.horai.base.net.Result;
import com.dianping.horai.base.printer.HoraiPrinterException;
import com.dianping.horai.base.printer.IHoraiPrintCallback;
import com.dianping.horai.base.utils.LogUtilsKt;
import com.dianping.horai.base.utils.UserTakeNumUtil;
import com.dianping.horai.common.BusinessUtilKt;
import com.dianping.horai.fragment.infodialog.BaseQInfoFragmentDialog;
import com.dianping.horai.fragment.infodialog.cloud.QCloudQueueInfoDialog;
import com.dianping.horai.fragment.search.SearchBoxFragment;
import com.dianping.horai.localservice.QMixDataService;
import com.dianping.horai.localservice.cloud.QCloudActionManager;
import com.dianping.horai.model.Table;
import com.dianping.horai.view.TableSelectionDialog;
import com.dianping.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class QCloudSearchBoxFragment extends SearchBoxFragment<QueueOrderDetailModel> {

  /**
   * Shared outcome handler for revoke, skip and repast. Success dismisses the progress dialog,
   * calls updateCallingListAndNotifyTV, posts QCloudOrderListRefreshEvent so subscribers reload,
   * and only then calls callFinish. Failure dismisses the dialog and toasts the server message.
   */
  private final Result<Object> actionResult = new Result<Object>() {

    @Override
    public void onSuccess(@Nullable Object data) {
      dismissProgressDialog();
      QCloudActionManager.getInstance().updateCallingListAndNotifyTV();
      EventBus.getDefault(). post(new QCloudOrderListRefreshEvent());
      callFinish();
    }

    @Override
    public void onError(int errorCode, @Nullable String errorMsg) {
      dismissProgressDialog();
      shortToast(errorMsg);
    }
  };

  @Override
  protected void onBaseViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onBaseViewCreated(view, savedInstanceState);
    // Registration here is paired with unregistration in onDestroyView, so updateOrderMark
    // receives events only while the view exists.
    EventBus.getDefault().register(this);
  }

  @Override
  public void onDestroyView() {
    EventBus.getDefault().unregister(this);
    super.onDestroyView();
  }

  @Override
  protected boolean searchQueueInfo(Editable editable) {
    // Null or empty text returns false without showing a progress dialog. True only means a search
    // was started; results arrive asynchronously.
    if (editable == null) {
      return false;
    }

    String queue = editable.toString();
    if (queue.isEmpty()) {
      return false;
    }

    showProgressDialog("搜索中");
    QCloudOrderStore.getInstance().searchQueue(queue, new Result<QueueOrderListModel>() {
      @Override
      public void onSuccess(@Nullable QueueOrderListModel data) {

        if (data != null) {
          // 将桌台信息合并到订单数据
          UserTakeNumUtil.getInstance().mergeTableInfo2OrderModel(data);
          updateSearchBoxUI(data.orderList, false);
        } else {
          // A null body and a failed request both clear the list by passing null, so stale results
          // from an earlier search are not left showing.
          updateSearchBoxUI(null, false);
        }

        dismissProgressDialog();
      }

      @Override
      public void onError(int errorCode, @Nullable String errorMsg) {
        updateSearchBoxUI(null, false);
        dismissProgressDialog();
      }
    });
    return true;
  }

  @Override
  public void onBtnClick(Integer num, String status, QueueOrderDetailModel orderDetailModel) {
    // The progress dialog opens before delegation and is closed by actionResult on success or
    // error.
    showProgressDialog("操作中");
    super.onBtnClick(num, status, orderDetailModel);
  }

  @Override
  protected void doRevokeQueue(QueueOrderDetailModel orderDetailModel) {
    // A null model is ignored and no request is sent.
    if (orderDetailModel == null) {
      return;
    }
    QCloudActionManager.getInstance().revokeQueue(orderDetailModel, actionResult);
  }

  @Override
  protected void doRepastQueue(QueueOrderDetailModel orderDetailModel) {
    if (orderDetailModel == null) {
      return;
    }

    // 创建就餐操作结果回调
    Result<Object> repastResult = new Result<Object>() {
      @Override
      public void onSuccess(@Nullable Object data) {
        // 就餐成功后打印营销单
        BusinessUtilKt.callPromotionPrint(QCloudSearchBoxFragment.this, orderDetailModel, printCallback);
        // 调用原有的成功处理
        actionResult.onSuccess(data);
      }

      @Override
      public void onError(int errorCode, @Nullable String errorMsg) {
        actionResult.onError(errorCode, errorMsg);
      }
    };

    // 检查预点单状态是否允许显示桌台选择对话框
    if (TableSelectionManager.isTableSelectionDialogAllowed(orderDetailModel.preOrderStatus)) {
      LogUtilsKt.debugLog("log_tag_num_operation", "搜索界面 - 使用桌台选择功能");
      showTableSelectionDialog(orderDetailModel, repastResult);
    } else {
      performOriginalRepast(orderDetailModel, repastResult);
    }
  }

  /**
   * 显示桌台选择对话框
   */
  private void showTableSelectionDialog(@NonNull QueueOrderDetailModel orderDetailModel, Result<Object> repastResult) {
    LogUtilsKt.debugLog("log_tag_num_operation", "显示桌台选择对话框 - 订单ID: " + orderDetailModel.orderViewId +
            ", 人数: " + orderDetailModel.peopleCount + ", 队列号: " + orderDetailModel.queueNo);

    // 人数不大于0时使用orderMin
    int peopleCount = orderDetailModel.peopleCount > 0 ? orderDetailModel.peopleCount : orderDetailModel.orderMin;
    QCloudSearchBoxFragment that = this;
    // The dialog's three callbacks are Kotlin function types, so each Java lambda must return
    // kotlin.Unit.INSTANCE.
    TableSelectionDialog dialog = new TableSelectionDialog(
            getContext(),
            orderDetailModel.orderViewId,
            peopleCount,
            orderDetailModel.queueNo,
            table -> {
              LogUtilsKt.debugLog("log_tag_num_operation", "桌台选择成功 - 选中桌台: " + table.getId() +
                      ", 桌型: " + table.getType());
              LogUtilsKt.debugLog("log_tag_num_operation", "构建桌台信息完成 - 原始桌台ID: " + table.getId());

              // 打印桌台选择小票
              that.printTableSelection(orderDetailModel, table);

              // 执行原有的就餐操作
              that.performOriginalRepast(orderDetailModel, repastResult);
              return kotlin.Unit.INSTANCE;
            },
            () -> {
              LogUtilsKt.debugLog("log_tag_num_operation", "用户取消桌台选择 - 订单ID: " + orderDetailModel.orderViewId);
              // Cancelling goes through the error path, which dismisses the progress dialog; with
              // a null message the toast gets null.
              repastResult.onError(0, null);
              return kotlin.Unit.INSTANCE;
            },
            table -> {
              LogUtilsKt.debugLog("log_tag_num_operation", "直接就餐 - 订单ID: " + orderDetailModel.orderViewId +
                      ", 桌台: ");
              // 打印桌台选择小票
              if (table != null) {
                that.printTableSelection(orderDetailModel, table);
              }

              // 执行原有的就餐操作（不传递桌台信息）
              that.performOriginalRepast(orderDetailModel, repastResult);
              return kotlin.Unit.INSTANCE;
            }
    );
    dialog.show();
    LogUtilsKt.debugLog("log_tag_num_operation", "桌台选择对话框已显示");
  }

  /**
   * 执行原有的就餐操作（不改变）
   */
  private void performOriginalRepast(QueueOrderDetailModel orderDetailModel, Result<Object> repastResult) {
    LogUtilsKt.debugLog("log_tag_num_operation", "搜索界面 - 使用桌台选择功能");
    // Opens the progress dialog again before the request; actionResult dismisses it when the
    // result comes back.
    showProgressDialog("操作中");
    // 调用原有的就餐逻辑，不传递桌台信息
    QCloudActionManager.getInstance().repastQueue(orderDetailModel, repastResult);
  }

  /**
   * 打印桌台选择小票
   */
  private void printTableSelection(QueueOrderDetailModel orderInfoDTO, Table table) {
    // 检查打印模板配置是否存在，以及自动打印开关是否打开
    OQWKuaidianTableInfoTicket printTemplate =
        ShopConfigManager.getInstance().getTableSelectionPrintTemplate();
    
    // No ticket is printed unless a template is configured and auto print is allowed; the repast
    // flow continues either way.
    if (printTemplate == null || !TableSelectionManager.isAutoPrintAllowed()) {
      LogUtilsKt.debugLog("log_tag_num_print", "搜索界面 - 桌台选择小票打印模板配置为空, 或开关未打开");
      return;
    }

    // 构建桌台选择打印信息
    PrinterTableSelectionInfo printInfo = new PrinterTableSelectionInfo();

    // 构建桌台信息
    TableQueryResultModel.TableInfo tableInfo = new TableQueryResultModel.TableInfo();
    tableInfo.tableId = table.getId();
    tableInfo.tableCode = table.getId(); // 使用ID作为编码
    tableInfo.tableName = table.getId(); // 使用ID作为名称
    // Status is mapped by enum name: a table whose status name is AVAILABLE gets 1, any other
    // status gets 2.
    tableInfo.status = "AVAILABLE".equals(table.getStatus().name()) ? 1 : 2;
    // 人数不大于0时使用orderMin
    if (orderInfoDTO.peopleCount > 0) {
      tableInfo.peopleCount = orderInfoDTO.peopleCount;
    } else {
      tableInfo.peopleCount = orderInfoDTO.orderMin;
    }

    printInfo.orderInfo = orderInfoDTO;
    printInfo.tableInfo = tableInfo;
    printInfo.title = printTemplate.title;
    printInfo.status = printTemplate.status;

    // 构建第一区域打印项
    ArrayList<PrinterTableSelectionInfo.PrintItem> firstItems = new ArrayList<>();
    // Each template entry in the first zone becomes one print item with its name and source, in
    // template order.
    KuaidianTablePrint[] firstZones = printTemplate.first;
    for (int i = 0; i < firstZones.length; i++) {
      PrinterTableSelectionInfo.PrintItem item = new PrinterTableSelectionInfo.PrintItem(firstZones[i].name, firstZones[i].source);
      firstItems.add(item);
    }
    printInfo.first = firstItems;

    // 构建第二区域打印项
    ArrayList<PrinterTableSelectionInfo.PrintItem> secondItems = new ArrayList<>();
    // The second zone is converted the same way, keeping template order.
    KuaidianTablePrint[] secondZones = printTemplate.second;
    for (int i = 0; i < secondZones.length; i++) {
      PrinterTableSelectionInfo.PrintItem item = new PrinterTableSelectionInfo.PrintItem(secondZones[i].name, secondZones[i].source);
      secondItems.add(item);
    }
    printInfo.second = secondItems;

    // 打印桌台选择小票
    HoraiInitApp.getInstance().getPrinterService().printTableSelection(getContext(), printInfo, new IHoraiPrintCallback() {

              @Override
              public void onPrePrint(long time) {
                LogUtilsKt.debugLog("log_tag_num_print", "桌台选择小票开始打印 - 订单ID: " + orderInfoDTO.orderViewId +
                        ", 桌台: " + table.getId() + ", 时间: " + time);
              }

              @Override
              public void onPrintSuccess(long time) {
                LogUtilsKt.debugLog("log_tag_num_print", "桌台选择小票打印成功 - 订单ID: " + orderInfoDTO.orderViewId +
                        ", 桌台: " + table.getId() + ", 耗时: " + time + "ms");
              }

              @Override
              public void onPrintFail(long time, @NonNull HoraiPrinterException e) {
                LogUtilsKt.debugLog("log_tag_num_print_error", "桌台选择小票打印失败 - 订单ID: " + orderInfoDTO.orderViewId +
                        ", 桌台: " + table.getId() + ", 耗时: " + time + "ms" + ", 错误: " + e.getMessage());
              }

              @Override
              public void onPrintFinished(long time) {
                LogUtilsKt.debugLog("log_tag_num_print", "桌台选择小票打印完成 - 订单ID: " + orderInfoDTO.orderViewId +
                        ", 桌台: " + table.getId() + ", 总耗时: " + time + "ms");
              }

              @Override
              public void onPrintLog(long time, @NonNull String log) {
                LogUtilsKt.debugLog("log_tag_num_print", "桌台选择小票打印日志 - 订单ID: " + orderInfoDTO.orderViewId +
                        ", 桌台: " + table.getId() + ", 时间: " + time + "ms" + ", 日志: " + log);
              }
            }
    );
  }

  @Override
  protected void doSkipQueue(QueueOrderDetailModel orderDetailModel) {
    if (orderDetailModel == null) {
      return;
    }
    // A null model is ignored; the result goes through actionResult like revoke.
    QCloudActionManager.getInstance().skipQueue(orderDetailModel, actionResult);
  }

  @Override
  protected int getWaitNum(@NonNull QueueOrderDetailModel orderDetailModel) {
    // The wait count comes from the data service held by QMixDataService.
    return QMixDataService.getInstance().getDataService().getWaitNum(orderDetailModel);
  }

  @Override
  protected BaseQInfoFragmentDialog.OnDismissListener<QueueOrderDetailModel> createQueueInfoDialogListener() {
    return new BaseQInfoFragmentDialog.OnDismissListener<QueueOrderDetailModel>() {

      @Override
      public void onConfirm(QueueOrderDetailModel data) {
        // Confirming in the info dialog reruns the search with the current text, so the list shows
        // the server's updated state.
        if (getSearchEditable() != null) {
          searchQueueInfo(getSearchEditable());
        }
      }

      // Cancel and dismiss deliberately do nothing, leaving the current results as they are.
      @Override
      public void onCancel(QueueOrderDetailModel data) {

      }

      @Override
      public void onDismiss() {

      }
    };
  }

  @Override
  protected BaseQInfoFragmentDialog<QueueOrderDetailModel> createInfoDialog(QueueOrderDetailModel orderDetailModel) {
    // The dialog is built from the selected order with null as the second argument.
    return QCloudQueueInfoDialog.newInstance(orderDetailModel, null);
  }

  @Subscribe
  public void updateOrderMark(QOrderMarkUpdate update) {
    // Starts as an empty list, so a missing adapter or missing source data skips the loop.
    List<QueueOrderDetailModel> data = new ArrayList<>();
    if (searchBoxAdapter != null && searchBoxAdapter.getSourceData() != null) {
      data = searchBoxAdapter.getSourceData();
    }
    if (!CollectionUtils.isEmpty(data)) {
      for (int i = 0; i < data.size(); i++) {
        QueueOrderDetailModel order = data.get(i);
        if (order != null) {
          // Only the first order whose orderViewId matches is changed; its remark is edited in
          // place, only that row is redrawn, and the loop stops.
          if (TextUtils.equals(order.orderViewId, update.orderId)) {
            order.orderRemark = update.orderMark;
            searchBoxAdapter.notifyItemChanged(i);
            break;
          }
        }
      }
    }
  }
}
