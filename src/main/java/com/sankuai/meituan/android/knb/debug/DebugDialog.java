/*
 * Main debug panel. It shows the user agent and has rows that open the URL, cookie and offline
 * dialogs, a refresh row, a hide row, and switches for VConsole, JS injection and AppMock. Each
 * switch's state is stored in the JsInjector or AppMockManager singleton. The refresh and hide
 * actions are listeners supplied by the host. mUrl and both listeners are read only when a row is
 * clicked, so they can be set at any time before then. Switches that change what is injected
 * trigger a refresh by clicking the refresh row programmatically.
 */
package com.sankuai.meituan.android.knb.debug;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dianping.titans.offline.OfflineCenter;
import com.dianping.titansadapter.TitansWebManager;
import com.sankuai.meituan.android.knb.KNBConfigEntity;
import com.sankuai.meituan.android.knb.R;
import com.sankuai.meituan.android.knb.proxy.AppMockManager;
import com.sankuai.meituan.android.knb.util.JsInjector;

import java.util.List;

/**
 * description 调试页面
 */

public class DebugDialog extends DebugBaseDialog {

    /**
     * Kept as a field so switch callbacks can call performClick and reuse the null-checked refresh
     * path.
     */
    private TextView mRefreshTxt;

    private View.OnClickListener mRefreshListener;
    private View.OnClickListener mHideTxtListener;
    private String mUrl;
    private ViewGroup mInjectChildLayout;

    public DebugDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.view_debug_dialog);

        ((TextView) findViewById(R.id.txt_ua)).setText(TitansWebManager.ua());

        TextView urlTxt = findViewById(R.id.txt_url);
        urlTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses this panel before opening the URL dialog; the cookie row below opens
                // its dialog on top instead.
                dismiss();
                new DebugUrlDialog(getContext()).setUrl(mUrl)
                        .show();

            }
        });

        mRefreshTxt = (TextView) findViewById(R.id.txt_refresh);
        mRefreshTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no refresh listener set, clicking refresh does nothing.
                if (mRefreshListener != null) {
                    mRefreshListener.onClick(v);
                }
            }
        });

        findViewById(R.id.txt_cookie).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DebugCookieDialog(getContext()).setUrl(mUrl)
                        .show();
            }
        });

        DebugSwitch vConsoleSwitch = findViewById(R.id.layout_vconsole);
        vConsoleSwitch.setTitle("\u5f00\u542fVConsole");
        // The switch starts from the stored VConsole setting; toggling it saves the new value and
        // reloads through the refresh row.
        vConsoleSwitch.changeSwitch(JsInjector.getInstance().enableVConsole());
        vConsoleSwitch.setSwitchListener(new DebugSwitch.OnSwitchListener() {
            @Override
            public void onSwitch(boolean isChecked) {
                JsInjector.getInstance().setVConsoleable(isChecked);
                mRefreshTxt.performClick();
            }
        });

        DebugSwitch injectSwitch = findViewById(R.id.layout_inject);
        mInjectChildLayout = findViewById(R.id.layout_inject_child);
        injectSwitch.setTitle("JS\u6ce8\u5165\u8c03\u8bd5");
        injectSwitch.changeSwitch(JsInjector.getInstance().enableJsInject());
        // The master injection switch only stores the flag and shows or hides the per-script list;
        // it does not refresh by itself.
        injectSwitch.setSwitchListener(new DebugSwitch.OnSwitchListener() {
            @Override
            public void onSwitch(boolean isChecked) {
                JsInjector.getInstance().setJsInjectable(isChecked);
                buildInjectChild(isChecked);
            }
        });
        // Brings the child list in line with the stored state when the panel opens.
        buildInjectChild(JsInjector.getInstance().enableJsInject());

        DebugSwitch appMockSwitch = findViewById(R.id.layout_app_mock);
        appMockSwitch.setTitle("AppMock\u8c03\u8bd5");
        appMockSwitch.changeSwitch(AppMockManager.getInstance().enable());
        appMockSwitch.setSwitchListener(new DebugSwitch.OnSwitchListener() {
            @Override
            public void onSwitch(boolean isChecked) {
                // AppMock is toggled without triggering a refresh.
                AppMockManager.getInstance().setEnable(isChecked);
            }
        });

        findViewById(R.id.txt_offline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An offline dialog opens only when there are debug items; a null or empty list
                // shows a toast instead.
                if (OfflineCenter.getInstance().getDebugItems() != null && OfflineCenter.getInstance().getDebugItems().size() != 0) {
                    dismiss();
                    new OfflineDebugDialog(getContext()).setOfflineInfo(OfflineCenter.getInstance().getDebugItems())
                            .show();
                } else {
                    Toast.makeText(getContext(), "\u8be5\u9875\u9762\u672a\u4f7f\u7528\u79bb\u7ebf\u5316", Toast.LENGTH_LONG)
                            .show();
                }
            }
        });

        findViewById(R.id.txt_offline_global).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                new OfflineGlobalDialog(getContext()).show();
            }
        });

        findViewById(R.id.txt_hide_debug).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a hide listener the row neither dismisses nor does anything else.
                if (mHideTxtListener != null) {
                    dismiss();
                    mHideTxtListener.onClick(v);
                }
            }
        });
    }

    public void setRefreshListener(View.OnClickListener refreshListener) {
        mRefreshListener = refreshListener;
    }

    public void setHideTxtListener(View.OnClickListener hideTxtListener) {
        mHideTxtListener = hideTxtListener;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    /**
     * Visibility always follows isChecked, but the child switches are built only once: the first
     * time the list is enabled, empty and has entries. Later toggles just hide or show the
     * existing switches. Each child gets 10 px top and bottom margins, the script label as its
     * title, and its state from enableInject(labelId). Toggling a child adds or removes that id
     * and refreshes.
     */
    private void buildInjectChild(boolean isChecked) {
        mInjectChildLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        final List<KNBConfigEntity.DebugJsInject> debugList = JsInjector.getInstance().getDebugList();
        if (isChecked && mInjectChildLayout.getChildCount() == 0 && !debugList.isEmpty()) {
            for (final KNBConfigEntity.DebugJsInject inject : debugList) {
                ViewGroup.MarginLayoutParams parentParams = new ViewGroup.MarginLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                parentParams.topMargin = parentParams.bottomMargin = 10;
                DebugSwitch injectSwitch = new DebugSwitch(getContext());
                injectSwitch.setLayoutParams(parentParams);
                injectSwitch.setTitle(inject.label);
                injectSwitch.changeSwitch(JsInjector.getInstance().enableInject(inject.labelId));
                injectSwitch.setSwitchListener(new DebugSwitch.OnSwitchListener() {
                    @Override
                    public void onSwitch(boolean isChecked) {
                        if (isChecked) {
                            JsInjector.getInstance().addInjectId(inject.labelId);
                        } else {
                            JsInjector.getInstance().removeInjectId(inject.labelId);
                        }
                        mRefreshTxt.performClick();
                    }
                });
                mInjectChildLayout.addView(injectSwitch);
            }
        }
    }
}
