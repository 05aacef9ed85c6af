/*
 * Adds a second display to Robolectric's display manager, gives it the presentation flag, and
 * walks the app through the start path named "second-screen-default". It then picks the last
 * showing DefaultSecondScreenPresentation among the shown dialogs. It checks that this dialog sits
 * on the added display and that its background ImageView holds a drawable with a positive size.
 */
package com.dianping.horai.base.view;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.hardware.display.DisplayManager;
import android.view.Display;
import android.widget.ImageView;

import com.dianping.horai.R;
import com.dianping.horai.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplayManager;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A shop with no picture set: the customer's display shows the default picture from the start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class DefaultSecondScreenPresentationTest {

    @Test
    public void theCustomersDisplayShowsTheDefaultPicture() throws Exception {
        int second = ShadowDisplayManager.addDisplay("w1280dp-h800dp");
        // FLAG_PRESENTATION marks the added display as usable by presentations, and the secure and
        // protected-buffer flags are set along with it.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(DisplayManager.class).getDisplay(second))
                .setFlags(Display.FLAG_SECURE | Display.FLAG_SUPPORTS_PROTECTED_BUFFERS | Display.FLAG_PRESENTATION);
        StartApp.walk("second-screen-default");

        Dialog shown = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Keeps the last dialog that is both a DefaultSecondScreenPresentation and still
            // showing, so a dismissed one does not count.
            shown = dialog instanceof DefaultSecondScreenPresentation && dialog.isShowing() ? dialog : shown;
        }
        assertNotNull("nothing on the customer's display", shown);
        assertTrue(((DefaultSecondScreenPresentation) shown).getDisplay().getDisplayId() == second);
        Drawable picture = ((ImageView) shown.findViewById(R.id.backgroundIv)).getDrawable();
        assertNotNull("the default picture is blank", picture);
        // A positive intrinsic width and height rule out a drawable that carries no picture.
        assertTrue(picture.getIntrinsicWidth() > 0 && picture.getIntrinsicHeight() > 0);
    }
}
