package com.squareup.picasso;

import android.content.Context;
import android.util.Log;

import com.bumptech.glide.PicassoBase;
import com.bumptech.glide.RequestManager;
import com.squareup.picasso.model.PicassoConfig;

/**
 * Picasso-style entry point of the Glide-3-based fork: requests are built by RequestCreator and
 * loaded by Glide 3.
 */
public class Picasso extends PicassoBase {

    /** Where a delivered image came from. */
    public enum LoadedFrom {
        MEMORY, DISK, NETWORK
    }

    /** Request priority, mapped one to one onto Glide's priorities. */
    public enum Priority {
        LOW, NORMAL, HIGH, IMMEDIATE
    }

    /** Image request monitoring: failures are logged locally; nothing is reported. */
    static final class RequestMonitorDispatcher {
        private static final String TAG = "PicassoMonitor";

        private RequestMonitorDispatcher() {
        }

        static void onException(Exception e, Object model, com.bumptech.glide.request.target.Target target, boolean isFirstResource) {
            Log.w(TAG, "load failed: " + model, e);
        }

        static void onResourceReady(Object resource, Object model, com.bumptech.glide.request.target.Target target, boolean isFromMemoryCache, boolean isFirstResource) {
            Log.d(TAG, "loaded " + model + (isFromMemoryCache ? " from memory" : ""));
        }
    }

    private static Context appContext;

    private Picasso(Context context) {
        super(context);
    }

    public static void init(Context context) {
        init(context, null);
    }

    /**
     * Keeps the application context and sets up Glide. Glide 3 sizes its disk cache when it is first
     * built, so the config's disk cache size is not applied.
     */
    public static synchronized void init(Context context, PicassoConfig picassoConfig) {
        appContext = context.getApplicationContext();
        glideInstanceInit(appContext);
    }

    /** Requests made through the returned instance follow the lifecycle of the given context (Glide.with). */
    public static Picasso with(Context context) {
        if (appContext == null) {
            init(context);
        }
        return new Picasso(context);
    }

    RequestManager getGlideRequestManager(Context context) {
        return getRequestManager(context);
    }

    /** model: a String url or path, Uri, File, resource id (Integer) or byte[]. */
    public RequestCreator load(Object model) {
        return new RequestCreator(context, PicassoUtil.getDrawableTypeRequest(this, context, model));
    }
}
