/*
 * Pairs a login Presenter, which starts a login from LoginInfo, checks silent authorization and
 * resets account data, with the View it drives. The View shows progress, toasts and dialogs,
 * navigates by path and gives access to the host activity.
 */
package com.dianping.horai.login.present;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.dianping.horai.base.model.LoginInfo;

public interface LoginContract {
    interface Presenter {

        void startLogin(LoginInfo loginInfo);

        void checkSilentAuth();

        void resetAccountInfo();

    }

    interface View {
        void showProgressDialog(String text);

        void dismissProgressDialog();

        void startActivity(String path, Intent intent);

        void showToast(String text);

        void showCommonDialog(String text);

        void showOnlineDialog(LoginInfo loginInfo);

        FragmentActivity getActivity();
    }
}
