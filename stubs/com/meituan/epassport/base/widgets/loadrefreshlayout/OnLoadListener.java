// Stand-in for the EPassport SDK's load-more listener: the list reached its end and wants the next page.
package com.meituan.epassport.base.widgets.loadrefreshlayout;

public interface OnLoadListener {
    void onLoad();
}
