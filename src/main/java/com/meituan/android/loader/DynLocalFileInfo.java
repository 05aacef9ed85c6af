/*
 * Mutable data holder for a local file's name, type, path, size and bundle versions.
 */
package com.meituan.android.loader;

public class DynLocalFileInfo {
    public String bundleVersion;
    public long localFileSize;
    public String localPath;
    public String localPathBundleVersion;
    public String name;
    public int type;
}
