// Stand-in for the EPassport SDK's drawable download target: the loaded drawable, or a failure.
package com.meituan.epassport.manage.utils.imageloader.callback;

import android.graphics.drawable.Drawable;

public interface DrawableTarget {
    void onLoaded(Drawable drawable);

    void onFailed();
}
