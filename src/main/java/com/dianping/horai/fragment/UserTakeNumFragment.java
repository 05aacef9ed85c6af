/*
 * Full-screen self-service take-number page: shows the number keypad and, when enabled, guards
 * leaving with a password panel. backClicked toggles that panel when UserTakeNumUtil reports it
 * open and otherwise finishes at once; closing the panel finishes the page, with a delayed toast
 * for close style 2. On first display a one-time tip dialog is scheduled through IdleHandler if
 * the stored password is still "0000". onKeyDown forwards the delete key to the panel while it is
 * visible.
 */
package com.dianping.horai.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.horai.base.base.HoraiBaseFragment;
import com.dianping.horai.base.utils.IdleHandler;
import com.dianping.horai.base.utils.UserTakeNumUtil;
import com.dianping.horai.base.view.CommonDialog;
import com.dianping.horai.base.view.HoraiToastUtil;
import com.dianping.horai.common.R;
import com.dianping.horai.view.TakeNumView;
import com.dianping.horai.view.UserTakeBackView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class UserTakeNumFragment extends HoraiBaseFragment {

    private View backView;
    private TakeNumView takeNumView;
    private UserTakeBackView userTakeBackView;

    public UserTakeNumFragment() {
    }

    @Override
    public View onBaseCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_take_num, container, false);
    }

    @Override
    protected void onBaseViewCreated(View view, @Nullable Bundle savedInstanceState) {
        takeNumView = (TakeNumView) view.findViewById(R.id.take_num);
        takeNumView.showStandardCallNumLayout();
        takeNumView.forceKeyboard();

        backView = view.findViewById(R.id.back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backClicked();
            }
        });

        userTakeBackView = (UserTakeBackView) view.findViewById(R.id.center_dialog);
        userTakeBackView.setiResult(new UserTakeBackView.IResult() {
            @Override
            public void changePass(String s) {

            }

            @Override
            public void onClose(int style) {
                if (style == 2) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    // The toast is posted 500 ms ahead on the main looper while callFinish runs at
                    // once, so the activity is read when the toast fires.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            HoraiToastUtil.showShort(UserTakeNumFragment.this.getActivity(), "已退出，您可在设置中修改密码");
                        }
                    }, 500);
                }
                callFinish();
            }

            @Override
            public void onHidden() {

            }
        });
        if (!UserTakeNumUtil.getInstance().getHasShowTip()) {
            // The flag is set before the password check, so the tip is offered at most once, even
            // when the password is not "0000".
            UserTakeNumUtil.getInstance().setHasShowTip();
            if (TextUtils.equals(UserTakeNumUtil.getInstance().getPass(), "0000")) {
                Runnable run = new Runnable() {
                    @Override
                    public void run() {
                        showTipDialog();
                    }
                };
                IdleHandler.handle(run);
            }
        }
    }

    private void showTipDialog() {
        final CommonDialog commonDialog = new CommonDialog(getActivity());
        commonDialog.setTitle("重要提示");
        commonDialog.setContent("为避免顾客自行退出自助取号，退出时需输入密码。\n初始密码为“0000”，您可以在设置中关闭或修改。");
        commonDialog.setIgnoreButton("知道了", new Function1<View, Unit>() {
            @Override
            public Unit invoke(View view) {
                commonDialog.dismiss();
                return null;
            }
        });
        commonDialog.show();
    }

    @Override
    protected void initActionBar() {

    }

    public void backClicked() {
        if (UserTakeNumUtil.getInstance().getIsOpen()) {
            if (userTakeBackView.getVisibility() == View.VISIBLE) {
                userTakeBackView.hide();
            } else {
                userTakeBackView.show();
            }
        } else {
            callFinish();
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            if (userTakeBackView.getVisibility() == View.VISIBLE) {
                userTakeBackView.onBackKey();
            }
        }
        // Always returns false, so the key event is never reported as consumed here.
        return false;
    }
}
