/*
 * Hosts a web container (mKnbWebCompat) inside an activity and forwards each lifecycle, result,
 * permission and back-press callback to it. Normally the container is built in onCreate. If the
 * first instance in the process is launched with the "first" extra set, building it is put off:
 * onResume posts a 200 ms delayed task that calls handleLifeCycle. That method builds the
 * container, replays the start and resume callbacks that match the recorded status, and delivers
 * any activity result buffered while no container existed. Building runs inside a PreloadConfig
 * warm-up callback, and ends by registering the page with KNBRouterManager; onDestroy unregisters
 * it.
 */
package com.sankuai.meituan.android.knb.base;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;

import com.sankuai.meituan.android.knb.KNBConfig;
import com.sankuai.meituan.android.knb.KNBRouterManager;
import com.sankuai.meituan.android.knb.KNBWebCompactFactory;
import com.sankuai.meituan.android.knb.KNBWebCompat;
import com.sankuai.meituan.android.knb.R;
import com.sankuai.meituan.android.knb.preload.PreloadConfig;
import com.sankuai.meituan.android.knb.util.UriUtil;

import java.lang.ref.WeakReference;

public class BaseKNBWebViewActivity extends AppCompatActivity {

    /**
     * Lifecycle tags written by the callbacks below; handleLifeCycle only compares them for
     * equality to decide which container callbacks to replay.
     */
    private static final int ON_CREATE = 0;
    private static final int ON_RESUME = 1;
    private static final int ON_PAUSE = 3;
    private static final int ON_DESTROY = 5;
    /**
     * Static, so it is shared by every instance in the process: only the first instance ever
     * created reads the "first" extra, and later instances build their container right away.
     */
    private static boolean hasCreated = false;
    /**
     * Static as well, so the task check in onPostResume runs only once per process.
     */
    private static boolean hasFinished = false;
    protected KNBWebCompat mKnbWebCompat = null;
    /**
     * True while container creation is deferred; onResume clears it after posting the delayed
     * task.
     */
    private boolean isFirst = false;
    /**
     * Saved state held for the deferred createCompat call made from handleLifeCycle.
     */
    private Bundle createBundle;

    private int status;
    /**
     * Buffer for one activity result that arrives before the container exists; resetResult clears
     * it.
     */
    private boolean hasResult;
    private int requestCode;
    private int resultCode;
    private Intent intent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCreateSelf(savedInstanceState);
    }

    protected void onCreateSelf(Bundle savedInstanceState) {
        setContentView(R.layout.titans_base_activity);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        status = ON_CREATE;

        Intent intent = getIntent();
        // Example: the first instance launched with first=true sets isFirst and the global
        // first-page flag; a second instance skips this block, so isFirst stays false.
        if (!hasCreated) {
            hasCreated = true;
            if (intent != null) {
                isFirst = intent.getBooleanExtra("first", false);
                KNBConfig.setFirstPageWeb(isFirst);
            }
        }

        if (!isFirst) {
            createCompat(savedInstanceState);
        } else {
            createBundle = savedInstanceState;
        }
    }

    /**
     * mKnbWebCompat is assigned synchronously by onWebCompatCreate, but its onCreate, view
     * inflation, insertion into R.id.content and onActivityCreated run only when the warm-up
     * callback fires.
     */
    private void createCompat(final Bundle savedInstanceState) {
        onWebCompatCreate();

        final Bundle newBundle = handleIntent();

        PreloadConfig.getInstance().warmWebView(getApplicationContext(), new ValueCallback() {
            @Override
            public void onReceiveValue(Object o) {
                mKnbWebCompat.onCreate(BaseKNBWebViewActivity.this, newBundle);

                onWebCompatCreated();

                View webCompatView = mKnbWebCompat.onCreateView(getLayoutInflater(), null);

                View childView = onWebCompatViewCreated(webCompatView);
                // A null result from the hook means the container's own view is used.
                childView = null == childView ? webCompatView : childView;
                FrameLayout contentContainer = (FrameLayout) findViewById(R.id.content);
                contentContainer.addView(childView, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                mKnbWebCompat.onActivityCreated(savedInstanceState);

                onWebCompatActivityCreated();
            }
        }, newBundle, 0);
    }

    /**
     * Subclasses may override this, but they must assign mKnbWebCompat, because createCompat and
     * handleLifeCycle dereference it right afterwards.
     */
    protected void onWebCompatCreate() {
        mKnbWebCompat = KNBWebCompactFactory.getKNBCompact(0,
                this);
    }

    protected void onWebCompatCreated() {
    }

    /**
     * Registers the page URL with the router; onDestroy pairs it with popActivity.
     */
    protected void onWebCompatActivityCreated() {
        KNBRouterManager.getInstance().pushActivity(mKnbWebCompat.getWebHandler().getUrl(), this);
    }


    protected View onWebCompatViewCreated(View view) {
        return view;
    }


    @Override
    public void onStart() {
        super.onStart();
        if (mKnbWebCompat != null) {
            mKnbWebCompat.onStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On a deferred launch the container does not exist yet, so its onResume is not called
        // here; the delayed task replays it.
        status = ON_RESUME;
        if (isFirst) {
            Handler handler = new Handler(getMainLooper());
            handler.postDelayed(new DelayRunnable(this), 200);
            isFirst = false;
        } else {
            if (mKnbWebCompat != null) {
                mKnbWebCompat.onResume();
            }
        }
    }

    /**
     * -1 codes and a null intent mark that no result is pending.
     */
    private void resetResult() {
        this.hasResult = false;
        this.requestCode = -1;
        this.resultCode = -1;
        this.intent = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mKnbWebCompat != null) {
            mKnbWebCompat.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        status = ON_PAUSE;
        if (mKnbWebCompat != null) {
            mKnbWebCompat.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mKnbWebCompat != null) {
            mKnbWebCompat.onStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The router pop happens only when a container was built; setting the field to null makes
        // later callbacks skip it.
        status = ON_DESTROY;
        if (mKnbWebCompat != null) {
            mKnbWebCompat.onDestroy();
            KNBRouterManager.getInstance().popActivity(this);
            mKnbWebCompat = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // With no container yet, the result is buffered; a second result before creation
        // overwrites the first.
        if (mKnbWebCompat != null) {
            mKnbWebCompat.onActivityResult(requestCode, resultCode, data);
            resetResult();
        } else {
            hasResult = true;
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.intent = data;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mKnbWebCompat != null) {
            mKnbWebCompat.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * super is not called, so back is handled only by the container; with no container a back
     * press does nothing.
     */
    @Override
    public void onBackPressed() {
        if (mKnbWebCompat != null) {
            mKnbWebCompat.onBackPressed();
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // Finishes the activity when it reports no task (-1). This is checked only on the first
        // onPostResume in the process.
        if (!hasFinished && getTaskId() == -1) {
            finish();
        }
        hasFinished = true;
    }

    /**
     * Extras are copied first and URI query parameters are added after them. An exception while
     * copying extras is swallowed, and the URI parameters are still added.
     */
    protected Bundle handleIntent() {
        Bundle newBundle = new Bundle();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            try {
                newBundle.putAll(bundle);
            } catch (Exception ignored) {
            }
        }
        Uri uri = getIntent().getData();
        if (uri != null) {
            UriUtil.fillQueryParameterInBundle(uri, newBundle);
        }
        return newBundle;
    }

    /**
     * Does nothing once destroyed. Example: if the activity was paused before the 200 ms elapsed,
     * only onStart is replayed; if it is still resumed, onStart and then onResume are replayed.
     */
    public void handleLifeCycle() {
        if (status != ON_DESTROY) {
            createCompat(createBundle);
            if (status == ON_PAUSE) {
                mKnbWebCompat.onStart();
            } else if (status == ON_RESUME) {
                mKnbWebCompat.onStart();
                mKnbWebCompat.onResume();
            }
            if (hasResult) {
                mKnbWebCompat.onActivityResult(requestCode, resultCode, intent);
                resetResult();
            }
        }
    }

    /**
     * Holds the activity weakly, so the pending post does not keep a finished activity alive; if
     * it has been collected, run does nothing.
     */
    private static class DelayRunnable implements Runnable {
        WeakReference<BaseKNBWebViewActivity> reference;

        public DelayRunnable(BaseKNBWebViewActivity activity) {
            reference = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            BaseKNBWebViewActivity activity = reference.get();
            if (activity != null) {
                activity.handleLifeCycle();
            }
        }
    }
}
