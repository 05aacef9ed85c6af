/*
 * Rotates a database image across three slot files in a sibling ".swd" directory and decides which
 * one to load. Every slot write ends with a 10-byte trailer holding a change counter, a toggle
 * flag and the slot id, and the same trailer is also written to a state file. getCurrentPath
 * accepts the slot named by the loaded state only if that slot's trailer matches it. Otherwise
 * findLastSwitch picks the slot with the highest counter and adopts its state.
 */
package com.sankuai.ng.common.utils.util.db;

import com.sankuai.ng.common.log.LogHelper;
import com.sankuai.ng.common.utils.util.FileTool;
import com.sankuai.ng.common.utils.util.io.AccessOut;
import com.sankuai.ng.commonutils.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

public class DBSwitch {

    private static final String TAG = "DBSwitch";

    /**
     * Slot count; ids run 0 to 2 and then wrap.
     */
    private static final int MAX_NUM = 3;
    private final String path;
    private final String setPath;
    private boolean switchFile;
    private final File switchDir;
    private int id = 0;
    /**
     * Bumped once per save; slots are ranked by it, and a value of 0 never wins a scan.
     */
    private long changeTime = 0;

    public DBSwitch(String dbPath) {
        path = dbPath;
        setPath = dbPath + ".swd" + File.separatorChar + "st";
        switchFile = false;
        switchDir = new File(dbPath + ".swd");
    }

    public String getPath() {
        return path;
    }

    /**
     * Increments changeTime, then lays out the trailer as the long, boolean and byte that are read
     * back elsewhere; a failed state-file write is only logged, and arr still holds the trailer.
     */
    private void save(AccessOut arr) {
        arr.reset();
        changeTime++;
        arr.writeLong(changeTime);
        arr.writeBoolean(switchFile);
        arr.write(id);
        try {
            FileTool.writeFile(new File(setPath), arr);
        } catch (Throwable e) {
            LogHelper.e(TAG, e);
        }
    }

    /**
     * Moves to the next slot without touching changeTime, e.g. id 2 becomes 3, reaches MAX_NUM and
     * wraps to 0, giving .swd/0.db.
     */
    public String switchCurrentPath() {
        switchFile = !switchFile;
        id++;
        if (id >= MAX_NUM) {
            id = 0;
        }
        switchDir.mkdirs();
        return new File(switchDir, id + ".db").getAbsolutePath();
    }

    // 读取状态并校验当前切换文件末尾记录的状态，不一致时查找最新的切换文件
    public String getCurrentPath() {
        AccessOut arr = null;
        String lastPath = path;
        try {
            // Missing, short or unreadable state leaves the fields at their current values, and
            // read errors are swallowed.
            byte[] data = FileTool.readFile(new File(path + ".st"));
            if (data != null && data.length > 9) {
                arr = new AccessOut(data);
                changeTime = arr.readLong();
                switchFile = arr.readBoolean();
                id = arr.readUnsignedByte();
            }
        } catch (Throwable e) {
        } finally {
            IOUtils.close(arr);
        }

        File swDbFile = new File(switchDir, id + ".db");
        if (swDbFile.isFile()) {
            // A slot of 9 bytes or fewer cannot hold a 10-byte trailer, so it is not checked.
            boolean dbCurrUse = swDbFile.length() <= 9;
            // dbFile文件状态可用
            if (!dbCurrUse) {
                arr = null;
                RandomAccessFile raf = null;
                String tPath = swDbFile.getAbsolutePath();
                try {
                    raf = new RandomAccessFile(tPath, "r");
                    raf.seek(raf.length() - 10);
                    byte[] bs = new byte[10];
                    raf.read(bs);
                    arr = new AccessOut(bs);
                    // Only a trailer that agrees field by field with the loaded state confirms
                    // this slot; any mismatch leaves lastPath at the base path.
                    if (changeTime == arr.readLong() && switchFile == arr.readBoolean() && id == arr.readUnsignedByte()) {
                        lastPath = tPath;
                    }
                } catch (Throwable e) {
                    LogHelper.e(TAG, e);
                } finally {
                    IOUtils.close(raf);
                    IOUtils.close(arr);
                }
            }
        }

        // There is no confirmed slot, so all slots are scanned; if none qualifies, the base path
        // is returned.
        if (lastPath.equals(path)) {
            String dbSwitchPath = findLastSwitch();
            if (dbSwitchPath != null) {
                lastPath = dbSwitchPath;
            }
        }
        String debug = "changeTime=" + changeTime + " switchFile=" + switchFile + " id=" + id + " path=" + lastPath;
        LogHelper.d(TAG, debug);
        return lastPath;
    }

    private String findLastSwitch() {
        // A plain file occupying the directory name is removed; without a directory there are no
        // slots to scan.
        if (switchDir.isFile()) {
            switchDir.delete();
        }
        if (!switchDir.isDirectory()) {
            return null;
        }
        long maxChangeTime = 0;
        File lastSwitchFile = null;
        AccessOut arr = null;
        RandomAccessFile raf = null;
        byte[] data = null;
        for (int i = 0; i < MAX_NUM; i++) {
            try {
                File switchFile = new File(switchDir.getAbsolutePath() + File.separator + i + ".db");
                // Needs the 10-byte trailer plus at least one payload byte.
                if (switchFile.isFile() && switchFile.length() >= 11) {
                    raf = new RandomAccessFile(switchFile, "r");
                    raf.seek(raf.length() - 10);
                    byte[] buf = new byte[10];
                    raf.read(buf);
                    arr = new AccessOut(buf);
                    long changeTime = arr.readLong();
                    arr.readBoolean();
                    int id = arr.readUnsignedByte();
                    // e.g. counters 5, 7 and 6 in slots 0, 1 and 2 pick slot 1; a slot whose
                    // trailer id differs from its file index is skipped.
                    if (id == i && changeTime > maxChangeTime) {
                        maxChangeTime = changeTime;
                        lastSwitchFile = switchFile;
                        data = buf;
                    }
                }
            } catch (Throwable e) {
                LogHelper.e(TAG, e);
            } finally {
                IOUtils.close(arr);
                IOUtils.close(raf);
            }
        }
        // Adopting the winner's state makes the next switchCurrentPath continue after that slot.
        if (lastSwitchFile != null) {
            AccessOut aout = new AccessOut(data);
            try {
                changeTime = aout.readLong();
                switchFile = aout.readBoolean();
                id = aout.readUnsignedByte();
            } catch (Throwable e) {
            } finally {
                IOUtils.close(aout);
            }
            return lastSwitchFile.getAbsolutePath();
        } else {
            return null;
        }
    }

    /**
     * Truncates the slot, writes the payload, then appends the fresh trailer, so a slot cut off
     * mid-write does not end in this save's trailer. The payload goes out before arr is reset
     * because data may share arr's buffer; write errors after the stream opens are dropped without
     * logging.
     */
    public void save(byte[] data, int len, String path, AccessOut arr) {
        try {
            File file = new File(path);
            if (file.isFile()) {
                file.setWritable(true);
            }
            FileOutputStream fos = new FileOutputStream(path);
            try {
                fos.write(data, 0, len);
                save(arr);
                fos.write(arr.getBuf(), 0, arr.size());
            } catch (Throwable e) {
            } finally {
                IOUtils.close(fos);
            }
        } catch (Throwable e) {
            LogHelper.e(TAG, e);
        }
    }
}
