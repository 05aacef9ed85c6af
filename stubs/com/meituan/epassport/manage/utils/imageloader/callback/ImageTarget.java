// Stand-in for the EPassport SDK's bitmap download target: the loaded bitmap, or a failure.
package com.meituan.epassport.manage.utils.imageloader.callback;

import android.graphics.Bitmap;

public interface ImageTarget {
    void onLoaded(Bitmap bitmap);

    void onFailed();
}
