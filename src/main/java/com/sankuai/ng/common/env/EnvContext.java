/*
 * Carries the settings EnvCenter.init needs: debug flag, config directory, packaged AppEnv,
 * platform type and extra network configs. It is created only through Builder, whose build() calls
 * the private constructor. That constructor throws IllegalArgumentException when the directory is
 * empty or the AppEnv or platform type is null. The setters can change these values after build
 * without any re-validation.
 */
package com.sankuai.ng.common.env;

import com.sankuai.ng.commonutils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public final class EnvContext {

    /**
     * 是否为debug环境
     */
    private boolean isDebug;

    /**
     * 保存环境配置文件的目录
     */
    private String envFile;

    /**
     * 当前的环境，有开发/测试/生产
     */
    private AppEnv appEnv;

    /**
     * 用来标记当前的平台
     */
    private PlatformType platformType;

    /**
     * 网络环境配置列表
     */
    private List<AbsNetworkEnvConfig> networkEnvConfigList;

    public boolean isDebug() {
        return isDebug;
    }

    public void setDebug(boolean debug) {
        isDebug = debug;
    }

    public String getEnvFile() {
        return envFile;
    }

    public void setEnvFile(String envFile) {
        this.envFile = envFile;
    }

    public AppEnv getAppEnv() {
        return appEnv;
    }

    public void setAppEnv(AppEnv appEnv) {
        this.appEnv = appEnv;
    }

    public PlatformType getPlatformType() {
        return platformType;
    }

    public void setPlatformType(PlatformType platformType) {
        this.platformType = platformType;
    }

    public List<AbsNetworkEnvConfig> getNetworkEnvConfigList() {
        return networkEnvConfigList;
    }

    /**
     * Same null and duplicate rule as the Builder method. EnvCenter.getEnvConfig reads this list
     * on every call, so configs added here show up in configs built afterwards.
     */
    public void addNetworkEnvConfig(AbsNetworkEnvConfig config) {
        if (config != null && !networkEnvConfigList.contains(config)) {
            networkEnvConfigList.add(config);
        }
    }

    private EnvContext(Builder builder) {
        isDebug = builder.isDebug;
        envFile = builder.envFile;
        appEnv = builder.appEnv;
        platformType = builder.platformType;
        // Takes the Builder's list by reference, not a copy, so a later addNetworkEnvConfig on the
        // same Builder also changes this context.
        networkEnvConfigList = builder.networkEnvConfigList;

        // The debug flag and the network list are not validated. The list is never null here,
        // because the Builder constructor creates it.
        if (StringUtils.isEmpty(envFile)) {
            throw new IllegalArgumentException("env file is null or blank");
        }

        if (appEnv == null) {
            throw new IllegalArgumentException("appEnv == null");
        }

        if (platformType == null) {
            throw new IllegalArgumentException("platformType == null");
        }
    }

    public static class Builder {

        /**
         * 是否为debug环境
         */
        private boolean isDebug;

        /**
         * 保存环境配置文件的目录
         */
        private String envFile;

        /**
         * 当前的环境，有开发/测试/生产
         */
        private AppEnv appEnv;

        /**
         * 用来标记当前的平台
         */
        private PlatformType platformType;

        /**
         * 网络环境配置列表
         */
        private List<AbsNetworkEnvConfig> networkEnvConfigList;

        /**
         * The list is created eagerly so that addNetworkEnvConfig and the context never see a null
         * list.
         */
        public Builder() {
            networkEnvConfigList = new ArrayList<>();
        }

        public Builder setDebug(boolean debug) {
            isDebug = debug;
            return this;
        }

        public Builder setEnvFile(String envFile) {
            this.envFile = envFile;
            return this;
        }

        public Builder setAppEnv(AppEnv appEnv) {
            this.appEnv = appEnv;
            return this;
        }

        public Builder setPlatformType(PlatformType platformType) {
            this.platformType = platformType;
            return this;
        }

        public Builder addNetworkEnvConfig(AbsNetworkEnvConfig config) {
            if (config != null && !networkEnvConfigList.contains(config)) {
                networkEnvConfigList.add(config);
            }
            return this;
        }

        /**
         * Throws IllegalArgumentException from the constructor if the env directory, appEnv or
         * platformType is missing.
         */
        public EnvContext build() {
            return new EnvContext(this);
        }
    }
}
