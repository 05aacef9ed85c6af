/*
 * Shows the network debug panel as a floating window over the current activity and moves it along
 * as the user changes activities. show lazily creates a single static instance, starts
 * NVNetworkDebug and turns on global debug so events get posted, then adds the panel. A lifecycle
 * callback, registered once on the Application, moves the panel whenever another activity resumes.
 * dismiss, also reachable from the panel itself, removes the view and stops event collection.
 */
package com.dianping.nvnetwork.debug;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.dianping.nvnetwork.NVGlobal;

import java.lang.ref.WeakReference;

public class NVNetworkDebugFloatView {

    /**
     * Weak references keep the panel and the tracked activity from holding a finished activity in
     * memory.
     */
    private WeakReference<Activity> currentActivity = null;
    private boolean isRegisterActivityLifecycleCallback = false;
    /**
     * Params of the last added panel; their x and y become the position of the next panel, and
     * they are reset to null on dismiss.
     */
    private WindowManager.LayoutParams wmParams = null;
    private WeakReference<NVNetworkDebugPanelView> viewRef;
    /**
     * True between show and dismiss; the lifecycle callback adds panels only while it is set.
     */
    private boolean needShow = false;

    private static NVNetworkDebugFloatView floatView;

    private NVNetworkDebugFloatView() {

    }

    public static void show(final Activity showActivity) {
        if (floatView == null) {
            floatView = new NVNetworkDebugFloatView();
        }
        floatView._show(showActivity);
    }

    public static void dismiss() {
        if (floatView != null) {
            floatView._dismiss();
        }
    }

    private void _show(final Activity showActivity) {
        //如果当前展示的正是showActivity, 则什么都不做
        if (!needShow || currentActivity == null || viewRef == null) {

        } else if (currentActivity.get() == showActivity) {
            return;
        } else if (currentActivity.get() != null && viewRef.get() != null) { //删除原界面
            removeDebugView(currentActivity.get(), viewRef.get());
        }
        //init NVNetworkDebug
        NVNetworkDebug.instance().init();

        currentActivity = new WeakReference<>(showActivity);
        needShow = true;
        // Without this, NVDebugEvent.post drops every event and the panel receives no updates.
        NVGlobal.setDebug(true);

        // Registered at most once, since the callbacks stay registered after dismiss.
        if (!isRegisterActivityLifecycleCallback) {
            Application app = (Application) showActivity.getApplicationContext();
            app.registerActivityLifecycleCallbacks(lifecycleCallbacks);
            isRegisterActivityLifecycleCallback = true;
        }

        addDebugView(showActivity);
    }

    private void _dismiss() {
        needShow = false;
        // Clearing the params makes the next show start at the default left, vertically centred
        // position.
        wmParams = null;
        if (currentActivity != null && currentActivity.get() != null && viewRef != null && viewRef.get() != null) {
            removeDebugView(currentActivity.get(), viewRef.get());
            viewRef = null;
        }
        NVNetworkDebug.instance().destory();
    }

    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

        @Override
        public void onActivityResumed(Activity activity) {
            if (currentActivity != null && activity == currentActivity.get()) {
                return;
            }
            // 移除原来的界面
            Activity needRemoveView = currentActivity != null ? currentActivity.get() : null;
            currentActivity = null;
            View removeView = viewRef != null && viewRef.get() != null ? viewRef.get() : null;

            //add Window
            currentActivity = new WeakReference<>(activity);
            if (needShow) {
                addDebugView(activity);
            }

            if (needRemoveView != null && removeView != null) {
                removeDebugView(needRemoveView, removeView);
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }


        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };


    private void addDebugView(Activity showActivity) {
        final WindowManager windowManager = (WindowManager) showActivity.getSystemService(Context.WINDOW_SERVICE);
        final NVNetworkDebugPanelView view = new NVNetworkDebugPanelView(showActivity);
        int lastX = 0;
        int lastY = 0;
        if (wmParams != null) {
            // x and y are read from the previous params object, which the previous panel also
            // received through setParams.
            lastX = wmParams.x;
            lastY = wmParams.y;
        }
        // TYPE_APPLICATION attaches the panel to the activity's window; NOT_TOUCH_MODAL lets
        // touches outside it reach the activity and NOT_FOCUSABLE keeps key input with the
        // activity.
        wmParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        wmParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        // (0, 0) counts as no saved position; with LEFT | CENTER_VERTICAL gravity that is the
        // default spot anyway.
        if (lastX != 0 || lastY != 0) {
            wmParams.x = lastX;
            wmParams.y = lastY;
        }
        view.setParams(wmParams);
        // Closing from the panel runs the same teardown as dismiss.
        view.setDismissListener(new NVNetworkDebugPanelView.OnDismissListener() {
            @Override
            public void dismiss() {
                _dismiss();
            }
        });
        windowManager.addView(view, wmParams);
        view.invalidate();
        viewRef = new WeakReference<NVNetworkDebugPanelView>(view);
    }

    private void removeDebugView(Activity removeActivity, View removeView) {
        // A destroyed activity's window is already gone, so removal is skipped.
        if (removeActivity.isDestroyed()) {
            return;
        }
        WindowManager windowManager = (WindowManager) removeActivity.getSystemService(Context.WINDOW_SERVICE);
        // removeViewImmediate detaches the view before returning instead of waiting for the next
        // frame.
        windowManager.removeViewImmediate(removeView);
    }
}
