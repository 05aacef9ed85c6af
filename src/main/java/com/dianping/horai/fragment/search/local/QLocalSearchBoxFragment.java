/*
 * A search-box fragment for locally stored queue records. Typed text shorter than SEARCH_LENGTH is
 * looked up as a queue number, and longer text as a phone number. The matches are kept in
 * resultQueueInfoList and drawn through updateSearchBoxUI. Revoke, repast and skip are handed to
 * QueueServiceManager, and each then closes the search through callFinish. Wait counts come from
 * whichever IQDataService QMixDataService returns at call time. The detail dialog's listener
 * writes edits back through QueueDataService, and on cancel it also swaps the edited record into
 * the result list before redrawing.
 */
package com.dianping.horai.fragment.search.local;

import android.text.Editable;

import androidx.annotation.NonNull;

import com.dianping.horai.base.model.QueueInfo;
import com.dianping.horai.base.utils.LogUtilsKt;
import com.dianping.horai.common.BusinessUtilKt;
import com.dianping.horai.fragment.infodialog.BaseQInfoFragmentDialog;
import com.dianping.horai.fragment.infodialog.local.QLocalInfoFragmentDialog;
import com.dianping.horai.fragment.search.SearchBoxFragment;
import com.dianping.horai.localservice.QMixDataService;
import com.dianping.horai.localservice.QueueDataService;
import com.dianping.horai.localservice.QueueServiceManager;

import org.jetbrains.annotations.NotNull;

/**
 * 弹框风格查找界面
 */

public class QLocalSearchBoxFragment extends SearchBoxFragment<QueueInfo> {

    @Override
    protected boolean searchQueueInfo(Editable editable) {
        // With a null or empty input no search runs, false is returned and the previous result
        // list is left as it was.
        if (editable == null)
            return false;
        String text = editable.toString();
        if (text.isEmpty()) {
            return false;
        }
        // The length alone picks the lookup: text shorter than SEARCH_LENGTH is a queue number,
        // and text of that length or longer is a phone number.
        if (text.length() < SEARCH_LENGTH) {
            //查队号
            resultQueueInfoList = QueueDataService.getInstance().searchQueueInfoWithNum(text);
            // Both branches log a click under the same first id; only the second id tells the
            // number search apart from the phone search.
            LogUtilsKt.LogClick(getClass(), "c_qsvck2yh", "b_vgx8ib7w");
        } else {
            //查手机号
            resultQueueInfoList = QueueDataService.getInstance().searchQueueInfoWithPhone(text);
           LogUtilsKt.LogClick(getClass(), "c_qsvck2yh", "b_t0rtrpuf");
        }

        // The method's result is whatever updateSearchBoxUI returns for the new list.
        return updateSearchBoxUI(resultQueueInfoList, false);
    }

    @Override
    protected int getWaitNum(@NonNull QueueInfo queueInfo) {
        // The service is resolved on every call, so the count follows the service the factory
        // currently selects.
        return QMixDataService.getInstance().getDataService().getWaitNum(queueInfo);
    }

    @Override
    protected void doRevokeQueue(QueueInfo queueInfo) {
        if (queueInfo == null)
            return;
        // A null record returns early without finishing, so the search box stays open.
        QueueServiceManager.getInstance().revokeQueue(queueInfo);
        LogUtilsKt.LogClick(getClass(), "c_qsvck2yh", "b_g2a4o26j");
        callFinish();
    }

    @Override
    protected void doRepastQueue(QueueInfo queueInfo) {
        if (queueInfo == null) {
            return;
        }
        QueueServiceManager.getInstance().repastQueue(queueInfo);
        // The promotion print is requested only after the repast state change has been submitted,
        // and it reports through the shared printCallback.
        BusinessUtilKt.callPromotionPrint(this, queueInfo, printCallback);
        callFinish();
    }

    @Override
    protected void doSkipQueue(QueueInfo queueInfo) {
        if (queueInfo == null)
            return;
        QueueServiceManager.getInstance().skipQueue(queueInfo);
        callFinish();
    }

    @Override
    protected BaseQInfoFragmentDialog.OnDismissListener<QueueInfo> createQueueInfoDialogListener() {
        return (new BaseQInfoFragmentDialog.OnDismissListener<QueueInfo>() {
            @Override
            public void onConfirm(@NotNull QueueInfo moduleTag) {
                // Confirm only persists the edited record; the on-screen result list is not
                // touched.
                QueueDataService.getInstance().updateQueueInfo(moduleTag);
            }

            @Override
            public void onCancel(@NotNull QueueInfo moduleTag) {
                QueueDataService.getInstance().updateQueueInfo(moduleTag);
                // The edited record replaces the first entry whose orderViewId matches ignoring
                // case. If nothing matches, the list is unchanged but still redrawn.
                if (resultQueueInfoList != null && resultQueueInfoList.size() > 0) {
                    for (int i = 0; i < resultQueueInfoList.size(); i++) {
                        if (resultQueueInfoList.get(i).orderViewId.equalsIgnoreCase(moduleTag.orderViewId)) {
                            resultQueueInfoList.set(i, moduleTag);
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
    }

    @Override
    protected BaseQInfoFragmentDialog<QueueInfo> createInfoDialog(QueueInfo queueInfo) {
        return QLocalInfoFragmentDialog.Companion.newInstance(queueInfo, true);
    }

}
