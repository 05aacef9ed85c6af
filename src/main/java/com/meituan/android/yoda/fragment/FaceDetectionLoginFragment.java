/*
 * Runs a camera face-liveness check inside a verification flow and reports the result to the
 * server. onResume opens the camera through the shared CameraManager and calls info(). info() arms
 * a 30-second timeout, fetches server settings (AES keys, live type, video options) and passes
 * them to the camera manager and the shared detector. The camera then calls back through onSuccess
 * and onBitmapReady; onBitmapReady uploads the captured frames on a four-thread pool, waits on a
 * latch, and sends the image names with face rectangles and key points to verify(). Results return
 * through onVerifySuccess or onVerifyError, and verifyFlowBlock marks an open dialog so onResume
 * does not restart detection.
 */
package com.meituan.android.yoda.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.android.facedetection.algo.FaceLivenessDet;
import com.meituan.android.privacy.interfaces.IPermissionCallback;
import com.meituan.android.privacy.interfaces.Privacy;
import com.meituan.android.yoda.R;
import com.meituan.android.yoda.YodaFaceDetectionResponseListener;
import com.meituan.android.yoda.YodaResponseListener;
import com.meituan.android.yoda.bean.AESKeys;
import com.meituan.android.yoda.bean.FeLiveType;
import com.meituan.android.yoda.bean.S3Parameter;
import com.meituan.android.yoda.callbacks.IActivityLifecycleController;
import com.meituan.android.yoda.config.Strategy;
import com.meituan.android.yoda.config.ui.UIConfigEntrance;
import com.meituan.android.yoda.data.CallerPackage;
import com.meituan.android.yoda.data.Global;
import com.meituan.android.yoda.fragment.face.FaceDetectionSubFragment2;
import com.meituan.android.yoda.fragment.face.FaceDetectorWrapperSingleTon;
import com.meituan.android.yoda.help.YodaHelpConfig;
import com.meituan.android.yoda.interfaces.IActivityLifecycleCallback;
import com.meituan.android.yoda.model.FaceDetectionInfo;
import com.meituan.android.yoda.plugins.NetEnvHook;
import com.meituan.android.yoda.plugins.YodaPlugins;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.util.CatMonitorUtil;
import com.meituan.android.yoda.util.DeviceUtils;
import com.meituan.android.yoda.util.FaceDetUtils;
import com.meituan.android.yoda.util.OpenDetailPageUtil;
import com.meituan.android.yoda.util.PerformanceUtil;
import com.meituan.android.yoda.util.Utils;
import com.meituan.android.yoda.util.ViewUtil;
import com.meituan.android.yoda.util.YodaSchemeUtil;
import com.meituan.android.yoda.widget.tool.CameraManager;
import com.meituan.android.yoda.widget.view.CommonDialog;
import com.meituan.android.yoda.xxtea.TraceEncryption;
import com.sankuai.android.jarvis.Jarvis;
import com.sankuai.meituan.android.ui.widget.SnackbarBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives camera callbacks (onSuccess, onBitmapReady, onFileReady) as CameraManager.IDetection.
 * Through IActivityLifecycleCallback it also receives the back presses and activity results that a
 * host implementing IActivityLifecycleController forwards once onAttach has registered it.
 */
public class FaceDetectionLoginFragment extends BaseFragment implements CameraManager.IDetection, IActivityLifecycleCallback {
    /**
     * Delay in milliseconds (30 000) between info() posting timeoutDialogRunnable and the timeout
     * dialog; resetDialog, closeCamera and onDestroy remove the pending post.
     */
    private static final long OVER_TIME_INTERVAL = 30 * 1000;
    CameraManager mCameraManager;
    AESKeys mAESKeys;
    S3Parameter mS3Parameter;
    Handler mMainHandler;
    FeLiveType mFeLiveType;
    int[] mActionSeq;
    CommonDialog.Builder mBuilder;
    long startLivenessVerifyTime;
    /**
     * Four-thread pool created in onCreate and used for both the image uploads and the video
     * upload; onDestroy shuts it down, after which further submit calls are rejected.
     */
    private ExecutorService mExecutorService;
    /**
     * onVerifySuccess passes faceDetectionInfos to the registered listeners only when this count
     * is above zero.
     */
    int mReturnImageCount;
    /**
     * Analytics payload. customMap is stored under "custom" by reference, so keys later put into
     * customMap also show up here; events that need extra keys work on copies instead.
     */
    Map<String, Object> valLabMap = new HashMap<>();
    Map<String, Object> customMap = new HashMap<>();
    //所有图片上传成功的个数
    AtomicInteger uploadSuccessCount = new AtomicInteger(0);
    /**
     * When true, the error dialogs label their button with errorActionTitle and send the user to
     * errorActionJumpURL instead of the built-in help page.
     */
    boolean customerConfigErrorlUrl, customerConfigCancelUrl;
    /**
     * Overlay view that busy() adds on top of the content frame and idle() removes.
     */
    View Mask = null;
    /**
     * Part of the video object key built by uploadFile.
     */
    int mSpecificAction;
    SnackbarBuilder mSnackbarBuilder = null;
    private boolean isCameraOpened = false;
    private ViewGroup mRoot;
    /**
     * Window brightness saved by setBrightness before it applies a new value, so onPause can put
     * back the level that was active before onResume raised it to full.
     */
    private float mScreenBrightnssCache = 0;
    /**
     * Preview size passed to openCamera: initCamera sets the width to the display width and the
     * height to width × 16/9.
     */
    private int mHeight, mWidth;
    private IActivityLifecycleController mActivityLifecycleController;
    /**
     * A new latch with a count of three is made on each onBitmapReady call; each UploadTask counts
     * it down once.
     */
    private CountDownLatch mCountDownLatch;
    /**
     * Pending timeout, or null when none is armed; info() creates one when the field is null and
     * posts it.
     */
    TimeoutDialogRunnable timeoutDialogRunnable = null;
    private JSONObject uiConfig = null;
    /**
     * Button labels and jump targets for the cancel and error dialogs; onViewCreated replaces them
     * with UI config values when present.
     */
    String cancelActionTitle = "返回", cancelActionJumpURL = "";
    String errorActionTitle = "退出", errorActionJumpURL = "";
    boolean verifyFlowBlock = false; // UI上打断当前流程标志位
    boolean showFaqPage = false; // 是否已跳转到faq页面
    /**
     * Whether the FAQ entry is shown, decided by configFapButton; it is true when the config has
     * no switch.
     */
    boolean showFaq = false;
    /**
     * Time in milliseconds to wait for the image uploads, and the fewest successful uploads that
     * still let onBitmapReady call verify().
     */
    private final long imageUploadTimeout = 10000L;
    private final int imageUploadRequireCount = 1;
    private String pageInfoKey; // 上传人脸图片时的pageInfoKey
    private TextView mBtnFaq;
    /**
     * Face data from the last onBitmapReady call, kept so onVerifySuccess can hand it to
     * face-detection listeners.
     */
    private FaceDetectionInfo[] faceDetectionInfos;

    /**
     * Asks for camera permission only when the guard reports it missing (a value of 0 or less),
     * and cameraPermissionCallback handles the answer. onResume uses the opposite test (> 0)
     * before opening the camera. It then fills the analytics maps and creates the upload pool and
     * dialog builder that later steps use.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Privacy.createPermissionGuard().checkPermission(getContext(), "Camera", "YOUR_PRIVACY_TOKEN") <= 0) {
            Privacy.createPermissionGuard().requestPermission(getActivity(), "Camera", "YOUR_PRIVACY_TOKEN", cameraPermissionCallback);
        }
        customMap.put("requestCode", mRequestCode);
        customMap.put("action", mAction);
        customMap.put("yodaVersion", Utils.getSDKVersion());
        customMap.put("method", getType());
        valLabMap.put("custom", customMap);
        mExecutorService = Jarvis.newFixedThreadPool("det_upload_thread", 4);
        mBuilder = new CommonDialog.Builder(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_face_detection_sub_fragment2, container, false);
    }

    /**
     * Creates the main-thread handler that info(), closeCamera, resetDialog and the timeout rely
     * on, so it exists by the time onResume runs. Then reads the UI config: a background colour
     * without a leading "#" gets one, so "FFFFFF" becomes "#FFFFFF".
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mMainHandler = new Handler(Looper.getMainLooper());
        mRoot = view.findViewById(R.id.container);
        uiConfig = UIConfigEntrance.get().getUIConfig();
        if (uiConfig != null && uiConfig.has("backgroundColor")) {
            try {
                String colorString = uiConfig.getString("backgroundColor");
                if (!colorString.startsWith("#")) {
                    colorString = "#" + colorString;
                }
                int color = Color.parseColor(colorString);
                mRoot.setBackgroundColor(color);
            } catch (JSONException e) {
                e.printStackTrace();
                // If the configured value cannot be read as a string, the background falls back to
                // white.
                mRoot.setBackgroundColor(Color.WHITE);
            }
        }
        //取消按钮的文案及跳转配置
        if (uiConfig != null && uiConfig.has("cancelActionTitle")) {
            try {
                cancelActionTitle = uiConfig.getString("cancelActionTitle");
            } catch (Exception e) {
                cancelActionTitle = "返回";
            }
        } else {
            cancelActionTitle = "返回";
        }
        // Unlike the cancel settings, a missing errorActionJumpURL key leaves the field at its
        // current value instead of resetting it.
        if (uiConfig != null && uiConfig.has("errorActionJumpURL")) {
            try {
                errorActionJumpURL = uiConfig.getString("errorActionJumpURL");
            } catch (Exception e) {
                errorActionJumpURL = "";
            }
        }
        if (uiConfig != null && uiConfig.has("cancelActionJumpURL")) {
            try {
                cancelActionJumpURL = uiConfig.getString("cancelActionJumpURL");
            } catch (Exception e) {
                cancelActionJumpURL = "";
            }
        } else {
            cancelActionJumpURL = "";
        }
        //错误按钮的文案配置
        if (uiConfig != null && uiConfig.has("errorActionTitle")) {
            try {
                errorActionTitle = uiConfig.getString("errorActionTitle");
            } catch (Exception e) {
                errorActionTitle = "退出";
            }
        } else {
            errorActionTitle = "退出";
        }

        // The camera manager, preview size and detector are set up once per view; the camera
        // itself is opened only in onResume.
        initCamera();
    }

    /**
     * On every resume this reports the page view, raises brightness to full and registers this
     * fragment for camera callbacks. The camera opens and info() runs only when permission is
     * granted, so without it the resume starts no detection.
     */
    @Override
    public void onResume() {
        String cId = AppUtil.generatePageInfoKey(this);
        Statistics.getChannel("techportal").writePageView(cId, "c_qbkemhd7", valLabMap);
        super.onResume();
        setBrightness(1F);
        mCameraManager.setIDetection(this);
        if (Privacy.createPermissionGuard().checkPermission(getContext(), "Camera", "YOUR_PRIVACY_TOKEN") > 0) {
            try {
                // A camera still marked open is closed first so openCamera never runs on top of an
                // earlier session; closing also cancels any pending timeout.
                if (isCameraOpened) {
                    closeCamera();
                }
                mCameraManager.openCamera(getContext(), mRoot, mWidth, mHeight);
                // Posted to the root view so the FAQ button is built on the main thread after the
                // current layout pass; one post is made per resume.
                mRoot.post(() -> configFapButton());
                // Set only when openCamera returned without throwing, so a failed open is never
                // closed later.
                isCameraOpened = true;
            } catch (Exception exception) {
                exception.printStackTrace();
            }

            //处理异常时不需要启动检测
            if (verifyFlowBlock) {
                // An error or timeout dialog is waiting for the user, and its retry button calls
                // info() itself.
                return;
            }
            //拉取验证信息
            info();
        }
    }

    /**
     * Closes the camera, which also drops the pending timeout, then restores the brightness saved
     * in onResume; a later onResume reopens the camera and calls info() again.
     */
    @Override
    public void onPause() {
        String cId = AppUtil.generatePageInfoKey(this);
        Statistics.getChannel("techportal").writePageDisappear(cId, "c_qbkemhd7", valLabMap);
        closeCamera();
        super.onPause();
        setBrightness(mScreenBrightnssCache);
    }

    /**
     * Registers with the host only when it implements IActivityLifecycleController, so back
     * presses and activity results reach this fragment; onDetach removes the registration.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IActivityLifecycleController) {
            mActivityLifecycleController = (IActivityLifecycleController) context;
            mActivityLifecycleController.add(this);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (mActivityLifecycleController != null) {
            mActivityLifecycleController.remove(this);
        }
        recycle();
    }

    /**
     * Releases the shared detector model and shuts down the upload pool, letting uploads already
     * running finish. It then cancels the timeout and dismisses any loading snackbar and dialog.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        FaceLivenessDet det = FaceDetectorWrapperSingleTon.getInstance().getFaceLivenessDet();
        if (det != null) {
            det.wrapFaceLivenessDetModelUnInit();
        }
        mExecutorService.shutdown();
        mMainHandler.removeCallbacks(timeoutDialogRunnable);
        if (mSnackbarBuilder != null) {
            mSnackbarBuilder.dismiss();
        }
        mBuilder.dismiss();
    }

    @Override
    String getCid() {
        return getClass().getSimpleName();
    }

    /**
     * Uses the fragment's current isVisible() rather than the passed flag; when hidden, only the
     * pending timeout is cancelled.
     */
    @Override
    protected void onVisibleChanged(boolean isVisibleToUser) {
        if (!isVisible()) {
            resetDialog();
        }
    }

    /**
     * Shows the loading state. It clears the content frame background and appends a full-size
     * overlay at an index equal to the child count, making it the top child. It then shows a
     * snackbar with a spinning image and loading text. Any exception is swallowed, so a missing
     * view only skips the loading UI.
     */
    @Override
    public void busy() {
        try {
            ViewGroup frame = mRoot.getRootView().findViewById(android.R.id.content);
            frame.setBackground(null);
            Mask = new View(getActivity());
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            int index = frame.getChildCount();
            frame.addView(Mask, index, params);

            ImageView imageView = new ImageView(getActivity());
            imageView.setImageDrawable(Utils.getDrawable(R.drawable.yoda_dialog_ios_anim_rotation));
            imageView.setLayoutParams(new ViewGroup.LayoutParams((int) Utils.dp2px(40), (int) Utils.dp2px(40)));
            mSnackbarBuilder = new SnackbarBuilder(mRoot, "数据加载中", -2);
            mSnackbarBuilder
                    .setRadius(20)
                    .addTopView(imageView)
                    .setBackgroundColor(Color.parseColor("#CD111111"))
                    .show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Undoes busy(): removes the overlay from the content frame and dismisses the loading
     * snackbar. It checks the root and frame for null and swallows dismiss errors, because every
     * outcome path calls it whether or not busy() ran.
     */
    @Override
    public void idle() {
        if (mRoot != null && mRoot.getRootView() != null) {
            ViewGroup frame = mRoot.getRootView().findViewById(android.R.id.content);
            if (frame != null) {
                frame.removeView(Mask);
            }
        }
        if (mSnackbarBuilder != null) {
            try {
                mSnackbarBuilder.dismiss();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Resets the soft-input mode to adjust-pan, then consumes the back press only while a page
     * pushed by jump2ConfigFaqPage is showing, and pops that page. jump2YodaFaqPage does not set
     * showFaqPage, so its page falls to the host's own back handling.
     */
    @Override
    public boolean onActivityBackPressed() {
        ViewUtil.setWindowSoftInput(getActivity().getWindow(), WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        if (showFaqPage) {
            // faqPageFragment
            getActivity().getSupportFragmentManager().popBackStack();
            showFaqPage = false;
            return true;
        }
        return false;
    }

    /**
     * Forwards results for request code 100 to the help web view that jump2YodaFaqPage adds under
     * the tag "yoda_faq_webview_fragment"; other codes are ignored.
     */
    @Override
    public void onActivityResulted(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100) {
            Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag("yoda_faq_webview_fragment");
            if (fragment instanceof SimpleWebViewFragment) {
                ((SimpleWebViewFragment) fragment).onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * The same value is sent as the "method" analytics field and the monitor "type", and
     * jump2YodaFaqPage uses it to pick the help URL.
     */
    @Override
    int getType() {
        return 108;
    }

    @Override
    protected int getBackground() {
        return 0;
    }

    /**
     * Starts one attempt: cancels any older timeout, posts a fresh one 30 s ahead, shows the
     * loading UI and requests the verification settings. The timeout keeps running through the
     * request and the detection; onSuccess, the FAQ button, onPause, hiding the fragment or
     * onDestroy cancel it.
     */
    final void info() {
        resetDialog();
        if (timeoutDialogRunnable == null) {
            timeoutDialogRunnable = new TimeoutDialogRunnable();
        }
        mMainHandler.postDelayed(timeoutDialogRunnable, OVER_TIME_INTERVAL);
        busy();
        CallerPackage pkg = Global.query(mRequestCode);
        // The caller package's flag is used when present; a missing package, a missing map or a
        // non-boolean value falls into the empty catch and leaves it false.
        boolean readLegalProvision = false;
        try {
            if (pkg.yodaResult.data.containsKey("needReadLegalProvision")) {
                readLegalProvision = (boolean) pkg.yodaResult.data.get("needReadLegalProvision");
            }
        } catch (Exception exception) {
        }
        HashMap<String, String> params = new HashMap<>();
        // The flag is sent as "1" or "0" unless the UI config sets ignoreFaceGuide to true, in
        // which case readLegalProvision is left out entirely.
        boolean needShowGuide = true;
        JSONObject uiConfig = UIConfigEntrance.get().getUIConfig();
        if (uiConfig != null && uiConfig.has("ignoreFaceGuide")) {
            try {
                needShowGuide = !uiConfig.getBoolean("ignoreFaceGuide");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (needShowGuide) {
            params.put("readLegalProvision", readLegalProvision ? "1" : "0");
        }
        params.put("encryptionVersion", "2");
        info(params, new YodaRepo.YodaRepoListener() {
            @Override
            public void onYodaDataSuccess(String response) {
                try {
                    // When "data" is absent nothing is configured, but the listener is still told
                    // of success.
                    JsonNode jsonNode = new ObjectMapper().readTree(response);
                    JsonNode data = jsonNode.get("data");
                    if (data != null) {
                        TypeReference<Map<String, Object>> typeReference = new TypeReference<Map<String, Object>>() {
                        };
                        ObjectMapper objectMapper = new ObjectMapper();
                        Map<String, Object> datas = objectMapper.readValue(data.traverse(), typeReference);
                        // The generic map entry is written back to JSON and read into AESKeys,
                        // turning it into the typed bean that every UploadTask receives.
                        mAESKeys = new ObjectMapper().readValue(objectMapper.writeValueAsString(datas.get("aesKeys")), AESKeys.class);
                        // feLiveType may arrive either as a JSON object holding appendType and an
                        // inner feLiveType, or as a plain value. With appendType 1, video upload
                        // is turned on and the inner value is used. A plain value fails JSONObject
                        // parsing, keeps its raw text and leaves video off. A missing entry
                        // becomes the text "null".
                        String feLiveTypeString = String.valueOf(datas.get("feLiveType"));
                        boolean needUploadVideo = false;
                        try {
                            JSONObject object = new JSONObject(feLiveTypeString);
                            needUploadVideo = object.optInt("appendType", 0) != 0;
                            feLiveTypeString = object.getString("feLiveType");
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                        mFeLiveType = FaceDetUtils.parseFeLiveTypeValue(feLiveTypeString);
                        // videoParam.second gives the recording interval; a missing or malformed
                        // entry leaves 0.
                        int videoInterval = 0;
                        try {
                            String videoParamString = String.valueOf(datas.get("videoParam"));
                            JSONObject object = new JSONObject(videoParamString);
                            videoInterval = object.getInt("second");
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                        // The camera manager and the shared detector both receive the settings
                        // before the listener hears of success.
                        mCameraManager.configVideoRecord(needUploadVideo, videoInterval);
                        FaceDetectorWrapperSingleTon.getInstance().getFaceLivenessDet().setOptions(feLiveTypeString);
                    }
                    idle();
                    YodaResponseListener listener = mTask.getListener();
                    if (listener != null) {
                        listener.onYodaDataSuccess(response);
                    }
                } catch (Exception e) {
                    idle();
                    e.printStackTrace();
                    YodaResponseListener listener = mTask.getListener();
                    if (listener != null) {
                        Error error = Error.parseJsonResponse(response);
                        listener.onYodaVerifyError(getCid(), error);
                    }
                }
            }

            @Override
            public void onYodaDataError(Error error) {
                idle();
                YodaResponseListener listener = mTask.getListener();
                if (listener != null) {
                    listener.onYodaDataError(error);
                }
            }
        });

    }

    /**
     * Video files from the camera go to uploadFile, which drops them unless info() turned video
     * recording on.
     */
    @Override
    public void onFileReady(File file) {
        uploadFile(file);
    }

    /**
     * Called when the camera's detection succeeds. It cancels the timeout so it cannot fire during
     * the uploads, then logs the elapsed time and a snapshot of the camera's paraList. The log
     * uses a copy of customMap, so the shared map gains no per-attempt keys. Finally it shows the
     * loading UI and clears paraList for the next attempt.
     */
    @Override
    public void onSuccess() {
        resetDialog();
        // 【性能监控】
        long perfPeriod = System.currentTimeMillis() - startLivenessVerifyTime;
        Map<String, Object> custom = new HashMap<>(customMap);
        try {
            custom.put("paralist", new JSONObject(mCameraManager.paraList));
        } catch (Exception ignored) {
        }
        Map<String, Object> val_lab = new HashMap<String, Object>(valLabMap);
        custom.put("duration", perfPeriod);
        val_lab.put("custom", custom);
        String cId = AppUtil.generatePageInfoKey(this);
        Statistics.getChannel("techportal").writeModelView(cId, "b_ok3mff22", val_lab, "c_qbkemhd7");
        busy();
        if (mCameraManager != null && mCameraManager.paraList != null) {
            mCameraManager.paraList.clear();
        }
    }

    /****************** CameraManager.IDetection **********************/

    @Override
    public void onBitmapReady(Bitmap[] bitmap, FaceDetectionInfo[] mFaceDetectionInfos) {
        // Uploads the captured frames and, when enough succeed, sends them for verification. One
        // UploadTask per frame runs on the pool while this thread blocks on a latch of three for
        // up to 10 s. It resumes after three tasks report or at the timeout, whichever comes
        // first. Tasks still running at that point have no record in uploadDetails and count as
        // failed.
        this.faceDetectionInfos = mFaceDetectionInfos;
        pageInfoKey = AppUtil.generatePageInfoKey(this);
        Log.d(TAG, "onBitmapReady: processing end, start upload s3," + "time = " + System.currentTimeMillis() + ",thread=" + Thread.currentThread().getName());
        mCountDownLatch = new CountDownLatch(3);
        String cId = AppUtil.generatePageInfoKey(this);
        String[] bitmapNames = new String[bitmap.length];
        // Without upload parameters nothing is uploaded or verified; the method returns after
        // saving the face data and page key.
        if (mS3Parameter == null) {
            return;
        }
        try {
            Statistics.getChannel("techportal").writeModelClick(cId, "b_36l7haza", valLabMap, "c_qbkemhd7");
            JsonArray uploadDetails = new JsonArray();
            long startTime = System.currentTimeMillis();
            for (int index = 0; index < bitmapNames.length; index++) {
                // Each name carries its own timestamp plus the index, so names stay distinct even
                // within one millisecond, e.g. "v0-<ms>-0.jpeg" and "v0-<ms>-1.jpeg".
                bitmapNames[index] = "v0-" + System.currentTimeMillis() + "-" + index + ".jpeg";
                UploadTask task = new UploadTask(bitmapNames[index], index, bitmap[index], mS3Parameter, mAESKeys, mCountDownLatch, uploadDetails);
                mExecutorService.submit(task);
            }
            // 等待上传结束或超时
            mCountDownLatch.await(imageUploadTimeout, TimeUnit.MILLISECONDS);
            List<String> bitmapUpload = new ArrayList<>();
            for (JsonElement element : uploadDetails) {
                // Records arrive in completion order, so the stored index, not the position in the
                // array, maps a record back to its name.
                int index = element.getAsJsonObject().get("index").getAsInt();
                int status = element.getAsJsonObject().get("status").getAsInt();
                if (status == UploadTask.UPLOAD_OK) {
                    bitmapUpload.add(bitmapNames[index]);
                }
            }

            // 上传性能监控
            int monitorCode = FaceDetectionSubFragment2.makeMonitorCode(bitmapUpload.size());
            long duration = System.currentTimeMillis() - startTime;
            monitorFaceImageUpload(monitorCode, uploadDetails, duration);

            // With no successful upload (one is required), a retry snackbar is posted to the main
            // thread and the attempt ends without calling verify.
            if (bitmapUpload.size() < imageUploadRequireCount) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            (new SnackbarBuilder(mRoot, "未能完成全部指令，请重试", -2))
                                    .show();
                        }
                    }
                });
                Statistics.getChannel("techportal").writeModelView(cId, "b_techportal_sp3rgngr_mv", getVerifyResultMonitorParam(), "c_qbkemhd7");
                return;
            }
            Statistics.getChannel("techportal").writeModelView(cId, "b_techportal_9n7q22a4_mv", getVerifyResultMonitorParam(), "c_qbkemhd7");

            Gson gson = new Gson();
            HashMap<String, String> params = new HashMap<>();
            // "face" carries every generated name, including names whose upload failed, as a JSON
            // array passed through TraceEncryption.encrypt together with the request code.
            params.put("face", TraceEncryption.encrypt(gson.toJson(bitmapNames), getRequestCode()));

            JsonArray faceDetectionArray = new JsonArray();
            // Describes frames 0, 1 and 2, matching the latch count of three.
            for (int index = 0; index < 3; index++) {
                JsonObject faceDetection = new JsonObject();
                JsonObject rect = new JsonObject();
                JsonArray keyPointsArray = new JsonArray();
                faceDetection.addProperty("name", bitmapNames[index]);
                // The rectangle is sent as origin plus size: left 100, top 200, right 300, bottom
                // 450 gives x 100, y 200, w 200, h 250.
                Rect r = mFaceDetectionInfos[index].mFaceRect;
                rect.addProperty("x", r.left);
                rect.addProperty("y", r.top);
                rect.addProperty("w", r.width());
                rect.addProperty("h", r.height());
                faceDetection.add("rect", rect);
                // Key points are appended in the detector's order as {x, y} pairs under
                // "key_points".
                Point[] keyPoints = mFaceDetectionInfos[index].mKeyPoints;
                for (int ki = 0; ki < keyPoints.length; ki++) {
                    JsonObject keyPoint = new JsonObject();
                    keyPoint.addProperty("x", keyPoints[ki].x);
                    keyPoint.addProperty("y", keyPoints[ki].y);
                    keyPointsArray.add(keyPoint);
                }
                faceDetection.add("key_points", keyPointsArray);
                faceDetectionArray.add(faceDetection);
            }
            String faceDetectionsJson = gson.toJson(faceDetectionArray);
            Log.d(TAG, faceDetectionsJson);
            params.put("extraInfo", TraceEncryption.encrypt(faceDetectionsJson, getRequestCode()));
            // The success counter restarts before verify for the next batch;
            // monitorFaceImageUpload above has already read it.
            uploadSuccessCount.set(0);
            verify(params, yodaVerifyCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only hides the loading UI when the flow moves to another verification list.
     */
    @Override
    protected void onVerifyListSwitch(String businessId, int requestCode, @Nullable Bundle bundle) {
        idle();
    }

    /**
     * Only hides the loading UI when the flow moves on to its next verification.
     */
    @Override
    protected void onNextVerify(String businessId, int requestCode, @Nullable Bundle bundle) {
        idle();
    }

    @Override
    protected void onProtectedVerify(String businessId) {
    }

    /**
     * Logs the result using the pageInfoKey saved in onBitmapReady, hides the loading UI and shows
     * the success snackbar. Two seconds later, and only when mReturnImageCount is positive, a
     * second main-thread post hands the saved face data to each registered listener. An exception
     * from one listener ends the loop, so later listeners are skipped.
     */
    @Override
    protected void onVerifySuccess(String businessId, String message) {
        Statistics.getChannel("techportal").writeModelView(pageInfoKey, "b_usqw4ety", valLabMap, "c_qbkemhd7");
        Statistics.getChannel("techportal").writeModelView(pageInfoKey, "b_techportal_bv714qfw_mv", getVerifyResultMonitorParam(), "c_qbkemhd7");
        idle();
        verifySuccessDialog("核验成功");
        mMainHandler.postDelayed(() -> {
            if (mReturnImageCount > 0) {
                List<YodaFaceDetectionResponseListener> list = YodaPlugins.getInstance().getFaceDetectionsListeners();
                FaceDetectionLoginFragment.this.mMainHandler.post(() -> {
                    try {
                        for (YodaFaceDetectionResponseListener listener : list) {
                            if (listener != null) {
                                listener.onFaceDetectionResponse(faceDetectionInfos);
                            }
                        }
                    } catch (Exception e) {

                    }
                });
            }
        }, 2000);
    }

    @Override
    protected void onVerifyCancel(String businessId) {
        idle();
    }

    /**
     * Logs the duration and result, hides the loading UI, then takes one of three paths.
     * Refresh-type errors get a retry/cancel dialog. Otherwise processError may handle the error
     * itself and return true; if it returns false, a help/retry dialog is shown. Every dialog sets
     * verifyFlowBlock until a button clears it. Tip icons come from the error when present and
     * non-empty, else from the defaults, and only when the error code calls for them.
     */
    @Override
    protected void onVerifyError(String businessId, Error error) {
        // 【性能监控】
        long perfPeriod = PerformanceUtil.perfAf();
        Map<String, Object> val_lab = new HashMap<String, Object>(valLabMap);

        Map<String, Object> custom = new HashMap<>(customMap);
        custom.put("duration", perfPeriod);
        custom.put("requestCode", mRequestCode);
        custom.put("action", mAction);
        custom.put("yodaVersion", Utils.getSDKVersion());
        custom.put("method", getType());
        val_lab.put("custom", custom);
        Statistics.getChannel("techportal").writeSystemCheck(pageInfoKey, "b_ht1sxyz4", val_lab, "c_qbkemhd7");
        Statistics.getChannel("techportal").writeModelView(pageInfoKey, "b_techportal_ee1so071_mv", getVerifyResultMonitorParam(), "c_qbkemhd7");
        idle();

        List<String> icons = null;
        if (Strategy.shouldShowIconTips(error.code)) {
            icons = error.icons == null || error.icons.isEmpty()
                    ? getDefaultTipsIcons()
                    : error.icons;
        }

        if (processErrorWithRefresh(businessId, error)) {
            // 刷新
            verifyFlowBlock = true;
            if (null != mBuilder) {
                if (mBuilder.isShowing()) {
                    mBuilder.dismiss();
                }
                mBuilder.setTile(error.message, 17).setMessageVisibility(View.GONE)
                        .setPositiveButton(Utils.getString(R.string.yoda_face_verify_retry), 17, v -> {
                            mMainHandler.post(() -> {
                                mBuilder.dismiss();
                                verifyFlowBlock = false;
                                mCameraManager.stopPreview();
                                info();
                            });
                        }).setNegativeButton(cancelActionTitle, 17, v -> {
                    mBuilder.dismiss();
                    verifyFlowBlock = false;
                    jumpCustomerKNBUrl(cancelActionJumpURL);
                    activityYodaProxyListener.onCancel(businessId);
                }).setTipsIcons(icons).show();
            }
        } else if (!processError(businessId, error, true)) {
            verifyFlowBlock = true;
            if (null != mBuilder) {
                if (mBuilder.isShowing()) {
                    mBuilder.dismiss();
                }
                // Set before the help button can pass the error to onError.
                error.YODErrorUserInteractionKey = 1;

                // The label is errorActionTitle only when a custom error URL is configured;
                // otherwise it is the built-in help text.
                String negative =
                        customerConfigErrorlUrl ? errorActionTitle : Utils.getString(R.string.yoda_face_verify_help);
                mBuilder.setTile(error.message, 17).setMessageVisibility(View.GONE)
                        .setNegativeButton(negative, 17, v -> {
                            mBuilder.dismiss();
                            verifyFlowBlock = false;
                            // 客户定制的错误处理页面
                            if (customerConfigErrorlUrl) {
                                jumpCustomerKNBUrl(errorActionJumpURL);
                            } else {
                                //人脸失败跳到faq webview，帮助页面
                                jump2YodaFaqPage();
                            }
                            if (activityYodaProxyListener != null) {
                                activityYodaProxyListener.onError(businessId, error);
                            }
                        })
                        .setPositiveButton(Utils.getString(R.string.yoda_face_verify_retry), 17, v -> {
                            mBuilder.dismiss();
                            verifyFlowBlock = false;
                            // This retry starts a new attempt without stopping the preview first.
                            info();
                        }).setTipsIcons(icons).show();
            }
        }
    }


    /****************** ActivityCallbacks **********************/

    @Override
    public void onActivityResumed(Activity activity) {
    }

    /**
     * The host's remaining activity lifecycle events need no handling here; the camera follows the
     * fragment's own onResume and onPause.
     */
    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceStated(Activity activity, Bundle outStateBundle) {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onActivityRequestPermissionsResulted(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

    }

    /**
     * Called from onDetach; this fragment has nothing extra to release there.
     */
    @Override
    void recycle() {
    }

    /**
     * Returns true when it has handled the error itself. Errors the strategy says must end the
     * flow get a dialog with two buttons: help opens the built-in FAQ, and exit jumps to
     * errorActionJumpURL and reports the error. When hasHelpButton is false, any other error opens
     * the info error fragment. A null error or a missing proxy listener yields false.
     */
    @Override
    protected boolean processError(String businessId, Error error, boolean hasHelpButton) {
        if (error != null && activityYodaProxyListener != null) {
            if (Strategy.shouldFinishProcessAndCallback(error.code, mRequestCode)) {
                error.YODErrorUserInteractionKey = 1;
                verifyFlowBlock = true;
                if (null != mBuilder) {
                    if (mBuilder.isShowing()) {
                        mBuilder.dismiss();
                    }
                    // The exit button uses the custom title only when a custom error URL is
                    // configured.
                    String positiveButtion =
                            customerConfigErrorlUrl ? errorActionTitle : Utils.getString(R.string.yoda_face_verify_exit);
                    List<String> icons = null;
                    if (Strategy.shouldShowIconTips(error.code)) {
                        icons = error.icons == null || error.icons.isEmpty()
                                ? getDefaultTipsIcons()
                                : error.icons;
                    }
                    mBuilder.setTile(error.message, 17).setMessageVisibility(View.GONE)
                            .setNegativeButton(Utils.getString(R.string.yoda_face_verify_help), 17, v -> {
                                mBuilder.dismiss();
                                verifyFlowBlock = false;
                                jump2YodaFaqPage();
                            })
                            .setPositiveButton(positiveButtion, 17, v -> {
                                mBuilder.dismiss();
                                verifyFlowBlock = false;
                                // 客户定制的错误处理页面
                                jumpCustomerKNBUrl(errorActionJumpURL);
                                if (activityYodaProxyListener != null) {
                                    activityYodaProxyListener.onError(businessId, error);
                                }
                            }).setTipsIcons(icons).show();
                }
                return true;
            } else if (!hasHelpButton) {
                showInfoErrorFragment();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean processErrorWithRefresh(String businessId, Error error) {
        // Equivalent to error != null && Strategy.shouldRefresh(error.code).
        return !(error == null || !Strategy.shouldRefresh(error.code));
    }

    // 【工具方法】
    private void initCamera() {
        // Uses the shared CameraManager instance and the display width; the height gives a 9:16
        // portrait shape, e.g. a width of 1080 gives (int)(1080 × 16 / 9) = 1920. The shared
        // detector is initialised when present and handed to the manager even when null.
        mCameraManager = CameraManager.getInstance();
        mWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        mHeight = (int) (mWidth * 16f / 9);
        FaceLivenessDet det = FaceDetectorWrapperSingleTon.getInstance().getFaceLivenessDet();
        if (det != null) {
            det.initDetector(getContext());
        }
        mCameraManager.setFaceLivenessDet(det);
    }

    private void closeCamera() {
        // The flag makes repeated calls, such as onPause after a failed open, do nothing. Closing
        // also cancels the timeout, since detection cannot finish without the camera; camera
        // errors are logged and swallowed.
        if (!isCameraOpened) {
            return;
        }
        isCameraOpened = false;
        try {
            mMainHandler.removeCallbacks(timeoutDialogRunnable);
            timeoutDialogRunnable = null;
            mCameraManager.closeCamera(mRoot);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void verifySuccessDialog(String message) {
        // Shown only while attached, with the same styling as the loading snackbar from busy() but
        // a success icon.
        if (getActivity() != null) {
            ImageView imageView = new ImageView(getActivity());
            imageView.setImageDrawable(Utils.getDrawable(R.drawable.yoda_face_login_verify_success));
            imageView.setLayoutParams(new ViewGroup.LayoutParams((int) Utils.dp2px(40), (int) Utils.dp2px(40)));
            (new SnackbarBuilder(mRoot, message, -2))
                    .setRadius(20)
                    .addTopView(imageView)
                    .setBackgroundColor(Color.parseColor("#CD111111"))
                    .show();
        }
    }

    private void resetDialog() {
        // Besides removing the post, dropping the reference makes the next info() call build a new
        // runnable.
        mMainHandler.removeCallbacks(timeoutDialogRunnable);
        timeoutDialogRunnable = null;
    }

    private void uploadFile(final File localFile) {
        // Runs only when info() turned video recording on and the file exists. The object key is
        // "<requestCode>_<specificAction>_<ms>.mp4" under the upload dir plus "videorecord/", and
        // only non-empty upload fields are sent. The post runs on the pool, and the local file is
        // deleted once the post returns, whatever the outcome.
        if (!mCameraManager.videoRecord) {
            return;
        }
        if (localFile == null || !localFile.exists()) {
            return;
        }
        String key = mRequestCode + "_" + mSpecificAction + "_" + System.currentTimeMillis() + ".mp4";
        final HashMap<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(mS3Parameter.dir)) {
            params.put("key", mS3Parameter.dir + "videorecord/" + key);
        }
        if (!TextUtils.isEmpty(mS3Parameter.accessid)) {
            params.put("AWSAccessKeyId", mS3Parameter.accessid);
        }
        if (!TextUtils.isEmpty(mS3Parameter.policy)) {
            params.put("policy", mS3Parameter.policy);
        }
        if (!TextUtils.isEmpty(mS3Parameter.signature)) {
            params.put("signature", mS3Parameter.signature);
        }
        mExecutorService.submit(() -> {
            try {
                final boolean isSuccess = FaceDetUtils.post(mS3Parameter.url, null, params, key, localFile);
                localFile.delete();
                Log.d(TAG, "isSuccess :" + isSuccess);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Saves the current brightness before applying the new one. Window brightness runs from 0 to
     * 1, and a negative value means the system setting, so restoring a cached negative value hands
     * control back to the system. Each call overwrites the cache with the value it replaces, so
     * after onPause the cache holds 1 until the next onResume saves again.
     */
    private void setBrightness(float brightness) {
        Activity activity = getActivity();
        if (activity != null) {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            mScreenBrightnssCache = lp.screenBrightness;
            lp.screenBrightness = brightness;
            activity.getWindow().setAttributes(lp);
        }
    }

    /**
     * Builds the FAQ text button from the UI config and adds it to the root each time it runs.
     * Setting faceFaqShowFaqEntry to false hides it, and a missing switch shows it. Title, colour
     * and size (in sp) each fall back to a fixed default; a colour gains a "#" prefix, so "FFC700"
     * becomes "#FFC700". Any exception, such as a colour string that parseColor rejects, switches
     * to a fallback text, size and colour.
     */
    private void configFapButton() {
        try {
            mBtnFaq = new TextView(getContext());
            // faq入口的UI配置
            if (uiConfig != null && uiConfig.has("faceFaqShowFaqEntry")) {
                showFaq = uiConfig.getBoolean("faceFaqShowFaqEntry");
                if (showFaq) {
                    mBtnFaq.setVisibility(View.VISIBLE);
                } else {
                    mBtnFaq.setVisibility(View.GONE);
                }
            } else {
                showFaq = true; // 兼容无开关的config给faq
            }

            if (showFaq) {
                if (uiConfig != null && uiConfig.has("faceFaqActionTitle")) {
                    String faqpageTitle;
                    try {
                        faqpageTitle = uiConfig.getString("faceFaqActionTitle");
                    } catch (JSONException e) {
                        faqpageTitle = "人脸验证遇到问题？可以点这里试试";
                    }
                    mBtnFaq.setText(faqpageTitle);
                } else {
                    mBtnFaq.setText("人脸验证遇到问题？可以点这里试试");
                }

                if (uiConfig != null && uiConfig.has("faceFaqActionTitleColor")) {
                    String faqpageTitleColor = "";
                    try {
                        faqpageTitleColor = uiConfig.getString("faceFaqActionTitleColor");
                    } catch (JSONException e) {
                        faqpageTitleColor = "#FFC700";
                    }
                    if (!faqpageTitleColor.startsWith("#")) {
                        faqpageTitleColor = "#" + faqpageTitleColor;
                    }
                    mBtnFaq.setTextColor(Color.parseColor(faqpageTitleColor));
                } else {
                    mBtnFaq.setTextColor(Color.parseColor("#FFC700"));
                }

                if (uiConfig != null && uiConfig.has("faceFaqActionTitleFontSize")) {
                    // The default of 14 stays when the value is not an int.
                    int faqPageTitleFontSize = 14;
                    try {
                        faqPageTitleFontSize = uiConfig.getInt("faceFaqActionTitleFontSize");
                    } catch (Exception e) {

                    }
                    mBtnFaq.setTextSize(faqPageTitleFontSize);
                } else {
                    mBtnFaq.setTextSize(14);
                }
            }
        } catch (Exception e) {
            mBtnFaq.setText("人脸验证遇到问题");
            mBtnFaq.setTextSize(14);
            mBtnFaq.setTextColor(Color.parseColor("#FE8C00"));
        }

        FrameLayout.LayoutParams verifyButtomLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        // Placed at the bottom centre, 60 dp above the bottom edge.
        verifyButtomLayoutParams.bottomMargin = Utils.dpUpper2px(60);
        verifyButtomLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        mBtnFaq.setLayoutParams(verifyButtomLayoutParams);
        // A tap first cancels the timeout so it cannot fire while the help page is up. An empty or
        // missing faceFaqActionRef opens the built-in help page; otherwise the configured page
        // opens.
        mBtnFaq.setOnClickListener((view -> {
            // 点击控件后取消超时弹框
            resetDialog();
            String faqRef = "";
            if (uiConfig != null && uiConfig.has("faceFaqActionRef")) {
                try {
                    faqRef = uiConfig.getString("faceFaqActionRef");
                } catch (JSONException e) {
                }
            }
            // 根据配置参数来决定是显示自有的faq页面还是显示外部的faq页面
            if (TextUtils.isEmpty(faqRef)) {
                // 客户未配置此内容，继续显示自有页面
                jump2YodaFaqPage();
            } else {
                // 跳转到配置的URL
                resetDialog();
                jump2ConfigFaqPage(faqRef);
            }

        }));
        mRoot.addView(mBtnFaq);
    }

    /**
     * 直接使用URL进行跳转,两种方式可能:
     * 1. 直接跳转KNB页面
     * 2. 跳转其他的活动页面
     *
     * @param URL 服务端或者独立定制的URL
     */
    final void jumpCustomerKNBUrl(String URL) {
        // Empty URLs are ignored. Web addresses starting with "http", which also covers "https",
        // open in the app's web container through a scheme intent that carries the address as the
        // "url" extra. Any other URL becomes a plain VIEW intent. When such a URL has openinapp=1
        // in its query, the intent is limited to this app's package. A missing or non-numeric
        // value parses to -1 and leaves the intent open to any handler.
        if (!TextUtils.isEmpty(URL)) {
            if (URL.startsWith("https") || URL.startsWith("http")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("yoda://www.vendor.example/knbview"));
                intent.putExtra("url", URL);
                startActivity(intent);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
                if (URL.contains("openinapp")) {
                    String value = Uri.parse(URL).getQueryParameter("openinapp");
                    int openInApp = -1;
                    try {
                        openInApp = Integer.parseInt(value);
                    } catch (Exception exception) {

                    }
                    if (openInApp == 1) {
                        try {
                            intent.setPackage(getActivity().getPackageName());
                        } catch (Exception exception) {

                        }
                    }
                }
                startActivity(intent);
            }
        }
    }

    @Override
    public void jump2ConfigFaqPage(String faqPageUrl) {
        // On devices that use the web activity, the address is re-read from faceFaqActionRef,
        // falling back to the built-in address, so the parameter is not used on that path.
        // Otherwise the passed URL goes to a SimpleWebViewFragment under the "wenview_url"
        // argument and is pushed on the back stack. showFaqPage is set so onActivityBackPressed
        // can pop it. This path returns early when there is no proxy listener.
        if (DeviceUtils.isShouldJumpFaqWithKNBActivity()) {
            JSONObject globalConfig = UIConfigEntrance.get().getUIConfig();
            String faqUrl = "http://verify.vendor.example/faceHelp";
            if (globalConfig != null && globalConfig.has("faceFaqActionRef")) {
                try {
                    // 新的url配置
                    faqUrl = globalConfig.getString("faceFaqActionRef");
                } catch (JSONException e) {

                }
            }
            YodaSchemeUtil.startYodaKNBPage(getActivity(), faqUrl);
        } else {
            if (activityYodaProxyListener == null) {
                return;
            }
            Bundle args = new Bundle();
            args.putString("wenview_url", faqPageUrl);
            SimpleWebViewFragment simpleWebViewFragment = new SimpleWebViewFragment();
            simpleWebViewFragment.setArguments(args);
            showFaqPage = true;
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.yoda_activity_rootView, simpleWebViewFragment)
                    .addToBackStack(null).commit();
        }
    }

    @Override
    public void jump2YodaFaqPage() {
        // Takes the same web-activity path as jump2ConfigFaqPage. Otherwise the help URL comes
        // from YodaHelpConfig for the network environment (1 when no hook is installed) and type
        // 108. The fragment is tagged so onActivityResulted can find it. Both paths then set the
        // window's soft-input mode, which onActivityBackPressed later resets to adjust-pan.
        if (DeviceUtils.isShouldJumpFaqWithKNBActivity()) {
            JSONObject globalConfig = UIConfigEntrance.get().getUIConfig();
            String finalUrl = "http://verify.vendor.example/faceHelp";
            if (globalConfig != null && globalConfig.has("faceFaqActionRef")) {
                try {
                    // 新的url配置
                    finalUrl = globalConfig.getString("faceFaqActionRef");
                } catch (JSONException e) {

                }
            }
            YodaSchemeUtil.startYodaKNBPage(getActivity(), finalUrl);
        } else {
            NetEnvHook netEnvHook = YodaPlugins.getInstance().getNetEnvHook();
            int env = netEnvHook != null ? netEnvHook.getNetEnv() : 1;
            String helpUrlNew = YodaHelpConfig.getHelpURL(env, 108);
            Bundle args = YodaHelpConfig.getHelpPageBundle(helpUrlNew, mRequestCode);
            SimpleWebViewFragment simpleWebViewFragment = new SimpleWebViewFragment();
            simpleWebViewFragment.setArguments(args);
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.yoda_activity_rootView, simpleWebViewFragment, "yoda_faq_webview_fragment")
                    .addToBackStack(null).commit();
        }
        ViewUtil.setWindowSoftInput(getActivity().getWindow(), 20);
    }

    /**
     * @return 未获取服务端icons时用于展示的默认值
     */
    final List<String> getDefaultTipsIcons() {
        // Builds a new list on each call, holding four remote tip images in a fixed order, so
        // callers may keep or change it.
        List<String> icons = new ArrayList<>();
        icons.add("https://storage.vendor.example/v1/BUCKET_ID/yoda-resources/face/faceTip_steady.png");
        icons.add("https://storage.vendor.example/v1/BUCKET_ID/yoda-resources/face/faceTip_bright.png");
        icons.add("https://storage.vendor.example/v1/BUCKET_ID/yoda-resources/face/faceTip_horizontal.png");
        icons.add("https://storage.vendor.example/v1/BUCKET_ID/yoda-resources/face/faceTip_clear.png");
        return icons;
    }

    /**
     * Runs on the main handler when an attempt has not been cancelled within 30 s. It tells the
     * camera the detection failed and stops the preview. It then reports the failure to each
     * registered listener with the camera's error code (0 without a manager) and the live type
     * from info(). If a dialog is already showing, it only clears the timeout. Otherwise, while
     * attached, it shows a timeout dialog whose retry calls info() again, blocks the flow and logs
     * the elapsed time with paraList.
     */
    private class TimeoutDialogRunnable implements Runnable {
        @Override
        public void run() {
            // 检测结束 直接调用摄像头的停止检测
            if (mCameraManager != null) {
                mCameraManager.reportFaceDetectResult(false);
                mCameraManager.stopPreview();
            }


            List<YodaFaceDetectionResponseListener> list = YodaPlugins.getInstance().getFaceDetectionsListeners();
            for (YodaFaceDetectionResponseListener listener : list) {
                if (listener != null) {
                    if (mCameraManager != null) {
                        listener.onFaceDeFail(mCameraManager.getErrorCode(), mFeLiveType.feLiveType);
                    } else {
                        listener.onFaceDeFail(0, mFeLiveType.feLiveType);
                    }
                }
            }

            // 弹框已显示时不再处理超时
            if (mBuilder != null && mBuilder.getDialog() != null && mBuilder.isShowing()) {
                resetDialog();
                return;
            }

            if (getActivity() != null) {
                if (mBuilder != null) {
                    if (mBuilder.isShowing()) {
                        mBuilder.dismiss();
                    }
                    mBuilder.setTile(Utils.getString(R.string.yoda_face_verify_over_time_title), 17).setMessageVisibility(View.GONE)
                            .setPositiveButton(Utils.getString(R.string.yoda_face_verify_retry), 17, v -> {
                                FaceDetectionLoginFragment.this.mMainHandler.post(() -> {
                                    mBuilder.dismiss();
                                    verifyFlowBlock = false;
                                    info();
                                });
                            }).setNegativeButton(cancelActionTitle, 17, v -> {
                        mBuilder.dismiss();
                        verifyFlowBlock = false;
                        jumpCustomerKNBUrl(cancelActionJumpURL);
                        activityYodaProxyListener.onCancel(mRequestCode);
                    }).setTipsIcons(getDefaultTipsIcons()).show();
                }
                // Set so a later onResume skips info() until retry or cancel clears the flag.
                verifyFlowBlock = true;
                // faceIdentify fail finish
                long perfPeriod = System.currentTimeMillis() - startLivenessVerifyTime;
                Map<String, Object> custom = new HashMap<>(customMap);
                Map<String, Object> val_lab = new HashMap<>(valLabMap);
                val_lab.put("custom", custom);
                try {
                    custom.put("paraList", new JSONObject(mCameraManager.paraList));
                } catch (Exception ignored) {
                }
                custom.put("duration", perfPeriod);
                Statistics.getChannel("techportal").writeModelView(AppUtil.generatePageInfoKey(FaceDetectionLoginFragment.this), "b_k9lvxzrc", val_lab, "c_qbkemhd7");
                // Cleared after logging so the next attempt's parameters start empty.
                mCameraManager.paraList.clear();
            }
        }
    }

    // 【性能监控】
    private Map<String, Object> getVerifyResultMonitorParam() {
        // Builds a fresh payload on each call from customMap plus the time since the camera
        // preview started, sent as text: a preview started at 1 000 ms with the clock now at 6 500
        // ms gives "5500".
        Map<String, Object> verifyResultMonitorParam = new HashMap<>();
        Map<String, Object> custom = new HashMap<>();
        //时间一直到结束
        long duration = System.currentTimeMillis() - mCameraManager.getPreviewStartTime();
        custom.putAll(customMap);
        custom.put("duration", String.valueOf(duration));
        verifyResultMonitorParam.put("custom", custom);
        return verifyResultMonitorParam;
    }

    /**
     * Uploads one frame. Each run adds exactly one {index, status, duration} record to the shared
     * array and counts the latch down once, either in the early branch or in finally. This way
     * onBitmapReady's wait sees one countdown per finished task.
     */
    private class UploadTask implements Runnable {
        /**
         * Status values written into each record and matched by onBitmapReady.
         */
        final static int UPLOAD_OK = 1;
        final static int UPLOAD_FAIL = 0;
        Bitmap bitmap;
        CountDownLatch countDownLatch;
        String bitmapName;
        ByteArrayOutputStream mByteArrayOutputStream = null;
        S3Parameter mMS3Parameter;
        AESKeys mAESKeys;

        //上传任务的线程下标
        int index = 0;
        final JsonArray uploadDetails;

        public UploadTask(String name, int index, Bitmap bmp, S3Parameter s3, AESKeys keys, CountDownLatch countDownLatch, JsonArray uploadDetails) {
            this.bitmapName = name;
            bitmap = bmp;
            this.countDownLatch = countDownLatch;
            mByteArrayOutputStream = new ByteArrayOutputStream();
            mMS3Parameter = s3;
            mAESKeys = keys;
            this.uploadDetails = uploadDetails;
            this.index = index;
        }

        @Override
        public void run() {
            boolean isSuccess = false;
            // Without upload parameters the task fails at once with a duration of 0.
            if (mMS3Parameter == null) {
                JsonObject object = new JsonObject();
                object.addProperty("index", index);
                object.addProperty("status", UPLOAD_FAIL);
                object.addProperty("duration", 0);
                uploadDetails.add(object);
                countDownLatch.countDown();
                return;
            } else {
                int duration = 0;
                try {
                    HashMap<String, String> params = new HashMap<>();
                    if (!TextUtils.isEmpty(mMS3Parameter.dir)) {
                        params.put("key", mMS3Parameter.dir + bitmapName);
                    }
                    if (!TextUtils.isEmpty(mMS3Parameter.accessid)) {
                        params.put("AWSAccessKeyId", mMS3Parameter.accessid);
                    }
                    if (!TextUtils.isEmpty(mMS3Parameter.policy)) {
                        params.put("policy", mMS3Parameter.policy);
                    }
                    if (!TextUtils.isEmpty(mMS3Parameter.signature)) {
                        params.put("signature", mMS3Parameter.signature);
                    }
                    long startTime = System.currentTimeMillis();
                    // A failed first post is retried once, so each frame gets at most two
                    // attempts. If a post throws, the catch logs an event and the frame counts as
                    // failed with a duration of 0.
                    if (!FaceDetUtils.post(mMS3Parameter.url, null, params, bitmapName, bitmap, mAESKeys)) {
                        isSuccess = FaceDetUtils.post(mMS3Parameter.url, null, params, bitmapName, bitmap, mAESKeys);
                    } else {
                        isSuccess = true;
                    }

                    if (isSuccess) {
                        // This counter is shared by all pool threads, and monitorFaceImageUpload
                        // reads it later.
                        uploadSuccessCount.incrementAndGet();
                    }

                    long endTime = System.currentTimeMillis();
                    duration = (int) (endTime - startTime);
                } catch (Exception e) {
                    Statistics.getChannel("techportal").writeModelView(AppUtil.generatePageInfoKey(FaceDetectionLoginFragment.this), "b_techportal_sftain21_mv", valLabMap, "c_qbkemhd7");
                } finally {
                    JsonObject object = new JsonObject();
                    object.addProperty("index", index);
                    if (isSuccess) {
                        object.addProperty("status", UPLOAD_OK);
                    } else {
                        object.addProperty("status", UPLOAD_FAIL);
                    }
                    object.addProperty("duration", duration);
                    uploadDetails.add(object);
                    countDownLatch.countDown();
                }
            }
        }
    }

    /**
     * Sends one payload under two monitor keys: total time, the success counter as "statues", the
     * per-task records, and the action and type. When no task has recorded a result yet, the
     * details become the text "none success" instead of an empty array. The duration is cast to
     * int milliseconds.
     */
    private void monitorFaceImageUpload(final int monitorCode, final JsonArray uploadDetails, final long duration) {
        JsonObject extraInfo = new JsonObject();
        extraInfo.addProperty("duration", duration);
        extraInfo.addProperty("statues", uploadSuccessCount.get());
        if (uploadDetails.size() == 0) {
            extraInfo.addProperty("details", "none success");
        } else {
            extraInfo.add("details", uploadDetails);
        }
        extraInfo.addProperty("action", mAction);
        extraInfo.addProperty("type", this.getType());

        int monitorDuration = (int) duration;
        CatMonitorUtil.monitor("yoda_image_upload", monitorCode, monitorDuration, extraInfo);
        CatMonitorUtil.monitor("yoda_face_image_upload", monitorCode, monitorDuration, extraInfo);
    }

    /**
     * A result of 0 or less counts as denied and prepares a camera-permission error. Both branches
     * of the status check show the same dialog, which offers the app's settings page. Its negative
     * button passes the error to processError with hasHelpButton false, and its positive button
     * does nothing here. If opening the dialog throws, a snackbar shows the permission message
     * instead.
     */
    private IPermissionCallback cameraPermissionCallback = new IPermissionCallback() {
        @Override
        public void onResult(String permission, int result) {
            if (result <= 0) {
                Error error = new Error(1211111);
                error.message = "需要相机权限";
                if (Privacy.createPermissionGuard().checkPermission(getContext(), "Camera", "YOUR_PRIVACY_TOKEN") == -7) {
                    try {
                        String title = Utils.getString(R.string.yoda_face_verify_permission_request_title);
                        String message = Utils.getString(R.string.yoda_face_verify_permission_request_message);
                        String positive = Utils.getString(R.string.yoda_face_verify_permission_request_positive_text);
                        String negative = Utils.getString(R.string.yoda_face_verify_permission_request_negative_text);
                        WeakReference<OpenDetailPageUtil.DetailDialogCallback> callback = new WeakReference<>(new OpenDetailPageUtil.DetailDialogCallback() {
                            @Override
                            public void positivecallback() {
                            }

                            @Override
                            public void negativecallback() {
                                processError(mRequestCode, error, false);
                            }
                        });
                        WeakReference<Activity> activityWeakReference = new WeakReference<Activity>(getActivity());
                        OpenDetailPageUtil.openApplicationDetailActivity(activityWeakReference, title, message, positive, negative, callback);
                    } catch (Exception e) {
                        Utils.showSnackbar(getActivity(), getActivity().getString(R.string.yoda_face_verify_permission_request_message));
                    }
                } else {
                    try {
                        String title = Utils.getString(R.string.yoda_face_verify_permission_request_title);
                        String message = Utils.getString(R.string.yoda_face_verify_permission_request_message);
                        String positive = Utils.getString(R.string.yoda_face_verify_permission_request_positive_text);
                        String negative = Utils.getString(R.string.yoda_face_verify_permission_request_negative_text);
                        WeakReference<OpenDetailPageUtil.DetailDialogCallback> callback = new WeakReference<>(new OpenDetailPageUtil.DetailDialogCallback() {
                            @Override
                            public void positivecallback() {
                            }

                            @Override
                            public void negativecallback() {
                                processError(mRequestCode, error, false);
                            }
                        });
                        WeakReference<Activity> activityWeakReference = new WeakReference<Activity>(getActivity());
                        OpenDetailPageUtil.openApplicationDetailActivity(activityWeakReference, title, message, positive, negative, callback);
                    } catch (Exception e) {
                        Utils.showSnackbar(getActivity(), getActivity().getString(R.string.yoda_face_verify_permission_request_message));
                    }
                }
            }
        }
    };
}
