/*
 * Routes messages from JavaScript to native commands across registered modules, behind an
 * authentication flag. The constructor registers the modules from five overridable getters, which
 * return null by default and are skipped, then eight built-in modules, and then creates the
 * Listener. Until the flag is set, getCommand only lets core.init and core.webviewInit through.
 * Commands for core.init get the listener, which sets the flag when the check response has status
 * 0.
 */
package com.meituan.android.mtnb;

import android.text.TextUtils;

import com.meituan.android.interfaces.JsMessage;
import com.meituan.android.interfaces.JsNativeCommand;
import com.meituan.android.interfaces.JsNativeCommandResult;
import com.meituan.android.interfaces.JsNativeModule;
import com.meituan.android.interfaces.JsNativeModuleManager;
import com.meituan.android.mtnb.basicBusiness.core.CheckAuthenticationCommand;
import com.meituan.android.mtnb.basicBusiness.proxy.BasicProxyModule;
import com.meituan.android.mtnb.basicBusiness.webview.BasicWebviewModule;
import com.meituan.android.mtnb.fingerprint.BasicFingerprintModule;
import com.meituan.android.mtnb.media.BasicMediaModule;
import com.meituan.android.mtnb.message.BasicMessageModule;
import com.meituan.android.mtnb.network.BasicNetworkModule;
import com.meituan.android.mtnb.storage.BasicStorageModule;
import com.meituan.android.mtnb.system.BasicSystemModule;

import java.util.ArrayList;
import java.util.List;

/**
 * 1.注册module
 * 2.根据message选择合适的command
 */
public abstract class JsAbstractNativeModuleManager implements JsNativeModuleManager {

    //权限认证成功
    protected boolean isAuthentication = false;

    public boolean isAuthentication() {
        return isAuthentication;
    }

    public void setAuthentication(boolean authentication) {
        isAuthentication = authentication;
    }

    /**
     * Modules are searched in the order they were added.
     */
    List<JsNativeModule> jsNativeModuleList = new ArrayList<>();

    //监听器
    Listener listener;


    public JsAbstractNativeModuleManager() {

        // Runs from the constructor, so subclass overrides of the module getters execute before
        // the subclass's own fields are initialized; listener is assigned only after all modules
        // are added.
        appendModes();

        listener = new Listener(this);
    }

    /**
     * 获得Module信息
     */
    @Override
    public List<JsNativeModule.ModuleInfo> getModuleInfo() {
        List<JsNativeModule.ModuleInfo> moduleInfoList = new ArrayList<>();
        int l = jsNativeModuleList.size();
        for (int i = 0; i < l; i++) {
            JsNativeModule module = jsNativeModuleList.get(i);
            if (module != null) {
                JsNativeModule.ModuleInfo moduleInfo = module.getInfo();
                moduleInfoList.add(moduleInfo);
            }
        }
        return moduleInfoList;
    }


    /**
     * module选择command
     * 返回当前命中的命令
     */
    @Override
    public JsNativeCommand getCommand(JsMessage msg) {

        if (msg == null) {
            return null;
        }

        String businessName = msg.getBusinessName();
        if (TextUtils.isEmpty(businessName)) {
            return null;
        }


        // Both checks call equalsIgnoreCase on the module and method names, so a message with a
        // null module name throws NullPointerException here, and a null method name throws for
        // core messages.
        if (!isInitWebview(msg) && !isCoreInit(msg) && !isAuthentication) {
            //1.没有通过权限验证
            //2.不是核心api初始化
            //3.不是webview获取基础api的请求
            return null;
        }

        JsNativeCommand jsNativeCommand = null;
        int l = jsNativeModuleList.size();

        // The loop never breaks, so when several modules support the message the command from the
        // last one is returned.
        for (int i = 0; i < l; i++) {
            JsNativeModule module = jsNativeModuleList.get(i);
            if (module != null) {
                boolean support = module.isSupport(msg);
                if (support) {
                    //可能有危险跨域调用的可能,需要对businessName进行鉴权处理
                    jsNativeCommand = module.getCommand(msg);
                }
            }
        }

        if (jsNativeCommand == null) {
            return null;
        }

        // Only core.init commands get the listener, so only their results can turn authentication
        // on.
        if (isCoreInit(msg)){
            //如果是核心api的初始化
            jsNativeCommand.addListener(listener);
        }

        return jsNativeCommand;
    }

    @Override
    public void addModule(JsNativeModule jsNativeModule) {
        if (jsNativeModule != null) {
            jsNativeModuleList.add(jsNativeModule);
        }
    }


    /**
     * Case-insensitive, so module "Core" with method "INIT" also counts.
     */
    private boolean isCoreInit(JsMessage message) {
        return message.getModuleName().equalsIgnoreCase("core") && message.getMethodName().equalsIgnoreCase("init");
    }

    private boolean isInitWebview(JsMessage message) {
        return message.getModuleName().equalsIgnoreCase("core") && message.getMethodName().equalsIgnoreCase("webviewInit");
    }

    /**
     * jsNativeModuleList 中添加新的 module
     */
    private void appendModes() {

        //核心api
        addModule(getCoreModule());

        //提供获取地理位置能力的Module
        addModule(getGeoModule());

        //提供系统分享能力的Module
        addModule(getShareModule());

        //提供支付能力的Module
        addModule(getPayModule());

        //提供账户能力的Module
        addModule(getAccountModule());

        // If one constructor throws, the modules after it are not added, while those already added
        // stay registered.
        try {
            //基础的所有api，技术类型的api

            addModule(new BasicWebviewModule());

            addModule(new BasicProxyModule());

            addModule(new BasicMediaModule());

            addModule(new BasicStorageModule());

            addModule(new BasicNetworkModule());

            addModule(new BasicSystemModule());

            addModule(new BasicFingerprintModule());

            addModule(new BasicMessageModule());

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The default null is dropped by addModule, so nothing is registered unless a subclass
     * overrides this.
     */
    @Deprecated
    protected JsNativeModule getCoreModule() {
        return null;
    }

    @Deprecated
    protected JsNativeModule getGeoModule() {
        return null;
    }

    @Deprecated
    protected JsNativeModule getShareModule() {
        return null;
    }

    @Deprecated
    protected JsNativeModule getAccountModule() {
        return null;
    }

    @Deprecated
    protected JsNativeModule getPayModule() {
        return null;
    }

    /**
     * 监听权限校验结果
     */
    class Listener implements JsNativeCommand.Listener {

        JsAbstractNativeModuleManager jsAbstractNativeModuleManager;

        Listener(JsAbstractNativeModuleManager jsAbstractNativeModuleManager) {
            this.jsAbstractNativeModuleManager = jsAbstractNativeModuleManager;
        }

        @Override
        public void onCommandResult(JsNativeCommandResult result, JsMessage msg) {

            // Results with status 12 are ignored; otherwise the data must be a
            // CheckAuthenticationResponse with status 0. This listener only ever sets the flag to
            // true, and only setAuthentication can clear it.
            if (result == null || result.getStatus() == 12) {
                return;
            }

            CheckAuthenticationCommand.CheckAuthenticationResponse resp = null;

            if (result.getData() instanceof CheckAuthenticationCommand.CheckAuthenticationResponse) {
                resp = (CheckAuthenticationCommand.CheckAuthenticationResponse) result.getData();
            }

            if (resp != null && resp.getStatus() == 0) {
                //校验成功
                jsAbstractNativeModuleManager.isAuthentication = true;
            }

        }
    }
}
