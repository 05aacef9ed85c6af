/*
 * Settings screen for the password that guards customer self-service number taking. A switch
 * writes the on/off state to UserTakeNumUtil, posts an HDSettingsRefreshEvent and calls checkOpen,
 * which makes the change and info sections and the switch follow the stored state. Turning the
 * switch on opens a password dialog in reset mode after a short delay, while the change-password
 * entry opens it in change mode. The dialog view is built once and attached to the activity's
 * content view. It reports back through one listener that reads passDialogNeedReset to tell the
 * two modes apart.
 */
package com.dianping.horai.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.horai.base.base.HoraiBaseFragment;
import com.dianping.horai.base.constants.HDSettingsRefreshEvent;
import com.dianping.horai.base.utils.CommonUtilsKt;
import com.dianping.horai.base.utils.UserTakeNumUtil;
import com.dianping.horai.base.view.HoraiToastUtil;
import com.dianping.horai.common.R;
import com.dianping.horai.view.SwitchView;
import com.dianping.horai.view.UserTakeBackView;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

public class UserTakePassFragment extends HoraiBaseFragment {
    private SwitchView switchView;
    private View changePassView;
    private View changeContainer;
    private View infoContainer;
    private UserTakeBackView userTakeBackView;
    /**
     * Mode of the dialog now shown: true when it was opened by switching on, false when opened
     * from the change entry. It is kept in a field because the dialog's listener is created only
     * once and must see the mode of each later call.
     */
    private boolean passDialogNeedReset;

    @Override
    public View onBaseCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_take_pass_layout, container, false);
    }

    @Override
    protected void onBaseViewCreated(View view, @Nullable Bundle savedInstanceState) {

        switchView = view.findViewById(R.id.switchButton);
        switchView.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(@NotNull SwitchView view) {
                switchView.setOpened(true);
                UserTakeNumUtil.getInstance().updateOpen(true);
                EventBus.getDefault().post(new HDSettingsRefreshEvent());
                checkOpen();
                // After the 200 ms delay the fragment may already be detached, which
                // showPassDialog checks with isAdded before touching the activity.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showPassDialog(true);
                    }
                }, 200);
            }

            @Override
            public void toggleToOff(@NotNull SwitchView view) {
                switchView.setOpened(false);
                UserTakeNumUtil.getInstance().updateOpen(false);
                EventBus.getDefault().post(new HDSettingsRefreshEvent());
                checkOpen();
            }
        });

        changePassView = view.findViewById(R.id.change_pass);
        changePassView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPassDialog(false);
            }
        });

        changeContainer = view.findViewById(R.id.changeContainer);
        infoContainer = view.findViewById(R.id.infoContainer);

        // Brings the sections and the switch in line with the stored state when the view is first
        // built.
        checkOpen();
    }

    /**
     * 检测是否开启
     */
    private void checkOpen() {
        if (UserTakeNumUtil.getInstance().getIsOpen()) {
            changeContainer.setVisibility(View.VISIBLE);
            infoContainer.setVisibility(View.VISIBLE);
        } else {
            changeContainer.setVisibility(View.GONE);
            infoContainer.setVisibility(View.GONE);
        }
        // The switch is set from the stored value, not from the tap, so it always ends up matching
        // UserTakeNumUtil.
        switchView.setOpened(UserTakeNumUtil.getInstance().getIsOpen());
    }

    /**
     * 展示輸入密碼彈窗
     */
    private void showPassDialog(final boolean needReset) {
        if (!isAdded()) {
            return;
        }
        passDialogNeedReset = needReset;
        if (userTakeBackView == null) {
            userTakeBackView = new UserTakeBackView(getContext());
            userTakeBackView.setiResult(new UserTakeBackView.IResult() {
                @Override
                public void onClose(int status) {

                }

                @Override
                public void onHidden() {
                    // In reset mode, hiding the dialog switches the feature back off and refreshes
                    // the screen. In change mode the stored on/off state is left alone.
                    if (passDialogNeedReset) {
                        UserTakeNumUtil.getInstance().updateOpen(false);
                        checkOpen();
                    }
                    EventBus.getDefault().post(new HDSettingsRefreshEvent());
                }

                @Override
                public void changePass(String pass) {
                    UserTakeNumUtil.getInstance().updatePass(pass);
                    // The toast text depends on the mode: a first setting after switching on, or a
                    // later change.
                    HoraiToastUtil.showShort(UserTakePassFragment.this.getActivity(),
                            passDialogNeedReset ? "设置成功" : "修改成功");
                }
            });
        }
        // An activated view is just shown again. Otherwise it is removed and re-added to the
        // content view, because adding a view that is still attached there would throw.
        if (userTakeBackView.isActivated()) {
            userTakeBackView.show2Change();
        } else {
            ViewGroup contentView = (ViewGroup) getActivity().findViewById(android.R.id.content);
            // If the activity has no content view, the dialog is not shown and nothing else
            // happens.
            if (contentView != null) {
                contentView.removeView(userTakeBackView);
                contentView.addView(userTakeBackView);
                userTakeBackView.show2Change();
            }
        }
    }

    @Override
    protected void initActionBar() {
        // Big screens get a centered title and other screens a custom action bar, both with the
        // same text.
        if (CommonUtilsKt.isBigScreen()) {
            addCenterActionBar("顾客自助取号界面密码保护");
        } else {
            addCustomActionbar("顾客自助取号界面密码保护");
        }
    }

}
