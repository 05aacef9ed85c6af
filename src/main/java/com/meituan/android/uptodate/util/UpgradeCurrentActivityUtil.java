/*
 * Tracks the most recent foreground Activity of the process as the host for the upgrade dialog. A
 * lazily created singleton registers one lifecycle callback with the Application. Started and
 * resumed activities overwrite a weakly held slot, skipping UpgradeDialogActivity so the dialog
 * never records itself. The slot is cleared when the recorded activity is destroyed.
 * attachToApplication must run first, or the top activity is always null.
 */
package com.meituan.android.uptodate.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.meituan.android.upgrade.UpgradeDialogActivity;

import java.lang.ref.WeakReference;

/**
 * 升级SDK内，获取Process当前最顶层的Acitvity: 即UpgradeDialogActivity依赖的顶层Activity
 */
public class UpgradeCurrentActivityUtil {

    public static final String TAG = "CurrentActivityHelper";

    /**
     * volatile lets the double-checked creation in getInstance hand other threads a fully built
     * object.
     */
    private static volatile UpgradeCurrentActivityUtil sInstance;

    private final LifecycleCallback mLifecycleCallback = new LifecycleCallback();

    public static UpgradeCurrentActivityUtil getInstance() {
        if (sInstance == null) {
            synchronized (UpgradeCurrentActivityUtil.class) {
                if (sInstance == null) {
                    sInstance = new UpgradeCurrentActivityUtil();
                }
            }
        }
        return sInstance;
    }

    private UpgradeCurrentActivityUtil() {
    }

    /**
     * 获取当前进程的栈顶Activity
     * @return 栈顶Activity，可能为空
     */
    public Activity getCurrentProcessTaskTopActivity(){
        // Returns null before attach, after the recorded activity is destroyed, or once it has
        // been garbage-collected.
        return mLifecycleCallback.getTaskTopActivity();
    }

    /**
     * 注册Activity生命周期回调，application为null时不做处理
     * @param application Application
     */
    public void attachToApplication(Application application){
        if(application != null) {
            application.registerActivityLifecycleCallbacks(mLifecycleCallback);
        }
    }

    /**
     * App栈顶Activity监听器
     */
    private static class LifecycleCallback implements Application.ActivityLifecycleCallbacks{

        /**
         * 栈顶activity
         */
        private final WeakRefWrapper<Activity> mTaskTopActivityRef = new WeakRefWrapper<>();

        public Activity getTaskTopActivity(){
            return mTaskTopActivityRef.get();
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Both started and resumed update the slot, so an activity coming to the front is
            // recorded even before it resumes.
            if(!(activity instanceof UpgradeDialogActivity)) {
                mTaskTopActivityRef.set(activity);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            if(!(activity instanceof UpgradeDialogActivity)) {
                mTaskTopActivityRef.set(activity);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Clears only when the destroyed activity is the recorded one; e.g. if A starts B and
            // A is later destroyed, B stays recorded.
            Activity taskTopActivity = getTaskTopActivity();
            if(taskTopActivity == activity){
                mTaskTopActivityRef.set(null);
            }
        }
    }


    /**
     * 弱引用辅助类
     * @param <T> 弱引用对象
     */
    public static class WeakRefWrapper<T> {
        private WeakReference<T> mRef;

        public T get() {
            WeakReference<T> ref = mRef;
            return ref != null ? ref.get() : null;
        }

        public void set(T t) {
            // A null argument drops the reference instead of wrapping null, so get returns null
            // either way.
            mRef = t == null ? null : new WeakReference<>(t);
        }
    }

}
