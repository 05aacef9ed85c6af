/*
 * Writes each level to the matching android.util.Log call, building the tag from the class's
 * canonical name and the given tag.
 */
package com.meituan.pos.holygrail.logger;

import android.util.Log;

@SuppressWarnings("unused")
public class AndroidLogger implements ILogger {

    @Override
    public void e(Class clazz, String tag, String message) {
        Log.e(getTag(clazz, tag), message);
    }

    @Override
    public void w(Class clazz, String tag, String message) {
        Log.w(getTag(clazz, tag), message);
    }

    @Override
    public void d(Class clazz, String tag, String message) {
        Log.d(getTag(clazz, tag), message);
    }

    @Override
    public void i(Class clazz, String tag, String message) {
        Log.i(getTag(clazz, tag), message);
    }

    @Override
    public void v(Class clazz, String tag, String message) {
        Log.v(getTag(clazz, tag), message);
    }

    private String getTag(Class clazz, String tag) {
        // The 1 and 2 in the format are minimum widths, not argument positions; e.g. class Foo in
        // package com.x with tag "net" gives "com.x.Foo :: net", and a null class pads the empty
        // name to one space.
        return String.format("%1s :: %2s", clazz == null ? "" : clazz.getCanonicalName(), tag);
    }
}
