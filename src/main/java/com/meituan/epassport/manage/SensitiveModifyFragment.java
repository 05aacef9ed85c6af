/*
 * Builds a two-button alert from the TokenBaseModel stored under the "user" argument. Its
 * NeedChangeModel picks both the message and the screen: the account screen when the login or a
 * repetition must change, otherwise the name screen. The negative button hands the same model back
 * through dialogListener. The request callbacks inherited from SimpleDialogFragment do nothing
 * here.
 */
package com.meituan.epassport.manage;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.meituan.epassport.base.SimpleDialogFragment;
import com.meituan.epassport.base.error.EpassportException;
import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.network.model.NeedChangeModel;
import com.meituan.epassport.base.network.model.NormalResponse;
import com.meituan.epassport.base.network.model.TokenBaseModel;
import com.meituan.epassport.manage.modifyaccount.EPassportModifyAccountActivity;
import com.meituan.epassport.manage.modifyname.EPassportModifyNameActivity;

/**
 * Told after sign-in that the account's login name or contact name contains words that must be
 * changed. "Modify" opens the screen that changes it; "Later" goes on with the sign-in result
 * given under the "user" argument.
 */
public class SensitiveModifyFragment extends SimpleDialogFragment<EPassportApiResponse<NormalResponse>, TokenBaseModel> {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // With no arguments or no "user" entry the model is null, yet the dialog still builds. It
        // then shows the contact message and hands null to the listener.
        final TokenBaseModel model = getArguments() == null ? null : (TokenBaseModel) getArguments().getSerializable("user");
        final NeedChangeModel needChange = model == null ? null : model.getNeedChange();
        // Example: needChangeLogin false and needChangeRepetition true give changeLogin true, so
        // the account screen opens; a null needChange gives false.
        final boolean changeLogin = needChange != null && (needChange.isNeedChangeLogin() || needChange.isNeedChangeRepetition());
        return new AlertDialog.Builder(getActivity())
                .setMessage(changeLogin ? "账号名称需要修改" : "联系人信息需要修改")
                .setPositiveButton("去修改", (dialog, which) -> {
                    if (getActivity() != null) {
                        startActivity(new Intent(getActivity(), changeLogin
                                ? EPassportModifyAccountActivity.class : EPassportModifyNameActivity.class));
                    }
                })
                .setNegativeButton("稍后", (dialog, which) -> {
                    // dialogListener comes from SimpleDialogFragment; when it is unset, this
                    // button only closes the dialog.
                    if (dialogListener != null) {
                        dialogListener.onChanged(model);
                    }
                })
                .create();
    }

    @Override
    public int mode() {
        return 0;
    }

    /**
     * This fragment sends no request of its own, so both results are left empty.
     */
    @Override
    public void onPostSuccess(EPassportApiResponse<NormalResponse> response) {
    }

    @Override
    public void onPostFailure(EpassportException e) {
    }
}
