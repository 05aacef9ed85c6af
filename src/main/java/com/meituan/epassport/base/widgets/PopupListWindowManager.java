/*
 * Builds and controls a ListPopupWindow anchored to a view and backed by a PopupListAdapter,
 * forwarding show, dismiss and item-click events to a PopWindowListener. The required call order
 * is: setPopWindowListener, then initSelf or initDefaultPopListWindow, then showListPopupWindow.
 * getSelectedOrDefault and updatePopListData dereference the adapter that initSelf creates. On an
 * item click, every item is deselected, the clicked one takes the closeSelected value stored by
 * the last show, and then the listener is told, the rows refresh and the window closes.
 */
package com.meituan.epassport.base.widgets;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.LayoutRes;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListPopupWindow;

import com.meituan.epassport.base.utils.AccountUtils;
import com.meituan.epassport.base.widgets.PopupListAdapter.ItemModel;

import java.util.List;

public class PopupListWindowManager<T> {

    private ListPopupWindow mListPopupWindow;
    private FragmentActivity mContext;
    /**
     * Created by initSelf and replaced on each call to it.
     */
    private PopupListAdapter mPopupListAdapter;

    private PopWindowListener mPopWindowListener;

    /**
     * Stored by each successful showListPopupWindow call and read by the item-click handler.
     */
    private boolean closeSelected = false;

    public PopupListWindowManager(FragmentActivity context) {
        this.mContext = context;
    }

    public void setPopWindowListener(PopWindowListener mPopWindowListener) {
        this.mPopWindowListener = mPopWindowListener;
    }

    /**
     * A layout of 0 selects the adapter's default row layout, and both offsets are zero.
     */
    public <T> void initDefaultPopListWindow(View anchorView, List<ItemModel<T>> data) {
        initSelf(anchorView, data, 0);
    }

    public <T> void initSelf(View anchorView, List<ItemModel<T>> data, @LayoutRes int layout) {
        initSelf(anchorView, data, layout, 0, 0);
    }

    public <T> void initSelf(View anchorView, List<ItemModel<T>> data, @LayoutRes int layout,
                             int horizontalOffset, int verticalOffset) {
        // Checked up front because the dismiss and click lambdas call the listener without a null
        // check.
        if (mPopWindowListener == null) {
            throw new RuntimeException("you should initialize PopWindowListener first!");
        }
        PopupListAdapter<T> adapter;
        if (layout == 0) {
            mPopupListAdapter = adapter = new PopupListAdapter<>(this.mContext, data);
        } else {
            mPopupListAdapter = adapter = new PopupListAdapter<T>(this.mContext, data, layout);
        }
        // Each initSelf call builds a new window and adapter, replacing any previous ones.
        mListPopupWindow = new ListPopupWindow(this.mContext);
        mListPopupWindow.setInputMethodMode(ListPopupWindow.INPUT_METHOD_NEEDED);
        mListPopupWindow.setAdapter(adapter);
        // ListView的Anchor，即依赖于哪个View弹出窗口
        mListPopupWindow.setAnchorView(anchorView);
        // 有模态效果，弹出窗口之后不能再点击除了此ListView之外的其它组件
        mListPopupWindow.setModal(true);
        // The horizontal offset becomes row padding in the adapter, while the vertical one shifts
        // the window.
        mPopupListAdapter.setHorizontalOffset(horizontalOffset);
        // verticalOffset表示弹窗向下移动的像素数
        mListPopupWindow.setVerticalOffset(verticalOffset);
        mListPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mListPopupWindow.setOnDismissListener(() -> {
            PopupListWindowManager.this.mPopWindowListener.onDismiss();
        });
        mListPopupWindow.setOnItemClickListener((parent, view, position, id) -> {
            // With the default show(false), no item stays selected after a click; after
            // showListPopupWindow(true), clicking the third item leaves only that item selected.
            for (ItemModel<T> itemModel : (List<ItemModel<T>>) mPopupListAdapter.getData()) {
                itemModel.setSelected(false);
            }
            ItemModel<T> itemModel = (ItemModel<T>) mPopupListAdapter.getItem(position);
            itemModel.setSelected(closeSelected);
            // The listener sees the item with its new selection state before the rows are redrawn.
            PopupListWindowManager.this.mPopWindowListener.onItemClick(itemModel);
            mPopupListAdapter.notifyDataSetChanged();

            // Dismissing also fires the onDismiss callback registered above.
            mListPopupWindow.dismiss();
        });
    }

    public void showListPopupWindow() {
        showListPopupWindow(false);
    }

    /**
     * 点击某一项后，其余项均为未选中，被点击项的选择状态(selected)被设为closeSelected。
     * 若软键盘正在显示，则只隐藏软键盘，不弹出窗口。
     *
     * @param closeSelected 被点击项的选择状态
     */
    public void showListPopupWindow(boolean closeSelected) {
        // Does nothing before initSelf or while the window is already showing.
        if (mListPopupWindow != null && !mListPopupWindow.isShowing()) {
            // With the keyboard open, a call only hides the keyboard, so a second call is needed
            // to open the list.
            if(AccountUtils.isSoftKeyboardShown(mContext)) {
                AccountUtils.hideSoftInput(mListPopupWindow.getAnchorView());
            } else {
                mListPopupWindow.show();
                mPopWindowListener.onShowing();
                // closeSelected is updated only when the window actually opens.
                this.closeSelected = closeSelected;
            }
        }
    }

    public String getSelectedOrDefault() {
        return mPopupListAdapter.getSelectedOrDefault();
    }

    /**
     * A null list is ignored by the adapter, which keeps the current rows.
     */
    public void updatePopListData(List<ItemModel> list) {
        mPopupListAdapter.setData(list);
    }

    public void dismissPopupWindow() {
        if (mListPopupWindow != null && mListPopupWindow.isShowing()) {
            mListPopupWindow.dismiss();
        }
    }

    /**
     * 弹窗事件回调接口
     */
    public interface PopWindowListener<T> {
        /**
         * 当弹窗隐藏时调用
         */
        void onDismiss();

        /**
         * 当弹窗显示时调用
         */
        void onShowing();

        /**
         * 当点击某一项時调用
         *
         * @param itemModel 被点击的项
         */
        void onItemClick(ItemModel<T> itemModel);

    }
}
