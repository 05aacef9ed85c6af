// Stand-in for the EPassport SDK's base presenter: follows its screen's pause, hide and destroy.
package com.meituan.epassport.libcore.ui;

public interface IBasePresenter {

    void onPause();

    void onHiddenChanged(boolean hidden);

    void onDestroy();
}
