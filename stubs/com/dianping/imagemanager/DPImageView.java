// Stand-in for the Dianping image library (com.dianping.imagemanager): an ImageView that shows a picture by url.
// Only local pictures (a file path or file:// url) are shown; network pictures are not fetched (no network here).
package com.dianping.imagemanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

public class DPImageView extends ImageView {
    private boolean circle;
    private String url;

    public DPImageView(Context context) {
        super(context);
    }

    public DPImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIsCircle(boolean isCircle) {
        circle = isCircle;
        show();
    }

    public void setImage(String imageUrl) {
        url = imageUrl;
        show();
    }

    private void show() {
        if (url == null || url.isEmpty()) {
            setImageDrawable(null);
            return;
        }
        String path = url.startsWith("file://") ? Uri.parse(url).getPath() : (url.startsWith("/") ? url : null);
        if (path == null) {
            Log.i("DPImageView", "network picture not fetched: " + url);
            setImageDrawable(null);
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null || !circle) {
            setImageBitmap(bitmap);
            return;
        }
        RoundedBitmapDrawable d = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
        d.setCircular(true);
        setImageDrawable(d);
    }
}
