package com.dianping.horai.login.epaasport.core;

import android.support.annotation.LayoutRes;
import android.view.ViewGroup;

/**
 * ViewController 抽象基类，定义标准的概念方法，参考关键路径生命周期
 *
 * @NOTE 定义两个接口方法 {@link #onAttach(ViewGroup)} , {@link #onDetach()}
 * 目标为 其作为一个独立控制单元，解藕Fragment与之的强关联关系，保持接口逻辑单一。<br/>
 * Controller 在生命周期方法 {@link #onCreate()} 后调用，用来绑定View。<br/>
 * Controller 在生命周期方法 {@link #onPause()} 后调用，用来解绑View。<br/>
 *
 */
public abstract class BasicViewController {
    /**
     * 生命周期内准备阶段 变量初始化等
     */
    public abstract void onCreate();

    /**
     * 绑定View ,参考Adapter中布局绑定，涉及特殊场景对外部做精细处理的View，可以对外开放操作方法
     */
    public void onAttach(ViewGroup viewGroup) {

    }

    /**
     * 解绑View，清除布局View引用、监听器等，防止背后内存泄露等不确定因素。
     */
    public void onDetach() {

    }

    /**
     * 停止后调用，关联Activity.onStop相关
     */
    public void onStop() {

    }

    /**
     * 生栈前回收，可恢复外部因素，完成定制接口方法。
     */
    public abstract void onPause();

    /**
     * 生命周期完成，资源回收。
     */
    public abstract void onDestroy();

    /**
     * 测量Controller UI 表象的布局文件ID。生命周期方法
     */
    @LayoutRes
    protected int resLayoutId() {
        // 0 is not a valid layout resource ID, so a subclass that inflates its own view must
        // override this. The base class keeps it non-abstract so that controllers without a layout
        // can skip it.
        return 0;
    }
}
