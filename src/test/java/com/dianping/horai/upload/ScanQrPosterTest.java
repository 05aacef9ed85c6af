/*
 * The self-service QR page shows the shop's poster, pops up a code and saves the poster to a file.
 * The test opens the page from the queue settings and waits until Glide has set a drawable. It
 * decodes the poster with ZXing and compares the text to the shop's info URL. It then decodes the
 * popup's code against the page's picture URL, closes the popup, taps save, and decodes the saved
 * file against the same info URL. bitmap digs the shown picture out of a Glide cross-fade.
 */
package com.dianping.horai.upload;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.dianping.horai.StartApp;
import com.dianping.horai.UserScreens;
import com.dianping.horai.base.manager.config.ShopConfigManager;
import com.dianping.horai.base.utils.FileUtils;
import com.dianping.horai.common.R;
import com.dianping.horai.fragment.WxappSwitchFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** "扫码自助取号": the page shows the shop's QR poster, 查看取号二维码 pops up its code, 保存 writes the poster to a file. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanQrPosterTest {

    @Test
    public void thePosterOfTheTakeNumberLinkIsShownAndSaved() throws Exception {
        // Walks with the account this test uses.
        StartApp.walk("upload-qr");
        WxappSwitchFragment page = Steps.follow(UserScreens.tapSettingsRow("排位等号", "扫码自助取号"));
        ImageView poster = page.getView().findViewById(R.id.qrCode);
        // The poster is loaded asynchronously, so the test waits for a drawable.
        Steps.until("the poster shows", () -> poster.getDrawable() != null);
        String link = ShopConfigManager.getInstance().getInfoDetail().url;
        // The poster's code must carry the shop's info URL.
        assertEquals(link, Steps.qrText(bitmap(poster.getDrawable())));

        page.getView().findViewById(R.id.downloadText).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        // The popup's code is compared with getPicUrl, not the info URL.
        Bitmap code = ((BitmapDrawable) ((ImageView) popup.findViewById(R.id.qrCode)).getDrawable()).getBitmap();
        assertEquals(page.getPicUrl(), Steps.qrText(code));
        // The popup is closed before the save is tapped.
        popup.findViewById(R.id.cancelButton).performClick();

        page.getView().findViewById(R.id.saveText).performClick();
        // The success snackbar is the sign that the file has been written.
        Steps.until("saved", () -> UserScreens.snackbars(page.getActivity()).contains("成功保存至相册"));
        // The saved file has a fixed name in the images directory.
        File saved = new File(FileUtils.getFilePath("images"), "扫码排队二维码.jpg");
        byte[] picture = Files.readAllBytes(saved.toPath());
        assertTrue(picture.length > 0);
        // The saved picture must decode to the same link as the poster.
        assertEquals(link, Steps.qrText(BitmapFactory.decodeByteArray(picture, 0, picture.length)));
    }

    /** The picture Glide shows (at the end of its cross-fade). */
    private static Bitmap bitmap(Drawable drawable) {
        // In a cross-fade the last layer is the incoming picture; the method recurses in case that
        // layer is itself layered.
        if (drawable instanceof LayerDrawable) {
            return bitmap(((LayerDrawable) drawable).getDrawable(((LayerDrawable) drawable).getNumberOfLayers() - 1));
        }
        // A Glide bitmap drawable and a plain BitmapDrawable both hold the bitmap directly.
        return drawable instanceof GlideBitmapDrawable ? ((GlideBitmapDrawable) drawable).getBitmap()
                : ((BitmapDrawable) drawable).getBitmap();
    }
}
