/*
 * Holds a mode and a debug flag that outside code can only read, built through the nested Builder
 * because the constructor is private. The constructor and the Builder both start from the same
 * static defaults, AUTOMATIC and false.
 */
package com.meituan.android.common.metricx.bytehook;

public class ByteHookConfig {
    /**
     * Package-private so build can assign them after the private constructor fills in the
     * defaults.
     */
    Mode mode;
    boolean debug;

    private static final Mode defaultMode = Mode.AUTOMATIC;
    private static final boolean defaultDebug = false;

    private ByteHookConfig() {
        this.mode = defaultMode;
        this.debug = defaultDebug;
    }

    public Mode getMode() {
        return this.mode;
    }

    public boolean getDebug() {
        return this.debug;
    }

    public enum Mode {
        AUTOMATIC(0),
        MANUAL(1);

        /**
         * Numeric code for each mode, 0 for AUTOMATIC and 1 for MANUAL, readable only within this
         * package.
         */
        private final int value;

        Mode(int value) {
            this.value = value;
        }

        int getValue() {
            return this.value;
        }
    }

    public static class Builder {

        private Mode mode;
        private boolean debug;

        public Builder() {
            this.mode = defaultMode;
            this.debug = defaultDebug;
        }

        /**
         * Accepts null without checking, and build passes it on as the mode.
         */
        public Builder setMode(Mode mode) {
            this.mode = mode;
            return this;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public ByteHookConfig build() {
            // Each build creates a fresh config, so one Builder can produce several independent
            // instances.
            ByteHookConfig config = new ByteHookConfig();
            config.mode = this.mode;
            config.debug = this.debug;
            return config;
        }
    }
}
