/*
 * Debug screen for opening a typed address in the web container, launching a typed or preset
 * scheme, starting a capture scheme once the camera permission is granted, and jumping to the
 * system app-detail or developer settings. initView does all the setup: it binds the views, hides
 * the keyboard, wires each button to DebugManager or AppIntentUtils, and then appends any extra
 * view supplied by the environment's debug configuration. Most scheme launches first check that
 * the host activity exists and is not finishing. The capture button and any preset entry
 * containing "capture" share the same flow: request the permission, then launch from the callback.
 */
package com.dianping.edmobile.base.debug;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dianping.edmobile.base.R;
import com.dianping.edmobile.base.app.BaseFragment;
import com.dianping.edmobile.base.app.EdMobileAppCompat;
import com.dianping.edmobile.base.permission.PermissionCheckHelper;
import com.dianping.edmobile.base.update.utils.ToastUtil;
import com.dianping.edmobile.base.utils.AppIntentUtils;

public class WebSettingFragment extends BaseFragment {

    /**
     * Source of the address for the web view button; the text is trimmed before use.
     */
    EditText http;

    /**
     * Typed scheme; when this field is empty, the open-scheme button shows the preset list
     * instead.
     */
    EditText schema;

    /**
     * Container that addOtherSetting fills with an optional view from the environment.
     */
    LinearLayout otherSettingLayout;
    Button openAppSetting;
    Button openPhoneDevSetting;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setting_web;
    }

    @Override
    protected String title() {
        return "PAD-KNB/Scheme 测试";
    }

    @Override
    protected void initView(View view) {

        http = (EditText) view.findViewById(R.id.http);
        schema = (EditText) view.findViewById(R.id.schema);

        otherSettingLayout = (LinearLayout) view.findViewById(R.id.other);

        openAppSetting = (Button) view.findViewById(R.id.openAppSetting);

        openPhoneDevSetting = (Button) view.findViewById(R.id.openPhoneDevSetting);

        // Posting defers the keyboard hide until after the view is attached, so hideSoftInput gets
        // a window token for the window.
        http.clearFocus();
        schema.clearFocus();
        http.post(new Runnable() {
            @Override
            public void run() {
                hideSoftInput(http);
                hideSoftInput(schema);
            }
        });
        // Read once when the view is built, so the capture button keeps this value even if the
        // configuration changes later.
        final String captureHost = EdMobileAppCompat.getEnvironment().getDebugSettingConfig().getCaptureHost();
        view.findViewById(R.id.capture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores clicks that arrive after the fragment has lost its activity or while
                // that activity is closing.
                if (getActivity() != null && !getActivity().isFinishing()) {

                    if (PermissionCheckHelper.isPermissionGranted(getActivity(), Manifest.permission.CAMERA)) {
                        DebugManager.startSchema(getActivity(), captureHost);
                    } else {
                        // Request code 1 is passed here, and the callback acts only when that same
                        // code comes back.
                        PermissionCheckHelper.instance().requestPermission(getActivity(), 1, Manifest.permission.CAMERA, "need camera permission ", new PermissionCheckHelper.PermissionCallbackListener() {
                            @Override
                            public void onPermissionCheckCallback(int i, String[] strings, int[] ints) {
                                //请求权限回调
                                if (i == 1) {
                                    // Only the first result is checked because one permission was
                                    // requested. 0 is the platform's granted value; anything else
                                    // shows a toast and launches nothing.
                                    if (ints[0] != 0 ) {
                                        ToastUtil.showLong(getActivity(), "全部权限均授权才可正常使用");
                                        return ;
                                    }
                                    DebugManager.startSchema(getActivity(), captureHost);
                                }
                            }
                        });
                    }
                }
            }
        });
        view.findViewById(R.id.knbText).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                textKNB();
            }
        });
        // Unlike the scheme button, an empty address is passed on as it is rather than opening a
        // preset list.
        view.findViewById(R.id.openWebView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DebugManager.startWeb(getActivity(), http.getText().toString().trim());
            }
        });
        view.findViewById(R.id.openSchema).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    // A typed scheme takes priority; the preset dialog appears only when the field
                    // is empty.
                    if (!TextUtils.isEmpty(schema.getText().toString())) {
                        DebugManager.startSchema(getActivity(), schema.getText().toString().trim());
                        return;
                    }

                    // Without a debug configuration, clicking with an empty field does nothing.
                    if (DebugManager.debugSettingConfig != null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        final String[] actions = DebugManager.debugSettingConfig.getDefaultSchemas();
                        // Entry 0 is pre-selected, and tapping any entry launches it at once.
                        builder.setSingleChoiceItems(actions, 0, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, final int which) {
                                // A preset whose text contains "capture" needs the camera and goes
                                // through the same permission flow as the capture button; every
                                // other entry starts directly.
                                if (actions[which].contains("capture")) {
                                    if (PermissionCheckHelper.isPermissionGranted(getActivity(), Manifest.permission.CAMERA)) {
                                        DebugManager.startSchema(getActivity(), actions[which]);
                                    } else {
                                        // 'which' is final so this callback can launch the same
                                        // entry after the permission is granted.
                                        PermissionCheckHelper.instance().requestPermission(getActivity(), 1, Manifest.permission.CAMERA, "need camera permission ", new PermissionCheckHelper.PermissionCallbackListener() {
                                            @Override
                                            public void onPermissionCheckCallback(int i, String[] strings, int[] ints) {
                                                //请求权限回调
                                                if (i == 1) {
                                                    if (ints[0] != 0 ) {
                                                        ToastUtil.showLong(getActivity(), "全部权限均授权才可正常使用");
                                                        return ;
                                                    }
                                                    DebugManager.startSchema(getActivity(), actions[which]);
                                                }
                                            }
                                        });
                                    }
                                } else {
                                    DebugManager.startSchema(getActivity(), actions[which]);
                                }
                            }
                        });
                        builder.create().show();
                    }
                }
            }
        });

        openAppSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppIntentUtils.startAppDetailSetting(getActivity());
            }
        });

        openPhoneDevSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppIntentUtils.startDevelopmentActivity(getActivity());
            }
        });

        // Runs last, so the extra view is appended below the built-in controls after they are
        // wired.
        addOtherSetting(otherSettingLayout);

    }

    /**
     * Protected so subclasses can change how extra settings are added; it returns without changes
     * when the configuration offers no view.
     */
    protected void addOtherSetting(LinearLayout otherSettingLayout) {

        View settingView = EdMobileAppCompat.getEnvironment().getDebugSettingConfig().getSettingView();

        if (null == settingView) {
            return;
        }

        otherSettingLayout.addView(settingView);
    }

    /**
     * Opens a fixed test-environment page in the web container, but only while the activity is
     * alive and not finishing.
     */
    protected void textKNB() {
        if (getActivity() != null && !getActivity().isFinishing()){
            // 测试环境
            DebugManager.startWeb(getActivity(), "http://knb.test.example/page/40?notitlebar=1");
        }
    }

    /**
     * Static helper usable with any view. A null view is ignored, and a missing input service is
     * skipped. The service is looked up through the application context, and the view's window
     * token selects the window.
     */
    public static void hideSoftInput(View editView) {
        if (editView == null) return;

        InputMethodManager systemService = (InputMethodManager) editView.getContext().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        if (systemService != null) {
            systemService.hideSoftInputFromWindow(editView.getWindowToken(), 0);
        }
    }
}
