/*
 * Base fragment that inflates a subclass layout once and keeps that view across view recreations.
 * It sets up an optional toolbar with a title, right text, navigation icon and a back action that
 * finishes the host activity. onCreateView reads the title, right-text and indicator hooks only on
 * first inflation, then runs toolbar setup and the abstract initView on every call. onDestroyView
 * detaches the cached view so the same view can be returned again. Pixel sizes are converted with
 * EdMobileAppCompat.instance(), which must already hold the application.
 */
package com.dianping.edmobile.base.app;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dianping.edmobile.base.R;
import com.dianping.edmobile.base.update.utils.ToastUtil;
import com.dianping.edmobile.base.utils.Utils;

/**
 * Fragment基类
 */

public abstract class BaseFragment extends Fragment
{
    protected View rootView;

    protected Toolbar toolbar;
    protected TextView titleTv;
    protected TextView rightTv;
    protected String title;
    protected String rightTxt;
    protected int mToolbarIndicator;
    protected int stateBarHeight;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // The hooks are read only on first inflation; later calls reuse rootView and the stored
        // fields, which setters may have changed in between.
        if (rootView == null)
        {
            rootView = inflater.inflate(getLayoutId(), container, false);
            title = title();
            mToolbarIndicator = toolbarIndicatorId();
            rightTxt = rightTxt();
        }

        // Both run on every call, also for a reused rootView, so initView has to cope with being
        // run again on views it already set up.
        initToolbar(rootView);
        initView(rootView);
        return rootView;
    }

    private void initToolbar(View view)
    {
        toolbar = (Toolbar)view.findViewById(R.id.toolbar);
        if (toolbar != null)
        {
            toolbar.setContentInsetStartWithNavigation(0);
            titleTv = (TextView)toolbar.findViewById(R.id.titleTv);
            rightTv = (TextView)toolbar.findViewById(R.id.rightTv);
            toolbar.setTitle("");
            setTitle(title);
            setRightTxt(rightTxt);

            // -1, the default from toolbarIndicatorId, means no navigation icon is set.
            if (mToolbarIndicator != -1)
            {
                toolbar.setNavigationIcon(mToolbarIndicator);
            }

            // The handler checks for a missing or finishing activity because the fragment may be
            // detached by the time the click arrives.
            toolbar.setNavigationOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    //结束当前页面
                    if (getActivity() == null || getActivity().isFinishing())
                    {
                        return;
                    }
                    getActivity().finish();
                }
            });

            getStatusBarHeight(this.getResources().getConfiguration());
            // stateBarHeight is positive after getStatusBarHeight, and the height applied is 56dp
            // in pixels rather than stateBarHeight itself.
            if (stateBarHeight > 0)
            {
                toolbar.getLayoutParams().height = (int)Utils.convertDpToPixel(56, EdMobileAppCompat
                        .instance());
            }
        }
    }

    protected abstract @LayoutRes int getLayoutId();

    protected abstract void initView(View view);

    protected String title()
    {
        return "";
    }

    protected String rightTxt()
    {
        return "";
    }

    protected int toolbarIndicatorId()
    {
        return -1;
    }

    public void setTitle(int titleId)
    {
        if (titleId != -1)
        {
            title = getResources().getString(titleId);
            setTitle(title);
        }
    }

    public void setTitle(CharSequence title)
    {
        // Unlike the activity version, empty text clears titleTv instead of leaving it. Non-empty
        // text is stored in title and also makes titleTv visible.
        if (!TextUtils.isEmpty(title))
        {
            this.title = title.toString();
            if(titleTv != null){
                titleTv.setVisibility(View.VISIBLE);
                titleTv.setText(title);
            }
        } else if (titleTv != null) {
            titleTv.setText("");
        }
    }

    /**
     * Stores txt even without a right view; a null listener leaves any earlier listener attached.
     */
    public void setRightTv(String txt, View.OnClickListener clickListener){
        rightTxt = txt;
        if (!TextUtils.isEmpty(rightTxt)){
            if (rightTv != null){
                rightTv.setText(txt);
                if (clickListener != null){
                    rightTv.setOnClickListener(clickListener);
                }
            }
        } else if (rightTv != null) {
            rightTv.setText("");
        }
    }

    public void setRightTxt(String txt){
        rightTxt = txt;
        setRightTv(rightTxt, null);
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // A view can have only one parent, so detaching it here lets onCreateView hand the same
        // rootView to a new container.
        if (rootView != null && rootView.getParent() instanceof ViewGroup)
        {
            ((ViewGroup)rootView.getParent()).removeView(rootView);
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @SuppressLint("ShowToast")
    public void showToast(String message)
    {
        // Skips the toast when the fragment has no activity or the activity is finishing.
        if (getActivity() == null || getActivity().isFinishing())
        {
            return;
        }
        ToastUtil.showShort(getActivity(), message);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        // Updates stateBarHeight before the framework handles the new configuration.
        getStatusBarHeight(newConfig);
        super.onConfigurationChanged(newConfig);

    }

    private void getStatusBarHeight(Configuration config)
    {
        // Landscape gives 48dp and portrait 56dp, converted to pixels with the application
        // context.
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            stateBarHeight = (int)Utils.convertDpToPixel(48, EdMobileAppCompat
                    .instance());
        }
        else
        {
            stateBarHeight = (int)Utils.convertDpToPixel(56, EdMobileAppCompat
                    .instance());
        }
    }

}
