/*
 * Compound view whose arrow icon opens a popup list of international codes and writes the chosen
 * one into a TextView elsewhere in the layout. XML attributes name that TextView and an optional
 * anchor view by id. After the first global layout, both are found by walking up the parent chain,
 * the TextView is set to the local default code, and the listener removes itself. Icon clicks are
 * throttled to one per second and, when enabled, build a PopupListWindowManager on first use. A
 * selection updates the TextView and reports the numeric code to the listener, and the click
 * subscription is released on detach.
 */
package com.meituan.epassport.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.meituan.epassport.R;
import com.meituan.epassport.constants.BizConstants;
import com.meituan.epassport.widgets.popupListWindow.PopupListAdapter;
import com.meituan.epassport.widgets.popupListWindow.PopupListWindowManager;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import rx.subscriptions.CompositeSubscription;

/**
 * 国际编码选择
 */

public class InterCodeChoiceView extends FrameLayout {
    private ImageView interCodeIv;
    private TextView interCodeTv;

    //国际编码显示view ID
    @IdRes
    private int interCodeTvId;

    //锚点View Id
    @IdRes
    private int interCodeAnchorViewId;

    //锚点View
    private View interCodeAnchorView;

    /**
     * Created on first click and then reused, so the anchor and item list are fixed from that
     * moment.
     */
    private PopupListWindowManager manager;

    /**
     * Pixel offsets handed to the popup manager; 0 when the attribute is absent.
     */
    private int horizontalOffset;

    private int verticalOffset;

    /**
     * Read only from XML, with a default of true there. Built in code without attrs, it stays
     * false and icon clicks do nothing.
     */
    private boolean enable;

    private boolean showSelector;

    private OnInterCodeSelectListener onInterCodeSelectListener;

    private CompositeSubscription mSubscription = new CompositeSubscription();

    public InterCodeChoiceView(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public InterCodeChoiceView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public InterCodeChoiceView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {

        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.InterCodeChoiceView);
            // -1 means no id was given, and the matching lookup in onGlobalLayout is skipped.
            interCodeTvId = array.getResourceId(R.styleable.InterCodeChoiceView_iccv_interCodeShowView, -1);
            interCodeAnchorViewId = array.getResourceId(R.styleable.InterCodeChoiceView_iccv_interCodeAnchorView, -1);
            horizontalOffset = array.getDimensionPixelSize(R.styleable.InterCodeChoiceView_iccv_interCodeHorizontalOffset, 0);
            verticalOffset = array.getDimensionPixelSize(R.styleable.InterCodeChoiceView_iccv_interCodeVerticalOffset, 0);
            enable = array.getBoolean(R.styleable.InterCodeChoiceView_iccv_interCodeEnable, true);
            showSelector = array.getBoolean(R.styleable.InterCodeChoiceView_iccv_interCodeShowSelector, false);
            array.recycle();

        }


        // The ids point at views outside this one, which the parent chain can reach only once the
        // layout exists, so the lookups wait for the first global layout pass.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (interCodeTvId != -1) {
                    interCodeTv = findView(getParent(), interCodeTvId, TextView.class);
                }
                if (interCodeTv != null) {
                    interCodeTv.setText(BizConstants.getLocalDefaultCode());
                }

                if (interCodeAnchorViewId != -1) {
                    interCodeAnchorView = findView(getParent(), interCodeAnchorViewId, ViewGroup.class);
                }

                // Removed after one pass, so later layouts do not reset the text to the default
                // and overwrite a selection.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // Attaching to this makes the returned view this FrameLayout, so the icon is found in its
        // own children.
        View view = LayoutInflater.from(context).inflate(R.layout.epassport_view_intercode, this, true);
        interCodeIv = (ImageView) view.findViewById(R.id.epassport_view_inter_code_iv);
        initViewClickListener();
    }

    @Override
    public boolean performClick() {
        // Forwarding to the icon sends programmatic clicks through the same throttled handler.
        return interCodeIv.performClick();
    }

    private void initViewClickListener() {

        // throttleFirst passes the first click and drops any further clicks within one second, so
        // a double tap opens the list once.
        mSubscription.add(RxView.clicks(interCodeIv).throttleFirst(1L, TimeUnit.SECONDS)
                .subscribe(v -> {
                    if (enable) {
                        showSelectList();
                    }
                }));
    }

    private void showSelectList() {
        // If the context is not a FragmentActivity, initSelectList leaves manager null and the
        // click does nothing.
        if (manager == null) {
            initSelectList();
        }

        if (manager != null) {
            manager.showListPopupWindow(showSelector);
        }
    }

    private void initSelectList() {
        if (manager == null && getContext() instanceof FragmentActivity) {
            manager = new PopupListWindowManager((FragmentActivity) getContext());

            manager.setPopWindowListener(new PopupListWindowManager.PopWindowListener() {
                @Override
                public void onShowing() {
                    // The icon rotates 180 degrees on show and -180 on dismiss. rotationBy is
                    // relative, so each show/dismiss pair returns it to its start.
                    interCodeIv.animate().rotationBy(180).start();
                }

                @Override
                public void onItemClick(PopupListAdapter.ItemModel model) {
                    if (model != null && !TextUtils.isEmpty(model.getText())) {

                        if (interCodeTv != null) {
                            interCodeTv.setText(model.getText());
                        }

                        if (onInterCodeSelectListener != null) {
                            // The displayed entry text is converted to an int by
                            // BizConstants.toNumberInt before being reported.
                            int code = BizConstants.toNumberInt(model.getText());
                            onInterCodeSelectListener.onSelected(code);
                        }

                    }
                }

                @Override
                public void onDismiss() {
                    interCodeIv.animate().rotationBy(-180).start();
                }
            });
            // The popup is anchored to the anchor view when the lookup found it, and otherwise to
            // this view's parent.
            if (interCodeAnchorView != null) {
                manager.initSelf(
                        interCodeAnchorView,
                        PopupListAdapter.transform(Arrays.asList(BizConstants.COUNTRY_ARRAY), showSelector),
                        R.layout.epassport_popup_list_item,
                        horizontalOffset,
                        verticalOffset);
            } else {
                manager.initSelf(
                        (View) getParent(),
                        PopupListAdapter.transform(Arrays.asList(BizConstants.COUNTRY_ARRAY), showSelector),
                        R.layout.epassport_popup_list_item,
                        horizontalOffset,
                        verticalOffset);
            }


        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The composite is unsubscribed for good, and the subscription is only made in init, so
        // after detach the icon no longer opens the list.
        mSubscription.unsubscribe();
    }

    public interface OnInterCodeSelectListener {

        void onSelected(int code);
    }

    public void setOnInterCodeSelectListener(OnInterCodeSelectListener onInterCodeSelectListener) {
        this.onInterCodeSelectListener = onInterCodeSelectListener;
    }

    /**
     * Searches the parent's subtree for the id, then the grandparent's, and so on up to the first
     * parent that is not a ViewGroup. The first match ends the search: if its class is not
     * assignable to classType, the result is null rather than a search further up. For example, an
     * id that resolves to an ImageView when TextView is asked yields null.
     */
    private <T> T findView(ViewParent parent, @IdRes int id, Class<T> classType) {
        if (parent instanceof ViewGroup) {
            View view = ((ViewGroup) parent).findViewById(id);
            if (view != null) {
                if (classType.isAssignableFrom(view.getClass())) {
                    return classType.cast(view);
                } else {
                    return null;
                }
            } else {
                return findView(parent.getParent(), id, classType);
            }
        } else {
            return null;
        }
    }
}
