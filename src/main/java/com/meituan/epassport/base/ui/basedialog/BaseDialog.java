/*
 * Builds and shows a configurable dialog as a DialogFragment: an optional title and subtitle, a
 * text body, an optional custom view and zero or more buttons. The nested Builder collects
 * everything into a DialogParams object, and build() hands it to the fragment through the params
 * field. onCreateView reads those params to fill the inflated layout in a fixed order, then
 * onStart sizes the window and places the card by style and gravity. A one-shot layout listener
 * caps the height of centered normal and large dialogs. Button clicks may dismiss the dialog and
 * then call each button's listener.
 */
package com.meituan.epassport.base.ui.basedialog;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.text.method.MovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meituan.epassport.base.R;
import com.meituan.epassport.base.utils.DensityUtil;
import com.meituan.epassport.base.utils.LogUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

public class BaseDialog extends DialogFragment implements IExclusiveDialog {

    /**
     * The four style codes below are the values the DialogStyle annotation allows; onStart and the
     * layout listener pick width and height by comparing against them, and any other value gets
     * the NORMAL sizing branch in onStart.
     */
    public static final int DIALOG_STYLE_LARGE = 1001;
    public static final int DIALOG_STYLE_NORMAL = 1002;
    public static final int DIALOG_STYLE_FULL_SCREEN = 1003;
    public static final int DIALOG_STYLE_ADS = 1004; // 广告弹窗

    private Button buttonNegative;
    private Button buttonNeutral;
    private Button buttonPositive;
    private TextView title;
    private TextView subTitle;
    private TextView content;
    private RelativeLayout topView;
    private ViewGroup contentView;
    private ViewStub buttonView;
    private View divider;
    private LinearLayout buttonVerticalLayout;
    private View scrollIndicatorDown;
    private LinearLayout parentPanel;
    private NestedScrollView nestedScrollViewButton;

    /**
     * Set only by Builder.build() as a plain field, not through fragment arguments, so a fragment
     * recreated by the framework with the no-arg constructor has it null; onDetach also clears it.
     */
    protected DialogParams params;
    private OnDialogShowingCompleteListener onDialogShowingCompleteListener;
    private OnDialogDismissListener onDialogDismissListener;
    /**
     * Filled in onStart and read later by the layout listener in onCreateView, which checks it for
     * null because the listener may fire before onStart has run.
     */
    private DisplayMetrics displayMetrics;
    private View view;
    /**
     * Default priority for the IExclusiveDialog contract until setPriority replaces it.
     */
    private DialogPriority priority = DialogPriority.NORMAL;

    /**
     * Subclass hook, consulted by setupCustomContent only when params carries neither a view nor a
     * layout id; a non-null result is appended to the content panel.
     */
    protected View onCreateCustomView(ViewGroup contentView) {
        return null;
    }

    public BaseDialog() {
        // Runs in the constructor so the no-title style and theme are set before the framework
        // creates the dialog.
        setStyle(STYLE_NO_TITLE, R.style.dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.epassport_basedialog_base_dialog, container, false);
        title = view.findViewById(R.id.title);
        subTitle = view.findViewById(R.id.subtitle);
        content = view.findViewById(R.id.content);
        topView = view.findViewById(R.id.topPanel);
        contentView = view.findViewById(R.id.contentPanel);
        buttonView = view.findViewById(R.id.buttonPanel);
        scrollIndicatorDown = view.findViewById(R.id.scrollIndicatorDown);
        parentPanel = view.findViewById(R.id.parentPanel);
        // Without params nothing can be filled in, for example after recreation or reattachment,
        // so the bare layout is returned and dismissal is posted to run after view creation has
        // finished.
        if (params == null) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    dismissAllowingStateLoss();
                }
            });
            return view;
        }

        // The order matters: title and content setup turn resource ids into text in params,
        // setupCustomContent changes the content panel's child count, and setRestrictiveConditions
        // then reads both.
        setupTitle();

        setupContent();

        setupCustomContent();

        setupButtons();

        setRestrictiveConditions();

        // A background id of zero means none was set, so the library's default card background is
        // used.
        if (params.backgroundResId == 0) {
            parentPanel.setBackgroundResource(R.drawable.epassport_biz_bg_base_dialog);
        } else {
            parentPanel.setBackgroundResource(params.backgroundResId);
        }

        setCancelable(params.cancelable);

        // The listener removes itself first, so the height cap is applied at most once, after the
        // first layout gives a measured height.
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                v.removeOnLayoutChangeListener(this);
                int currentHeight = BaseDialog.this.view.getMeasuredHeight();
                // The cap applies only to centered NORMAL or LARGE dialogs taller than dp_387;
                // bottom, full-screen and ads dialogs keep their measured height.
                final boolean dialogStyle = params.dialogStyle == DIALOG_STYLE_NORMAL || params.dialogStyle == DIALOG_STYLE_LARGE;
                if (isAdded() && displayMetrics != null && params.dialogGravity == Gravity.CENTER && dialogStyle
                        && currentHeight > getResources().getDimensionPixelOffset(R.dimen.dp_387)) {
                    final int normalHeight = getResources().getDimensionPixelOffset(R.dimen.dp_387); // max dialog height
                    final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
                    if (params.dialogStyle == DIALOG_STYLE_NORMAL) {
                        // Width is rebuilt along with the height; for example 270 dip at a density
                        // of 3 becomes 810 pixels, the same width onStart gives NORMAL on phones.
                        layoutParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                270, displayMetrics);
                    } else if (params.dialogStyle == DIALOG_STYLE_LARGE) {
                        layoutParams.width = displayMetrics.widthPixels - DensityUtil.dip2px(getActivity(), 50);
                    }
                    layoutParams.height = normalHeight;
                    layoutParams.gravity = Gravity.CENTER;
                    view.setLayoutParams(layoutParams);

                    // With the height capped, the text gets fixed margins and a right padding of
                    // dp_10 in place of the values set up earlier.
                    final LinearLayout.LayoutParams contentParams = (LinearLayout.LayoutParams) content.getLayoutParams();
                    contentParams.setMargins(getResources().getDimensionPixelOffset(R.dimen.dp_20),
                            getResources().getDimensionPixelOffset(R.dimen.dp_10),
                            getResources().getDimensionPixelOffset(R.dimen.dp_10),
                            getResources().getDimensionPixelOffset(R.dimen.dp_20));
                    content.setLayoutParams(contentParams);
                    content.setPadding(content.getPaddingLeft(), content.getPaddingTop(),
                            getResources().getDimensionPixelOffset(R.dimen.dp_10), content.getPaddingBottom());
                }
            }
        });

        return view;
    }

    /**
     * Adjusts spacing for the two sparse layouts: a title with no body text, or body text with no
     * title.
     */
    private void setRestrictiveConditions() {
        // Runs only when the content panel has exactly one child; a custom view appended by
        // setupCustomContent raises that count and skips these adjustments.
        if (!TextUtils.isEmpty(params.title) && TextUtils.isEmpty(params.content) && contentView.getChildCount() == 1) {
            // Posted because getLineCount is only meaningful after the TextView has been laid out.
            title.post(new Runnable() {
                @Override
                public void run() {
                    // The runnable can run after detach, when onDetach has nulled the view fields,
                    // so it stops if the fragment is no longer added.
                    if (!isAdded()) {
                        return;
                    }
                    // A one-line title gets a fixed dp_80 high header with the text centered; a
                    // wrapped title keeps its height and gets dp_20 padding on all sides.
                    if (title.getLineCount() == 1) {
                        topView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                getResources().getDimensionPixelOffset(R.dimen.dp_80)));
                        topView.setPadding(0, 0, 0, 0);
                        topView.setGravity(Gravity.CENTER);
                    } else {
                        topView.setPadding(getResources().getDimensionPixelOffset(R.dimen.dp_20),
                                getResources().getDimensionPixelOffset(R.dimen.dp_20),
                                getResources().getDimensionPixelOffset(R.dimen.dp_20),
                                getResources().getDimensionPixelOffset(R.dimen.dp_20));
                    }
                }
            });
        }

        if (!TextUtils.isEmpty(params.content) && TextUtils.isEmpty(params.title)) {
            if (contentView.getChildCount() == 1) {
                content.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded()) {
                            return;
                        }
                        // Same rule for a body without a title: one line is centered in a dp_80
                        // high box, more lines lose vertical margins and get dp_20 padding above
                        // and below.
                        if (content.getLineCount() == 1) {
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                    getResources().getDimensionPixelOffset(R.dimen.dp_80));
                            layoutParams.gravity = Gravity.CENTER;
                            content.setLayoutParams(layoutParams);
                            content.setPadding(0, 0, 0, 0);
                            content.setGravity(Gravity.CENTER);
                        } else {
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) content.getLayoutParams();
                            layoutParams.setMargins(layoutParams.leftMargin, 0, layoutParams.rightMargin, 0);
                            content.setPadding(0,
                                    getResources().getDimensionPixelOffset(R.dimen.dp_20),
                                    0,
                                    getResources().getDimensionPixelOffset(R.dimen.dp_20));
                        }
                    }
                });
            } else {
                // With a custom view present only a top padding is added, since the custom view
                // follows the text.
                content.setPadding(0, getResources().getDimensionPixelOffset(R.dimen.dp_20), 0, 0);
            }
        }
    }

    private void setupCustomContent() {
        // A layout id takes precedence over a view passed to setView(View): it is inflated here
        // and overwrites params.view.
        if (params.viewLayoutId != 0) {
            params.view = LayoutInflater.from(getActivity()).inflate(params.viewLayoutId, contentView, false);
        }

        if (params.view != null) {
            // The view is first removed from this panel and then from any other parent, because
            // ViewGroup.addView throws if the child already has a parent, for example when the
            // same view instance is reused by a recreated view.
            contentView.removeView(params.view);
            if (params.view.getParent() instanceof ViewGroup) {
                ((ViewGroup) params.view.getParent()).removeView(params.view);
            }
            contentView.addView(params.view);
            //Adjustment interval
            LinearLayout.LayoutParams contentParams = (LinearLayout.LayoutParams) content.getLayoutParams();
            // The content text's bottom margin is cleared so it sits directly above the custom
            // view.
            contentParams.setMargins(contentParams.leftMargin, contentParams.topMargin, contentParams.rightMargin, 0);
        } else {
            View customView = onCreateCustomView(contentView);
            if (customView != null) {
                // Same detach-then-add sequence as above, applied to a view returned by the
                // subclass hook.
                contentView.removeView(customView);
                if (customView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) customView.getParent()).removeView(customView);
                }
                contentView.addView(customView);
                //Adjustment interval
                LinearLayout.LayoutParams contentParams = (LinearLayout.LayoutParams) content.getLayoutParams();
                contentParams.setMargins(contentParams.leftMargin, contentParams.topMargin, contentParams.rightMargin, 0);
            }
        }

    }

    @Override
    public void onStart() {
        super.onStart();

        // The dialog window is stretched to the full screen with top gravity, and the visible card
        // is then positioned inside it through the root view's FrameLayout params.
        final Dialog dialog = getDialog();
        if (dialog != null) {
            displayMetrics = new DisplayMetrics();
            FragmentActivity activity = getActivity();
            // Sizing needs the activity's display metrics; without an attached activity only the
            // showing-complete callback below can still run.
            if (activity != null && isAdded()) {
                activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                final Window window = dialog.getWindow();
                if (window != null) {
                    window.getDecorView().setFitsSystemWindows(true);
                    final WindowManager.LayoutParams attributes = window.getAttributes();
                    attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
                    attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
                    attributes.gravity = Gravity.TOP;
                    attributes.y = 1;
                    window.setAttributes(attributes);
                    final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
                    if (this.params != null) {
                        // A window background is applied only for ids above zero; the FULL_SCREEN
                        // branch further down replaces it with a transparent one because it runs
                        // later.
                        if (this.params.windowBackgroundResId > 0) {
                            window.setBackgroundDrawableResource(this.params.windowBackgroundResId);
                        }
                        // Bottom gravity overrides any style: the card spans the full width at the
                        // bottom with its content's height.
                        if (this.params.dialogGravity == Gravity.BOTTOM) {
                            layoutParams.gravity = Gravity.BOTTOM;
                            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        } else {
                            if (this.params.dialogStyle == DIALOG_STYLE_LARGE) {
                                // LARGE is the screen width minus 50 dp on each call, converted by
                                // DensityUtil, so it scales with the device rather than using a
                                // fixed width.
                                layoutParams.width = displayMetrics.widthPixels - DensityUtil.dip2px(getActivity(), 50);
                                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                            } else if (this.params.dialogStyle == DIALOG_STYLE_FULL_SCREEN) {
                                window.setBackgroundDrawableResource(R.color.biz_transparent);
                                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                            } else if(this.params.dialogStyle == DIALOG_STYLE_ADS) {
                                // ADS uses the same rule with 105 dp subtracted, giving a narrower
                                // card than LARGE.
                                layoutParams.width = displayMetrics.widthPixels - DensityUtil.dip2px(getActivity(), 105);
                                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                            } else {
                                // NORMAL and any unlisted style: on tablets the width from the
                                // layout is kept; on phones it is fixed at 270 dip.
                                if (!getResources().getBoolean(R.bool.isTablet)) {
                                    layoutParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                            270, displayMetrics);
                                }
                                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                            }
                            layoutParams.gravity = Gravity.CENTER;
                        }
                        view.setLayoutParams(layoutParams);
                    }
                }
            }

            // The showing-complete callback fires only if the dialog is already showing when
            // onStart runs; it is read into a local before the null check.
            if (dialog.isShowing()) {
                OnDialogShowingCompleteListener listener = onDialogShowingCompleteListener;
                if (listener != null)
                    listener.onDialogShowingComplete();
            }
        }
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every dismissal path, including button clicks and the posted dismissal when
        // params is missing.
        if (onDialogDismissListener != null) {
            onDialogDismissListener.onDialogDismiss();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Every view reference, both listeners and params are dropped on detach, so a later
        // onCreateView on this instance finds params null and dismisses itself.
        parentPanel = null;
        buttonNegative = null;
        buttonNeutral = null;
        buttonPositive = null;
        title = null;
        subTitle = null;
        content = null;
        topView = null;
        contentView = null;
        buttonView = null;
        nestedScrollViewButton = null;
        onDialogShowingCompleteListener = null;
        onDialogDismissListener = null;
        divider = null;
        scrollIndicatorDown = null;
        buttonVerticalLayout = null;
        params = null;
    }

    /**
     * Unwraps ContextWrapper layers until a FragmentActivity is found; if none is found the
     * innermost non-wrapper context comes back, and a null input comes back as null.
     */
    private Context getDialogContext(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof FragmentActivity) {
                return context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context;
    }

    public void show(Context context) {
        try {
            // A context that does not lead to a FragmentActivity makes this cast throw, and a null
            // one yields a null activity; both end with nothing shown.
            final FragmentActivity activity = (FragmentActivity) getDialogContext(context);
            if (activity != null && !activity.isFinishing()) {
                // The fragment is added with the tag "dialog" and committed allowing state loss,
                // so showing after the activity saved its state does not throw; any other
                // exception from the cast or the transaction is swallowed.
                activity.getSupportFragmentManager().beginTransaction()
                        .add(this, "dialog")
                        .commitAllowingStateLoss();
            }
        } catch (Exception e) {
            // ignore this exception
        }
    }

    private void setupContent() {
        // A content resource id wins over text set with content(String) or content(CharSequence),
        // because it overwrites params.content here.
        if (params.contentId != 0) {
            params.content = getText(params.contentId).toString();
        }

        if (!TextUtils.isEmpty(params.content)) {
            content.setText(params.content);
            // The movement method is applied only when there is text; with no text the whole
            // TextView is hidden.
            content.setMovementMethod(params.movementMethod);
        } else {
            content.setVisibility(View.GONE);
        }

        // A gravity of zero, which is Gravity.NO_GRAVITY, is taken as unset and replaced by
        // center.
        if (params.contentGravity != 0) {
            content.setGravity(params.contentGravity);
        } else {
            content.setGravity(Gravity.CENTER);
        }



        // The line spacing is added in pixels with a multiplier of 1, so a value of 6 adds 6
        // pixels between lines.
        if (params.contentLineSpace != 0) {
            content.setLineSpacing(params.contentLineSpace, 1f);
        }

        // The padding from params always replaces the padding defined in the layout.
        content.setPadding(params.contentPaddingLeft, params.contentPaddingTop,
                params.contentPaddingRight, params.contentPaddingBottom);
    }

    private void setupTitle() {
        // As with content, a title or subtitle resource id overwrites any string set on the
        // builder.
        if (params.titleId != 0) {
            params.title = getText(params.titleId).toString();
        }

        if (!TextUtils.isEmpty(params.title)) {
            title.setVisibility(View.VISIBLE);
            title.setText(params.title);
        } else {
            title.setVisibility(View.GONE);
        }

        if (params.subTitleId != 0) {
            params.subTitle = getText(params.subTitleId).toString();
        }

        if (!TextUtils.isEmpty(params.subTitle)) {
            subTitle.setVisibility(View.VISIBLE);
            subTitle.setText(params.subTitle);
        } else {
            subTitle.setVisibility(View.GONE);
        }

        // The header panel is hidden only when both the title and the subtitle are empty.
        if (TextUtils.isEmpty(params.title) && TextUtils.isEmpty(params.subTitle)) {
            topView.setVisibility(View.GONE);
        }
    }

    private void setupButtons() {
        // Three or more buttons switch the stub to the vertical panel; zero to two use the
        // horizontal one.
        if (params.buttonInfoList != null && params.buttonInfoList.size() > 2) {
            buttonView.setLayoutResource(R.layout.buttonpanel_vertical_basedialog);
        } else {
            buttonView.setLayoutResource(R.layout.buttonpanel_horizontal_basedialog);
        }
        // A ViewStub can be inflated only once, which is fine here because onCreateView inflates a
        // fresh layout, and so a fresh stub, each time.
        View buttonPanel = buttonView.inflate();
        buttonNeutral = buttonPanel.findViewById(R.id.button_neutral);
        buttonNegative = buttonPanel.findViewById(R.id.button_negative);
        buttonPositive = buttonPanel.findViewById(R.id.button_positive);
        divider = buttonPanel.findViewById(R.id.view_divider);
        buttonVerticalLayout = buttonPanel.findViewById(R.id.linearlayout_button_vertical);
        nestedScrollViewButton = buttonPanel.findViewById(R.id.nestedScrollview_button);
        if (params.buttonInfoList == null || params.buttonInfoList.size() == 0) {
            // Once inflated, setting visibility on the stub applies it to the inflated panel, so
            // an empty or null button list hides the panel along with the scroll indicator.
            buttonView.setVisibility(View.GONE);
            scrollIndicatorDown.setVisibility(View.GONE);
        } else {
            scrollIndicatorDown.setVisibility(View.VISIBLE);
            setupButtonInfo();
        }
    }

    /**
     * Buttons are assigned by list position: index 0 to the positive button, 1 to the negative, 2
     * to the neutral, and from index 3 on they are created in code inside the vertical layout.
     */
    private void setupButtonInfo() {
        switch (params.buttonInfoList.size()) {
            case 1:
                buttonView.setVisibility(View.VISIBLE);
                buttonPositive.setVisibility(View.VISIBLE);
                // With one button there is nothing to separate, so the divider is hidden.
                divider.setVisibility(View.GONE);
                final DialogParams.ButtonModel firstButtonInfo = params.buttonInfoList.get(0);
                // A null entry ends setup at that point, so the buttons after it get no text or
                // listener.
                if (firstButtonInfo == null)
                    return;
                if (firstButtonInfo.textId != 0) {
                    // The resolved text is written back into the shared ButtonModel, so text and
                    // textId agree for later readers.
                    firstButtonInfo.text = getText(firstButtonInfo.textId).toString();
                }
                buttonPositive.setText(firstButtonInfo.text);
                setButtonSelector(buttonPositive, firstButtonInfo.colorType);
                buttonPositive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setButtonClickInfo(firstButtonInfo);
                    }
                });
                break;

            case 2:
                buttonView.setVisibility(View.VISIBLE);
                buttonPositive.setVisibility(View.VISIBLE);
                buttonNegative.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);

                final DialogParams.ButtonModel firstButton = params.buttonInfoList.get(0);
                if (firstButton == null)
                    return;
                if (firstButton.textId != 0) {
                    firstButton.text = getText(firstButton.textId).toString();
                }
                buttonPositive.setText(firstButton.text);
                setButtonSelector(buttonPositive, firstButton.colorType);
                buttonPositive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setButtonClickInfo(firstButton);
                    }
                });

                final DialogParams.ButtonModel secondButtonInfo = params.buttonInfoList.get(1);
                if (secondButtonInfo == null)
                    return;
                if (secondButtonInfo.textId != 0) {
                    secondButtonInfo.text = getText(secondButtonInfo.textId).toString();
                }
                buttonNegative.setText(secondButtonInfo.text);
                setButtonSelector(buttonNegative, secondButtonInfo.colorType);
                buttonNegative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setButtonClickInfo(secondButtonInfo);
                    }
                });
                break;

            default:
                buttonView.setVisibility(View.VISIBLE);
                buttonPositive.setVisibility(View.VISIBLE);
                buttonNegative.setVisibility(View.VISIBLE);
                buttonNeutral.setVisibility(View.VISIBLE);

                final DialogParams.ButtonModel firstInfo = params.buttonInfoList.get(0);
                if (firstInfo == null)
                    return;
                if (firstInfo.textId != 0) {
                    firstInfo.text = getText(firstInfo.textId).toString();
                }
                buttonPositive.setText(firstInfo.text);
                setButtonSelector(buttonPositive, firstInfo.colorType);
                buttonPositive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setButtonClickInfo(firstInfo);
                    }
                });

                final DialogParams.ButtonModel secondInfo = params.buttonInfoList.get(1);
                if (secondInfo == null)
                    return;
                if (secondInfo.textId != 0) {
                    secondInfo.text = getText(secondInfo.textId).toString();
                }
                buttonNegative.setText(secondInfo.text);
                setButtonSelector(buttonNegative, secondInfo.colorType);
                buttonNegative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setButtonClickInfo(secondInfo);
                    }
                });

                final DialogParams.ButtonModel thirdInfo = params.buttonInfoList.get(2);
                if (thirdInfo == null)
                    return;
                if (thirdInfo.textId != 0) {
                    thirdInfo.text = getText(thirdInfo.textId).toString();
                }
                buttonNeutral.setText(thirdInfo.text);
                setButtonSelector(buttonNeutral, thirdInfo.colorType);
                buttonNeutral.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setButtonClickInfo(thirdInfo);
                    }
                });

                if (params.buttonInfoList.size() <= 3) {
                    return;
                }

                // The vertical layout is taken out of its scroll view while the extra buttons are
                // appended, and put back after the loop.
                nestedScrollViewButton.removeView(buttonVerticalLayout);

                for (int index = 3; index < params.buttonInfoList.size(); index++) {
                    final DialogParams.ButtonModel buttonModel = params.buttonInfoList.get(index);
                    if (buttonModel == null) {
                        return;
                    }
                    // The loop builds views from the activity, so it stops if the fragment has
                    // lost its activity.
                    if (getActivity() == null || !isAdded()) {
                        return;
                    }
                    // Each extra button is preceded by a 0.5 dp divider, so every extra entry adds
                    // two children to the vertical layout.
                    View divider = new View(getActivity());
                    divider.setBackground(ContextCompat.getDrawable(getActivity(), R.color.color_E5E5E5));
                    divider.setLayoutParams(new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            getResources().getDimensionPixelOffset(R.dimen.dp_0_5)));
                    buttonVerticalLayout.addView(divider);

                    Button button = new Button(getContext());
                    button.setLayoutParams(new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            getResources().getDimensionPixelOffset(R.dimen.dp_50)));
                    button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    button.setGravity(Gravity.CENTER);
                    if (buttonModel.textId != 0) {
                        buttonModel.text = getText(buttonModel.textId).toString();
                    }
                    button.setText(buttonModel.text);
                    // The default button background is removed so the extra button shows only its
                    // text, styled by setButtonSelector.
                    button.setBackground(null);
                    setButtonSelector(button, buttonModel.colorType);
                    buttonVerticalLayout.addView(button);

                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setButtonClickInfo(buttonModel);
                        }
                    });
                }

                nestedScrollViewButton.addView(buttonVerticalLayout);

                break;
        }
    }

    /**
     * Accepts either the framework constants BUTTON_POSITIVE, BUTTON_NEGATIVE and BUTTON_NEUTRAL
     * or list positions 0, 1 and 2, which match the order used in setupButtonInfo.
     */
    public Button getButton(int which) {
        switch (which) {
            case Dialog.BUTTON_NEGATIVE:
                return this.buttonNegative;
            case Dialog.BUTTON_NEUTRAL:
                return this.buttonNeutral;
            case Dialog.BUTTON_POSITIVE:
                return this.buttonPositive;
            case 0:
                return this.buttonPositive;
            case 1:
                return this.buttonNegative;
            case 2:
                return this.buttonNeutral;
        }
        // Any other value is read as a position in the vertical layout, where extra buttons are
        // added as divider and button pairs; which = 4 reads child 8.
        return (Button) buttonVerticalLayout.getChildAt(which * 2);
    }

    public TextView getTitleTextView() {
        return this.title;
    }

    public TextView getContentTextView() {
        return this.content;
    }

    /**
     * Dismissal, when enabled, is requested before the button's listener runs, and the listener
     * receives this dialog.
     */
    private void setButtonClickInfo(DialogParams.ButtonModel model) {
        if (params.clickButtonDismiss) {
            dismissAllowingStateLoss();
        }
        if (model.onButtonClickListener != null) {
            model.onButtonClickListener.onButtonClick(this);
        }
    }


    /**
     * The color type must be one of the three ButtonStyle values; anything else throws while the
     * view is being built. Without an activity the button is left unstyled.
     */
    private void setButtonSelector(Button button, int buttonType) {
        if (getActivity() == null) {
            return;
        }
        switch (buttonType) {
            // Normal and highlight buttons differ in fake bold text and in the color state list
            // taken from params; custom leaves colors to the caller.
            case ButtonStyle.BUTTON_STYLE_NORMAL:
                button.getPaint().setFakeBoldText(false);
                button.setTextColor(ContextCompat.getColorStateList(getActivity(), params.normalColorResId));
                break;
            case ButtonStyle.BUTTON_STYLE_HIGHLIGHT:
                button.getPaint().setFakeBoldText(true);
                button.setTextColor(ContextCompat.getColorStateList(getActivity(), params.highlightColorResId));
                break;
            case ButtonStyle.BUTTON_STYLE_CUSTOM:
                // Do nothing
                break;
            default:
                throw new IllegalArgumentException("Button style does not exist");
        }
    }

    public void setDialogShowingCompleteListener(OnDialogShowingCompleteListener onDialogShowingCompleteListener) {
        this.onDialogShowingCompleteListener = onDialogShowingCompleteListener;
    }

    public void setDialogDismissListener(OnDialogDismissListener onDialogDismissListener) {
        this.onDialogDismissListener = onDialogDismissListener;
    }

    @Override
    public void dismiss() {
        // Exceptions from dismissal, such as when the fragment is not attached, are logged instead
        // of crashing the caller.
        try {
            super.dismiss();
        } catch (Exception e) {
            LogUtils.error("BaseDialog dismiss fail", e);
        }
    }

    @Override
    public void dismissAllowingStateLoss() {
        try {
            super.dismissAllowingStateLoss();
        } catch (Exception e) {
            LogUtils.error("BaseDialog dismissAllowingStateLoss fail", e);
        }
    }

    /**
     * The IExclusiveDialog methods map onto the dialog's own show and state-loss-tolerant dismiss.
     */
    @Override
    public void dismissExclusiveDialog() {
        dismissAllowingStateLoss();
    }

    @Override
    public boolean isExclusiveDialogShowing() {
        // isVisible is true only while the fragment is added, not hidden, and its view is attached
        // and visible.
        return isVisible();
    }

    @Override
    public void showExclusiveDialog(Context context) {
        show(context);
    }

    @Override
    public void setPriority(DialogPriority priority) {
        this.priority = priority;
    }

    @Override
    public DialogPriority getPriority() {
        return priority;
    }

    public interface OnDialogShowingCompleteListener {
        void onDialogShowingComplete();
    }

    public interface OnDialogDismissListener {
        void onDialogDismiss();
    }

    /**
     * The type parameter lets a subclass's listener receive the subclass type without a cast.
     */
    public interface OnButtonClickListener<T extends BaseDialog> {
        void onButtonClick(T dialog);
    }

    /**
     * Self-typed builder so that subclass builders keep their own type through chained calls; each
     * setter returns this cast to T.
     */
    public static class Builder<T extends Builder> {
        protected DialogParams dialogParams;

        public Builder() {
            dialogParams = new DialogParams();
            // The button list starts empty, so a dialog built without addButton shows no button
            // panel.
            dialogParams.buttonInfoList = new ArrayList<>();
        }

        public T title(@Nullable String title) {
            dialogParams.title = title;
            return (T) this;
        }

        public T title(@StringRes int titleId) {
            dialogParams.titleId = titleId;
            return (T) this;
        }
        public T subTitle(@Nullable String subTitle) {
            dialogParams.subTitle = subTitle;
            return (T) this;
        }

        public T subTitle(@StringRes int subTitleId) {
            dialogParams.subTitleId = subTitleId;
            return (T) this;
        }

        public T content(@Nullable CharSequence content) {
            dialogParams.content = content;
            return (T) this;
        }

        public T content(@Nullable String content) {
            dialogParams.content = content;
            return (T) this;
        }

        public T contentGravity(int contentGravity) {
            dialogParams.contentGravity = contentGravity;
            return (T) this;
        }

        public T content(@StringRes int contentId) {
            dialogParams.contentId = contentId;
            return (T) this;
        }

        public T contentMovementMethod(MovementMethod movement) {
            dialogParams.movementMethod = movement;
            return (T) this;
        }

        public T contentLineSpace(int lineSpace) {
            dialogParams.contentLineSpace = lineSpace;
            return (T) this;
        }

        public T contentPaddingTop(int contentPaddingTop) {
            dialogParams.contentPaddingTop = contentPaddingTop;
            return (T) this;
        }

        public T contentPaddingLeft(int contentPaddingLeft) {
            dialogParams.contentPaddingLeft = contentPaddingLeft;
            return (T) this;
        }

        public T contentPaddingRight(int contentPaddingRight) {
            dialogParams.contentPaddingRight = contentPaddingRight;
            return (T) this;
        }

        public T contentPaddingBottom(int contentPaddingBottom) {
            dialogParams.contentPaddingBottom = contentPaddingBottom;
            return (T) this;
        }

        public T addButton(String text, int colorType,
                           OnButtonClickListener listener) {
            // Each call appends a new model, so the order of addButton calls decides which slot
            // each button takes; buttonModel keeps only the last one added.
            dialogParams.buttonModel = new DialogParams.ButtonModel();
            dialogParams.buttonModel.setText(text);
            dialogParams.buttonModel.setColorType(colorType);
            dialogParams.buttonModel.setOnButtonClickListener(listener);
            dialogParams.buttonInfoList.add(dialogParams.buttonModel);
            return (T) this;
        }

        public T addButton(@StringRes int textId, int colorType,
                           OnButtonClickListener listener) {
            dialogParams.buttonModel = new DialogParams.ButtonModel();
            dialogParams.buttonModel.setText(textId);
            dialogParams.buttonModel.setColorType(colorType);
            dialogParams.buttonModel.setOnButtonClickListener(listener);
            dialogParams.buttonInfoList.add(dialogParams.buttonModel);
            return (T) this;
        }

        public T setNormalColor(int normalColorResId) {
            dialogParams.normalColorResId = normalColorResId;
            return (T) this;
        }

        public T setHighlightColor(int highlightColorResId) {
            dialogParams.highlightColorResId = highlightColorResId;
            return (T) this;
        }

        public T setCancelable(boolean cancelable) {
            dialogParams.cancelable = cancelable;
            return (T) this;
        }

        public T setCancelOutside(boolean cancelable) {
            dialogParams.cancelOutside = cancelable;
            return (T) this;
        }

        public T clickDismiss(final boolean clickButtonDismiss) {
            dialogParams.clickButtonDismiss = clickButtonDismiss;
            return (T) this;
        }

        public T setView(View view) {
            dialogParams.view = view;
            return (T) this;
        }

        /**
         * A layout id given here takes precedence over a view from setView(View) when the dialog
         * builds its view.
         */
        public T setView(int contentViewId) {
            dialogParams.viewLayoutId = contentViewId;
            return (T) this;
        }

        public T dialogGravity(@DialogParams.DialogGravity int dialogGravity) {
            dialogParams.dialogGravity = dialogGravity;
            return (T) this;
        }

        public T setBackground(@DrawableRes int backgroundResId) {
            dialogParams.backgroundResId = backgroundResId;
            return (T) this;
        }

        public T setWindowBackground(@DrawableRes int windowBackgroundResId) {
            dialogParams.windowBackgroundResId = windowBackgroundResId;
            return (T) this;
        }

        public T setDialogStyle(int dialogStyle) {
            dialogParams.dialogStyle = dialogStyle;
            return (T) this;
        }

        @NonNull
        protected <T extends BaseDialog> T createDialog() {
            return (T) new BaseDialog();
        }

        /**
         * Every dialog built from one builder shares the same DialogParams instance, and the
         * dialog writes resolved texts back into it.
         */
        public <T extends BaseDialog> T build() {
            BaseDialog dialog = createDialog();
            dialog.params = dialogParams;
            return (T) dialog;
        }
    }

    /**
     * Source-only retention: the annotation serves lint checks on style arguments and is not
     * present at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({DIALOG_STYLE_LARGE, DIALOG_STYLE_NORMAL, DIALOG_STYLE_FULL_SCREEN, DIALOG_STYLE_ADS})
    public @interface DialogStyle {
    }
}
