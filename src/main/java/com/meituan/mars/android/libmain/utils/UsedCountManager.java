/*
 * Reference-counts users of a component, starting it on the first increase and stopping it when
 * the count falls back to zero; subclasses supply the start, stop and name hooks.
 */
package com.meituan.mars.android.libmain.utils;

public abstract class UsedCountManager {  // 按使用计数实现器件的开关管理

    private int UseCount = 0; // 使用计数

    /**
     * 使用计数增加一位，如果此时计数为0，会调用onStart启动器件
     */
    protected void increase() {

        LogUtils.d(getName() + "increase");
        UseCount++;

        if (UseCount == 1) {
            LogUtils.d(getName() + "onStart");
            onStart();
        }
    }

    /**
     * 使用计数减少一位，如果此时计数为0，会调用onStop停止器件
     */
    protected boolean decrease() {
        LogUtils.d(getName() + "decrease");
        if (UseCount == 0) {
            // A decrease at zero changes nothing, reports false and does not call onStop again.
            return false;
        }

        UseCount--;
        if (UseCount == 0) {
            LogUtils.d(getName() + "onStop");
            onStop();
        }
        return true;
    }

    protected int getUseCount() {
        return UseCount;
    }


    protected abstract void onStart();

    protected abstract void onStop();

    protected abstract String getName();
}
