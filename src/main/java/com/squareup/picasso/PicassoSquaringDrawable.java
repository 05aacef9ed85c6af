/*
 * Wraps another PicassoDrawable and forwards drawing, bounds, alpha, filters, callbacks,
 * scheduling and animation calls to it, while reporting a fixed side length as both intrinsic
 * width and height. The side and the wrapped drawable's constant state live in a nested State,
 * which getConstantState hands out so newDrawable can build a copy that rebuilds its own wrapped
 * drawable. mutate gives an instance its own State once. Without a wrapped drawable the forwarding
 * methods return defaults.
 */
package com.squareup.picasso;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class PicassoSquaringDrawable extends PicassoDrawable {

    /**
     * Shared with every drawable built from the same State until mutate replaces it with a copy.
     */
    private State state;
    /**
     * Set after the first successful mutate so later calls return at once.
     */
    private boolean mutated;
    private PicassoDrawable wrapped;

    public PicassoSquaringDrawable(PicassoDrawable wrapped, int side) {
        // wrapped must not be null, since its constant state is read here; side is what both
        // intrinsic size getters report, e.g. side 200 gives a 200 by 200 intrinsic size whatever
        // the wrapped image measures.
        this(new State(wrapped.getConstantState(), side), wrapped, null /*res*/);
    }

    protected PicassoSquaringDrawable(State state, PicassoDrawable wrapped, Resources res) {
        this.state = state;

        // A null wrapped, as State.newDrawable passes, means a fresh drawable is made from the
        // saved constant state, with the given resources when there are any; the result must be a
        // PicassoDrawable or the cast throws.
        if (wrapped == null) {
            if (res != null) {
                this.wrapped = (PicassoDrawable)state.wrapped.newDrawable(res);
            } else {
                this.wrapped = (PicassoDrawable)state.wrapped.newDrawable();
            }
        } else {
            this.wrapped = wrapped;
        }
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        // Bounds go to both this drawable and the wrapped one, so the wrapped drawable fills
        // exactly the area this drawable is given.
        super.setBounds(left, top, right, bottom);
        if (wrapped != null) {
            wrapped.setBounds(left, top, right, bottom);
        }
    }

    @Override
    public void setBounds(Rect bounds) {
        super.setBounds(bounds);
        if (wrapped != null) {
            wrapped.setBounds(bounds);
        }
    }

    @Override
    public void setChangingConfigurations(int configs) {
        if (wrapped != null) {
            wrapped.setChangingConfigurations(configs);
        }
    }

    @Override
    public int getChangingConfigurations() {
        return wrapped != null ? wrapped.getChangingConfigurations() : 0;
    }

    @Override
    public void setDither(boolean dither) {
        if (wrapped != null) {
            wrapped.setDither(dither);
        }
    }

    @Override
    public void setFilterBitmap(boolean filter) {
        if (wrapped != null) {
            wrapped.setFilterBitmap(filter);
        }
    }

    @Override
    @TargetApi(11)
    public Callback getCallback() {
        return wrapped != null ? wrapped.getCallback() : null;
    }

    @TargetApi(19)
    public int getAlpha() {
        // 255, full opacity, is the value when nothing is wrapped.
        int result = 255;
        if (wrapped != null) {
            result = wrapped.getAlpha();
        }
        return result;
    }

    @Override
    public void setColorFilter(int color, PorterDuff.Mode mode) {
        if (wrapped != null) {
            wrapped.setColorFilter(color, mode);
        }
    }

    @Override
    public void clearColorFilter() {
        if (wrapped != null) {
            wrapped.clearColorFilter();
        }
    }

    @Override
    public Drawable getCurrent() {
        return wrapped != null ? wrapped.getCurrent() : null;
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        return wrapped != null ? wrapped.setVisible(visible, restart) : true;
    }

    @Override
    public int getIntrinsicWidth() {
        // Comes from State rather than the wrapped drawable, so width and height stay equal.
        return state.side;
    }

    @Override
    public int getIntrinsicHeight() {
        return state.side;
    }

    @Override
    public int getMinimumWidth() {
        return wrapped != null ? wrapped.getMinimumWidth() : 0;
    }

    @Override
    public int getMinimumHeight() {
        return wrapped != null ? wrapped.getMinimumHeight() : 0;
    }

    @Override
    public boolean getPadding(Rect padding) {
        return wrapped != null ? wrapped.getPadding(padding) : false;
    }

    @Override
    public void invalidateSelf() {
        // Both this drawable's callback and the wrapped drawable's are invalidated, so a view
        // holding either one redraws.
        super.invalidateSelf();
        if (wrapped != null) {
            wrapped.invalidateSelf();
        }
    }

    @Override
    public void unscheduleSelf(Runnable what) {
        super.unscheduleSelf(what);
        if (wrapped != null) {
            wrapped.unscheduleSelf(what);
        }
    }

    @Override
    public void scheduleSelf(Runnable what, long when) {
        super.scheduleSelf(what, when);
        if (wrapped != null) {
            wrapped.scheduleSelf(what, when);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (wrapped != null) {
            wrapped.draw(canvas);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        if (wrapped != null){
            wrapped.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        if (wrapped != null) {
            wrapped.setColorFilter(cf);
        }
    }

    @Override
    public int getOpacity() {
        // 0 equals PixelFormat.UNKNOWN, used when nothing is wrapped.
        int result = 0;
        if (wrapped != null){
            result = wrapped.getOpacity();
        }
        return result;
    }

    @Override
    public boolean isAnimated() {
        return wrapped != null ? wrapped.isAnimated() : false;
    }

    @Override
    public void setLoopCount(int loopCount) {
        if (wrapped != null) {
            wrapped.setLoopCount(loopCount);
        }
    }

    @Override
    public void start() {
        if (wrapped != null) {
            wrapped.start();
        }
    }

    @Override
    public void stop() {
        if (wrapped != null) {
            wrapped.stop();
        }
    }

    @Override
    public boolean isRunning() {
        return wrapped != null ? wrapped.isRunning() : false;
    }

    @Override
    public Drawable mutate() {
        // Proceeds only when super.mutate returns this drawable; then the wrapped drawable is
        // mutated and State is copied, so this instance stops sharing the State object with others
        // built from it.
        if (!mutated && super.mutate() == this) {
            wrapped = (PicassoDrawable)wrapped.mutate();
            state = new State(state);
            mutated = true;
        }
        return this;
    }

    @Override
    public ConstantState getConstantState() {
        return state;
    }

    public static class State extends Drawable.ConstantState {
        private final ConstantState wrapped;
        private final int side;

        State(State other) {
            this(other.wrapped, other.side);
        }

        State(ConstantState wrapped, int side) {
            this.wrapped = wrapped;
            this.side = side;
        }

        @Override
        public Drawable newDrawable() {
            return newDrawable(null);
        }

        @Override
        public Drawable newDrawable(Resources res) {
            // Passing null as wrapped makes the constructor rebuild the wrapped drawable;
            // newDrawable() reaches here with null resources and so uses the wrapped state's
            // no-argument newDrawable.
            return new PicassoSquaringDrawable(this, null /*wrapped*/, res);
        }

        @Override
        public int getChangingConfigurations() {
            // Always 0, so this state reports no configuration changes of its own.
            return 0;
        }
    }
}
