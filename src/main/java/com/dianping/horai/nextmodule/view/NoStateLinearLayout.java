/*
 * A LinearLayout that skips restoring saved view state for itself and its children. It claims
 * every touch that reaches its own onTouchEvent and passes each one to an optional
 * NoChildDispatcherCallback.
 */
package com.dianping.horai.nextmodule.view;

import android.content.Context;
import android.os.Parcelable;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * desc: 不保存状态的LinearLayout,此控件不会被InstantState恢复
 */

public class NoStateLinearLayout extends LinearLayout {
    public NoStateLinearLayout(@NonNull Context context) {
        super(context);
    }

    public NoStateLinearLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NoStateLinearLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Optional; while it is null, touches are consumed without notice.
     */
    private NoChildDispatcherCallback mNoChildDispatcherCallback = null;

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        //空实现,防止ViewID相同,导致状态在InstanceState恢复时,互相覆盖
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returns true even after super, so the layout keeps receiving the rest of the gesture.
        // The callback therefore fires on every event of it (down, moves, up), not once.
        super.onTouchEvent(ev);

        if (mNoChildDispatcherCallback != null) {
            mNoChildDispatcherCallback.onNoChildDispatchTouch();
        }
        return true;
    }

    public void setNoChildDispatcherCallback(NoChildDispatcherCallback noChildDispatcherCallback) {
        mNoChildDispatcherCallback = noChildDispatcherCallback;
    }
}
