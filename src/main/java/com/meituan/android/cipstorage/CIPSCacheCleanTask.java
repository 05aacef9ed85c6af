/*
 * Idle task that deletes cache files whose last time is at least a controller-set interval away
 * from now, first under the internal cache root and then under the external one. The controller's
 * flag enables it. Cancellation is checked before each root and before each subdirectory, and each
 * root reports its own deleted total.
 */
package com.meituan.android.cipstorage;

import java.io.File;
import java.util.Map;

final class CIPSCacheCleanTask extends CIPSIdleTaskManager.IdleTask {
    @Override
    String taskName() {
        return "clean.cache";
    }

    @Override
    boolean isEnable(ICIPSStrategyController controller) {
        return controller.enableCacheClean();
    }

    @Override
    public void execute(ICIPSStrategyController controller) {
        throwIfCanceled();
        final long now = System.currentTimeMillis();
        long interval = controller.cacheCleanMinInterval();
        String innerCacheDir = CIPUtil.cacheRootPath(false);
        new CacheCleaner(now, innerCacheDir, interval).startClean();
        throwIfCanceled();
        String externalCacheDir = CIPUtil.cacheRootPath(true);
        new CacheCleaner(now, externalCacheDir, interval).startClean();
    }

    private class CacheCleaner {
        private final long nowSec;
        private final String root;
        private final long cleanMinInterval;

        private CacheCleaner(long nowMillis, String root, long cleanMinInterval) {
            // Kept in seconds so it can be subtracted from fileInfo.lastTime() and compared with
            // cleanMinInterval.
            nowSec = nowMillis / 1000;
            this.root = root;
            this.cleanMinInterval = cleanMinInterval;
        }

        void startClean() {
            // A one-element array lets the anonymous observer add to a total that is read after
            // scan returns.
            final long delSize[] = new long[]{0};
            File file = new File(root);
            CIPSScanner.scan(file, new CIPSScanner.ScanObserver() {
                @Override
                public boolean isScanDir(File subDir) {
                    // Returning true descends into every subdirectory, and the cancel check runs
                    // before each one.
                    throwIfCanceled();
                    return true;
                }

                @Override
                public void onDirScanOver(File dir, Map<File, CIPSFileInfo> files) {
                    for (Map.Entry<File, CIPSFileInfo> entry : files.entrySet()) {
                        CIPSFileInfo fileInfo = entry.getValue();
                        // Math.abs also treats a last time in the future as old. For example,
                        // nowSec 1000, lastTime 400 and interval 600 give 600, which is not below
                        // 600, so the file is deleted.
                        long intervalSec = Math.abs(nowSec - fileInfo.lastTime());
                        if (intervalSec < cleanMinInterval) continue;
                        File subFile = entry.getKey();
                        // The length is read before the delete, since a deleted file reports zero.
                        delSize[0] += subFile.length();
                        subFile.delete();
                    }
                }
            });
            CIPStorageContext.reportCleanRecord("cache", delSize[0], null);
        }
    }

}
