/*
 * A debug screen for switching the backend environment (codes 0, 1 and 2 via
 * DebugManager.setDebugEnv) and the passport SDK environment (codes 0 and 1), saving a mock user
 * ID, and sending test requests and events. initView binds the views, routes the nine buttons
 * through onClick, fills the ID field from DebugManager.getMockMIS and calls restoreDebugEnv.
 * restoreDebugEnv replays the saved codes through the switch handlers with a null view, so they
 * only recolour the buttons. Given a real view, a handler saves its code, and dianping and beta
 * then update all domains, finish the activity and end the process after one second. Two toggles
 * set the delay and the half-failure flag on DebugManager.debugAgent.
 */
package com.dianping.edmobile.base.debug;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.dianping.archive.DPObject;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.edmobile.base.R;
import com.dianping.edmobile.base.app.BaseFragment;
import com.dianping.edmobile.base.debug.debugagent.DebugDomainManager;
import com.dianping.edmobile.base.mapi.BaseMAPIServiceManager;
import com.dianping.nvnetwork.NVAppMockManager;
import com.dianping.nvnetwork.NVGlobal;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.utils.ToastUtil;

import java.util.HashMap;

public class MockSettingFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Bound in initView; the nine Button fields send clicks to onClick, while the toggles and
     * misId get their own handling.
     */
    Button goDianping;
    Button goBeta;
    Button epassportOnline;
    Button epassportBeta;
    Button goMock;
    Button registeMock;
    Button registerLX;
    Button mapiTest;
    Button mockTest;
    ToggleButton mapiDelayTBtn;
    ToggleButton mapiErrorTBtn;
    EditText misId;

    public static MockSettingFragment newInstance() {
        return new MockSettingFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setting_mock;
    }

    @Override
    protected void initView(View view) {
        misId = (EditText) view.findViewById(R.id.misId);
        // Posting defers hiding the keyboard until the view is attached, because
        // hideSoftInputFromWindow needs the view's window token.
        misId.clearFocus();
        misId.post(new Runnable() {
            @Override
            public void run() {
                hideSoftInput(misId);
            }
        });

        goDianping = (Button) view.findViewById(R.id.goDianping);
        goBeta = (Button) view.findViewById(R.id.goBeta);
        goMock = (Button) view.findViewById(R.id.goMock);
        mapiDelayTBtn = (ToggleButton) view.findViewById(R.id.mapidelay);
        mapiErrorTBtn = (ToggleButton) view.findViewById(R.id.mapiError);

        epassportOnline = (Button) view.findViewById(R.id.epassportOnline);
        epassportBeta = (Button) view.findViewById(R.id.epassportBeta);
        registeMock = (Button) view.findViewById(R.id.registeMock);
        registerLX = (Button) view.findViewById(R.id.registerLX);
        mapiTest = (Button) view.findViewById(R.id.mapiTest);
        mockTest = (Button) view.findViewById(R.id.mockTest);
        goDianping.setOnClickListener(this);
        goBeta.setOnClickListener(this);
        goMock.setOnClickListener(this);
        epassportOnline.setOnClickListener(this);
        epassportBeta.setOnClickListener(this);
        registeMock.setOnClickListener(this);
        registerLX.setOnClickListener(this);
        mapiTest.setOnClickListener(this);
        mockTest.setOnClickListener(this);
        // Prefills the field with the saved mock ID so that registeMock and registerLX reuse it by
        // default.
        String debugMis = DebugManager.getMockMIS();
        misId.setText(debugMis);
        // Must run after the buttons are bound, because the handlers it calls set their text
        // colours.
        restoreDebugEnv();

        // Checked passes 5000L to setDelay and unchecked passes 0L; the toggle's starting state is
        // whatever the layout defines.
        mapiDelayTBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    DebugManager.debugAgent.setDelay(5000L);
                } else {
                    DebugManager.debugAgent.setDelay(0L);
                }
            }
        });
        mapiErrorTBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    DebugManager.debugAgent.setFailHalf(true);
                } else {
                    DebugManager.debugAgent.setFailHalf(false);
                }
            }
        });
    }

    /**
     * Passing null makes each handler recolour its button and then return before it saves anything
     * or restarts. For example, a saved debug env of 1 calls beta(null), so goBeta takes the
     * accent colour and the other two turn white. Codes outside the cases leave the colours as the
     * layout set them.
     */
    public void restoreDebugEnv() {
        switch (DebugManager.getDebugEnv()) {
            case 0:
                dianping(null);
                break;
            case 1:
                beta(null);
                break;
            case 2:
                mock(null);
                break;
            default:
                break;
        }
        switch (DebugManager.getEPassportEnv()) {
            case 0:
                epassOnline(null);
                break;
            case 1:
                epassBeta(null);
                break;
            default:
                break;
        }
    }

    /**
     * An empty ID only shows a toast. Otherwise the ID is saved, the network library's debug and
     * mock modes are turned on, and the ID is sent as the uid query parameter of the register URL,
     * with the callback reporting the outcome.
     */
    public void registeMock() {
        String misId = this.misId.getText().toString();
        if (TextUtils.isEmpty(misId)) {
            showToast("MIS ID不能为空");
        } else {
            if (!TextUtils.isEmpty(misId)) {
                DebugManager.setMockMIS(misId);
                NVGlobal.setDebug(true);
                NVAppMockManager.instance().mock(true);
                String url = "https://appmock.example/mw/register?_=0__0&uid=" + misId;
                NVAppMockManager.instance().registerMock(url, new NVAppMockManager.RegisterCallback() {
                    @Override
                    public void success() {
                        ToastUtil.show(getActivity(), "注册成功");
                    }

                    @Override
                    public void failed(String errorMsg) {
                        ToastUtil.show(getActivity(), "注册失败" + errorMsg);
                    }
                });
            }
        }
    }

    /**
     * The view argument is unused; a non-empty ID is handed to DebugManager.setLXMock.
     */
    public void registerLX(View v) {
        String misId = this.misId.getText().toString();
        if (TextUtils.isEmpty(misId)) {
            showToast("MIS ID不能为空");
        } else {
            DebugManager.setLXMock(misId);
        }
    }

    /**
     * Selects code 0 for both the debug and passport environments and points all domains at
     * ONLINE. A null view, as from restoreDebugEnv, stops after the recolouring.
     */
    public void dianping(View v) {
        goDianping.setTextColor(getResources().getColor(R.color.colorAccent));
        goBeta.setTextColor(getResources().getColor(R.color.white));
        goMock.setTextColor(getResources().getColor(R.color.white));
        if (v == null) {
            return;
        }
        DebugManager.setDebugEnv(0);
        DebugManager.setEPassportEnv(0);
        DebugDomainManager.getInstance().updateAllDomain(DebugDomainManager.DebugDomainEnv.ONLINE);
        // The toast is guarded so that an exception there cannot skip the finish and the exit that
        // follow.
        try {
            ToastUtil.show(getActivity(), "切换成功，APP即将重启");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().finish();
        }
        // The runnable runs on the main thread after 1000 ms, and System.exit(0) then ends the
        // whole process so the new settings take effect at the next start.
        goBeta.postDelayed(new Runnable() {
            @Override
            public void run() {
                System.exit(0);
            }
        }, 1000);
    }

    /**
     * Mirrors dianping with code 1 for both environments and BETA domains, including the delayed
     * process exit.
     */
    public void beta(View v) {
        goBeta.setTextColor(getResources().getColor(R.color.colorAccent));
        goDianping.setTextColor(getResources().getColor(R.color.white));
        goMock.setTextColor(getResources().getColor(R.color.white));
        if (v == null) {
            return;
        }
        DebugManager.setDebugEnv(1);
        DebugManager.setEPassportEnv(1);
        DebugDomainManager.getInstance().updateAllDomain(DebugDomainManager.DebugDomainEnv.BETA);
        try {
            ToastUtil.show(getActivity(), "切换成功，APP即将重启");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().finish();
        }
        goBeta.postDelayed(new Runnable() {
            @Override
            public void run() {
                System.exit(0);
            }
        }, 1000);
    }

    /**
     * Saves code 2 and then calls DebugManager's static restoreDebugEnv, not this fragment's
     * method; it updates no domains and does not restart.
     */
    public void mock(View v) {
        goMock.setTextColor(getResources().getColor(R.color.colorAccent));
        goBeta.setTextColor(getResources().getColor(R.color.white));
        goDianping.setTextColor(getResources().getColor(R.color.white));
        if (v == null) {
            return;
        }
        DebugManager.setDebugEnv(2);
        DebugManager.restoreDebugEnv();
    }

    /**
     * Sends a GET with fixed query parameters and caching disabled through the shared mapi
     * service, then toasts the Name field of the City object in the DPObject result. Results that
     * arrive while the activity is finishing are dropped.
     */
    public void testMock(View v) {
        Uri.Builder builder = Uri.parse("http://l.api.example/rgc.bin").buildUpon();
        builder.appendQueryParameter("accuracy", "65");
        builder.appendQueryParameter("lat", "35.309045");
        builder.appendQueryParameter("lng", "139.487763");
        builder.appendQueryParameter("maptype", "1");
        MApiRequest request = BasicMApiRequest.mapiGet(builder.build().toString(), CacheType.DISABLED);
        BaseMAPIServiceManager.mapiService().exec(request, new RequestHandler<MApiRequest, MApiResponse>() {
            @Override
            public void onRequestFinish(MApiRequest request, MApiResponse response) {
                if (getActivity() != null && getActivity().isFinishing()) {
                    return;
                }

                if (response != null) {
                    DPObject obj = (DPObject) response.result();
                    DPObject city = obj.getObject("City");
                    ToastUtil.show(getActivity(), "获得的城市名:" + city.getString("Name"));
                }
            }

            @Override
            public void onRequestFailed(MApiRequest request, MApiResponse response) {
                ToastUtil.show(getActivity(), "request fail");
            }
        });
    }

    /**
     * Sends a model-click event tagged "debug" and "mock_click" with an empty parameter map
     * through the Statistics channel.
     */
    public void textLX(View v) {
        HashMap<String, Object> labFire = new HashMap<>();
        Statistics.getChannel().writeModelClick("debug", "mock_click", labFire);
    }

    /**
     * Saves passport code 0 and calls setBetaEnv(false) on the SDK.
     */
    public void epassOnline(View v) {
        epassportOnline.setTextColor(getResources().getColor(R.color.colorAccent));
        epassportBeta.setTextColor(getResources().getColor(R.color.white));
        if (v == null) {
            return;
        }
        DebugManager.setEPassportEnv(0);
        EPassportSDK.getInstance().setBetaEnv(false);
    }

    /**
     * Saves passport code 1 and calls setEnv(1) on the SDK.
     */
    public void epassBeta(View v) {
        epassportBeta.setTextColor(getResources().getColor(R.color.colorAccent));
        epassportOnline.setTextColor(getResources().getColor(R.color.white));
        if (v == null) {
            return;
        }
        DebugManager.setEPassportEnv(1);
        EPassportSDK.getInstance().setEnv(1);
    }

    /**
     * Reacts only to request code 1. It compares just grantResults[0] with 0, the value of
     * PackageManager.PERMISSION_GRANTED, and then opens the schema held in the app_host_capture
     * string.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != 1) {
            return;
        }

        if (grantResults[0] != 0) {
            showToast("全部权限均授权才可正常使用");
            return;
        }
        DebugManager.startSchema(getActivity(), getResources().getString(R.string.app_host_capture));
    }

    @Override
    protected String title() {
        return "PAD-网络环境切换";
    }

    @Override
    protected String rightTxt() {
        return "";
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * For goDianping and goBeta, the passport handler runs first because dianping and beta end
     * with a finish and a process exit. Both environments are saved either way, since dianping and
     * beta also set the passport code.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.epassportOnline) {
            epassOnline(v);
        } else if (v.getId() == R.id.epassportBeta) {
            epassBeta(v);
        } else if (v.getId() == R.id.goDianping) {
            epassOnline(v);
            dianping(v);
        } else if (v.getId() == R.id.goBeta) {
            epassBeta(v);
            beta(v);
        } else if (v.getId() == R.id.goMock) {
            mock(v);
        } else if (v.getId() == R.id.registeMock) {
            registeMock();
        } else if (v.getId() == R.id.registerLX) {
            registerLX(v);
        } else if (v.getId() == R.id.mapiTest) {
            testMock(v);
        } else if (v.getId() == R.id.mockTest) {
            textLX(v);
        }
    }

    /**
     * 隐藏键盘
     */
    public static void hideSoftInput(View view) {
        // Uses the application context for the system service and passes flags 0. A null view or a
        // missing InputMethodManager makes it do nothing.
        if (view == null) return;

        Context context = view.getContext().getApplicationContext();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) return;

        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
