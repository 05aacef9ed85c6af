/*
 * Base class for native modules that answer messages from JavaScript. Subclasses give the business
 * name, module name and version, and register command classes by name in onInit through
 * addCommand. getCommand creates a fresh command from the registered class for each message that
 * matches, and isSupport checks the business name before deferring to getCommand.
 */
package com.meituan.android.mtnb;

import android.text.TextUtils;

import com.meituan.android.interfaces.JsMessage;
import com.meituan.android.interfaces.JsNativeCommand;
import com.meituan.android.interfaces.JsNativeModule;

import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

public abstract class JsAbstractModule implements JsNativeModule {

    JsNativeModule.ModuleInfo info = new JsNativeModule.ModuleInfo();

    //容纳当前Module的所有jsNativeCommand
    protected Map<String, Class<? extends JsNativeCommand>> commandMap;


    /**
     * The abstract getters run before any subclass field initializers, so they should return
     * values that need no subclass state; commandMap must exist before onInit because addCommand
     * ignores calls while it is null.
     */
    public JsAbstractModule() throws Exception {
        info.setBusinessName(getBusinessName());
        info.setVersion(getVersion());
        info.setName(getCurrentName());
        commandMap = new HashMap<>();
        onInit();
    }

    /**
     * 初始化
     */
    protected abstract void onInit() throws Exception;

    /**
     * 获得当前业务名称
     */
    protected abstract String getBusinessName();

    /**
     * 获得Module名称
     */
    protected abstract String getCurrentName();

    /**
     * 获得版本号
     */
    protected abstract String getVersion();

    /**
     * 获得当前module的的信息
     */
    @Override
    public ModuleInfo getInfo() {
        return info;
    }

    /**
     * 判断 当前 Module 是否支持 当前 command 请求
     * 1.businessName 相同
     * 2. moduleName 相同
     * 3. command 命中
     */
    @Override
    public boolean isSupport(JsMessage msg) {

        // A null message or a different business name gives false; TextUtils.equals treats two
        // null names as equal.
        if (msg != null) {

            String businessName = msg.getBusinessName();

            if (TextUtils.equals(businessName,getBusinessName())) {

                JsNativeCommand command = getCommand(msg);

                return command != null;
            }

        }

        return false;
    }


    /**
     * 查找 Command
     */
    @Override
    public JsNativeCommand getCommand(JsMessage msg) {

        if (commandMap == null || msg == null) {
            return null;
        }

        String moduleName = msg.getModuleName();//todo 原始信息请求的module,可能有别名的情况
        // A null or empty module name matches any module, and the comparison ignores case, so
        // "Core" matches "core".
        if (TextUtils.isEmpty(moduleName) || moduleName.equalsIgnoreCase(getCurrentName())) {
            String commandName = msg.getMethodName();//todo 原始信息请求的command,可能别名的情况
            if (!TextUtils.isEmpty(commandName)) {
                Class<? extends JsNativeCommand> cls = commandMap.get(commandName);
                try {
                    if (cls != null) {
                        // Needs a no-arg constructor; if it is missing or throws, the stack trace
                        // is printed and null is returned.
                        Constructor<? extends JsNativeCommand> constructor = cls.getDeclaredConstructor();
                        constructor.setAccessible(true);
                        if (constructor != null) {
                            return constructor.newInstance();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        return null;
    }

    /**
     * 添加Command
     */
    public synchronized void addCommand(String commandId,Class<? extends JsNativeCommand> jsNativeCommandClass) throws Exception{
        // A null or empty id or a null class is ignored silently, an abstract class throws, and an
        // id already present has its class replaced.
        if (commandMap != null && !TextUtils.isEmpty(commandId) && jsNativeCommandClass != null) {
            if (Modifier.isAbstract(jsNativeCommandClass.getModifiers())) {
                throw new IllegalStateException("The command class [" + jsNativeCommandClass.toString() + "] you want to register cant not be abstract");
            } else {
                commandMap.put(commandId, jsNativeCommandClass);
            }
        }
    }

}
