/*
 * Wraps a Glide 3 DrawableRequestBuilder: most setters write straight into that builder, while
 * transformations and the caller's listener are held until an into call. Each into first runs
 * prepare, which installs the collected transformations and a Listener that forwards to the
 * caller's listener and records whether the image came from memory, disk or network. The into
 * variants then adapt Glide's target callbacks to an ImageView, a PicassoDrawableTarget (results
 * wrapped as PicassoDrawable) or a bitmap Target. They pass along the LoadedFrom noted by the
 * Listener, which Glide informs before the target.
 */
package com.squareup.picasso;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds one image request and hands it to Glide 3 when into() is called. Bitmap transformations
 * (centerCrop, fitCenter, transform) are applied in the order they were added.
 */
public class RequestCreator {

    /**
     * Used only to build Glide transformations, whose constructors take a Context in Glide 3.
     */
    private final Context context;
    /**
     * Setters write into this builder at once, so calls made after into() do not change a load
     * that has already started.
     */
    private final DrawableRequestBuilder request;
    /**
     * Kept apart so that prepare can hand all of them to Glide in one call, in the order added:
     * centerCrop() followed by transform(t) crops first and then runs t.
     */
    private final List<com.bumptech.glide.load.Transformation<Bitmap>> transformations = new ArrayList<>();
    /**
     * Read only by prepare, so it must be set before into() to take part in the load.
     */
    private RequestListener listener;

    RequestCreator(Context context, DrawableRequestBuilder request) {
        this.context = context;
        this.request = request;
    }

    public RequestCreator override(int width, int height) {
        request.override(width, height);
        return this;
    }

    public RequestCreator placeholder(int resId) {
        request.placeholder(resId);
        return this;
    }

    public RequestCreator placeholder(Drawable drawable) {
        request.placeholder(drawable);
        return this;
    }

    public RequestCreator error(int resId) {
        request.error(resId);
        return this;
    }

    public RequestCreator error(Drawable drawable) {
        request.error(drawable);
        return this;
    }

    public RequestCreator centerCrop() {
        transformations.add(new com.bumptech.glide.load.resource.bitmap.CenterCrop(context));
        return this;
    }

    public RequestCreator fitCenter() {
        transformations.add(new com.bumptech.glide.load.resource.bitmap.FitCenter(context));
        return this;
    }

    /** Glide 3 has no centre-inside: fit-centre likewise keeps the whole image inside the bounds. */
    public RequestCreator centerInside() {
        return fitCenter();
    }

    public RequestCreator priority(Picasso.Priority priority) {
        // Relies on the two enums sharing constant names: HIGH becomes the string "HIGH" and then
        // Glide's HIGH.
        request.priority(com.bumptech.glide.Priority.valueOf(priority.name()));
        return this;
    }

    public RequestCreator transform(Transformation transformation) {
        // Adapts the fork's Transformation so that Glide can run it and use its key for caching.
        transformations.add(new GlideTransformation(context, transformation));
        return this;
    }

    public RequestCreator diskCacheStrategy(DiskCacheStrategy strategy) {
        // Each constant carries the Glide strategy it stands for, so no mapping is needed here.
        request.diskCacheStrategy(strategy.glideStrategy);
        return this;
    }

    public RequestCreator listener(RequestListener listener) {
        this.listener = listener;
        return this;
    }

    public void into(ImageView imageView) {
        // prepare must run before into, because Glide takes the transformations and listener from
        // the builder when the request is built.
        prepare();
        request.into(imageView);
    }

    public void into(final PicassoDrawableTarget target) {
        final Listener state = prepare();
        SimpleTarget<GlideDrawable> glideTarget = new SimpleTarget<GlideDrawable>() {
            @Override
            public void onLoadStarted(Drawable placeholder) {
                target.onLoadStarted(placeholder);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                target.onLoadFailed(e, errorDrawable);
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
                target.onLoadCleared(placeholder);
            }

            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                // state.loadedFrom is already set here, because Glide calls the request listener
                // before the target. The drawable passed on is null when wrap meets neither a GIF
                // nor a bitmap drawable.
                target.onResourceReady(wrap(resource), state.loadedFrom);
            }
        };
        // The Picasso target receives the Glide target before the load starts.
        target.setTarget(glideTarget);
        request.into(glideTarget);
    }

    /** The target gets a bitmap: a GIF gives its first frame. */
    public void into(final Target target) {
        final Listener state = prepare();
        request.into(new SimpleTarget<GlideDrawable>() {
            @Override
            public void onLoadStarted(Drawable placeholder) {
                target.onPrepareLoad(placeholder);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                // The exception is dropped, because Target only receives the error drawable.
                target.onBitmapFailed(errorDrawable);
            }

            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                Bitmap bitmap = null;
                // A still image yields its bitmap and a GIF its first frame; any other drawable
                // type is reported as a failure with no error drawable.
                if (resource instanceof GlideBitmapDrawable) {
                    bitmap = ((GlideBitmapDrawable) resource).getBitmap();
                } else if (resource instanceof GifDrawable) {
                    bitmap = ((GifDrawable) resource).getFirstFrame();
                }
                if (bitmap != null) {
                    target.onBitmapLoaded(bitmap, state.loadedFrom);
                } else {
                    target.onBitmapFailed(null);
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private Listener prepare() {
        // An empty list leaves the builder's transformation settings untouched.
        if (!transformations.isEmpty()) {
            request.bitmapTransform(transformations.toArray(new com.bumptech.glide.load.Transformation[0]));
        }
        // Each into call gets a new Listener, so its loadedFrom describes this load only.
        Listener state = new Listener(listener);
        request.listener(state);
        return state;
    }

    static PicassoDrawable wrap(GlideDrawable drawable) {
        // getCurrent gives the drawable actually being shown, and that is the one tested and
        // wrapped.
        Drawable current = drawable.getCurrent();
        if (current instanceof GifDrawable) {
            return new GifWrapper((GifDrawable) current);
        }
        if (current instanceof GlideBitmapDrawable) {
            return new BitmapWrapper((GlideBitmapDrawable) current);
        }
        return null;
    }

    /** Tells the caller's listener and notes where the image came from. */
    private static class Listener implements com.bumptech.glide.request.RequestListener<Object, GlideDrawable> {
        private final RequestListener listener;
        /**
         * Holds NETWORK until onResourceReady classifies the result.
         */
        Picasso.LoadedFrom loadedFrom = Picasso.LoadedFrom.NETWORK;

        Listener(RequestListener listener) {
            this.listener = listener;
        }

        @SuppressWarnings("unchecked")
        @Override
        public boolean onException(Exception e, Object model, com.bumptech.glide.request.target.Target<GlideDrawable> target, boolean isFirstResource) {
            // Returns false when there is no caller listener, which lets Glide go on to tell the
            // target and show the error drawable.
            return listener != null && listener.onException(e, model, isFirstResource);
        }

        @SuppressWarnings("unchecked")
        @Override
        public boolean onResourceReady(GlideDrawable resource, Object model, com.bumptech.glide.request.target.Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
            // A memory-cache hit is MEMORY. Otherwise a model whose uri string starts with "http"
            // (https included) is NETWORK, and anything else, including a null uri string, is
            // DISK. So an http image read from Glide's disk cache still reports NETWORK.
            if (isFromMemoryCache) {
                loadedFrom = Picasso.LoadedFrom.MEMORY;
            } else {
                String uri = PicassoUtil.getUriString(model);
                loadedFrom = uri != null && uri.startsWith("http") ? Picasso.LoadedFrom.NETWORK : Picasso.LoadedFrom.DISK;
            }
            // The caller sees the resource as a PicassoDrawable, and a true return keeps Glide
            // from delivering the image to the target.
            return listener != null && listener.onResourceReady(wrap(resource), model, isFromMemoryCache, isFirstResource);
        }
    }

    /** Runs a fork transformation inside Glide, with the size Glide asks for. */
    private static class GlideTransformation extends com.bumptech.glide.load.resource.bitmap.BitmapTransformation {
        private final Transformation transformation;

        GlideTransformation(Context context, Transformation transformation) {
            super(context);
            this.transformation = transformation;
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            // The fork's BitmapTransformation receives Glide's target size first; any other
            // Transformation sees only the source bitmap.
            if (transformation instanceof BitmapTransformation) {
                ((BitmapTransformation) transformation).setOutWidthHeight(outWidth, outHeight);
            }
            return transformation.transform(toTransform);
        }

        @Override
        public String getId() {
            // Glide builds its cache keys from this id, so two transformations with equal key()
            // share cached results.
            return transformation.key();
        }
    }

    /** Shows a Glide bitmap drawable; the wrapper being drawn takes over its redraw callbacks. */
    private static class BitmapWrapper extends PicassoBitmapDrawable implements Drawable.Callback {
        private final GlideBitmapDrawable wrapped;

        BitmapWrapper(GlideBitmapDrawable wrapped) {
            // wrapped is assigned before setBounds because setBounds may call onBoundsChange,
            // which uses it. Empty bounds on the wrapped drawable trigger no call, since they
            // equal the wrapper's default bounds.
            this.wrapped = wrapped;
            setBounds(wrapped.getBounds());
        }

        @Override
        public Bitmap getBitmap() {
            return wrapped.getBitmap();
        }

        @Override
        public void draw(Canvas canvas) {
            // Taking the callback at draw time routes the wrapped drawable's invalidate and
            // schedule requests through this wrapper to whatever holds it. Checking first avoids
            // setting it again on every draw.
            if (wrapped.getCallback() != this) {
                wrapped.setCallback(this);
            }
            wrapped.draw(canvas);
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            // Keeps the wrapped drawable's bounds equal to the wrapper's, because draw paints the
            // wrapped one.
            wrapped.setBounds(bounds);
        }

        @Override
        public void setAlpha(int alpha) {
            wrapped.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            wrapped.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return wrapped.getOpacity();
        }

        @Override
        public int getIntrinsicWidth() {
            return wrapped.getIntrinsicWidth();
        }

        @Override
        public int getIntrinsicHeight() {
            return wrapped.getIntrinsicHeight();
        }

        @Override
        public boolean isAnimated() {
            return wrapped.isAnimated();
        }

        @Override
        public void setLoopCount(int loopCount) {
            wrapped.setLoopCount(loopCount);
        }

        @Override
        public void start() {
            wrapped.start();
        }

        @Override
        public void stop() {
            wrapped.stop();
        }

        @Override
        public boolean isRunning() {
            return wrapped.isRunning();
        }

        @Override
        public void invalidateDrawable(Drawable who) {
            // A redraw request from the wrapped drawable becomes a redraw of the wrapper, whose
            // own callback is the holder.
            invalidateSelf();
        }

        @Override
        public void scheduleDrawable(Drawable who, Runnable what, long when) {
            // Timing requested by the wrapped drawable is scheduled through the wrapper's own
            // callback.
            scheduleSelf(what, when);
        }

        @Override
        public void unscheduleDrawable(Drawable who, Runnable what) {
            unscheduleSelf(what);
        }
    }

    /** Shows a Glide GIF; the wrapper being drawn takes over its frame callbacks. */
    private static class GifWrapper extends PicassoGifDrawable implements Drawable.Callback {
        private final GifDrawable wrapped;

        GifWrapper(GifDrawable wrapped) {
            this.wrapped = wrapped;
            // wrapped is assigned first for the same reason as in BitmapWrapper: setBounds may
            // reach onBoundsChange.
            setBounds(wrapped.getBounds());
        }

        @Override
        public int getFrameCount() {
            return wrapped.getFrameCount();
        }

        @Override
        public Bitmap getFirstFrame() {
            return wrapped.getFirstFrame();
        }

        @Override
        public byte[] getData() {
            return wrapped.getData();
        }

        @Override
        public void draw(Canvas canvas) {
            // Taking the callback makes each new GIF frame's invalidate reach the holder through
            // this wrapper.
            if (wrapped.getCallback() != this) {
                wrapped.setCallback(this);
            }
            wrapped.draw(canvas);
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            // Keeps the GIF drawn at the wrapper's bounds.
            wrapped.setBounds(bounds);
        }

        @Override
        public void setAlpha(int alpha) {
            wrapped.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            wrapped.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return wrapped.getOpacity();
        }

        @Override
        public int getIntrinsicWidth() {
            return wrapped.getIntrinsicWidth();
        }

        @Override
        public int getIntrinsicHeight() {
            return wrapped.getIntrinsicHeight();
        }

        @Override
        public boolean isAnimated() {
            return wrapped.isAnimated();
        }

        @Override
        public void setLoopCount(int loopCount) {
            wrapped.setLoopCount(loopCount);
        }

        @Override
        public void start() {
            wrapped.start();
        }

        @Override
        public void stop() {
            wrapped.stop();
        }

        @Override
        public boolean isRunning() {
            return wrapped.isRunning();
        }

        @Override
        public void invalidateDrawable(Drawable who) {
            // Each frame change of the GIF becomes a redraw of the wrapper.
            invalidateSelf();
        }

        @Override
        public void scheduleDrawable(Drawable who, Runnable what, long when) {
            // The GIF's frame timing runs through the wrapper's callback.
            scheduleSelf(what, when);
        }

        @Override
        public void unscheduleDrawable(Drawable who, Runnable what) {
            unscheduleSelf(what);
        }
    }
}
