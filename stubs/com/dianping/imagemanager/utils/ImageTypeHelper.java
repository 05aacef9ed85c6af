// Stand-in for the Dianping image library (com.dianping.imagemanager.utils): a picture file's type, from its first bytes.
package com.dianping.imagemanager.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageTypeHelper {
    public enum ImageType {
        JPEG, PNG, GIF, WEBP, UNKNOWN
    }

    public static ImageType getType(String path) {
        byte[] h = new byte[12];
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
            return ImageType.PNG;
        }
        if (n >= 4 && h[0] == 'G' && h[1] == 'I' && h[2] == 'F' && h[3] == '8') {
            return ImageType.GIF;
        }
        if (n >= 12 && h[0] == 'R' && h[1] == 'I' && h[2] == 'F' && h[3] == 'F' && h[8] == 'W' && h[9] == 'E' && h[10] == 'B' && h[11] == 'P') {
            return ImageType.WEBP;
        }
        return ImageType.UNKNOWN;
    }
}
