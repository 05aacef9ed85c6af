/*
 * Wraps one private SharedPreferences file with string and long reads and writes; subclasses
 * choose the file name.
 */
package mt.protectinl;

import android.content.Context;
import android.content.SharedPreferences;

import mt.protect.MTProtectSkip;

@MTProtectSkip
public class BaseFileStore {
    protected Context mContext = null;

    private String mPath = null;

    private SharedPreferences settings = null;

    protected BaseFileStore(Context context, String path) {
        if (context != null) {
            mContext = context;
        }
        if (path != null && !path.equals("")) {
            mPath = path;
        }
        // The file is opened with the path argument exactly as given.
        settings = mContext.getSharedPreferences(path, Context.MODE_PRIVATE);
    }

    /**
     * Writes are synchronized and use apply, which updates memory at once and saves to disk in the
     * background.
     */
    protected synchronized void writeString(String key, String value) {
        if (null == settings) {
            return;
        }
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.apply();
    }

    protected synchronized void writeLong(String key, Long value) {
        if (null == settings) {
            return;
        }
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    protected String readString(String key) {
        if (null == settings) {
            return null;
        }
        return settings.getString(key, null);
    }

    /**
     * A missing key yields -1, which cannot be told apart from a stored -1.
     */
    protected long readLong(String key) {
        if (null == settings) {
            return -1;
        }
        return settings.getLong(key, -1);
    }
}
