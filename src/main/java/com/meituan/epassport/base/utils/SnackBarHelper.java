/*
 * Shows snackbars through SnackbarBuilder from a fluent Builder. A builder bound to a view is
 * shown once on that view. An unbound builder is shown on the activity's content view and queued
 * in a lazily created singleton that listens to activity lifecycle callbacks. If another activity
 * resumes within 1 s, the queued snackbar is shown again there, so a message survives a quick
 * screen switch. Entries older than 1 s are dropped whenever any activity resumes or is destroyed.
 */
package com.meituan.epassport.base.utils;

import android.app.Activity;
import android.app.Application;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.sankuai.meituan.android.ui.widget.SnackbarBuilder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SnackBarHelper {

    /**
     * Queued unbound builders, newest first, because show inserts at index 0.
     */
    private List<Builder> mSnackBarBuilders = new ArrayList<>();
    private static final long THRESHOLD_TIME_MS = 1000L;
    private static SnackBarHelper sInstance;

    private SnackBarHelper(Activity activity) {
        activity.getApplication().registerActivityLifecycleCallbacks(mLifecycleCallbacks);
    }

    /**
     * The activity is used only to reach its Application for registering callbacks, so calls after
     * the first ignore their argument.
     */
    private static SnackBarHelper getInstance(Activity activity) {
        if (sInstance == null) {
            synchronized (SnackBarHelper.class) {
                if (sInstance == null) {
                    sInstance = new SnackBarHelper(activity);
                }
            }
        }
        return sInstance;
    }

    private Application.ActivityLifecycleCallbacks mLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Walks backwards so that remove(i) does not shift entries not yet visited.
            for (int i = mSnackBarBuilders.size() - 1; i >= 0; i--) {
                Builder builder = mSnackBarBuilders.get(i);
                // Example: shown at t=0, a new activity resuming at t=600 ms shows it again; one
                // resuming at t=1200 ms removes it instead.
                if (System.currentTimeMillis() - builder.mStartTimeMs > THRESHOLD_TIME_MS) {
                    mSnackBarBuilders.remove(i);
                } else if (builder.mActivityReference == null || builder.mActivityReference.get() != activity) {
                    showWithActivity(builder, activity);
                }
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
            // Only prunes expired entries. A live entry from the destroyed activity stays until it
            // expires; its weak reference does not hold that activity.
            for (int i = mSnackBarBuilders.size() - 1; i >= 0; i--) {
                Builder builder = mSnackBarBuilders.get(i);
                if (System.currentTimeMillis() - builder.mStartTimeMs > THRESHOLD_TIME_MS) {
                    mSnackBarBuilders.remove(i);
                }
            }
        }
    };

    /**
     * Unbound builders are timestamped and queued for re-showing on later resumes. Bound builders
     * are shown once on their own view.
     */
    private void show(Builder builder, Activity activity) {
        if (builder.mView == null) {
            builder.mStartTimeMs = System.currentTimeMillis();
            mSnackBarBuilders.add(0, builder);
            showWithActivity(builder, activity);
            return;
        }
        show(builder, builder.mView);
    }

    private static void showWithActivity(Builder builder, Activity activity) {
        builder.mActivityReference = new WeakReference<>(activity);
        View view = activity.findViewById(android.R.id.content);
        show(builder, view);
    }

    private static void show(Builder builder, View view) {
        // duration: 0 = long, -1 = short
        final SnackbarBuilder snackbarBuilder = new SnackbarBuilder(view, builder.mMessage,
                builder.mDisplayLongTime ? 0 : -1);
        if (builder.mHasView) {
            ImageView imageView = new ImageView(view.getContext());
            imageView.setImageResource(builder.mImageId);
            snackbarBuilder.addTopView(imageView);
        }

        // A gravity of 0 means none was set: the snackbar goes bottom-centre with a bottom margin
        // of 200. Any set gravity uses the builder's margins, which default to 0.
        if (builder.mGravity == 0) {
            snackbarBuilder.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            snackbarBuilder.margins(0, 0, 0, 200);
        } else {
            snackbarBuilder.setGravity(builder.mGravity);
            snackbarBuilder.margins(builder.mMarginsLeft, builder.mMarginsTop, builder.mMarginsRight, builder.mMarginsBottom);
        }
        snackbarBuilder.show();
    }

    public static class Builder {

        /**
         * -1 means no resource id. The id is used only when mMessage is empty.
         */
        private int mMessageId = -1;
        private String mMessage;
        private boolean mDisplayLongTime = false;
        private WeakReference<Activity> mActivityReference;
        /**
         * Set only when an unbound builder is queued, and compared against THRESHOLD_TIME_MS.
         */
        private long mStartTimeMs;
        private View mView;
        private int mGravity;
        private int mImageId;
        private boolean mHasView = false;
        private int mMarginsLeft, mMarginsRight, mMarginsTop, mMarginsBottom;

        public Builder bindActivity(Activity activity) {
            return bindView(activity.findViewById(android.R.id.content));
        }

        /**
         * Before the fragment's view exists, getView() is null and the builder is treated as
         * unbound.
         */
        public Builder bindFragment(Fragment fragment) {
            return bindView(fragment.getView());
        }

        public Builder bindView(View view) {
            this.mView = view;
            return this;
        }

        public Builder setMessage(String message) {
            this.mMessage = message;
            return this;
        }

        public Builder setMessageId(int ressId) {
            this.mMessageId = ressId;
            return this;
        }

        public Builder longTime() {
            this.mDisplayLongTime = true;
            return this;
        }

        public Builder setGravity(int gravity) {
            this.mGravity = gravity;
            return this;
        }

        public Builder addTopView(int imageId, boolean hasView) {
            this.mImageId = imageId;
            this.mHasView = hasView;
            return this;
        }

        /**
         * Arguments are left, right, top, bottom; the SnackbarBuilder margins call takes left,
         * top, right, bottom.
         */
        public Builder setMargins(int left, int right, int top, int bottom) {
            this.mMarginsLeft = left;
            this.mMarginsRight = right;
            this.mMarginsTop = top;
            this.mMarginsBottom = bottom;
            return this;
        }

        public void show(Activity activity) {
            // The resource is looked up against this activity only when no text was set. A missing
            // resource leaves the message empty, and an empty message shows nothing.
            if (TextUtils.isEmpty(mMessage) && mMessageId != -1) {
                try {
                    mMessage = activity.getResources().getString(this.mMessageId);
                } catch (Resources.NotFoundException e) {
                    // ignored
                }
            }
            if (TextUtils.isEmpty(mMessage)) {
                return;
            }
            getInstance(activity).show(this, activity);
        }
    }
}
