/*
 * Lists the system displays through DisplayManager and picks the first display whose flags mark it
 * as secure, supporting protected buffers and suitable for presentation.
 */
package com.dianping.horai.base.utils;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.view.Display;

public class DisplayUtils {

    public static Display[] getDisplays(Context context) {
        DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        return displayManager.getDisplays();
    }

    public static Display getPresentationDisplays(Display[] displays) {
        if(displays!=null){
            for (Display display : displays) {
                // All three bits must be set; a presentation display that lacks the secure flag is
                // skipped.
                if ((display.getFlags() & Display.FLAG_SECURE) != 0
                        && (display.getFlags() & Display.FLAG_SUPPORTS_PROTECTED_BUFFERS) != 0
                        && (display.getFlags() & Display.FLAG_PRESENTATION) != 0)
                    return display;
            }
        }
        // Reached when the array is null, empty or has no display carrying all three flags.
        return null;
    }

}
