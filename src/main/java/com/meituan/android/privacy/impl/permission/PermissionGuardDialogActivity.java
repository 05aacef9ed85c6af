/*
 * Shows the app's own pre-permission dialog for one business and permission, then, if the user
 * agrees, asks the system for the matching Android permissions. The outcome is reported through
 * the callback held by PrivacyPolicyPermission. start launches it from any context; onCreate hides
 * both layouts, reads the extras, looks up the callback and permission, fills the texts and plays
 * the show animations. Refuse reports -9 and closes, agree hides the panel and requests the system
 * permissions, whose result reports 2 or -10, and an unknown permission id reports -8. Both
 * buttons also record the choice in AppDialogStorage on a background executor, and normalEnd lets
 * onDestroy report -17 when no result was sent.
 */
package com.meituan.android.privacy.impl.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meituan.android.privacy.impl.config.ConfigStorage;
import com.meituan.android.privacy.interfaces.IPermissionCallback;
import com.meituan.android.privacy.interfaces.PermissionGuard;
import com.meituan.android.privacy.interfaces.def.permission.AbstractPermission;
import com.meituan.android.privacy.interfaces.def.permission.IPermissionRequest;
import com.meituan.android.privacy.interfaces.def.permission.PermissionUtils;
import com.meituan.android.privacy.system.impl.R;
import com.sankuai.android.jarvis.Jarvis;

public class PermissionGuardDialogActivity extends Activity implements View.OnClickListener {
    private final String TAG = PermissionGuardDialogActivity.class.getSimpleName();

    /**
     * Intent extra key shared by start and parseIntent.
     */
    public static final String DIALOG_TYPE = "dialog_type";

    private String dialogType = "";

    private IPermissionRequest permissionRequest;

    private IPermissionCallback callback;

    private LinearLayout bottomLayout;

    private FrameLayout parentLayout;

    private String permissionId;

    private String businessId;

    private TextView refuseTv;

    private TextView agreeTv;

    private TextView permissionDescTv;

    private TextView useDescTv;

    private TextView buNameTv;

    /**
     * Toggled by the select row, which also swaps the checkbox icon.
     */
    private boolean allGuard = false;

    private RelativeLayout selectLayout;

    private ImageView selectIv;

    private ImageView logoIv;

    private PermissionGuard permissionGuard;

    private AbstractPermission permission;

    /**
     * Permission result callback is callback or not
     */
    private boolean normalEnd = false;

    /**
     * Builds an implicit VIEW intent for the dialog URI, limited by setPackage to this app's own
     * package. FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start it, and any failure to
     * start is printed and swallowed.
     */
    public static void start(Context context, String dialogType, String businessId, String permissionId) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("appscheme://app.example/permission/dialog"));
            intent.addCategory("android.intent.category.DEFAULT");
            intent.putExtra("business_id", businessId);
            intent.putExtra("permission_id", permissionId);
            intent.putExtra(DIALOG_TYPE, dialogType);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage(context.getPackageName());
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is locked on every API level except 26 (Android O).
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_permission_guard);
        // Order matters here. initView must bind the views before appPermissionGuard writes into
        // them, and parseIntent must set permissionId before showPermissionDialog looks it up.
        initView();
        parseIntent(getIntent());
        showPermissionDialog();
    }

    /**
     * Missing extras leave the fields null. finish in the catch only marks the activity to close,
     * so onCreate still goes on into showPermissionDialog.
     */
    private void parseIntent(Intent intent) {
        try {
            permissionId = intent.getStringExtra("permission_id");
            businessId = intent.getStringExtra("business_id");
            dialogType = intent.getStringExtra(DIALOG_TYPE);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    private void showPermissionDialog() {
        permissionRequest = PrivacyPolicyPermission.getInstance();
        callback = permissionRequest.getPermissionCallback();
        // Without a callback there is nobody to report to, so the activity closes quietly;
        // onDestroy then skips its -17 because callback is null.
        if (callback == null) {
            finish();
            return;
        }
        permissionGuard = PermissionGuard.Instance.guard;
        permission = permissionGuard.getPermission(permissionId);
        // Only the app dialog runs now; the system request waits for the agree button.
        appPermissionGuard();
    }

    private void appPermissionGuard() {
        // An unknown id reports -8 and closes at once, before any view becomes visible.
        if (permission == null) {
            // unknown permission id
            callBackResult(-8, true);
            return;
        }
        // The business name and usage text come from the config hints for this business. Without
        // hints, those views keep their layout text.
        ConfigStorage.PermissionHints hints = ConfigStorage.getInstance(this).getPermissionHints(businessId);
        if (hints != null) {
            buNameTv.setText(hints.displayName);
            useDescTv.setText(hints.getPermission2Desc(permission.getAppDialogPermissionId()));
        }
        permissionDescTv.setText(permission.getDesc());
        // The logo is replaced only when a positive drawable resource id is configured.
        if (permissionGuard.getInitConfig() != null && permissionGuard.getInitConfig().getAppLogo() > 0) {
            logoIv.setImageDrawable(getResources().getDrawable(permissionGuard.getInitConfig().getAppLogo()));
        }
        showAnimator();
    }

    private void sysPermissionGuard() {
        if (permission == null) {
            // unknown permission id
            callBackResult(-8, true);
            return;
        }
        // Requests the permission's Android permissions under request code 1001; the answer
        // arrives in onRequestPermissionsResult.
        permissionRequest.requestPermission(this, permission.getAndroidPermissions(), 1001);
    }

    private void callBackResult(int resultCode, boolean isFinish) {
        // Set before calling back so that onDestroy does not send a second result of -17.
        this.normalEnd = true;
        permissionRequest.callCallback(businessId, permissionId, callback, resultCode, -1);
        if (isFinish) {
            finish();
        }
    }

    private void initView() {
        bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
        // Both layouts start invisible and are made visible only when their show animations start,
        // so neither appears before it animates in.
        bottomLayout.setVisibility(View.INVISIBLE);
        parentLayout = (FrameLayout) findViewById(R.id.parent_layout);
        parentLayout.setVisibility(View.INVISIBLE);
        refuseTv = (TextView) findViewById(R.id.refuse_tv);
        refuseTv.setOnClickListener(this);
        agreeTv = (TextView) findViewById(R.id.agree_tv);
        agreeTv.setOnClickListener(this);
        buNameTv = (TextView) findViewById(R.id.bu_name_tv);
        permissionDescTv = (TextView) findViewById(R.id.permission_desc_tv);
        useDescTv = (TextView) findViewById(R.id.use_desc_tv);
        logoIv = (ImageView) findViewById(R.id.logo_iv);
        selectLayout = (RelativeLayout) findViewById(R.id.select_layout);
        selectLayout.setOnClickListener(this);
        selectIv = (ImageView) findViewById(R.id.select_iv);
    }

    private void showAnimator() {
        if (bottomLayout == null || parentLayout == null) {
            return;
        }
        Animation animIn = AnimationUtils.loadAnimation(this, R.anim.permission_dialog_show);
        animIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (bottomLayout != null && bottomLayout.getVisibility() == View.INVISIBLE) {
                    bottomLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        bottomLayout.startAnimation(animIn);

        Animation activityIn = AnimationUtils.loadAnimation(this, R.anim.permission_activity_bg_show);
        activityIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (parentLayout != null && parentLayout.getVisibility() == View.INVISIBLE) {
                    parentLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        parentLayout.startAnimation(activityIn);
    }

    private void hideAnimator(final boolean isFinish) {
        if (bottomLayout == null || parentLayout == null) {
            return;
        }
        // The background fades out only when finishing, and finish runs when that fade ends. On
        // the agree path nothing is finished, so the background stays while the system permission
        // dialog is up.
        if (isFinish) {
            Animation activityHide = AnimationUtils.loadAnimation(this, R.anim.permission_activity_bg_hide);
            activityHide.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (isFinish) {
                        finish();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            parentLayout.startAnimation(activityHide);
        }

        Animation animIn = AnimationUtils.loadAnimation(this, R.anim.permission_dialog_hide);
        animIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (bottomLayout != null) {
                    // GONE rather than INVISIBLE, so the panel no longer takes up layout space.
                    bottomLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        bottomLayout.startAnimation(animIn);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Refuse sends the result first, then plays the closing animation, then saves the denied
        // state asynchronously.
        if (id == R.id.refuse_tv) {
                // user refused in the app dialog
                callBackResult(-9, false);
                hideAnimator(true);
                saveAppState(AppDialogStorage.STATE_DENIED);
        } else if (id == R.id.agree_tv) {
                // Agree hides only the bottom panel and keeps the activity open for the system
                // result. The accepted state is saved whether or not the system request is later
                // granted.
                hideAnimator(false);
                sysPermissionGuard();
                saveAppState(AppDialogStorage.STATE_ACCEPT);
        } else if (id == R.id.select_layout) {
            if (!allGuard) {
                allGuard = true;
                selectIv.setImageDrawable(getResources().getDrawable(R.drawable.icon_checked));
            } else {
                allGuard = false;
                selectIv.setImageDrawable(getResources().getDrawable(R.drawable.icon_unchecked));
            }
        }
    }

    private void saveAppState(final int state) {
        // Runs on the Jarvis executor because getBusinessStorage reads storage and is marked
        // @WorkerThread.
        Jarvis.obtainExecutor().execute(new Runnable() {
            @Override
            public void run() {
                AppDialogStorage.getInstance(getApplicationContext())
                        .getBusinessStorage(businessId)
                        .savePermissionState(permission.getAppDialogPermissionId(), state);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // requestCode is not checked. checkResults decides the outcome: success reports 2 and
        // anything else reports -10, and both close the activity.
        boolean status = PermissionUtils.checkResults(this, permissions, grantResults, permissionGuard);
        if (status) {
            callBackResult(2, true);
        } else {
            // user refused in the system dialog
            callBackResult(-10, true);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so the dialog can only be left through its buttons or by being
        // destroyed, which reports -17.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        super.finish();
        // Turns off the window transition, since the dialog plays its own hide animations before
        // finishing.
        overridePendingTransition(0,0);
    }

    @Override
    protected void onDestroy() {
        // Reports -17 only when no result was sent and a callback exists.
        if (!normalEnd && callback != null && permissionRequest != null) {
            // closed without a result
            permissionRequest.callCallback(businessId, permissionId, callback, -17, -1);
        }
        super.onDestroy();
    }
}
