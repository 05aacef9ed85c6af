// Stand-in for the EPassport SDK's image-load callback: the image was shown, or loading it failed.
package com.meituan.epassport.manage.utils.imageloader.callback;

public interface ImageLoadCallback {
    void onSuccess(Object resource, Object model);

    void onFailed(Object model, Exception e);
}
