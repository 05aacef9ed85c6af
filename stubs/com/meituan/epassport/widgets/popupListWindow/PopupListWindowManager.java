// Stand-in for the older EPassport SDK's drop-down list: a modal ListPopupWindow under an anchor view that reports clicks to a listener.
package com.meituan.epassport.widgets.popupListWindow;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListPopupWindow;

import java.util.List;

public class PopupListWindowManager<T> {
    private final FragmentActivity context;
    private ListPopupWindow window;
    private PopupListAdapter adapter;
    private PopWindowListener listener;
    private boolean closeSelected;

    public PopupListWindowManager(FragmentActivity context) {
        this.context = context;
    }

    public void setPopWindowListener(PopWindowListener listener) {
        this.listener = listener;
    }

    public void initDefaultPopListWindow(View anchorView, List data) {
        initSelf(anchorView, data, 0);
    }

    /** Builds the window over the data; the listener must be set first. */
    @SuppressWarnings("unchecked")
    public void initSelf(View anchorView, List data, int layout) {
        if (listener == null) {
            throw new RuntimeException("you should initialize PopWindowListener first!");
        }
        adapter = new PopupListAdapter(context, data, layout);
        window = new ListPopupWindow(context);
        window.setAdapter(adapter);
        window.setAnchorView(anchorView);
        window.setModal(true);
        window.setOnDismissListener(() -> listener.onDismiss());
        window.setOnItemClickListener((parent, view, position, id) -> {
            for (Object item : adapter.getData()) {
                ((PopupListAdapter.ItemModel) item).setSelected(false);
            }
            PopupListAdapter.ItemModel item = adapter.getItem(position);
            item.setSelected(closeSelected);
            listener.onItemClick(item);
            adapter.notifyDataSetChanged();
            window.dismiss();
        });
    }

    /** As initSelf, with the window moved from the anchor by the given offsets in pixels. */
    public void initSelf(View anchorView, List data, int layout, int horizontalOffset, int verticalOffset) {
        initSelf(anchorView, data, layout);
        window.setHorizontalOffset(horizontalOffset);
        window.setVerticalOffset(verticalOffset);
    }

    public void showListPopupWindow() {
        showListPopupWindow(false);
    }

    /** Shows the list; the clicked item then keeps the given selected state. */
    public void showListPopupWindow(boolean closeSelected) {
        if (window != null && !window.isShowing()) {
            this.closeSelected = closeSelected;
            window.show();
            listener.onShowing();
        }
    }

    public String getSelectedOrDefault() {
        return adapter.getSelectedOrDefault();
    }

    @SuppressWarnings("unchecked")
    public void updatePopListData(List list) {
        adapter.setData(list);
    }

    public void dismissPopupWindow() {
        if (window != null && window.isShowing()) {
            window.dismiss();
        }
    }

    public interface PopWindowListener<T> {
        void onDismiss();

        void onShowing();

        void onItemClick(PopupListAdapter.ItemModel<T> itemModel);
    }
}
