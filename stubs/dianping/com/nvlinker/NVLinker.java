// Stand-in for the Dianping network linker (dianping.com.nvlinker): hands the network libraries the app's Context.
package dianping.com.nvlinker;

import android.content.Context;

public class NVLinker {
    private static volatile Context context;

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    /** The Context given to init, or else the running Application (null before it exists). */
    public static Context getContext() {
        Context c = context;
        if (c == null) {
            try {
                c = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            } catch (ReflectiveOperationException e) {
                c = null;
            }
        }
        return c;
    }
}
