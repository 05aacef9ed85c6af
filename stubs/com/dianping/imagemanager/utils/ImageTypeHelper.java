// Stand-in for the Dianping image library (com.dianping.imagemanager.utils): a picture file's type, from its first bytes.
package com.dianping.imagemanager.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageTypeHelper {
    public enum ImageType {
        JPEG, PNG, PNG_A, GIF, BMP, SIMPLE_WEBP, LOSSLESS_WEBP, EXTENDED_WEBP, EXTENDED_WEBP_WITH_ALPHA, ANIMATED_WEBP, UNKNOWN
    }

    public static ImageType getType(String path) {
        byte[] h = new byte[30];
        int n = 0;
        try (InputStream in = new FileInputStream(path)) {
            int r;
            while (n < h.length && (r = in.read(h, n, h.length - n)) > 0) {
                n += r;
            }
        } catch (IOException | RuntimeException e) {
            return ImageType.UNKNOWN;
        }
        if (n >= 3 && (h[0] & 0xFF) == 0xFF && (h[1] & 0xFF) == 0xD8 && (h[2] & 0xFF) == 0xFF) {
            return ImageType.JPEG;
        }
        if (n >= 4 && (h[0] & 0xFF) == 0x89 && h[1] == 'P' && h[2] == 'N' && h[3] == 'G') {
            // IHDR colour type 4 (grey + alpha) or 6 (RGBA)
            return n >= 26 && (h[25] == 4 || h[25] == 6) ? ImageType.PNG_A : ImageType.PNG;
        }
        if (n >= 2 && h[0] == 'B' && h[1] == 'M') {
            return ImageType.BMP;
        }
        if (n >= 4 && h[0] == 'G' && h[1] == 'I' && h[2] == 'F' && h[3] == '8') {
            return ImageType.GIF;
        }
        if (n >= 16 && h[0] == 'R' && h[1] == 'I' && h[2] == 'F' && h[3] == 'F' && h[8] == 'W' && h[9] == 'E' && h[10] == 'B' && h[11] == 'P'
                && h[12] == 'V' && h[13] == 'P' && h[14] == '8') {
            if (h[15] == ' ') {
                return ImageType.SIMPLE_WEBP;
            }
            if (h[15] == 'L') {
                return ImageType.LOSSLESS_WEBP;
            }
            if (h[15] == 'X' && n >= 21) {
                // VP8X flags: 0x02 animation, 0x10 alpha
                if ((h[20] & 0x02) != 0) {
                    return ImageType.ANIMATED_WEBP;
                }
                return (h[20] & 0x10) != 0 ? ImageType.EXTENDED_WEBP_WITH_ALPHA : ImageType.EXTENDED_WEBP;
            }
        }
        return ImageType.UNKNOWN;
    }
}
