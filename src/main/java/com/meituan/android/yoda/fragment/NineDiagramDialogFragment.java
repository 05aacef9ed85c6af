/*
 * Runs a gesture verification dialog. It fetches a challenge from the network, rebuilds a shuffled
 * base64 image from strip-order hints onto a TouchView, and records the user's trace. On finger
 * up, verify() checks timing and point count. It then packs the points, the view and dialog
 * geometry and two timestamps into a behaviour string, encrypts it with the request code and
 * submits it through NineDiagramVerifyCaller. Results come back through the base class callbacks,
 * and errors go to processError, which switches to another verification, ends the flow and
 * notifies listeners, or shows a message and refetches the image.
 */
package com.meituan.android.yoda.fragment;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.YodaResponseListener;
import com.meituan.android.yoda.action.ConfirmFactory;
import com.meituan.android.yoda.bean.NineDiagramResult;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.callbacks.NineDiagramVerifyCaller;
import com.meituan.android.yoda.config.Strategy;
import com.meituan.android.yoda.config.launch.LaunchConfigEntrance;
import com.meituan.android.yoda.config.ui.UIConfigEntrance;
import com.meituan.android.yoda.data.CallerPackage;
import com.meituan.android.yoda.data.Global;
import com.meituan.android.yoda.interfaces.IRequestListener;
import com.meituan.android.yoda.network.NetworkHelper;
import com.meituan.android.yoda.util.Utils;
import com.meituan.android.yoda.widget.tool.Point;
import com.meituan.android.yoda.widget.view.ImageTextView;
import com.meituan.android.yoda.widget.view.TouchView;
import com.meituan.android.yoda.xxtea.TraceEncryption;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public final class NineDiagramDialogFragment extends BaseDialogFragment {
    /**
     * Longest allowed time in milliseconds between mFirstSlipTime and finger up; a slower gesture
     * is marked invalid and not sent.
     */
    private final int overtime = 3000;
    private final int overcount = 90;
    /**
     * Fewest recorded points a trace needs; verify() rejects shorter traces, for example 9 points,
     * with a "move slower" hint.
     */
    private final int mincount = 10;
    /**
     * Incremented on every ACTION_UP, including rejected ones, and sent as the attempt count in
     * the payload; nothing here resets it.
     */
    private int mCountForVerify = 0;
    /**
     * Reused buffer that receives the touch view's on-screen x and y in verify().
     */
    int[] mdim = new int[2];
    private TouchView mTouchView;
    private View mDivider;
    private View mTitleView;
    private ImageTextView mVerifySuccessImageTextView;
    private TextView mTextView;
    private TextView mTextView1;
    private ImageView mColor;
    private View mCloseButton;
    private View mRootView;
    /**
     * Runs the delayed clear, re-enable, refresh and dismiss steps that follow a gesture or an
     * error.
     */
    private Handler mHandler = new Handler();
    private long mInitTime;
    private long mFirstSlipTime;
    /**
     * -1 means no touch has happened yet; the first ACTION_DOWN stores wall-clock time once and
     * later downs keep it, so the payload carries the dialog's first tap.
     */
    private long mFirstTapTimestamp = -1;
    private NineDiagramResult nineDiagramResult;
    /**
     * Raw items of the last parsed challenge: index 0 is the base64 source image, index 1 the
     * base64 hint image.
     */
    private List mImgArrayList = null;
    /**
     * Set when a payload is submitted; while true the touch listener drops every event and
     * verify() returns early. Only the plain-error branch of processError clears it, one second
     * later.
     */
    private boolean mVerifyRunning = false;
    /**
     * Decides on ACTION_UP whether a payload is sent; the move handler sets it, and the overtime
     * and 200-point checks clear it.
     */
    private boolean mTriggerVerify = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.YodaAlertDialogStyle);
    }

    @Override
    public void onStart() {
        // Sizes the window to 300 by 400 dp (900 by 1200 px at density 3) with a transparent decor
        // background, before super.onStart() runs.
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
            attributes.width = (int) (300.0 * dm.density);
            attributes.height = (int) (400.0 * dm.density);
            dialog.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
            dialog.getWindow().setAttributes(attributes);
        }
        super.onStart();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.yoda_fragment_ninediagram, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    @Override
    void recycle() {
        if (mTouchView != null) {
            mTouchView.recycle();
        }
    }

    @Override
    String getCid() {
        return "c_o5uz5nfk";
    }

    @Override
    int getType() {
        return 103;
    }

    @Override
    protected void verify(String pointParamStr) {
        // Skips the call when the host is finishing or there is no payload; the payload is the
        // encrypted behaviour string built by verify().
        if (isActivityFinishing() || TextUtils.isEmpty(pointParamStr)) {
            return;
        }
        NineDiagramVerifyCaller nineDiagramVerifyCaller = new NineDiagramVerifyCaller(getActivity(),
                yodaVerifyCallback, pointParamStr, getAction());
        nineDiagramVerifyCaller.createCall(mRequestCode);
    }

    @Override
    protected void onVerifySuccess(String requestCode, String responseCode) {
        // Shows the success label in place of the title and clears the trace; touch returns after
        // 1.5 s, but mVerifyRunning is not cleared here, so the listener still drops events.
        resetTitle();
        mTouchView.clear();
        mHandler.postDelayed(() -> mTouchView.setTouchable(true), 1500);
    }

    @Override
    protected void onVerifyError(String requestCode, com.meituan.android.yoda.retrofit.Error error) {
        // processError schedules the trace clear; touch is re-enabled after the same 1.5 s delay.
        processError(requestCode, error);
        mHandler.postDelayed(() -> mTouchView.setTouchable(true), 1500);
    }

    @Override
    protected void onProtectedVerify(String requestCode) {

    }

    @Override
    protected void onNextVerify(String requestCode, int nextType, @Nullable Bundle nextData) {

    }

    @Override
    protected void onVerifyCancel(String requestCode) {

    }

    private void initView(View rootView) {
        mRootView = rootView;
        mTouchView = rootView.findViewById(R.id.yoda_ninediagram_image);
        mDivider = rootView.findViewById(R.id.divider);
        mTitleView = rootView.findViewById(R.id.yoda_ninediagram_title);
        // Starts the challenge fetch; its success handler writes mTextView, mTextView1 and mColor,
        // which are looked up further down in this method, so it relies on the response arriving
        // after initView returns.
        refreshImage();
        mVerifySuccessImageTextView = rootView.findViewById(R.id.verify_success_image_tv);
        BitmapDrawable bitmapDrawable = null;
        // getContext() is null when the fragment is detached; then the success icon is neither
        // tinted nor set on the label.
        if (getContext() != null) {
            bitmapDrawable = ((BitmapDrawable) getContext().getResources().getDrawable(R.drawable.ninediagram_verify_success));
        }
        // Drawable.setTint exists only from API 21, so older devices keep the icon's own colours.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && bitmapDrawable != null) {
            bitmapDrawable.setTint(Utils.getColor(R.color.yoda_img_tint_color));
        }
        Drawable nineDividerDrawable = UIConfigEntrance.get().getNineDiagramDividerDrawable();
        if (nineDividerDrawable != null) {
            mDivider.setBackground(nineDividerDrawable);
        }
        if (getContext() != null && bitmapDrawable != null) {
            mVerifySuccessImageTextView.setContent(Utils.getString(R.string.yoda_ninediagram_verify_success), bitmapDrawable.getBitmap(), 0, 14);
        }
        mTouchView.setListener(event -> {
            // Events during an in-flight verification are dropped entirely, including a down that
            // would refresh the start time.
            if (mVerifyRunning) return;
            switch (event) {
                case MotionEvent.ACTION_DOWN:
                    // The trace's start time comes from the touch view, while mFirstTapTimestamp
                    // is set only on the very first down.
                    mFirstSlipTime = mTouchView.getmFirstDownTime();
                    if (mFirstTapTimestamp == -1) {
                        mFirstTapTimestamp = System.currentTimeMillis();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    List<Point> pointList = mTouchView.getMotionList();
                    // When the touch view's list holds 200 points the trace is refused with a
                    // "move faster" hint and the pending verify is cancelled.
                    if (pointList.size() == 200) {
                        Utils.showSnackbar(mTextView, R.string.yoda_ninediagram_please_movefast);
                        mTriggerVerify = false;
                        return;
                    }
                    mTriggerVerify = checkpoint(pointList.get(pointList.size() - 1));
                    mTriggerVerify = true;
                    break;
                case MotionEvent.ACTION_UP:
                    // Every finger lift counts as an attempt, even one rejected just below.
                    mCountForVerify++;
                    long currentTime = System.currentTimeMillis();
                    // Example: a down at t and an up at t + 3001 ms exceeds overtime, so the trace
                    // is flashed invalid, cleared after 1.5 s and not sent.
                    if ((currentTime - mFirstSlipTime) > overtime) {
                        Utils.showSnackbar(mTextView, R.string.yoda_ninediagram_verify_overtime);
                        mTriggerVerify = false;
                        mTouchView.validColor();
                        mHandler.postDelayed(() -> mTouchView.clear(), 1500);
                    }
                    if (mTriggerVerify) {
                        verify();
                    }
                    break;
                default:
                    break;
            }
        });
        mTextView = rootView.findViewById(R.id.yoda_ninediagram_caption_prefix);
        mTextView1 = rootView.findViewById(R.id.yoda_ninediagram_caption_postfix);
        mColor = rootView.findViewById(R.id.yoda_ninediagram_tip_text);
        mCloseButton = rootView.findViewById(R.id.yoda_ninediagram_close);
        Drawable nineDiagramCloseDrawable = UIConfigEntrance.get().getNineDiagramCloseDrawable();
        if (nineDiagramCloseDrawable != null) {
            mCloseButton.setBackground(nineDiagramCloseDrawable);
        }
        mCloseButton.setOnClickListener(v -> dismissOnCancel());
        // The init time goes both to the touch view and, through setTimestamp, into the payload.
        mInitTime = System.currentTimeMillis();
        mTouchView.setInitTime(mInitTime);
        int nineDiagramTextColor = UIConfigEntrance.get().getNineDiagramTextColor();
        // -1 means no colour was configured, so black is used for the captions and the success
        // label.
        if (nineDiagramTextColor == -1) {
            nineDiagramTextColor = Utils.getColor(android.R.color.black);
        }
        mTextView.setTextColor(nineDiagramTextColor);
        mTextView1.setTextColor(nineDiagramTextColor);
        mVerifySuccessImageTextView.setTextColor(nineDiagramTextColor);
    }

    /**
     * Returns true only when the point lies outside the touch view's bounds; points exactly on an
     * edge count as inside, so x equal to the width returns false.
     */
    private boolean checkpoint(Point point) {
        if (point.getX() < 0 || point.getX() > mTouchView.getWidth() ||
                point.getY() < 0 || point.getY() > mTouchView.getHeight()) {
            return true;
        }
        return false;
    }

    private void verify() {
        // Touch is disabled first; the short-trace path below turns it back on after 1.5 s, and
        // otherwise the verify callbacks do.
        mTouchView.setTouchable(false);
        if (mVerifyRunning) return;
        List<Point> pointList = mTouchView.getMotionList();
        int size = pointList.size();
        // Example: a 7-point trace is below mincount (10), so it is shown in the invalid colour,
        // cleared after 1.5 s and nothing is sent.
        if (size < mincount) {
            Utils.showSnackbar(mTextView, R.string.yoda_ninediagram_pease_moveslow);
            mTouchView.validColor();
            mHandler.postDelayed(() -> mTouchView.clear(), 1500);
            mHandler.postDelayed(() -> mTouchView.setTouchable(true), 1500);
            return;
        }
        mVerifyRunning = true;
        // One row per point, with the point's x, y, t and p values at indices 1 to 4; index 0 is
        // not written and stays 0.
        float[][] points = new float[size][5];
        Point point;
        for (int i = 0; i < size; i++) {
            point = pointList.get(i);
            points[i][1] = point.getX();
            points[i][2] = point.getY();
            points[i][3] = point.getT();
            points[i][4] = point.getP();
        }
        NineDiagramVerifyCaller.BehaviorBuilder builder = new NineDiagramVerifyCaller
                .BehaviorBuilder()
                .setCount(mCountForVerify)
                .setPoint(points);
        int[] dialogClient = new int[2];
        // The screen positions and sizes of both the touch area and the whole dialog view go into
        // the payload alongside the points.
        mTouchView.getLocationOnScreen(mdim);
        mRootView.getLocationOnScreen(dialogClient);
        builder.setClient(mdim[0], mdim[1])
                .setDialogClient(dialogClient[0], dialogClient[1])
                .setZone(mTouchView.getWidth(), mTouchView.getHeight())
                .setDialogZone(mRootView.getWidth(), mRootView.getHeight())
                .setTimestamp(mInitTime, mFirstTapTimestamp);
        String params = builder.build();
        // The behaviour string is encrypted with mRequestCode before it is handed to
        // verify(String).
        String rParams = TraceEncryption.encrypt(params, mRequestCode);
        verify(rParams);
    }

    /**
     * Rebuilds the challenge image from strips: params[0] picks horizontal (1) or vertical (2)
     * strips, params[1] is the strip count, and the rest give each source strip's 1-based target
     * slot. Example with shape 1, height 300, grid 3, hints {3,1,2}: rows 0–99 land at y 200, rows
     * 100–199 at y 0, rows 200–299 at y 100. Any other shape leaves the new bitmap blank, and
     * params needs at least grid + 2 entries.
     */
    private void reDrawBitmap(Bitmap bitmap, int[] params) {
        int shape = params[0];
        int grid = params[1];
        int[] hintParams = Arrays.copyOfRange(params, 2, params.length);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap newb = Bitmap.createBitmap(width, bitmap.getHeight(), bitmap.getConfig());
        Canvas canvas = new Canvas(newb);
        Paint p = new Paint();
        switch (shape) {
            case 1:
                for (int i = 0; i < grid; i++) {
                    // Integer division: with height 301 and grid 3 each strip is 100 rows, so
                    // source row 300 is never copied and stays blank.
                    Bitmap temp = Bitmap.createBitmap(bitmap, 0, i * (height) / grid, width, height / grid);
                    canvas.drawBitmap(temp, 0, (hintParams[i] - 1) * height / grid, p);
                    // Each temporary strip is freed right after drawing since only newb is kept.
                    temp.recycle();
                }
                break;
            case 2:
                for (int i = 0; i < grid; i++) {
                    Bitmap temp = Bitmap.createBitmap(bitmap, i * width / grid, 0, width / grid, height);
                    canvas.drawBitmap(temp, (hintParams[i] - 1) * width / grid, 0, p);
                    temp.recycle();
                }
                break;
            default:
                break;
        }
        // Without a context the rebuilt bitmap is not shown.
        if (getContext() != null) {
            mTouchView.setImageDrawable(new BitmapDrawable(getContext().getResources(), newb));
        }
    }

    public void resetTitle() {
        // INVISIBLE keeps the title's layout space while the success label is shown.
        if (mTitleView != null && mVerifySuccessImageTextView != null) {
            mTitleView.setVisibility(View.INVISIBLE);
            mVerifySuccessImageTextView.setVisibility(View.VISIBLE);
        }
    }

    private Bitmap base64ToBitmap(String s) {
        // Base64.decode throws IllegalArgumentException on malformed input, and decodeByteArray
        // returns null when the bytes are not a decodable image.
        byte[] bytes = Base64.decode(s, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    private void processError(final String requestCode, final com.meituan.android.yoda.retrofit.Error error) {
        // The trace is cleared after 1.5 s on every error path.
        mHandler.postDelayed(() -> mTouchView.clear(), 1500);
        // An error carrying its own request code switches to another verification: after 300 ms,
        // if the activity is alive, a status-1 result holding the action is stored in Global under
        // that code and confirm type 1 starts with both codes. This dialog is dismissed either
        // way.
        if (error.requestCode != null) {
            Handler handler = new Handler(message -> {
                if (!isActivityFinishing()) {
                    YodaResult yodaResult = new YodaResult();
                    yodaResult.status = 1;
                    yodaResult.data = new HashMap<>();
                    yodaResult.data.put("action", mAction);

                    CallerPackage callerPackage = new CallerPackage();
                    callerPackage.yodaResult = yodaResult;
                    Global.query(mRequestCode);
                    Global.put(error.requestCode, callerPackage);
                    ConfirmFactory.getConfirmByType(1).confirm(LaunchConfigEntrance.get().embedMode(), mRequestCode, error
                            .requestCode, getActivity(), -1, yodaFirstListener, mStatusWatcher);
                }
                dismissOnFinish();
                return false;
            });
            handler.sendEmptyMessageDelayed(0, 300);
        } else {
            // Errors the strategy marks as final close the dialog after 200 ms, show the message
            // and pass the error to every registered listener that is still reachable.
            if (Strategy.shouldFinishProcessAndCallback(error.code)) {
                mHandler.postDelayed(() -> {
                    dismissOnFinish();
                    Utils.showSnackbar(getActivity(), error.message);
                    for (WeakReference<YodaResponseListener> l : yodaListenerList) {
                        if (yodaListenerList.size() > 0 && l.get() != null) {
                            l.get().onError(mRequestCode, error);
                        }
                    }
                }, 200);
            } else {
                if (error.requestCode != null) {
                    Handler handler = new Handler(message -> {
                        if (!isActivityFinishing()) {
                            YodaResult yodaResult = new YodaResult();
                            yodaResult.status = 1;
                            yodaResult.data = new HashMap<>();
                            yodaResult.data.put("action", mAction);

                            CallerPackage callerPackage = new CallerPackage();
                            callerPackage.yodaResult = yodaResult;
                            Global.put(error.requestCode, callerPackage);
                            ConfirmFactory.getConfirmByType(1).confirm(LaunchConfigEntrance.get().embedMode(), mRequestCode,
                                    error.requestCode, getActivity(), -1, yodaFirstListener, mStatusWatcher);
                        }
                        dismissOnFinish();
                        return false;
                    });
                    handler.sendEmptyMessageDelayed(0, 300);
                } else {
                    // Remaining errors keep the dialog open: an internal error shows only the
                    // network message, while others flash the trace invalid, show the error's
                    // message and fetch a new image after 1 s. In both cases mVerifyRunning is
                    // cleared after 1 s so gestures are accepted again.
                    if (Strategy.isInternalError(error)) {
                        Utils.showSnackbar(mTouchView, R.string.yoda_error_net);
                    } else {
                        mTouchView.validColor();
                        mHandler.postDelayed(() -> refreshImage(), 1000);
                        Utils.showSnackbar(mTouchView, error.message);
                    }
                    mHandler.postDelayed(() -> mVerifyRunning = false, 1000);
                }
            }
        }
    }

    /**
     * Fetches a new challenge for this type, action and request code. On success it sets the two
     * caption parts from message[0] and message[1], rebuilds the main image from items[0] using
     * the result's hint array, and shows items[1] as the tip image; both items must be non-empty.
     * Failures go through processError like verify errors.
     */
    void refreshImage() {
        NetworkHelper.instance().requestInfo(TAG, getType(), mAction, mRequestCode, null, isTalkBackEnable,null, new IRequestListener<YodaResult>() {
            @Override
            public void onSuccess(String requestCode, @NonNull YodaResult responseCode) {
                NineDiagramResult nineDiagramResult = NineDiagramResult.parse(responseCode, mRequestCode);
                // If parsing yields null, mImgArrayList keeps the previous items, so only the tip
                // image is set again from them.
                if (nineDiagramResult != null) {
                    mImgArrayList = nineDiagramResult.items;
                    mTextView.setText(nineDiagramResult.message[0]);
                    mTextView1.setText(nineDiagramResult.message[1]);
                }
                if (mImgArrayList != null) {
                    String src = (String) mImgArrayList.get(0);
                    String hint = (String) mImgArrayList.get(1);
                    if (!TextUtils.isEmpty(src) && !TextUtils.isEmpty(hint)) {
                        if (nineDiagramResult != null) {
                            reDrawBitmap(base64ToBitmap(src), nineDiagramResult.hint);
                        }
                        mColor.setImageBitmap(base64ToBitmap(hint));
                    }
                }
            }

            @Override
            public void onError(String requestCode, @NonNull com.meituan.android.yoda.retrofit.Error error) {
                processError(requestCode, error);
            }
        });
    }
}
