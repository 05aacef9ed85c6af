/*
 * Reaches into a support-library PopupMenu by reflection, reading its private mPopup helper or its
 * private getMenuListView method, to change how the menu is shown. initPopupMenuStyle forces item
 * icons to be drawn, and show displays the menu through the helper at the given x and y; neither
 * needs the other to run first. Each method catches its own errors, so a library build without
 * these members leaves the menu as it was.
 */
package com.meituan.android.yoda.widget.tool;

import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PopupMenuHandler {

    public static void initPopupMenuStyle(PopupMenu popup, int type) {
        try {
            // 通过反射设置popup图标可见
            Field mFiled = popup.getClass().getDeclaredField("mPopup");
            mFiled.setAccessible(true);
            MenuPopupHelper mMenuPopupHelper = (MenuPopupHelper) mFiled.get(popup);
            mMenuPopupHelper.setForceShowIcon(true);
        } catch (Exception e) {
            Log.e("PopupMenu", "configPopupMenuStyle exception = " + e.getMessage());
        }
    }

    /**
     * Returns null when getMenuListView is absent or the reflective call fails, after printing the
     * stack trace.
     */
    private static ListView getPopupMenuListView(PopupMenu popupMenu) {
        Method method = null;
        try {
            method = PopupMenu.class.getDeclaredMethod("getMenuListView");
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        if (method != null) {
            method.setAccessible(true);
            try {
                return (ListView) method.invoke(popupMenu);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static void show(PopupMenu popupMenu, int x, int y) {
        try {
            //利用反射调用显示
            Field field = popupMenu.getClass().getDeclaredField("mPopup");
            field.setAccessible(true);
            MenuPopupHelper mHelper = (MenuPopupHelper) field.get(popupMenu);
            mHelper.show(x, y);
        } catch (Exception e) {
        }
    }
}
