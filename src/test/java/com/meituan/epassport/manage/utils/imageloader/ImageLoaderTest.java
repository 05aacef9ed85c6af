/*
 * Checks that an image loaded through ImageLoader with the disk cache turned off leaves no files
 * in Glide's photo cache directory. Native graphics mode lets Robolectric really encode the red
 * PNG and decode it. The picture is written to app storage, and the loader is initialised with a
 * Glide adapter. The test waits until the view has a drawable before it lists the cache.
 */
package com.meituan.epassport.manage.utils.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dianping.horai.voice.Steps;
import com.meituan.epassport.manage.utils.imageloader.adapter.GlideImageAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertArrayEquals;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {

    @Test
    public void anImageLoadedWithTheDiskCacheTurnedOffIsNotKeptOnDisk() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File picture = new File(context.getFilesDir(), "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageLoader.init(new Config.Builder().setDiskCacheEnable(false).build(), new GlideImageAdapter(context));

        ImageView view = new ImageView(context);
        ImageLoader.getInstance().loadImage(picture).resize(40, 40).start(view);
        Steps.until("the picture shows", () -> view.getDrawable() != null);

        // Names starting with journal are filtered out, so only cached entries are compared with
        // the empty array.
        String[] kept = Glide.getPhotoCacheDir(context).list((dir, name) -> !name.startsWith("journal"));
        assertArrayEquals(new String[0], kept);
    }
}
