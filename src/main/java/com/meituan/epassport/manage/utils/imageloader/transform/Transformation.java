package com.meituan.epassport.manage.utils.imageloader.transform;

import android.graphics.Bitmap;

public interface Transformation {

    Bitmap transform(Bitmap source);
}
