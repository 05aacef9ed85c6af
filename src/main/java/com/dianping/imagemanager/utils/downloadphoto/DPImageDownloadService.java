/*
 * Loads network images for BaseImageDownloadService: startTask queues a NetworkImageTask on the
 * pool, which runs load once for a whole session and then tells and removes each waiting entry.
 * load serves the cached file when it is still fresh, otherwise downloads it into the cache. It
 * then picks the content type, decodes still images to the size asked for and reads animated ones
 * as bytes. Failures in these steps come back as DownloadContent error codes, and syncRequire runs
 * the same load on the caller's thread.
 */
package com.dianping.imagemanager.utils.downloadphoto;

import com.dianping.imagemanager.base.DPImageEnvironment;
import com.dianping.imagemanager.utils.ImageTypeHelper;
import com.dianping.imagemanager.utils.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

/**
 * Loads network pictures: from the disk cache (the app's cache folder, fresh for the request's
 * cache time) or else over HTTP into that cache, then decodes them like local files.
 */
public class DPImageDownloadService extends BaseImageDownloadService {

    private static final String TAG = "DPImageDownloadService";
    /**
     * Applied to both the connect and each read, 15 s apiece.
     */
    private static final int TIMEOUT_MS = 15000;
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    /**
     * The holder class creates the instance on the first getInstance call, and class
     * initialisation makes that thread-safe.
     */
    private static class DPImageDownloadServiceInnerClass {
        static final DPImageDownloadService INSTANCE = new DPImageDownloadService();
    }

    public static DPImageDownloadService getInstance() {
        return DPImageDownloadServiceInnerClass.INSTANCE;
    }

    private DPImageDownloadService() {
        super(CPU_COUNT + 1, CPU_COUNT * 2 + 1);
    }

    @Override
    protected boolean isRequestValid(BaseImageRequest request) {
        // exec logs and drops anything else, and the casts to NetworkImageRequest below rely on
        // this check.
        return request instanceof NetworkImageRequest;
    }

    @Override
    protected void startTask(Session session) {
        submitTask(new NetworkImageTask(session));
    }

    /** A started download runs to its end; a queued one sees FINISHED and does nothing. */
    @Override
    protected void abortTask(Session session) {
    }

    @Override
    protected DownloadContent syncRequire(BaseImageRequest request) {
        return load((NetworkImageRequest) request, request.getWidth(), request.getHeight());
    }

    class NetworkImageTask extends BaseTask {
        NetworkImageTask(Session session) {
            super(session);
        }

        @Override
        public void run() {
            // A session aborted while it was still queued is skipped.
            if (session.getState() == SessionState.FINISHED) {
                return;
            }
            // One load serves every entry, sized to the largest width and height the entries
            // present now ask for. Entries that join during the load may still be told, and they
            // get that size.
            DownloadContent content = load((NetworkImageRequest) session.serviceRequest, session.getMaxWidth(), session.getMaxHeight());
            Iterator<SessionEntry> iter = session.getIterator();
            while (iter.hasNext()) {
                SessionEntry entry = iter.next();
                entry.downloadContent = content;
                // Every entry receives the same DownloadContent object.
                notifyMessage(content.isSucceed() ? MSG_SUCCEED : MSG_FAILED, entry);
                // remove ends the session with its last entry, so a later request for the same key
                // starts a new load.
                session.remove(iter);
            }
        }
    }

    private File cacheFile(NetworkImageRequest request) {
        File dir = new File(DPImageEnvironment.getInstance().applicationContext.getCacheDir(), "dpimage");
        dir.mkdirs();
        return new File(dir, request.getDiskCacheKey());
    }

    DownloadContent load(NetworkImageRequest request, int maxWidth, int maxHeight) {
        if (request.url() == null || request.url().length() == 0) {
            return new DownloadContent(10004);
        }
        if (DPImageEnvironment.getInstance().applicationContext == null) {
            return new DownloadContent(10001);
        }
        File file = cacheFile(request);
        int source = DownloadContent.SOURCE_DISK_FILE;
        // The file's age in milliseconds is compared with getCacheType: with 86400000, a file
        // written two hours ago is fresh.
        boolean fresh = request.isDiskCacheEnabled() && file.isFile()
                && System.currentTimeMillis() - file.lastModified() < request.getCacheType();
        if (!fresh) {
            // With the network off, only a fresh cached file can be served.
            if (!request.isNetworkEnabled()) {
                return new DownloadContent(10009);
            }
            try {
                download(request.url(), file);
            } catch (IOException e) {
                Log.e(TAG, "download of " + request.url() + " failed: " + e);
                return new DownloadContent(10002);
            }
            source = DownloadContent.SOURCE_NETWORK;
        }
        int type = request.getContentType();
        // isJPEG stays true when the request names its type, so an explicit TYPE_IMAGE decodes as
        // RGB_565 unless ARGB_8888 is requested.
        boolean isJPEG = true;
        if (type == DownloadContent.TYPE_IMAGE_DEFAULT) {
            ImageTypeHelper.ImageType imageType = ImageTypeHelper.getType(file.getPath());
            type = imageType == ImageTypeHelper.ImageType.GIF ? DownloadContent.TYPE_GIF
                    : imageType == ImageTypeHelper.ImageType.ANIMATED_WEBP ? DownloadContent.TYPE_ANIMATED_WEBP
                    : DownloadContent.TYPE_IMAGE;
            isJPEG = imageType == ImageTypeHelper.ImageType.JPEG;
        }
        DownloadContent result;
        switch (type) {
            case DownloadContent.TYPE_IMAGE:
                result = decodeBitmap(file.getPath(), isJPEG, file.getPath(), maxWidth, maxHeight, request.isARGB8888());
                break;
            case DownloadContent.TYPE_GIF:
            case DownloadContent.TYPE_ANIMATED_WEBP:
                // Animated images are read whole into memory and not decoded here.
                result = new DownloadContent(true, type).setAnimatedImageData(getByteArrayFromFile(file.getPath())).setRawFilePath(file.getPath());
                break;
            default:
                // videos and other files are handed over as the cached file, so it is kept
                return new DownloadContent(true, type).setRawFilePath(file.getPath()).setContentSource(source);
        }
        // Without disk caching the file was needed only for decoding, so it is deleted; the
        // default branch returned earlier and keeps its file.
        if (!request.isDiskCacheEnabled()) {
            file.delete();
        }
        return result.setContentSource(source);
    }

    /** Fetches url into file, through a temporary file so a broken download leaves no cache entry. */
    private void download(String url, File file) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        // The temporary file sits in the cache folder itself, so renameTo only moves it within one
        // directory.
        File temp = File.createTempFile(file.getName(), ".tmp", file.getParentFile());
        try {
            int code = connection.getResponseCode();
            // Any status outside 200..299 fails the download before a body is read.
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code);
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
            // The cache file is replaced only after the whole body has been written.
            if (!temp.renameTo(file)) {
                throw new IOException("can't write " + file);
            }
        } finally {
            // After a successful rename the temporary file no longer exists and delete does
            // nothing; after a failure it removes the partial file.
            temp.delete();
            connection.disconnect();
        }
    }
}
