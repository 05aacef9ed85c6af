/*
 * Wraps a Glide request and passes every Request method through to it unchanged. Callers hold the
 * proxy, while code in this package can get the underlying request back through getRequest.
 */
package com.squareup.picasso;

public final class RequestProxy implements com.bumptech.glide.request.Request {

    private com.bumptech.glide.request.Request request;

    /**
     * Every forwarding method dereferences the wrapped request, so it must be non-null.
     */
    public RequestProxy(com.bumptech.glide.request.Request request) {
        this.request = request;
    }

    @Override
    public void begin() {
        request.begin();
    }

    @Override
    public void pause() {
        request.pause();
    }

    @Override
    public void clear() {
        request.clear();
    }

    @Override
    public boolean isPaused() {
        return request.isPaused();
    }

    @Override
    public boolean isRunning() {
        return request.isRunning();
    }

    @Override
    public boolean isComplete() {
        return request.isComplete();
    }

    @Override
    public boolean isResourceSet() {
        return request.isResourceSet();
    }

    @Override
    public boolean isCancelled() {
        return request.isCancelled();
    }

    @Override
    public boolean isFailed() {
        return request.isFailed();
    }

    @Override
    public void recycle() {
        request.recycle();
    }

    /**
     * Package-private, so only this package can unwrap the proxy to Glide's request.
     */
    com.bumptech.glide.request.Request getRequest() {
        return request;
    }
}
