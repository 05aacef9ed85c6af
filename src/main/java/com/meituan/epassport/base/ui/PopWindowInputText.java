/*
 * An input field with a drop-down list of choices, opened from its right drawable. init builds a
 * popup manager tied to the hosting activity. The manager's callbacks show an up arrow while the
 * list is open and a down arrow once it closes. On a selection they copy the item's text into the
 * field and hand it to every registered ItemClickListener. attachDataSource replaces the items and
 * pushes them to the popup. Subclasses override initPopWindowLayout, preShowDropDown and the two
 * show methods to change how the list is built and opened.
 */
package com.meituan.epassport.base.ui;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;

import com.meituan.epassport.base.R;
import com.meituan.epassport.base.utils.ViewUtils;
import com.meituan.epassport.base.widgets.PopupListAdapter;
import com.meituan.epassport.base.widgets.PopupListWindowManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PopWindowInputText extends InputClearText {
    protected PopupListWindowManager popupListWindowManager;
    protected List<PopupListAdapter.ItemModel> list;

    protected List<ItemClickListener> itemClickListeners = new LinkedList<>();

    public PopWindowInputText(Context context) {
        super(context);
        init();
    }

    public PopWindowInputText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PopWindowInputText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    protected void init() {
        // Without a FragmentActivity behind the view, init returns here: popupListWindowManager
        // stays null and the right-drawable listener is never installed.
        FragmentActivity activity = ViewUtils.getActivityFromView(this);
        if (activity == null) {
            return;
        }
        popupListWindowManager = new PopupListWindowManager<>(activity);

        popupListWindowManager.setPopWindowListener(
                new PopupListWindowManager.PopWindowListener() {
                    @Override
                    public void onShowing() {
                        setToggleDrawable(getResources().getDrawable(R.drawable.epassport_ic_arrow_up));
                    }

                    @Override
                    public void onItemClick(PopupListAdapter.ItemModel selectedModel) {
                        if (selectedModel == null) {
                            return;
                        }

                        // The field shows the chosen text before any listener hears of it.
                        setText(selectedModel.getText());

                        if(itemClickListeners.isEmpty()) {
                            return;
                        }

                        for(ItemClickListener listener: itemClickListeners) {
                            listener.onItemClick(selectedModel.getText());
                        }
                    }

                    @Override
                    public void onDismiss() {
                        setToggleDrawable(getResources().getDrawable(R.drawable.epassport_ic_arrow_down));
                    }
                });

        // list has no initializer, so during construction it is null here; the popup starts with
        // an empty list and attachDataSource fills it later.
        if (list == null) {
            list = new ArrayList<>();
        }
        initPopWindowLayout();
        initRightDrawableListener();
    }

    protected void initPopWindowLayout() {
        popupListWindowManager.initDefaultPopListWindow(this, list);
    }

    public void attachDataSource(List<String> sources) {
        // Null or empty input is ignored and the previous items stay, so this method cannot clear
        // the list.
        if (sources == null || sources.isEmpty()) {
            return;
        }
        // The transformed list replaces the old one rather than being merged with it.
        list = PopupListAdapter.transform(sources, false);
        //update data
        if (popupListWindowManager != null) {
            popupListWindowManager.updatePopListData(list);
        }
    }

    protected void initRightDrawableListener() {

        // A tap on the right drawable first runs the preShowDropDown hook and then tries to open
        // the list.
        setOnRightCompoundDrawableListen(view -> {
            preShowDropDown();
            showDropDownInternal();
        });
    }

    protected  void preShowDropDown(){

    }

    protected void showDropDownInternal(){
        // Opens only when the drawable is visible, the field has focus and there is at least one
        // item.
        if(!isDrawableVisibility() || !hasFocus()|| isListEmpty()) {
            return;
        }
        popupListWindowManager.showListPopupWindow();
    }

    protected  void showDropDownExternal(){
        // Same checks as showDropDownInternal except focus, so the list can open while the field
        // is unfocused.
        if(!isDrawableVisibility() || isListEmpty()) {
            return;
        }
        popupListWindowManager.showListPopupWindow();
    }
    
    protected boolean isListEmpty(){
        return list == null || list.isEmpty();
    }

    public interface ItemClickListener {
        /**
         * 选中item的文本内容
         * @param text 文本内容
         */
        void onItemClick(String text);
    }

    /**
     * The LinkedList accepts the same listener twice, and it is then called twice per selection;
     * remove takes out only the first occurrence.
     */
    public void addItemClickListener(ItemClickListener listener){
        itemClickListeners.add(listener);
    }

    public void removeItemClickListener(ItemClickListener listener){
        itemClickListeners.remove(listener);
    }

    public void removeAllItemClickListener(){
        itemClickListeners.clear();
    }
}
