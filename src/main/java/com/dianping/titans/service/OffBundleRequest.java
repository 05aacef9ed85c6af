package com.dianping.titans.service;

/**
 * A request to bring a scope's offline bundle up to date; with autoRegister the bundle's service
 * configs are registered for the scope (and the scope unregistered when the update fails).
 */
public final class OffBundleRequest {
    final String scope;
    String group;
    final boolean autoRegister;
    final IRequestListener listener;
    boolean isDiffUpdate;
    long downloadSize;

    /**
     * @param group the bundle group; "default" when empty
     */
    public OffBundleRequest(String scope, String group, boolean autoRegister, IRequestListener listener) {
        this.scope = scope;
        this.group = group;
        this.autoRegister = autoRegister;
        this.listener = listener;
    }

    public interface IRequestListener {
        /**
         * @param e null when the bundle is up to date; otherwise why not (a SWException or a network error)
         */
        void onFinished(OffBundleRequest request, Throwable e);
    }
}
