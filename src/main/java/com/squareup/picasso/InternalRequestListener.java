/*
 * Adapts Glide's request callbacks by passing each exception or ready event, in a fixed order, to
 * an optional listener that receives the target's view, an optional crash-report listener, the
 * global Picasso.RequestMonitorDispatcher and finally an optional Picasso-side listener. Only that
 * last listener's answer goes back to Glide; without it the result is false.
 */
package com.squareup.picasso;

import android.view.View;

import com.bumptech.glide.request.target.ViewTarget;

class InternalRequestListener<T, R> implements com.bumptech.glide.request.RequestListener<T, R> {

    private MtPicassoRequestListener<T, R> mtPicassoRequestListener;

    private RequestListener<T, R> requestListener;

    private String name;

    /**
     * Filled from the constructor's third argument, while requestListener is only set later
     * through setRequestListener and may stay null.
     */
    private com.bumptech.glide.request.RequestListener<T, R> crashReportRequestLister;

    InternalRequestListener(MtPicassoRequestListener<T, R> mtPicassoRequestListener, String name , com.bumptech.glide.request.RequestListener<T, R> requestListener) {
        this.mtPicassoRequestListener = mtPicassoRequestListener;
        this.name = name;
        this.crashReportRequestLister = requestListener;
    }

    void setRequestListener(RequestListener<T, R> listener) {
        this.requestListener = listener;
    }

    @Override
    public boolean onException(Exception e, T model, com.bumptech.glide.request.target.Target<R> target, boolean isFirstResource) {

        if (mtPicassoRequestListener != null) {
            // Only a ViewTarget exposes a view, so other targets report null here; the name is
            // passed on failures only.
            View view = null;
            if (target instanceof ViewTarget) {
                view = ((ViewTarget) target).getView();
            }
            mtPicassoRequestListener.onException(e, model, view, name, isFirstResource);
        }

        if (crashReportRequestLister != null) {
            crashReportRequestLister.onException(e, model, target, isFirstResource);
        }

        // The dispatcher is called on every event, whichever listeners are set.
        Picasso.RequestMonitorDispatcher.onException(e, model, target, isFirstResource);

        if(requestListener!=null){
            // Asked last, so all other observers are told first; in Glide, true means the event
            // was handled and the target is not updated, while false leaves Glide's default
            // handling in place.
            return requestListener.onException(e, model, isFirstResource);
        }
        return false;
    }

    @Override
    public boolean onResourceReady(R resource, T model, com.bumptech.glide.request.target.Target<R> target, boolean isFromMemoryCache, boolean isFirstResource) {

        if (mtPicassoRequestListener != null) {
            View view = null;
            if (target instanceof ViewTarget) {
                view = ((ViewTarget) target).getView();
            }
            mtPicassoRequestListener.onResourceReady(resource, model, view, isFromMemoryCache, isFirstResource);
        }

        if (crashReportRequestLister != null) {
            crashReportRequestLister.onResourceReady(resource, model, target, isFromMemoryCache, isFirstResource);
        }

        Picasso.RequestMonitorDispatcher.onResourceReady(resource, model, target, isFromMemoryCache, isFirstResource);

        if(requestListener!=null){
            return requestListener.onResourceReady(resource, model, isFromMemoryCache, isFirstResource);
        }
        return false;
    }


}
