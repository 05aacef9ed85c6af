/*
 * Declares a dialog that is shown and dismissed through its own exclusive calls and carries a
 * DialogPriority.
 */
package com.meituan.epassport.base.ui.basedialog;

import android.content.Context;

public interface IExclusiveDialog {

    void dismissAllowingStateLoss();

    void dismissExclusiveDialog();

    boolean isExclusiveDialogShowing();

    void showExclusiveDialog(Context context);

    void setPriority(DialogPriority priority);

    DialogPriority getPriority();
}
