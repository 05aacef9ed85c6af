/*
 * Holds the on/off state in opened, and each setOpened redraws the view; onDraw reads only that
 * state, so the knob moves at once, with no animation. onTouchEvent turns every ACTION_UP into
 * performClick, and performClick either flips the state itself or hands the decision to the
 * listener, depending on whether a listener is set. Both activate and isEnabled must be true for a
 * tap to have any effect.
 */
package com.dianping.horai.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * An on/off switch drawn as a rounded track with a round knob. A tap asks the listener to turn
 * it on or off; the listener decides and calls setOpened. Without a listener a tap flips it, before
 * the click listeners run.
 */
public class SwitchView extends View {
    private static final int COLOR_ON = Color.parseColor("#FF6633");
    private static final int COLOR_OFF = Color.parseColor("#E5E5E5");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean opened;
    /**
     * Starts true, so a new switch accepts taps until setActivate(false) is called.
     */
    private boolean activate = true;
    private OnStateChangedListener listener;

    public SwitchView(Context context) {
        super(context);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isOpened() {
        return opened;
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
        invalidate();
    }

    /**
     * false ignores taps, e.g. while a change is being saved.
     */
    public boolean isActivate() {
        return activate;
    }

    public void setActivate(boolean activate) {
        this.activate = activate;
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // The wished size is 50 by 30 dp, which resolveSize lets an exact or at-most spec
        // override; at a density of 2 the wish is 100 by 60 px.
        int width = resolveSize((int) (50 * density), widthMeasureSpec);
        int height = resolveSize((int) (30 * density), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        // The track keeps a 5:3 ratio, fitted inside the padded area and centred in it; with w 100
        // and h 40, trackH is min(40, 60) = 40 and trackW is min(100, 66.7) = 66.7.
        float trackH = Math.min(h, w / 5 * 3);
        float trackW = Math.min(w, trackH / 3 * 5);
        float left = getPaddingLeft() + (w - trackW) / 2;
        float top = getPaddingTop() + (h - trackH) / 2;
        rect.set(left, top, left + trackW, top + trackH);
        paint.setColor(opened ? COLOR_ON : COLOR_OFF);
        canvas.drawRoundRect(rect, trackH / 2, trackH / 2, paint);
        // The knob's radius leaves a margin of trackH/15 inside the track, and its centre sits
        // half a track height in from one end, so it fills the rounded cap.
        float radius = trackH / 2 - trackH / 15;
        float cx = opened ? rect.right - trackH / 2 : rect.left + trackH / 2;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, rect.centerY(), radius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Refusing the gesture here means no click follows while the switch is disabled or
        // inactive.
        if (!isEnabled() || !activate) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
        }
        // Consuming every event, including ACTION_DOWN, keeps the later ACTION_UP coming to this
        // view.
        return true;
    }

    @Override
    public boolean performClick() {
        if (listener == null && isEnabled() && activate) {
            // Flipped before the click listeners run: they read isOpened as the state the tap chose.
            setOpened(!opened);
            super.performClick();
            return true;
        }
        // When a listener is set, the click listeners run first, and opened still holds the old
        // state when the listener is asked; the switch does not change itself.
        boolean handled = super.performClick();
        if (!isEnabled() || !activate) {
            return handled;
        }
        // The request is the opposite of the current state, so a switch that is on asks to be
        // turned off.
        if (opened) {
            listener.toggleToOff(this);
        } else {
            listener.toggleToOn(this);
        }
        return true;
    }

    public interface OnStateChangedListener {
        void toggleToOn(SwitchView view);

        void toggleToOff(SwitchView view);
    }
}
