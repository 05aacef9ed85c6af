/*
 * Loads images, animated images, videos and other files from local paths, either on a thread pool
 * or synchronously, through one shared instance. Both ways end in getContentFromDisk: syncRequire
 * calls it directly with the request's fields. startTask instead submits a LocalImageTask, which
 * calls it once per session and hands the result to every waiting entry, running each entry's own
 * processor on a private copy. For regular images, getContentFromDisk may read a MediaStore
 * thumbnail instead of the original file and rotate it by the angle from readPictureDegree.
 * abortTask does nothing here.
 */
package com.dianping.imagemanager.utils.downloadphoto;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.dianping.imagemanager.base.DPImageEnvironment;
import com.dianping.imagemanager.utils.CodeLogUtils;
import com.dianping.imagemanager.utils.ImageProcessor;
import com.dianping.imagemanager.utils.ImageTypeHelper;

import java.io.File;
import java.util.Iterator;

/**
 * 本地图片加载服务
 *
 */
public class LocalImageService extends BaseImageDownloadService {

    private static final String TAG = "LocalImageService";

    /**
     * Pool sizes scale with the CPU count: on 4 cores the core size is 5 and the maximum is 9.
     */
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * 最小线程池数
     */
    public static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    /**
     * 最大线程池数
     */
    public static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;

    private ContentResolver contentResolver;//图片缩略图查询解析器

    /**
     * 本地图片加载服务类实例内部类
     */
    private static class LocalImageServiceInnerClass {
        static final LocalImageService LocalImageServiceInstance = new LocalImageService();
    }

    /**
     * 获取本地图片加载服务类实例
     *
     * @return 本地图片下载服务类实例
     */
    public static LocalImageService getInstance() {
        return LocalImageServiceInnerClass.LocalImageServiceInstance;
    }

    /**
     * 构造函数
     */
    private LocalImageService() {
        super(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE);
        try {
            // If the application context is missing, the NullPointerException is only logged and
            // contentResolver stays null; getContentFromDisk then skips the thumbnail lookup and
            // decodes the original file.
            contentResolver = DPImageEnvironment.getInstance().applicationContext.getContentResolver();
        } catch (NullPointerException e) {
            boolean inited = DPImageEnvironment.getInstance().inited;
            CodeLogUtils.e(LocalImageService.class, "DPImageEnvironment.applicationContext == null, isInited=" + inited);
        }

    }

    @Override
    protected boolean isRequestValid(BaseImageRequest request) {
        return request instanceof LocalImageRequest;
    }

    @Override
    protected void startTask(Session session) {
        submitTask(new LocalImageTask(session));
    }

    @Override
    protected void abortTask(Session session) {
    }

    /**
     * 从磁盘中直接同步读取图片
     *
     * @param request @see BaseImageRequest
     * @return @see DownloadContent
     */
    @Override
    protected DownloadContent syncRequire(BaseImageRequest request) {
        // Decodes on the caller's thread and, unlike the pooled task, applies no ImageProcessor
        // from the request.
        return getContentFromDisk(
                request.getContentType(),
                request.url(),
                ((LocalImageRequest) request).getImageId(),
                request.getWidth(),
                request.getHeight(),
                request.isARGB8888()
        );
    }

    /**
     * 本地图片加载子线程类
     */
    class LocalImageTask extends BaseTask {

        /**
         * 构造函数
         *
         * @param session 当前任务会话
         */
        public LocalImageTask(Session session) {
            super(session);
        }

        @Override
        public void run() {
            // A session that finished before the pool ran this task is skipped without touching
            // disk or notifying entries.
            if (session.getState() == SessionState.FINISHED) {
                return;
            }

            int imageId = ((LocalImageRequest) session.serviceRequest).getImageId();

            // The file is read once for the whole session, and all entries work from this one
            // result.
            DownloadContent contentResult = getContentFromDisk(
                    session.getContentType(),
                    session.getOriginUrl(),
                    imageId,
                    session.getMaxWidth(),
                    session.getMaxHeight(),
                    session.isARGB8888()
            );

            if (contentResult == null || !contentResult.isSucceed()) {
                Iterator<SessionEntry> iter = session.getIterator();
                while (iter.hasNext()) {
                    SessionEntry entry = iter.next();
                    // Every entry gets its own failed DownloadContent with the fixed code 10001,
                    // whatever getContentFromDisk reported, plus the origin path.
                    entry.downloadContent = new DownloadContent(10001);
                    entry.downloadContent.setRawFilePath(session.getOriginUrl());
                    notifyMessage(4, entry);
                    session.remove(iter);
                }
            } else {
                contentResult.setContentSource(DownloadContent.SOURCE_DISK_FILE);
                Iterator<SessionEntry> iter = session.getIterator();
                while (iter.hasNext()) {
                    SessionEntry entry = iter.next();
                    ImageProcessor processor = entry.request.getImageProcessor();
                    DownloadContent result = contentResult;
                    // A processor runs only on regular or default-typed images; GIF, video and
                    // file results reach every entry unchanged even when it set a processor.
                    if (processor != null
                            && (contentResult.getType() == DownloadContent.TYPE_IMAGE || contentResult.getType() == DownloadContent.TYPE_IMAGE_DEFAULT)) {
                        // The copy keeps the shared decoded bitmap untouched for the other
                        // entries, whatever the processor does to its input.
                        Bitmap bitmapToProcess = contentResult.getDecodedBitmap().copy(Bitmap.Config.ARGB_8888, false);
                        Bitmap bitmapProcessed = processor.doPostProcess(bitmapToProcess);
                        // A processed result is a new DownloadContent typed TYPE_IMAGE, while
                        // entries without a processor all receive the same shared instance.
                        result = new DownloadContent(true, DownloadContent.TYPE_IMAGE)
                                .setDecodedBitmap(bitmapProcessed)
                                .setRawFilePath(session.getOriginUrl())
                                .setContentSource(DownloadContent.SOURCE_DISK_FILE);
                    }
                    entry.downloadContent = result;
                    notifyMessage(3, entry);
                    session.remove(iter);
                }
            }
        }
    }

    /**
     * 从本地直接读取图片数据，不需要通过线程
     *
     * @param contentType 内容类型
     * @param originUrl   本地图片路径
     * @param imageId     本地图片id
     * @param maxWidth    解码最大宽度
     * @param maxHeight   解码最大高度
     * @param argb8888    是否使用ARGB_8888解码
     * @return 返回下载内容
     */
    DownloadContent getContentFromDisk(int contentType, String originUrl, int imageId, int maxWidth, int maxHeight, boolean argb8888) {
        // A null or empty path and a missing file fail early with distinct error codes, before any
        // type sniffing or decoding.
        if (TextUtils.isEmpty(originUrl)) {
            return new DownloadContent(10004);
        }

        File file = new File(originUrl);
        if (!file.exists()) {
            return new DownloadContent(10009);
        }

        boolean isMetaDataExisted = false;
        int degree = 0; //图片的旋转角度

        int contentTypeDs = contentType;//下载到内容的具体类型, 如: Image / Gif / video
        boolean isJPEG = true;
        // Only the default type makes ImageTypeHelper sniff the file. An explicit type is trusted
        // and isJPEG stays true, so an explicit TYPE_IMAGE PNG still has its degree read as if it
        // were JPEG.
        if (contentType == DownloadContent.TYPE_IMAGE_DEFAULT) {
            /**通过文件类型进行匹配*/
            ImageTypeHelper.ImageType type = ImageTypeHelper.getType(originUrl);
            switch (type) {
                case GIF:
                    contentTypeDs = DownloadContent.TYPE_GIF;
                    break;
                case JPEG:
                case SIMPLE_WEBP:
                case PNG_A:
                case PNG:
                case EXTENDED_WEBP_WITH_ALPHA:
                case LOSSLESS_WEBP:
                case BMP:
                    contentTypeDs = DownloadContent.TYPE_IMAGE;
                    break;
                case ANIMATED_WEBP:
                    contentTypeDs = DownloadContent.TYPE_ANIMATED_WEBP;
                    break;
                // An unrecognised type leaves contentTypeDs at TYPE_IMAGE_DEFAULT, which the
                // switch below still decodes as a bitmap.
                default:
                    break;
            }

            isJPEG = type == ImageTypeHelper.ImageType.JPEG;
        }

        DownloadContent result;
        switch (contentTypeDs) {
            case DownloadContent.TYPE_IMAGE:
            case DownloadContent.TYPE_IMAGE_DEFAULT:
                if (isJPEG) {
                    degree = readPictureDegree(originUrl);
                }
                Cursor cursor = null;
                // A positive imageId with a resolver allows a system thumbnail lookup. The
                // thumbnail replaces this path only if its DATA column names an existing regular
                // file, and any query error falls back to the original path.
                String filePath = originUrl;
                //先尝试查询系统缩略图，查不到再使用原始路径
                if (imageId > 0 && contentResolver != null) {
                    try {
                        final String[] projection = {
                                MediaStore.Images.Thumbnails.DATA,
                                MediaStore.Images.Thumbnails.IMAGE_ID
                        };
                        cursor = contentResolver.query(
                                MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                                projection,
                                MediaStore.Images.Thumbnails.IMAGE_ID + "=" + imageId,
                                null,
                                null
                        );
                        if (cursor != null) {
                            if (cursor.moveToFirst()) {
                                String thumb_dir = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA));
                                File thumb_file = new File(thumb_dir);
                                if (thumb_file.exists() && thumb_file.isFile()) {
                                    isMetaDataExisted = true;
                                    filePath = thumb_dir;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }

                Bitmap rotatedBitmap = null;
                result = decodeBitmap(filePath, isJPEG, originUrl, maxWidth, maxHeight, argb8888);
                // Rotation is applied only when a thumbnail was substituted; the original file
                // goes to decodeBitmap with isJPEG and its path, and this method adds no rotation
                // to it.
                if (isMetaDataExisted && degree != 0 && result != null && result.isSucceed()) {
                    final Matrix matrix = new Matrix();
                    Bitmap bitmap = result.getDecodedBitmap();
                    // Rotates about the bitmap's centre, and createBitmap sizes the output to the
                    // rotated bounds, so a 90 degree turn of a 400x300 thumbnail yields 300x400.
                    matrix.setRotate(degree, ((float) bitmap.getWidth()) / 2, ((float) bitmap.getHeight()) / 2);
                    rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);

                    // createBitmap can return the source itself, so the old bitmap is recycled
                    // only when a new one was made; recycling the returned one would leave the
                    // result unusable.
                    if (rotatedBitmap != bitmap) {
                        bitmap.recycle();
                    }
                    result.setDecodedBitmap(rotatedBitmap);//通过setDecodedBitmap同时更新宽高
                }
                break;
            case DownloadContent.TYPE_GIF:
            case DownloadContent.TYPE_ANIMATED_WEBP:
                // For animated content the whole file is read into memory as bytes, and the path
                // is kept alongside.
                result = new DownloadContent(true, contentTypeDs).setAnimatedImageData(getByteArrayFromFile(originUrl)).setRawFilePath(originUrl);
                break;
            case DownloadContent.TYPE_VIDEO:
                result = new DownloadContent(true, DownloadContent.TYPE_VIDEO).setRawFilePath(originUrl);
                break;
            default:
                // Reached only for explicit types outside 0 to 3, such as TYPE_FILE, which keep
                // the caller's type and carry just the path.
                result = new DownloadContent(true, contentType).setRawFilePath(originUrl);
        }

        // Set on every branch's result, so callers of syncRequire also see SOURCE_DISK_FILE.
        result.setContentSource(DownloadContent.SOURCE_DISK_FILE);
        return result;
    }
}
