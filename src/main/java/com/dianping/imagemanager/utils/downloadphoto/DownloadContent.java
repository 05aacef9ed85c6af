/*
 * Carries the outcome of one image load: a success flag with either a content type or an error
 * code, where the data came from, and the payload as a decoded Bitmap, animated-image bytes or a
 * file path. The setters return this so producers can chain them after construction. Two setters
 * derive extra fields: the file size from the path, and width and height from the bitmap.
 */
package com.dianping.imagemanager.utils.downloadphoto;

import android.graphics.Bitmap;

import java.io.File;

/**
 * 图片下载内容
 *
 */
public class DownloadContent {

    /**
     * 默认
     */
    public static final int TYPE_IMAGE_DEFAULT = -1;

    /**
     * 常规图片，如JPEG / PNG / Webp
     */
    public static final int TYPE_IMAGE = 0;

    /**
     * GIF图片
     */
    public static final int TYPE_GIF = 1;

    /**
     * 动态图片，如 动态 Webp
     */
    public static final int TYPE_ANIMATED_WEBP = 2;

    /**
     * VIDEO
     */
    public static final int TYPE_VIDEO = 3;

    /**
     * 其他类型的文件，如 ZIP等
     */
    public static final int TYPE_FILE = 4;

    /**
     * 未知来源
     */
    public static final int SOURCE_UNKNOWN = -1;
    /**
     * 内存缓存
     */
    public static final int SOURCE_MEMORY_CACHE = 0;
    /**
     * 磁盘文件
     */
    public static final int SOURCE_DISK_FILE = 1;
    /**
     * 网络
     */
    public static final int SOURCE_NETWORK = 2;

    /**
     * image height (px)
     */
    public int height;
    /**
     * image original height (px)
     */
    public int originalHeight;
    /**
     * image width (px)
     */
    public int width;
    /**
     * image original width (px)
     */
    public int originalWidth;
    /**
     * 图片缩放比例
     */
    public float scale;

    private boolean isSucceed;
    /**
     * @see DownloadContent#isSucceed
     */
    public boolean isSucceed() {
        return isSucceed;
    }

    private int contentType;
    /**
     * 下载到的内容类型, 如：
     * {@link DownloadContent#TYPE_IMAGE}
     * {@link DownloadContent#TYPE_GIF}
     * {@link DownloadContent#TYPE_ANIMATED_WEBP}
     * {@link DownloadContent#TYPE_VIDEO}
     * {@link DownloadContent#TYPE_FILE}
     */
    public int getType() {
        return contentType;
    }

    /**
     * @see DownloadContent#errorCode
     */
    public int getErrorCode() {
        return errorCode;
    }
    private int errorCode;

    /**
     * Stays SOURCE_UNKNOWN until a producer calls setContentSource.
     */
    private int source = SOURCE_UNKNOWN;
    public DownloadContent setContentSource(int source) {
        this.source = source;
        return this;
    }
    public int getContentSource() {
        return source;
    }

    /**
     * 下载到的图片原始文件路径
     */
    private String rawFilePath;
    /**
     * Zero until setRawFilePath sees an existing regular file; a later call with a missing path
     * keeps the previous size.
     */
    private long rawFileSize;
    public DownloadContent setRawFilePath(String filePath) {
        this.rawFilePath = filePath;
        final File file = new File(filePath);
        if (file.exists() && file.isFile()) {
            this.rawFileSize = file.length();
        }
        return this;
    }
    public long getRawFileSize() {
        return this.rawFileSize;
    }
    public String getRawFilePath() {
        return this.rawFilePath;
    }

    /** 下载到的Bitmap */
    private Bitmap decodedBitmap;
    public DownloadContent setDecodedBitmap(Bitmap bitmap) {
        this.decodedBitmap = bitmap;
        // A null bitmap leaves width and height at their earlier values, so clearing the bitmap
        // does not reset them; a 400x300 bitmap sets width 400 and height 300.
        if (bitmap != null) {
            width = bitmap.getWidth();
            height = bitmap.getHeight();
        }
        return this;
    }
    public Bitmap getDecodedBitmap() {
        return this.decodedBitmap;
    }

    /**
     * 下载到的动态图数据
     */
    private byte[] animatedImageData;
    public DownloadContent setAnimatedImageData(byte[] data) {
        this.animatedImageData = data;
        return this;
    }

    /**
     * 获取动图数据
     *
     * @return 下载到的动态图数据
     */
    public byte[] getAnimatedImageData() {
        return this.animatedImageData;
    }

    /**
     * @param succeed 是否成功
     * @param type 成功时为内容类型，失败时为错误码
     */
    public DownloadContent(boolean succeed, int type) {
        // The single int changes meaning with the outcome: (false, 7) stores errorCode 7 and
        // leaves contentType 0, while (true, TYPE_GIF) stores contentType 1 and leaves errorCode
        // 0.
        isSucceed = succeed;
        if (succeed) {
            contentType = type;
        } else {
            errorCode = type;
        }
    }

    /**
     * Error
     * @param errorCode 错误码
     */
    public DownloadContent(int errorCode) {
        // contentType is left at 0, which equals TYPE_IMAGE, so getType on a failed result reads
        // as a regular image; check isSucceed first.
        this.errorCode = errorCode;
        this.isSucceed = false;
    }

    @Deprecated
    public Object getPayload() {
        // Picks the payload by type: the bitmap for regular and default images, the animated bytes
        // for GIF and animated WebP, and the raw file path for video, files and any other value,
        // so TYPE_VIDEO returns the path string.
        switch (contentType) {
            case TYPE_IMAGE:
            case TYPE_IMAGE_DEFAULT:
                return decodedBitmap;
            case TYPE_GIF:
            case TYPE_ANIMATED_WEBP:
                return animatedImageData;
            default:
                break;
        }
        return rawFilePath;
    }
}
