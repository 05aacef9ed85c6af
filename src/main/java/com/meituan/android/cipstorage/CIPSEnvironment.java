/*
 * Environment settings built through Builder. Each field starts from the current CIPStorageContext
 * value when the environment is constructed. Builder setters overwrite one field and return the
 * same builder for chaining. build hands back the single instance the builder holds, so setter
 * calls after build still change an environment already returned.
 */
package com.meituan.android.cipstorage;

/**
 * CIPStorage环境配置类
 * 使用方法参考 {@link Builder}
 */
@SuppressWarnings("unused")
public final class CIPSEnvironment {

    /**
     * These defaults are read when a Builder is created, not when build is called.
     */
    boolean debug = CIPStorageContext.debug;

    ICIPRuntime runtime = CIPStorageContext.runtime;

    ICIPSStrategyController strategyController = CIPStorageContext.strategyController;

    ICIPReporter reporter = CIPStorageContext.reporter;

    private CIPSEnvironment() {

    }

    @Deprecated
    public static String longLifeProcess() {
        // Returns an empty string whatever is configured, and Builder.longLifeProcess ignores its
        // argument.
        return "";
    }

    public static boolean isDebug() {
        // Reads the static context flag, not the debug field of any built environment.
        return CIPStorageContext.debug;
    }

    public static final class Builder {

        private final CIPSEnvironment environment = new CIPSEnvironment();

        /**
         * debug 模式
         *
         * @param debug flag
         * @return Builder
         */
        public Builder debug(boolean debug) {
            environment.debug = debug;
            return this;
        }

        /**
         * 配置上报接口
         *
         * @param reporter {@link ICIPReporter}
         * @return Builder
         */
        public Builder reporter(ICIPReporter reporter) {
            environment.reporter = reporter;
            return this;
        }

        /**
         * 配置运行时接口
         *
         * @param runtime {@link ICIPRuntime}
         * @return Builder
         */
        public Builder runtime(ICIPRuntime runtime) {
            environment.runtime = runtime;
            return this;
        }

        /**
         * 配置CIPStorage执行策略的控制
         *
         * @param strategyController {@link ICIPSStrategyController}
         * @return Builder
         */
        public Builder strategyController(ICIPSStrategyController strategyController) {
            environment.strategyController = strategyController;
            return this;
        }

        public CIPSEnvironment build() {
            // Returns the same instance on every call without validation, so a setter given null
            // leaves that field null.
            return environment;
        }

        @Deprecated
        public Builder longLifeProcess(String name) {
            return this;
        }

    }

}
