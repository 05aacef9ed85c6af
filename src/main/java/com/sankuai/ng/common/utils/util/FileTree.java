/*
 * Serializable record of one file or directory: its name, size, modification time, a directory
 * flag and child trees, filled in by FileTool.loopFileTree. Both write overloads emit the fields
 * in the order that the read overloads consume them, and the child array is handled by the base
 * class helpers. Any added field therefore has to go into all four methods in the same place. Each
 * method catches any throwable and returns false, which can leave the stream or the object partly
 * written or filled.
 */
package com.sankuai.ng.common.utils.util;

import com.sankuai.ng.common.utils.util.io.DataInput;
import com.sankuai.ng.common.utils.util.io.DataOutput;
import com.sankuai.ng.commonutils.DateUtils;

/**
 * 文件信息树
 * 
 */
public class FileTree extends Saveable<FileTree> {

    /**
     * Within this class it is the receiver of readArray in both read overloads, which build the
     * child array.
     */
    public static final FileTree READER = new FileTree();

    private String   name     = "";
    private long     size     = 0;
    private long     lastTime = 0;
    private boolean  dir      = false;
    /**
     * Child entries. Null for a plain file and for a directory with no listed children.
     */
    private FileTree files[];

    @Override
    public FileTree newObject() {
        return new FileTree();
    }

    @Override
    public FileTree[] newArray(int n) {
        return new FileTree[n];
    }

    /**
     * Field order here must match read(DataInput): name, size, lastTime, dir, then the child
     * array.
     */
    @Override
    public boolean write(DataOutput out) {
        try {
            out.writeUTF(name);
            out.writeLong(size);
            out.writeLong(lastTime);
            out.writeBoolean(dir);
            super.writeSaveableArray(out, files);
            return true;
        } catch (Throwable e) {

        }
        return false;
    }

    @Override
    public boolean write(DataOutput out, int serviceVersion) {
        try {
            out.writeUTF(name);
            out.writeLong(size);
            out.writeLong(lastTime);
            out.writeBoolean(dir);
            super.writeSaveableArray(out, files, serviceVersion);
            return true;
        } catch (Throwable e) {

        }
        return false;
    }

    @Override
    public boolean read(DataInput in) {
        try {
            name = in.readUTF();
            size = in.readLong();
            lastTime = in.readLong();
            dir = in.readBoolean();
            files = READER.readArray(in);
            return true;
        } catch (Throwable e) {

        }
        return false;
    }

    /**
     * Pairs with write(DataOutput, int). It uses the same field order and passes serviceVersion to
     * the child array reader.
     */
    @Override
    public boolean read(DataInput in, int serviceVersion) {
        try {
            name = in.readUTF();
            size = in.readLong();
            lastTime = in.readLong();
            dir = in.readBoolean();
            files = READER.readArray(in, serviceVersion);
            return true;
        } catch (Throwable e) {

        }
        return false;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public boolean isDir() {
        return dir;
    }

    public void setDir(boolean dir) {
        this.dir = dir;
    }

    public FileTree[] getFiles() {
        return files;
    }

    public void setFiles(FileTree files[]) {
        this.files = files;
    }

    @Override
    public String toString() {
        return "FileTree{" + "name=" + name + ", size=" + size + ", lastTime=" + DateUtils.formatDate(lastTime) + ", dir=" + dir
                + ", files=" + files + '}';
    }

}
