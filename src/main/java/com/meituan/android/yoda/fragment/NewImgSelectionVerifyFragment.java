/*
 * Runs an image-selection verification dialog. It fetches a puzzle from the network, puts the
 * returned image strips back in display order, lets the user pick points on a touch view, and
 * sends the encrypted pick trace for verification. refreshImage starts each round by disabling
 * input and spinning the refresh icon. Its response handler re-enables input and passes the parsed
 * result to setUp, which draws the images and sets the layout. When the touch view calls trigger,
 * sizes, screen positions, timestamps and points are packed, encrypted with the request code and
 * passed to verify. Fetch and verify failures both go through processError, which either switches
 * to another verification, closes and notifies listeners, or shows the error and loads a new
 * puzzle.
 */
package com.meituan.android.yoda.fragment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.YodaResponseListener;
import com.meituan.android.yoda.action.ConfirmFactory;
import com.meituan.android.yoda.bean.NewImgSelectionResult;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.callbacks.NewImgSelectionVerifyCaller;
import com.meituan.android.yoda.config.Strategy;
import com.meituan.android.yoda.config.launch.LaunchConfigEntrance;
import com.meituan.android.yoda.data.CallerPackage;
import com.meituan.android.yoda.data.Global;
import com.meituan.android.yoda.interfaces.IRequestListener;
import com.meituan.android.yoda.model.StatisticsModel;
import com.meituan.android.yoda.network.NetworkHelper;
import com.meituan.android.yoda.util.BitmapUtil;
import com.meituan.android.yoda.util.Utils;
import com.meituan.android.yoda.widget.tool.Point;
import com.meituan.android.yoda.widget.view.BaseImageView;
import com.meituan.android.yoda.widget.view.BaseTextView;
import com.meituan.android.yoda.widget.view.NewImgSelectionVerifyStateView;
import com.meituan.android.yoda.widget.view.PickTouchView;
import com.meituan.android.yoda.xxtea.TraceEncryption;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Also acts as the touch view's verify trigger and as the click listener for the refresh and close
 * buttons.
 */
public class NewImgSelectionVerifyFragment extends BaseDialogFragment implements PickTouchView.TriggerVerifyListener, View.OnClickListener {

    private BaseTextView mTitle;
    private BaseImageView mbtnRefresh;
    private BaseImageView mbtnClose;
    private BaseImageView mCaptionImageView;
    private PickTouchView mPickTouchView;
    private NewImgSelectionVerifyStateView mNewImgSelectionVerifyStateView;
    private View mRootView;
    private int mCurrentType = 0;
    /**
     * Bound to the looper of the thread that creates the fragment; delays dismissal, listener
     * callbacks and refreshes by one second.
     */
    private Handler mHandler = new Handler();
    /**
     * Moment the views were bound; the touch view and the recorded refresh clicks measure their
     * times from it.
     */
    private long initTime = 0;
    /**
     * The same list instance is handed to the touch view through setPoint2, and
     * addRefreshButtonPosition appends to it, so both write into one trace.
     */
    private List<Point> point2 = new ArrayList<>();
    /**
     * Reused two-element buffers for getLocationOnScreen, with x at index 0 and y at index 1.
     */
    private int[] containerPosition = new int[2];
    private int[] imgPosition = new int[2];
    private int[] refreshButtonPosition = new int[2];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.YodaAlertDialogStyle);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Positions the dialog window every time the fragment starts; see setDialogSize.
        setDialogSize();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_new_img_selection_verify, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    @Override
    String getCid() {
        return "c_techportal_8xlmqw93";
    }

    @Override
    int getType() {
        // Puzzle type sent with the info request in refreshImage.
        return 130;
    }

    /**
     * 校验接口
     *
     * @param values call接口入参
     */
    @Override
    protected void verify(String values) {
        // Returns without a request once the host activity is finishing; an empty behavior string
        // is also dropped.
        if (isActivityFinishing()) {
            return;
        }
        if (!TextUtils.isEmpty(values)) {
            new NewImgSelectionVerifyCaller(getActivity(), yodaVerifyCallback, values,
                    getAction()).createCall(mRequestCode);
        }
    }

    @Override
    protected void onProtectedVerify(String message) {

    }

    @Override
    protected void onNextVerify(String message, int requestCode, @Nullable Bundle args) {

    }

    @Override
    protected void onVerifySuccess(String request, String callback) {
        // Ends the touch view's loading, shows state 0 with the 52 dp margin, then logs the
        // success event.
        mPickTouchView.endLoading();
        setState();
        StatisticsModel.create(createEmptyCollection("b_techportal_f7uzygn5_mv")).writeMV();
    }

    @Override
    protected void onVerifyError(String requestCode, com.meituan.android.yoda.retrofit.Error error) {
        // Verify failures go through the same processError path as fetch failures once loading has
        // ended.
        mPickTouchView.endLoading();
        processError(requestCode, error);
    }

    @Override
    protected void onVerifyCancel(String errorMsg) {

    }

    @Override
    void recycle() {
    }

    private void initView(View rootView) {
        mTitle = rootView.findViewById(R.id.tv_title);
        mbtnRefresh = rootView.findViewById(R.id.btn_refresh);
        mbtnClose = rootView.findViewById(R.id.btn_close);
        mbtnRefresh.setOnClickListener(this);
        mbtnClose.setOnClickListener(this);
        mCaptionImageView = rootView.findViewById(R.id.img_caption_image);
        mPickTouchView = rootView.findViewById(R.id.img_pick_touchable_view);
        mPickTouchView.setTriggerVerifyListener(this);
        mPickTouchView.setPoint2(point2);
        initTime = System.currentTimeMillis();
        mPickTouchView.setInitTime(initTime);
        mNewImgSelectionVerifyStateView = rootView.findViewById(R.id.new_img_selection_catpion);
        // Loads the first puzzle as soon as the views are bound.
        refreshImage();
    }

    /**
     * 刷新控件
     */
    final void refreshImage() {
        // Clears the picks from the previous puzzle before the new one is requested.
        mPickTouchView.clearAllIndex();
        mPickTouchView.startLoading();
        // The refresh button and touch view stay disabled and the icon spins until onSuccess or
        // onError below re-enables them.
        banButton();
        startLoading();
        NetworkHelper.instance().requestInfo(
                TAG,
                getType(),
                mAction,
                mRequestCode,
                null,
                isTalkBackEnable,
                null,
                new IRequestListener<YodaResult>() {
                    @Override
                    public void onSuccess(String requestCode, @NonNull YodaResult requestInfo) {
                        // Any exception from parsing or from setUp is only printed; the buttons
                        // are already re-enabled by then, so the user can still refresh.
                        try {
                            allowButton();
                            stopLoading();
                            mPickTouchView.endLoading();
                            NewImgSelectionResult result = NewImgSelectionResult.parse(requestInfo, mRequestCode);
                            setUp(result);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(String requestCode, @NonNull com.meituan.android.yoda.retrofit.Error error) {
                        allowButton();
                        stopLoading();
                        mPickTouchView.endLoading();
                        processError(requestCode, error);
                    }
                });
    }

    /**
     * 根据题目类型展示图片
     */
    private void setUp(NewImgSelectionResult result) {
        List<String> imgList = result.items;
        mCurrentType = result.type;
        // Types 1 and 3 use items[0] as the base64 picture to pick on and items[1] as a caption
        // image, with a 52 dp top margin for the touch view. Types 2 and 4 use only items[0], hide
        // the caption and use 8 dp. Any other type draws nothing.
        switch (result.type) {
            case 1:
            case 3:
                String pickImgUrl = imgList.get(0);
                if (!TextUtils.isEmpty(pickImgUrl)) {
                    reDrawBitmap(BitmapUtil.base64ToBitmap(pickImgUrl), result.hint);
                }
                String captionImgUrl = imgList.get(1);
                if (!TextUtils.isEmpty(captionImgUrl)) {
                    mCaptionImageView.setVisibility(View.VISIBLE);
                    mCaptionImageView.setImageBitmap(BitmapUtil.base64ToBitmap(captionImgUrl));
                    setPickTouchViewTopMargin(52);
                }
                break;
            case 2:
            case 4:
                pickImgUrl = imgList.get(0);
                if (!TextUtils.isEmpty(pickImgUrl)) {
                    reDrawBitmap(BitmapUtil.base64ToBitmap(pickImgUrl), result.hint);
                }
                mCaptionImageView.setVisibility(View.GONE);
                setPickTouchViewTopMargin(8);
                break;
            default:
                break;
        }
        // The title keeps its previous text when the message is empty.
        if(!TextUtils.isEmpty(result.message)) {
            mTitle.setText(result.message);
        }
        // A cn of zero or less leaves the touch view's maximum pick count unchanged.
        if (result.cn > 0) {
            mPickTouchView.setMaxIndexCount(result.cn);
        }
    }

    /***
     * 重绘图片
     * @param srcBitmap
     * @param hint 切割方向、份数及各份的目标位置
     */
    private void reDrawBitmap(Bitmap srcBitmap, int[] hint) {
        //hint为null且context不为null时直接显示原图
        if (hint != null || getContext() == null) {
            // hint[0] picks the cut direction (1 cuts rows, 2 cuts columns) and hint[1] is the
            // strip count. The remaining entries give each source strip's 1-based target slot.
            int frames = hint[0];
            int frameSize = hint[1];
            int[] s = Arrays.copyOfRange(hint, 2, hint.length);
            int w = srcBitmap.getWidth();
            int h = srcBitmap.getHeight();
            //创建空白的Bitmap
            Bitmap newBitmap = Bitmap.createBitmap(w, h, srcBitmap.getConfig());
            Canvas canvas = new Canvas(newBitmap);
            Paint paint = new Paint();
            //判断横切还是竖切
            switch (frames) {
                case 1:
                    //垂直（高度）
                    boolean unevenLayout = h % frameSize != 0;
                    // Example with h = 100, frameSize = 3 and s = {3, 1, 2]: the regular size is
                    // 33 and the layout is uneven. Strip 0 targets the last slot, so it takes 34
                    // rows (0 to 33) and is drawn at y = 66. Strip 1 takes rows 34 to 66 and is
                    // drawn at y = 0. Strip 2 takes rows 67 to 99 and is drawn at y = 33.
                    int regularVetItemSize = h / frameSize;
                    int startRow = 0;
                    for (int i = 0; i < frameSize; i++) {
                        int vetItemSize = regularVetItemSize;
                        // Only the strip whose target is the last slot absorbs the remainder, so
                        // that slot reaches the bottom edge exactly.
                        if (s[i] == frameSize && unevenLayout) {
                            vetItemSize = h - ((frameSize - 1) * regularVetItemSize);
                        }
                        //切割图片
                        Bitmap subBitmap = Bitmap.createBitmap(srcBitmap, 0, startRow, w, vetItemSize);
                        // Source offsets advance by each strip's actual size, while the draw
                        // position uses the regular size times the slot index.
                        startRow = startRow + vetItemSize;
                        canvas.drawBitmap(subBitmap, 0, (s[i] - 1) * regularVetItemSize, paint);
                        // Each strip is recycled once it is drawn, since the canvas has copied its
                        // pixels into newBitmap.
                        subBitmap.recycle();
                    }
                    break;
                case 2:
                    //水平（宽度）
                    boolean unevenHorLayout = w % frameSize != 0;
                    // Same scheme as the row case, applied to widths and x offsets.
                    int regularHorItemSize = w / frameSize;
                    int startCol = 0;
                    for (int i = 0; i < frameSize; i++) {
                        int vetItemSize = regularHorItemSize;
                        if (s[i] == frameSize && unevenHorLayout) {
                            vetItemSize = w - ((frameSize - 1) * regularHorItemSize);
                        }
                        //切割图片
                        Bitmap subBitmap = Bitmap.createBitmap(srcBitmap, startCol, 0, vetItemSize, h);
                        startCol = startCol + vetItemSize;
                        canvas.drawBitmap(subBitmap, (s[i] - 1) * regularHorItemSize, 0, paint);
                        subBitmap.recycle();
                    }
                    break;
                default:
                    break;
            }
            //让它重绘
            if (getContext() != null) {
                mPickTouchView.setBitmap(newBitmap);
            }
        } else {
            // With no hint and an attached context, the received picture is shown in its original
            // order.
            mPickTouchView.setBitmap(srcBitmap);
        }
    }

    private void processError(String requestCode, com.meituan.android.yoda.retrofit.Error error) {
        // Logs the failure event before choosing how the dialog continues.
        StatisticsModel.create(createEmptyCollection("b_techportal_qp2craho_mv")).writeMV();
        // A request code in the error starts another verification. After one second the dialog
        // stores a status-1 result carrying the current action under that new code and starts
        // confirm type 1 for it. It then dismisses itself whether or not that flow was started.
        if (error.requestCode != null) {
            new Handler(message -> {
                if (!isActivityFinishing()) {
                    Global.query(mRequestCode);
                    YodaResult yodaResult = new YodaResult();
                    yodaResult.status = 1;
                    yodaResult.data = new HashMap<>();
                    yodaResult.data.put("action", mAction);

                    CallerPackage callerPackage = new CallerPackage();
                    callerPackage.yodaResult = yodaResult;

                    Global.put(error.requestCode, callerPackage);
                    ConfirmFactory.getConfirmByType(1).confirm(
                            LaunchConfigEntrance.get().embedMode(),
                            mRequestCode,
                            error.requestCode,
                            getActivity(),
                            -1,
                            yodaFirstListener,
                            mStatusWatcher);
                }
                dismissOnFinish();
                // Returning false lets the Handler go on to its own handleMessage, which does
                // nothing here.
                return false;
            }).sendEmptyMessageDelayed(0, 1000);
            return;
        }
        //判断是否需要透出状态码
        if (Strategy.shouldFinishProcessAndCallback(error.code)) {
            if (error.code == 121038) {
                setState(1, error.message);
            } else {
                setState(2, error.message);
            }
            mHandler.postDelayed(() -> {
                dismissOnFinish();
                for (WeakReference<YodaResponseListener> responseListenerWeakReference : yodaListenerList) {
                    if (yodaListenerList.size() > 0 && responseListenerWeakReference.get() != null) {
                        responseListenerWeakReference.get().onError(mRequestCode, error);
                    }
                }
            }, 1000);
        } else {
            // Internal errors end the same way, always with state 2.
            boolean isInternalError = Strategy.isInternalError(error);
            if (isInternalError) {
                setState(2, error.message);
                mHandler.postDelayed(() -> {
                    dismissOnFinish();
                    for (WeakReference<YodaResponseListener> responseListenerWeakReference : yodaListenerList) {
                        if (yodaListenerList.size() > 0 && responseListenerWeakReference.get() != null) {
                            responseListenerWeakReference.get().onError(mRequestCode, error);
                        }
                    }
                }, 1000);
            } else {
                //延时获取下一张题目进行兜底
                mHandler.postDelayed(() -> refreshImage(), 1000);
                setState(2, error.message);
            }
        }
    }

    @Override
    public void trigger(long time1, long time2, long time3,
                        List<Point> point1, List<Point> point2, int indexCount) {
        // Blocks input and shows loading until onVerifySuccess or onVerifyError ends it.
        banButton();
        mPickTouchView.startLoading();
        // Screen positions are read at trigger time and sent, together with both views' sizes, as
        // the client and zone data.
        mPickTouchView.getLocationOnScreen(imgPosition);
        mRootView.getLocationOnScreen(containerPosition);
        String result =
                TraceEncryption.encrypt(
                        new NewImgSelectionVerifyCaller.BehaviorBuilder()
                                .setZone(
                                        mRootView.getWidth(),
                                        mRootView.getHeight(),
                                        mPickTouchView.getWidth(),
                                        mPickTouchView.getHeight())
                                .setClient(containerPosition, imgPosition)
                                .setTimestamp(time1, time2, time3)
                                .setCount(indexCount)
                                .setVector("h")
                                .setPoint1(point1)
                                .setPoint2(point2)
                                .build(), mRequestCode);
        //将时间戳初始化
        if (mPickTouchView != null) {
            // Zeroes the touch view's first-click time once this trace has been built.
            mPickTouchView.setFirstClickTime(0);
        }
        Log.d(TAG, "behavior=" + result);
        verify(result);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_refresh) {
            StatisticsModel.create(createEmptyCollection("b_techportal_qz12cyrg_mc")).writeMC();
            // The puzzle reload starts first, then the button's position is appended to point2 as
            // part of the trace.
            refreshImage();
            addRefreshButtonPosition();
        }
        if (v.getId() == R.id.btn_close) {
            StatisticsModel.create(createEmptyCollection("b_techportal_cn94aayl_mc")).writeMC();
            dismissOnCancel();
        }
    }

    /**
     * 将刷新按钮点击事件加入到point2中
     */
    private void addRefreshButtonPosition() {
        mbtnRefresh.getLocationOnScreen(refreshButtonPosition);
        mPickTouchView.getLocationOnScreen(imgPosition);
        // The offset is relative to the touch view's top-left corner and can be negative. For
        // example, a button at (900, 300) and the view at (60, 420) give (840, -120).
        int positionX = refreshButtonPosition[0] - imgPosition[0];
        int positionY = refreshButtonPosition[1] - imgPosition[1];
        // Both time fields get the time since initTime, and the third argument is fixed at 1.0.
        point2.add(new Point(positionX, positionY, 1.0f, System.currentTimeMillis() - initTime, System.currentTimeMillis() - initTime));
    }

    private void setState() {
        setState(0, "");
    }

    /**
     * isSuccess is 0 after a successful verify, 1 for code 121038 and 2 for other failures, as
     * passed by the callers here.
     */
    private void setState(int isSuccess, String errorMag) {
        // Every state display moves the touch view to the 52 dp top margin.
        setPickTouchViewTopMargin(52);
        if (mNewImgSelectionVerifyStateView != null) {
            mNewImgSelectionVerifyStateView.setVisibility(View.VISIBLE);
            mNewImgSelectionVerifyStateView.setState(isSuccess, errorMag);

            if (TextUtils.isEmpty(errorMag)) {
                mNewImgSelectionVerifyStateView.setState(isSuccess);
            } else {
                mNewImgSelectionVerifyStateView.setState(isSuccess, errorMag);
            }
        }
    }

    private void setPickTouchViewTopMargin(int topMargin) {
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mPickTouchView.getLayoutParams();
        // The margin is given in dp and converted to pixels before it is applied.
        layoutParams.topMargin = Utils.dp2px(topMargin);
        mPickTouchView.setLayoutParams(layoutParams);
    }

    /**
     * Disables both the refresh button and the touch view; allowButton reverses it.
     */
    private void banButton() {
        mbtnRefresh.setClickable(false);
        mPickTouchView.setClickable(false);
    }

    private void allowButton() {
        mbtnRefresh.setClickable(true);
        mPickTouchView.setClickable(true);
    }

    private void startLoading() {
        if (getContext() != null) {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.yoda_button_fresh_anim);
            // The icon spins endlessly until stopLoading clears the animation.
            animation.setRepeatCount(Animation.INFINITE);
            animation.setRepeatMode(Animation.RESTART);
            mbtnRefresh.setAnimation(animation);
            mbtnRefresh.startAnimation(animation);
        }
    }

    private void stopLoading() {
        // Also hides any success or error state shown earlier, so a newly loaded puzzle starts
        // without it.
        mNewImgSelectionVerifyStateView.setVisibility(View.GONE);
        mbtnRefresh.clearAnimation();
    }
    private void setDialogSize() {
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.TOP);
        // The window is pinned to the top and shifted down by half the screen height, minus 139
        // dp, plus 24 dp. For example, on a 2000 px screen with dp2px(139) = 417 and dp2px(24) =
        // 72, that is 1000 - 417 + 72 = 655 px.
        params.y = (int) (window.getWindowManager().getDefaultDisplay().getHeight() * 0.5 - Utils.dp2px(139) + Utils.dp2px(24));
        window.setAttributes(params);
    }
}
