/*
 * Holds the process-wide current environment configuration. init reads a saved JSON config from
 * the environment directory, but keeps it only in debug builds; otherwise it builds a config from
 * the packaged AppEnv. getEnvConfig turns an AppEnv into an EnvConfig by asking each network
 * config (the built-in default, ones added here, and ones from the context) for its URL.
 * setCurrentEnv replaces the current config, writes it back to the same file and then notifies
 * listeners. As the init Javadoc says, init must run first, because the file path and platform
 * type come from mContext.
 */
package com.sankuai.ng.common.env;

import com.google.gson.Gson;
import com.sankuai.ng.common.env.bean.EnvConfig;
import com.sankuai.ng.commonutils.FileUtils;
import com.sankuai.ng.commonutils.GsonUtils;
import com.sankuai.ng.commonutils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class EnvCenter {

    private static final String TAG = "EnvCenter";

    /**
     * Joined onto the directory from EnvContext.getEnvFile(), so init and saveEnvConfig read and
     * write the same file.
     */
    private static final String FILE_NAME = "env.config";

    private EnvContext mContext;

    private EnvConfig mCurrentEnvConfig;

    /**
     * The constructor makes this a CopyOnWriteArrayList, so setCurrentEnv iterates a snapshot. A
     * listener that adds or removes listeners inside onEnvChange does not disturb the loop.
     */
    private List<OnEnvChangeListener> mEnvChangeListeners;

    /**
     * Starts with one DefaultNetworkEnvConfig. getEnvConfig copies this list before adding the
     * context's configs, so those configs are never stored here.
     */
    private List<AbsNetworkEnvConfig> mLocalNetworkEnvConfigList = new ArrayList<>();

    private EnvCenter() {
        mLocalNetworkEnvConfigList.add(new DefaultNetworkEnvConfig());
        mEnvChangeListeners = new CopyOnWriteArrayList<>();
    }

    public static EnvCenter getInstance() {
        // Holder-class idiom: the JVM initializes SINGLETON on the first call, so the instance is
        // created lazily and only once.
        return SINGLETON.INSTANCE;
    }

    /**
     * 入口，使用之前必须先调用这个方法
     *
     * @param context 环境上下文
     */
    public void init(EnvContext context) {
        if (context == null) {
            throw new IllegalArgumentException("context == null");
        }
        mContext = context;

        File file = new File(mContext.getEnvFile(), FILE_NAME);
        if (file.exists()) {
            // 如果配置文件存在
            String content = FileUtils.readFile(file);
            if (!StringUtils.isEmpty(content)) {
                try {
                    // A parse failure is only printed. mCurrentEnvConfig stays as it was, so the
                    // fallback below can still replace it.
                    mCurrentEnvConfig = GsonUtils.fromJson(content, EnvConfig.class);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        }

        // A saved choice is honoured only in debug builds. For example, with isDebug false, a file
        // naming DEV and a packaged PROD, the result is PROD.
        if (mCurrentEnvConfig == null || !mContext.isDebug()) {
            // 如果mCurrentEnvConfig为空，或者不是debug环境，使用打包时的应用环境配置
            mCurrentEnvConfig = getEnvConfig(mContext.getAppEnv());
        }
    }

    /**
     * 添加环境改变监听器
     *
     * @param onEnvChangeListener 环境改变时的监听器
     */
    public void addEnvChangeListener(OnEnvChangeListener onEnvChangeListener) {
        if (onEnvChangeListener == null) {
            return;
        }
        mEnvChangeListeners.add(onEnvChangeListener);
    }

    /**
     * 移除环境改变监听器
     *
     * @param onEnvChangeListener 环境改变时的监听器
     */
    public void removeEnvChangeListener(OnEnvChangeListener onEnvChangeListener) {
        if (onEnvChangeListener == null) {
            return;
        }
        mEnvChangeListeners.remove(onEnvChangeListener);
    }

    /**
     * 添加网络环境配置
     *
     * @param networkEnvConfig 网络环境配置
     */
    public void addNetworkEnvConfig(AbsNetworkEnvConfig networkEnvConfig) {
        // Duplicates are detected with equals. A config added after init affects only configs
        // built by later getEnvConfig calls, not the current one.
        if (networkEnvConfig != null && !mLocalNetworkEnvConfigList.contains(networkEnvConfig)) {
            mLocalNetworkEnvConfigList.add(networkEnvConfig);
        }
    }

    /**
     * 获取本地网络环境配置列表
     *
     * @return 环境配置列表
     */
    public List<EnvConfig> getLocalNetworkEnvConfig() {
        List<EnvConfig> list = new ArrayList<>();
        // Builds one entry per AppEnv constant, in declaration order.
        for (AppEnv e : AppEnv.values()) {
            list.add(getEnvConfig(e));
        }
        return list;
    }

    /**
     * 获取泳道的地址
     *
     * @param callback 回调
     */
    public void getSwimlaneNetworkEnvConfig(ISwimlaneConfigCallback callback) {
        // Asynchronous: the list arrives later through the callback, not as a return value.
        SwimlaneConfigHelper.getSwimlaneConfig(mContext.getPlatformType(), callback);
    }

    /**
     * 获取当前的环境配置，未初始化时使用生产环境的配置
     *
     * @return 当前的环境
     */
    public EnvConfig getCurrentEnvConfig() {
        if (mCurrentEnvConfig == null) {
            // Falls back to PROD and caches it, so later calls return the same instance.
            mCurrentEnvConfig = getEnvConfig(AppEnv.PROD);
        }
        return mCurrentEnvConfig;
    }

    /**
     * 设置当前的环境， 如果不为空，会写入到配置文件中 如果不为空，会回调{OnEnvChangeListener#onEnvChange}
     *
     * @param currentEnvConfig 当前的环境
     */
    public void setCurrentEnv(EnvConfig currentEnvConfig) {
        if (currentEnvConfig == null) {
            return;
        }
        // The order is store, persist, then notify, so listeners run after the file has been
        // written. Each listener receives the same instance the caller passed in.
        mCurrentEnvConfig = currentEnvConfig;
        saveEnvConfig();
        for (OnEnvChangeListener onEnvChangeListener : mEnvChangeListeners) {
            onEnvChangeListener.onEnvChange(mCurrentEnvConfig);
        }
    }

    /**
     * 保存环境的配置
     */
    private void saveEnvConfig() {
        if (mCurrentEnvConfig == null) {
            return;
        }

        Gson gson = new Gson();
        String config = gson.toJson(mCurrentEnvConfig);

        File file = new File(mContext.getEnvFile(), FILE_NAME);
        if (!file.getParentFile().exists()) {
            // Creates the whole directory chain if the environment directory does not exist yet.
            file.getParentFile().mkdirs();
        }

        // 保存到文件中
        FileUtils.writeFile(file, config, false);
    }

    /**
     * 根据应用环境生成环境配置
     */
    public EnvConfig getEnvConfig(AppEnv appEnv) {
        if (appEnv == null) {
            return null;
        }

        // 拷贝 mLocalNetworkEnvConfigList，不影响原列表
        List<AbsNetworkEnvConfig> networkEnvConfigList = new ArrayList<>(mLocalNetworkEnvConfigList);
        // 将context的设置到配置中
        if (mContext != null && mContext.getNetworkEnvConfigList() != null) {
            networkEnvConfigList.addAll(mContext.getNetworkEnvConfigList());
        }

        EnvConfig envConfig = new EnvConfig();
        envConfig.feature = appEnv.getDesc();
        envConfig.configList = new ArrayList<>();
        envConfig.appEnv = appEnv;
        for (AbsNetworkEnvConfig networkEnvConfig : networkEnvConfigList) {
            if (networkEnvConfig == null) {
                continue;
            }
            EnvConfig.Config config = new EnvConfig.Config();
            // An empty swimlane marks a packaged entry. Entries built by SwimlaneConfigHelper
            // carry the swimlane name from the server instead.
            config.swimlane = "";
            config.uniqueKey = networkEnvConfig.getUniqueKey();
            config.url = networkEnvConfig.getEnvUrl(appEnv);
            envConfig.configList.add(config);
        }
        return envConfig;
    }

    private static final class SINGLETON {

        private static final EnvCenter INSTANCE = new EnvCenter();
    }

    /**
     * 环境切换监听器，在环境切换之后被回调{@link EnvCenter#setCurrentEnv(EnvConfig)}
     */
    public interface OnEnvChangeListener {

        /**
         * 环境改变的时候会被回调
         *
         * @param currentEnvConfig 新的环境配置
         */
        void onEnvChange(EnvConfig currentEnvConfig);
    }
}
