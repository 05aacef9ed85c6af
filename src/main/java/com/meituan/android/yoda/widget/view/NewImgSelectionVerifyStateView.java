/*
 * Shows the result of an image-selection check as a banner made of an icon, a coloured message and
 * a state-specific background. The constructors all lead to initView, which inflates the caption
 * layout into this view and keeps its image, text and banner children. Callers then use setState,
 * either with only a state code, which picks a built-in message, or with a state and their own
 * text. Both forms end in the two-argument one, which applies the matching text colour, drawable
 * and banner background.
 */
package com.meituan.android.yoda.widget.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.meituan.android.yoda.R;

public class NewImgSelectionVerifyStateView extends FrameLayout {

    /**
     * State codes accepted by setState; any other value leaves the view unchanged.
     */
    public static final int STATE_SUCCESS = 0;
    public static final int STATE_WARNING = 1;
    public static final int STATE_FAILED = 2;

    private BaseImageView mImageView;
    private BaseTextView mTextView;

    private RelativeLayout mStateBanner;

    public NewImgSelectionVerifyStateView(@NonNull Context context) {
        this(context, null);
    }

    public NewImgSelectionVerifyStateView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public NewImgSelectionVerifyStateView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is true, so the layout's views become children of this FrameLayout and the
        // returned rootView is this view itself, where findViewById finds them.
        View rootView = inflater.inflate(R.layout.yoda_new_img_selection_caption_layout, this, true);
        mImageView = (BaseImageView) rootView.findViewById(R.id.img_verify_states);
        mTextView = (BaseTextView) rootView.findViewById(R.id.tv_verify_states);
        mStateBanner = (RelativeLayout) rootView.findViewById(R.id.rl_states_banner);
    }

    /**
     * Maps a state code to its built-in message; for an unknown code txt stays null, and the
     * two-argument call then ignores that code, so this path never sets null text.
     */
    public void setState(int state) {
        String txt = null;
        switch (state) {
            case STATE_SUCCESS:
                txt = "验证通过";
                break;
            case STATE_WARNING:
                txt = "刷新频繁, 请稍后重试";
                break;
            case STATE_FAILED:
                txt = "验证失败, 请稍后重试";
                break;
            default:
                break;
        }
        setState(state, txt);
    }

    /**
     * Each child is null-checked, so a layout lacking one of the three ids still gets the other
     * parts styled; txt is applied exactly as given.
     */
    public void setState(int state, String txt) {
        switch (state) {
            case STATE_SUCCESS:
                if (mTextView != null) {
                    mTextView.setText(txt);
                    // Colours are read with the single-argument Resources.getColor, which does not
                    // apply the theme.
                    mTextView.setTextColor(getResources().getColor(R.color.yoda_new_img_selection_verify_text_state_success));
                }
                if (mImageView != null) {
                    mImageView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.yoda_verify_status_success));
                }
                if (mStateBanner != null) {
                    mStateBanner.setBackgroundResource(R.drawable.yoda_new_img_selection_state_success);
                }
                break;
            case STATE_WARNING:
                if (mTextView != null) {
                    mTextView.setText(txt);
                    mTextView.setTextColor(getResources().getColor(R.color.yoda_new_img_selection_verify_text_state_warning));
                }
                if (mImageView != null) {
                    mImageView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.yoda_verify_status_warning));
                }
                if (mStateBanner != null) {
                    mStateBanner.setBackgroundResource(R.drawable.yoda_new_img_selection_state_warning);
                }
                break;
            case STATE_FAILED:
                if (mTextView != null) {
                    mTextView.setText(txt);
                    mTextView.setTextColor(getResources().getColor(R.color.yoda_new_img_selection_verify_text_state_error));
                }
                if (mImageView != null) {
                    mImageView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.yoda_verify_status_error));
                }
                // The failed style goes on mStateBanner, like the other states, so it replaces
                // whatever background an earlier state gave the banner.
                if (mStateBanner != null) {
                    mStateBanner.setBackgroundResource(R.drawable.yoda_new_img_selection_state_error);
                }
                break;
            // Unknown codes touch neither text, icon nor banner, so whatever state was shown
            // before stays visible.
            default:
                break;
        }
    }
}
