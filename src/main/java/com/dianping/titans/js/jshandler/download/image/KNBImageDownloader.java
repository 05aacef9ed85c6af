/*
 * Downloads an image from an HTTP or HTTPS URL with Picasso, saves it as a JPEG in a public
 * picture directory, and reports a local id through a callback. downloadImage checks the URL and
 * hands Picasso a Target. That Target's success path calls onTitansBitmapDownloadSuccess, which
 * saves the bitmap, builds the local id, asks the media scanner to index the file, then calls
 * onSuccess. A bad URL, a failed load, a null bitmap or an exception while saving goes to onError
 * instead.
 */
package com.dianping.titans.js.jshandler.download.image;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.dianping.titans.utils.LocalIdUtils;
import com.sankuai.meituan.android.knb.bean.KNBJsErrorInfo;
import com.sankuai.meituan.android.knb.util.AndroidAdapter;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

final class KNBImageDownloader {

    public interface KNBImageDownloaderCallback {

        void onSuccess(String localId);

        void onError(KNBJsErrorInfo errorInfo);
    }

    private Context mContext;
    private Picasso mPicasso;
    /**
     * Strong references to pending targets, so an anonymous Target is not garbage-collected before
     * Picasso calls back; each target removes itself once its load succeeds or fails.
     */
    private final Set<Target> mTargets = new HashSet<>();

    KNBImageDownloader(Context context) {
        // The application context is kept so that a slow download does not hold on to an Activity.
        mContext = context.getApplicationContext();
        mPicasso = Picasso.with(context);
    }

    void downloadImage(String imgUrl,
            final KNBImageDownloaderCallback callback) {
        if (TextUtils.isEmpty(imgUrl) ||
                (!imgUrl.startsWith("http://") && !imgUrl.startsWith("https://"))) {
            callback.onError(KNBJsErrorInfo.Error_521_Params_Miss_or_Invalid);
            return;
        }

        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, 
                    Picasso.LoadedFrom from) {
                mTargets.remove(this);
                onTitansBitmapDownloadSuccess(bitmap, callback);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                mTargets.remove(this);
                if (callback == null) {
                    return;
                }

                callback.onError(new KNBJsErrorInfo(8, "download image failed"));
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };
        mTargets.add(target);
        mPicasso.load(imgUrl).into(target);
    }

    private void onTitansBitmapDownloadSuccess(Bitmap bitmap,
            KNBImageDownloaderCallback callback) {
        if (bitmap != null) {
            try {
                // The name follows yyyyMMdd_HHmmss in local time plus .jpg, so two saves within
                // the same second get the same file name.
                String format = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
                String fileName = format + ".jpg";
                // Any exception from saving, building the id or scanning is reported as "directory
                // invalid".
                Uri uri = AndroidAdapter.saveBitmapToPublicDirectory(mContext,
                        "photostore", fileName, 90, Bitmap.CompressFormat.JPEG,
                        "image/jpeg", bitmap);
                String localId = new LocalIdUtils.Builder(uri).build();
                scanFile(localId);
                callback.onSuccess(localId);
            } catch (Exception e) {
                callback.onError(new KNBJsErrorInfo(8,
                        "directory invalid"));
            }
        } else {
            callback.onError(new KNBJsErrorInfo(8,
                    "bitmap is null"));
        }
    }

    private void scanFile(String localId) {
        // The scan broadcast is sent only when there is a context and LocalIdUtils accepts the id;
        // otherwise the file is saved but not announced to the scanner.
        if (mContext != null &&
                !TextUtils.isEmpty(localId) && LocalIdUtils.isValid(localId)) {
            String file = LocalIdUtils.getFile(localId).getAbsolutePath();
            Uri uri = Uri.parse("file://" + file);
            mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
        }
    }
}
