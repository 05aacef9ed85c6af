/*
 * Shows a numeric keypad that slides in from the bottom of a host FrameLayout and turns key clicks
 * into Callback events. The first character of each key's tag picks the event in performClick.
 * show measures the pad to the container's width, adds it at the bottom and animates translationY
 * from its own height to 0. dismiss animates back to that height and, once the animation ends,
 * removes the pad from the container. Every translation change, frame by frame, is forwarded to
 * Callback.onAnimatorMove.
 */
package com.dianping.horai.nextmodule.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dianping.horai.nextmodule.R;

public class NumberInputLayout extends FrameLayout {
    public interface Callback {
        /**
         * @param c '0'~'9'
         */
        void onInputChar(char c);

        void onInputBack();

        void onInputSubmit();

        void onInputHide();

        void onInputDot();

        boolean isCanCommit();

        void onAnimatorMove(float translationY, float height);
    }

    /**
     * Duration in milliseconds for both animations.
     */
    private static final int TIME = 200;

    /**
     * Host the pad is added to by show; cleared once the dismiss animation removes it.
     */
    private FrameLayout mContainer = null;

    private ViewGroup mKeyBoardView;

    private ViewGroup mKeyBoardCommandsView;

    private View mCommitView;

    private KeyClick mKeyClick = new KeyClick();

    private Callback mCallback = null;

    public NumberInputLayout(Context context) {
        super(context);

        inflate(context, R.layout.nw_number_input_layout, this);

        mKeyBoardView = (ViewGroup) findViewById(R.id.keyboard);
        mKeyBoardCommandsView = (ViewGroup) findViewById(R.id.keyboard_commands);

        // Commit key whose enabled state follows Callback.isCanCommit.
        mCommitView = mKeyBoardCommandsView.findViewById(R.id.commit);

        mShowAnimator = new ObjectAnimator();
        mDismissAnimator = new ObjectAnimator();

        mShowAnimator.setTarget(this);
        // Both animators drive this view's TRANSLATION_Y property, which calls the overridden
        // setTranslationY on every frame.
        mShowAnimator.setProperty(View.TRANSLATION_Y);

        mDismissAnimator.setTarget(this);
        mDismissAnimator.setProperty(View.TRANSLATION_Y);

        mDismissAnimator.setDuration(TIME);
        mShowAnimator.setDuration(TIME);

        mDismissAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(final Animator animator) {
                // Removal is posted instead of done inside the animator callback. It runs only for
                // the dismiss animator, only if the pad was not shown again meanwhile, and only
                // while a container is still set.
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (animator == mDismissAnimator && !mIsShowed && mContainer != null) {
                            mContainer.removeViewInLayout(NumberInputLayout.this);
                            mContainer = null;
                        }
                    }
                });
            }
        });

        inflateKeyBoard();
    }

    @Override
    public void setTranslationY(float translationY) {
        super.setTranslationY(translationY);

        // Reports each frame, and the initial offset set in show, together with the current
        // height.
        if (mCallback != null) {
            mCallback.onAnimatorMove(translationY, getHeight());
        }
    }

    public void performDataChange() {
        if (mCallback != null) {
            // Call after the input changes so the commit key follows isCanCommit; without a
            // callback nothing happens.
            mCommitView.setEnabled(mCallback.isCanCommit());
        }
    }

    private void inflateKeyBoard() {
        // Only direct children with a tag become keys; untagged children get no listener.
        for (int count = mKeyBoardView.getChildCount() - 1; count >= 0; count--) {
            View childAt = mKeyBoardView.getChildAt(count);
            if (childAt.getTag() != null) {
                childAt.setOnClickListener(mKeyClick);
            }
        }

        for (int count = mKeyBoardCommandsView.getChildCount() - 1; count >= 0; count--) {
            View childAt = mKeyBoardCommandsView.getChildAt(count);
            if (childAt.getTag() != null) {
                childAt.setOnClickListener(mKeyClick);
            }
        }
    }

    public void setCallback(Callback callback) {
        mCallback = callback;

        performDataChange();
    }

    private void performClick(char c) {
        if (mCallback == null) {
            return;
        }

        // Tag characters map to events: digits to onInputChar, B to back, '.' to dot, H to hide, O
        // to submit, and D to two '0' chars. Letters match in either case, and any other character
        // does nothing; e.g. tag "D" calls onInputChar('0') twice.
        if (c >= '0' && c <= '9') {
            mCallback.onInputChar(c);
        }

        if (c == 'B' || c == 'b') { //退格
            mCallback.onInputBack();
        }

        if (c == '.') { //小数点
            mCallback.onInputDot();
        }

        if (c == 'H' || c == 'h') { //隐藏
            mCallback.onInputHide();
        }

        if (c == 'O' || c == 'o') { //确定
            mCallback.onInputSubmit();
        }

        if (c == 'D' || c == 'd') { //00
            mCallback.onInputChar('0');
            mCallback.onInputChar('0');
        }
    }

    private boolean mIsShowed = false;

    private ObjectAnimator mShowAnimator = null;

    private ObjectAnimator mDismissAnimator = null;

    public boolean dismiss() {
        // Returns false when already dismissed. Otherwise a running show is cancelled and the pad
        // slides from its current offset down to mHeight, so a reversal mid-animation does not
        // jump.
        if (!mIsShowed) {
            return false;
        }

        stopShow();
        mIsShowed = false;
        mDismissAnimator.setFloatValues(getTranslationY(), mHeight);
        mDismissAnimator.start();
        return true;
    }

    public void stopDismiss() {
        if (mDismissAnimator.isRunning()) {
            mDismissAnimator.cancel();
        }
    }

    public void stopShow() {
        if (mShowAnimator.isRunning()) {
            mShowAnimator.cancel();
        }
    }

    private boolean mIsRealMeasure;
    private int mWidth;
    private int mHeight;
    private FrameLayout.LayoutParams mLayoutParams;

    public void show(FrameLayout container) {
        if (mIsShowed) {
            return;
        }

        stopDismiss();
        // A pad that is still attached, e.g. after a dismiss was cancelled before its removal ran,
        // is detached before being added again.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        mIsShowed = true;
        mContainer = container;

        int width = container.getWidth();

        mIsRealMeasure = true;
        // width | EXACTLY forms an exact width spec, and a height spec of 0 is UNSPECIFIED, so the
        // pad takes its content height. mIsRealMeasure lets only this pass reach normal measuring.
        measure(width | MeasureSpec.EXACTLY, 0);
        mIsRealMeasure = false;
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();

        // The measured size is fixed in the layout params, and the pad sits at the bottom of the
        // container.
        mLayoutParams = new FrameLayout.LayoutParams(mWidth, mHeight, Gravity.BOTTOM);

        container.addView(this, mLayoutParams);

        // Starts fully below its final place, one pad height down, and then animates to 0.
        setTranslationY(mHeight);

        mShowAnimator.setFloatValues(getTranslationY(), 0);
        mShowAnimator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Outside show, the parent's specs are ignored and the stored mWidth and mHeight are
        // forced; before the first show both are 0.
        if (mIsRealMeasure) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(mWidth | MeasureSpec.EXACTLY, MeasureSpec.EXACTLY | mHeight);
        }
    }

    private class KeyClick implements OnClickListener {
        @Override
        public void onClick(View view) {
            if (view.getTag() == null) {
                return;
            }

            String tagText = view.getTag().toString();
            // An empty tag is ignored. Only its first character counts, so a tag "Back" acts as
            // 'B'.
            if (tagText.length() > 0) {
                performClick(tagText.charAt(0));
            }
        }
    }

}
