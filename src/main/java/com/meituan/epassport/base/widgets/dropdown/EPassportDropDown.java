/*
 * A TextView that owns a full-screen PopupWindow holding a list, and opens or closes it below an
 * anchor view. setData stores the items and, when the list is non-empty, binds a new
 * EPassportDropDownAdapter that gets this view, so a tapped row can call hideDropdown and reach
 * the item click listener. Showing and hiding act only when the context is a FragmentActivity that
 * is not finishing, and the selected state is set on show and cleared on hide. After each
 * dismissal, clicks on this view are ignored for 200 ms.
 */
package com.meituan.epassport.base.widgets.dropdown;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.meituan.epassport.base.R;

import java.util.List;

@SuppressLint ("AppCompatCustomView")
public class EPassportDropDown<T extends DropModelInterface> extends TextView {

    protected Context context;

    protected PopupWindow mPopupWindow;

    protected List<T> mData;

    // When true, touches on the popup container or outside the popup close the list; setCancelable
    // keeps this flag and the outside-touch setting in step.
    protected boolean cancelable = true;

    protected OnDropDownDismissListener mDismissListener;

    protected OnDropDownItemClickListener mOnItemClickListener;

    // The list inside the inflated popup layout; it gets a new adapter on each non-empty setData.
    private DropDownListView mOneLevelListView;

    public EPassportDropDown( Context context ) {
        this( context, null );
    }

    public EPassportDropDown( Context context, @Nullable AttributeSet attrs ) {
        this( context, attrs, 0 );
    }

    public EPassportDropDown( Context context, @Nullable AttributeSet attrs, int defStyleAttr ) {
        super( context, attrs, defStyleAttr );
        this.context = context;
        init();
    }

    // Builds the popup once per view: inflates the list layout, sizes the window to fill its
    // parent, and wires touch and dismiss handling.
    private void init() {
        LinearLayout listLayout = ( LinearLayout ) LayoutInflater.from( getContext() ).inflate( R.layout.epassport_pop_up_window, null );
        listLayout.setPadding( 0, 0, 0, 0 );
        mOneLevelListView = listLayout.findViewById( R.id.drop_down_list_view );

        mPopupWindow = new PopupWindow( listLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT );
        mPopupWindow.setTouchable( true );
        mPopupWindow.setOutsideTouchable( true );
        // A non-null background lets the PopupWindow handle outside touches and dismiss itself,
        // and the transparent color keeps the content behind it visible.
        mPopupWindow.setBackgroundDrawable( new ColorDrawable( getResources().getColor( R.color.epassport_color_transparent ) ) );

        mPopupWindow.getContentView()
                    .setFocusableInTouchMode( true );
        mPopupWindow.getContentView()
                    .setFocusable( true );

        // Touches the list rows do not consume reach this container and close the popup when
        // cancelable; returning false leaves the event unconsumed.
        listLayout.setOnTouchListener( ( view, motionEvent ) -> {
            if ( cancelable ) {
                hideDropdown();
            }
            return false;
        } );

        // Runs for every dismissal, whether from hideDropdown or an outside touch; the nested
        // hideDropdown call only clears the selected state, because isShowing is already false
        // here.
        mPopupWindow.setOnDismissListener( () -> {
            hideDropdown();
            setClickable( false );
            if ( mDismissListener != null ) {
                mDismissListener.dismiss();
            }
            // Clicks are turned back on after 200 ms on the main thread, so a click on this view
            // just after the popup closes is dropped.
            new Handler( Looper.getMainLooper() ).postDelayed( () -> setClickable( true ), 200 );
        } );
    }

    // Turning this off also makes the view itself unclickable and stops outside touches from
    // closing the popup.
    protected void setCancelable( boolean cancelable ) {
        this.cancelable = cancelable;
        mPopupWindow.setOutsideTouchable( cancelable );
        setClickable( cancelable );
    }

    // Clears the selected state even when the popup is not showing; dismiss is skipped while the
    // activity is finishing.
    public void hideDropdown() {
        if ( !( context instanceof FragmentActivity ) ) {
            return;
        }
        setSelected( false );
        if ( null != mPopupWindow && mPopupWindow.isShowing() && !( ( FragmentActivity ) context ).isFinishing() ) {
            mPopupWindow.dismiss();
        }
    }

    // The selected state is set at once, but the show is deferred with post; if the anchor has no
    // window token when the post runs, nothing appears and the view stays selected.
    public void showDropDown( View anchorView ) {
        if ( !( context instanceof FragmentActivity ) ) {
            return;
        }
        if ( anchorView == null ) {
            return;
        }
        setSelected( true );
        if ( null != mPopupWindow && !mPopupWindow.isShowing() && !( ( FragmentActivity ) context ).isFinishing() ) {
            post( () -> {
                if ( null == anchorView || anchorView.getWindowToken() == null ) {
                    return;
                }
                // Before API 24 the popup is placed 1 px below the anchor with showAsDropDown;
                // from API 24 on, the height is set explicitly and the window is placed with
                // showAtLocation.
                if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.N ) { // 7.0以下
                    mPopupWindow.showAsDropDown( anchorView, 0, 1 );
                } else { // 7.0及以上
                    // 弹窗高度为锚点视图底部到屏幕底部的距离
                    Rect visiableRect = new Rect();
                    anchorView.getGlobalVisibleRect( visiableRect );
                    DisplayMetrics outMetrics = new DisplayMetrics();
                    ( ( Activity ) context ).getWindowManager()
                                            .getDefaultDisplay()
                                            .getRealMetrics( outMetrics );
                    // Example: a real screen height of 2000 px and an anchor whose visible bottom
                    // is at 300 give a popup height of 1700.
                    int screenHeight = outMetrics.heightPixels - visiableRect.bottom;
                    mPopupWindow.setHeight( screenHeight );
                    // 计算出该 View 在 y 轴上的绝对偏移
                    int[] location = new int[2];
                    anchorView.getLocationOnScreen( location );
                    // The popup top sits one pixel under the anchor's bottom edge in screen
                    // coordinates; an anchor at y=200 with height 100 gives y=301.
                    int y = location[1] + anchorView.getHeight() + 1;
                    mPopupWindow.showAtLocation( anchorView, 0, 0, y );
                }
            } );
        }
    }

    public void showDropDown() {
        showDropDown( this );
    }

    // A null or empty list is stored but does not rebuild the adapter, so the rows from the
    // previous setData stay shown.
    public void setData( List<T> datas ) {
        mData = datas;
        if ( mData == null ) {
            return;
        }
        if ( verifyData() ) {
            handleData();
        }
    }

    // True only for a non-null, non-empty list, since instanceof is false for null.
    public boolean verifyData() {
        if ( !( mData instanceof List ) ) {
            return false;
        }
        return mData != null && !mData.isEmpty();
    }

    // Creates a new adapter on every call instead of updating the existing one.
    public void handleData() {
        EPassportDropDownAdapter<T> adapter = new EPassportDropDownAdapter( context, this );
        mOneLevelListView.setAdapter( adapter );
        adapter.update( mData );
    }

    public void setOnItemClickListener( OnDropDownItemClickListener onItemClickListener ) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public OnDropDownItemClickListener getOnItemClickListener() {
        return mOnItemClickListener;
    }

    // Called by the adapter with the tapped row's item, after the drop-down has been asked to
    // close.
    public interface OnDropDownItemClickListener<T> {
        void onItemClick( T t );
    }

    // Called from the popup's dismiss listener after the selected state is cleared and before
    // clicks are turned back on.
    public interface OnDropDownDismissListener {
        void dismiss();
    }
}
