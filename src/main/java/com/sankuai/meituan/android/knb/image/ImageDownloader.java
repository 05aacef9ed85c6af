/*
 * Fetches an image over HTTP and reports it to an `ImageDownloadNotifier` in one of two forms.
 * When `outFormat` is 1, the bitmap is saved as a JPEG under the public Pictures directory and the
 * response carries a `LocalIdUtils` id for that file. Any other value returns the JPEG as a base64
 * data URI. Each failure path reports status 1 with its own message. `downloadImage` does its
 * network and file work on the calling thread, so that thread is blocked until the notifier has
 * been called. After a save, the file is handed to `WebUtil.fileScan` using the application
 * context.
 */
package com.sankuai.meituan.android.knb.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;

import com.dianping.titans.utils.LocalIdUtils;
import com.meituan.android.mtnb.media.ImageDownloadCommand;
import com.meituan.metrics.traffic.hurl.HttpURLWrapper;
import com.sankuai.meituan.android.knb.util.WebUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class ImageDownloader {

    /**
     * Holds the application context, not the caller's context, so the downloader does not keep an
     * activity alive. The constructor needs a non-null context.
     */
    private Context context;

    public ImageDownloader(Context context) {
        this.context = context.getApplicationContext();
    }

    public void downloadImage(String imageUrl, int outFormat, final ImageDownloadCommand.ImageDownloadNotifier notifier) {
        ImageDownloadCommand.ImageDownloadResponse response = new ImageDownloadCommand.ImageDownloadResponse();
        // A null or empty URL reports "Null input" without opening any connection.
        if (TextUtils.isEmpty(imageUrl)) {
            response.setStatus(1);
            response.setMessage("Null input");
            if (notifier != null) {
                notifier.notify(response);
            }
            return;
        }

        HttpURLConnection conn = null;
        try {
            URL url = new URL(imageUrl);
            conn = (HttpURLConnection) HttpURLWrapper.wrapURLConnection(url.openConnection());
            // Both the connect timeout and the read timeout are 60 seconds, written two different
            // ways.
            conn.setConnectTimeout(60000);
            conn.setReadTimeout(60 * 1000);
            conn.setDoInput(true);
            // `decodeStream` gives null for data it cannot decode. That case is reported as
            // "bitmap is null from server" instead of as an IO failure.
            Bitmap avatarBitmap = BitmapFactory.decodeStream(conn.getInputStream());
            onImageDownloadSuccess(avatarBitmap, outFormat, notifier, response);

        } catch (IOException e) {
            // A malformed URL, a connect error or a read error all end here. These cases use a
            // fresh response, so only the generic failure message is sent.
            downloadImageFailed(notifier);
        } finally {
            if (conn != null) {
                // Runs after the notifier has already been called, on both success and failure
                // paths.
                conn.disconnect();
            }
        }
    }

    private void downloadImageFailed(ImageDownloadCommand.ImageDownloadNotifier notifier) {
        if (notifier != null) {
            ImageDownloadCommand.ImageDownloadResponse response = new ImageDownloadCommand.ImageDownloadResponse();
            response.setStatus(1);
            response.setMessage("download image failed");
            notifier.notify(response);
        }
    }

    /**
     * On every path the notifier is called once, with this same response object, after its status,
     * message and any data have been set.
     */
    private void onImageDownloadSuccess(Bitmap imageBitmap, int outFormat, ImageDownloadCommand.ImageDownloadNotifier notifier, ImageDownloadCommand.ImageDownloadResponse response) {
        if (imageBitmap != null) {
            response.setStatus(0);
            response.setMessage("OK");
            ImageDownloadCommand.ImageDownloadResponseData imageData = new ImageDownloadCommand.ImageDownloadResponseData();
            try {
                if (outFormat == 1) {
                    File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "meituan");
                    // If the folder is missing and cannot be created, the response is status 1
                    // with no data.
                    if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
                        response.setStatus(1);
                        response.setMessage("Directory invalid");
                    } else {
                        // Names have one-second resolution, so a numeric suffix keeps saves made in
                        // the same second apart.
                        String baseName = mediaStorageDir.getPath() + File.separator + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                        File mediaFile = new File(baseName + ".jpg");
                        // Picks the first free name. For example, if `base.jpg` and `base_1.jpg`
                        // already exist, the loop stops at `base_2.jpg`.
                        for (int i = 1; mediaFile.exists(); i++) {
                            mediaFile = new File(baseName + "_" + i + ".jpg");
                        }
                        if (!mediaFile.exists() || mediaFile.delete()) {
                            FileOutputStream fos = new FileOutputStream(mediaFile);
                            // Both output forms compress at JPEG quality 90.
                            imageBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                            fos.flush();
                            fos.close();
                            imageData.imageData = new LocalIdUtils.Builder(mediaFile).build();
                        }
                    }
                } else {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    imageBitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
                    // `Base64.DEFAULT` wraps lines, so the encoded part of the URI contains
                    // newline characters.
                    imageData.imageData = String.format("data:image/jpeg;base64,%s", Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT));
                }
                response.setData(imageData);
            } catch (Exception e) {
                response.setStatus(1);
                response.setMessage("Download error: " + e.getMessage());
            }
        } else {
            // A null bitmap reports status 1, with no data set.
            response.setStatus(1);
            response.setMessage("bitmap is null from server");
        }
        if (notifier != null) {
            notifier.notify(response);
        }
        // The media scan runs only when the data holds a value that `LocalIdUtils` accepts as
        // valid. That value is resolved back to a file path for the scan.
        if (context != null && response != null && response.getData() != null && LocalIdUtils.isValid(response.getData().imageData)) {
            WebUtil.fileScan(LocalIdUtils.getFile(response.getData().imageData).getAbsolutePath(), context);
        }
    }

}
