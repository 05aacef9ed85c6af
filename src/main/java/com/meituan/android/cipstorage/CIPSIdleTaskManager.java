package com.meituan.android.cipstorage;

/** Storage upkeep that runs while the app is idle; a task stops at its next check once canceled. */
final class CIPSIdleTaskManager {
    private CIPSIdleTaskManager() {
    }

    static final class CanceledException extends RuntimeException {
        CanceledException(String task) {
            super(task + " canceled");
        }
    }

    abstract static class IdleTask {
        private volatile boolean canceled;

        abstract String taskName();

        abstract boolean isEnable(ICIPSStrategyController controller);

        public abstract void execute(ICIPSStrategyController controller);

        void cancel() {
            canceled = true;
        }

        void throwIfCanceled() {
            if (canceled) {
                throw new CanceledException(taskName());
            }
        }
    }
}
