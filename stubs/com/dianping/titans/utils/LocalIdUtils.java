// Stand-in for the Titans web-container library (com.dianping.titans.utils): local ids, the strings a web page gets in
// place of a local file's path ("localid://" + absolute path).
package com.dianping.titans.utils;

import android.net.Uri;

import java.io.File;

public class LocalIdUtils {
    private static final String PREFIX = "localid://";

    public static class Builder {
        private final String path;

        public Builder(File file) {
            this.path = file.getAbsolutePath();
        }

        public Builder(Uri uri) {
            this.path = uri == null ? null : uri.getPath();
        }

        /** The local id, or null without a path. */
        public String build() {
            return path == null ? null : PREFIX + path;
        }
    }

    public static boolean isValid(String localId) {
        return localId != null && localId.startsWith(PREFIX) && localId.length() > PREFIX.length();
    }

    public static File getFile(String localId) {
        return isValid(localId) ? new File(localId.substring(PREFIX.length())) : null;
    }
}
