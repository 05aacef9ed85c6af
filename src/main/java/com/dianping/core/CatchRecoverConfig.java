/*
 * Holds crash-recovery settings that are fixed when the nested Builder's build() runs, except
 * autoRecover, which can still be changed afterwards. The Builder starts from defaults (no auto
 * recovery, empty schema, no class, both thread flags off) and chains setters before build(). A
 * recovery target is either a schema string or a class, never both: whichever setter runs last
 * clears the other.
 */
package com.dianping.core;

public class CatchRecoverConfig {
    private boolean autoRecover;
    private final String recoverSchema;
    private final boolean recoverInBackground;
    private final boolean recoverInSubThread;
    private final Class<?> recoverClazz;


    /**
     * Copies the builder's current values, so later changes to the same Builder do not reach this
     * instance.
     */
    private CatchRecoverConfig(Builder builder) {
        this.autoRecover = builder.autoRecover;
        this.recoverSchema = builder.recoverSchema;
        this.recoverInBackground = builder.recoverInBackground;
        this.recoverInSubThread = builder.recoverInSubThread;
        this.recoverClazz = builder.recoverClazz;
    }

    public boolean isAutoRecover() {
        return autoRecover;
    }

    /**
     * The only setter on the built object; every other field is final.
     */
    public void setAutoRecover(boolean autoRecover) {
        this.autoRecover = autoRecover;
    }

    public String getRecoverSchema() {
        return recoverSchema;
    }

    public boolean isRecoverInBackground() {
        return recoverInBackground;
    }

    public boolean isRecoverInSubThread() {
        return recoverInSubThread;
    }

    public Class<?> getRecoverClazz() {
        return recoverClazz;
    }

    public static class Builder {
        private boolean autoRecover = false;
        private String recoverSchema = "";
        private boolean recoverInBackground = false;
        private boolean recoverInSubThread = false;
        private Class<?> recoverClazz = null;

        public Builder setAutoRecovery(boolean autoRecovery) {
            autoRecover = autoRecovery;
            return this;
        }

        public Builder setRecoverSchema(String schema) {
            recoverSchema = schema;
            // Setting a schema clears any class set earlier. For example,
            // setRecoverClazz(X).setRecoverSchema("s") ends with recoverClazz null.
            recoverClazz = null;
            return this;
        }

        public Builder recoverInBackground(boolean inBackground) {
            recoverInBackground = inBackground;
            return this;
        }

        public Builder recoverInSubThread(boolean inSubThread) {
            recoverInSubThread = inSubThread;
            return this;
        }

        public Builder setRecoverClazz(Class<?> clazz) {
            recoverClazz = clazz;
            // Setting a class nulls the schema, so getRecoverSchema() then returns null rather
            // than the default empty string.
            recoverSchema = null;
            return this;
        }

        /**
         * Each call makes a new config from the builder's state at that moment, so one Builder can
         * produce several configs.
         */
        public CatchRecoverConfig build() {
            return new CatchRecoverConfig(this);
        }
    }
}
