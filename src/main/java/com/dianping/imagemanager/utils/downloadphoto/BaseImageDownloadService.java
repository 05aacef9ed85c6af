package com.dianping.imagemanager.utils.downloadphoto;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;

import com.dianping.imagemanager.utils.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs image requests on a thread pool. Requests with the same request key share one Session, so a
 * picture asked for by several views is loaded once; each waiting (request, listener) pair is a
 * SessionEntry and is told the result on the main thread.
 */
public abstract class BaseImageDownloadService {

    private static final String TAG = "BaseImageDownloadService";

    /** notifyMessage: the entry's content was loaded. */
    static final int MSG_SUCCEED = 3;
    /** notifyMessage: the entry's request failed. */
    static final int MSG_FAILED = 4;

    private final ThreadPoolExecutor executor;
    private final Map<String, Session> sessions = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected BaseImageDownloadService(int corePoolSize, int maximumPoolSize) {
        executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        executor.allowCoreThreadTimeOut(true);
    }

    protected abstract boolean isRequestValid(BaseImageRequest request);

    /** Starts loading the session's picture; the task tells and removes every entry when done. */
    protected abstract void startTask(Session session);

    /** Called when the last entry of a running session was discarded. */
    protected abstract void abortTask(Session session);

    /** Loads the picture on the calling thread. */
    protected abstract DownloadContent syncRequire(BaseImageRequest request);

    protected void submitTask(Runnable task) {
        executor.execute(task);
    }

    /**
     * Starts a request, or joins the session already loading the same picture. A bitmap found in
     * the memory cache is handed over at once.
     */
    public void exec(BaseImageRequest request, ImageDownloadListener listener) {
        if (!isRequestValid(request)) {
            Log.e(TAG, "invalid request " + request);
            return;
        }
        SessionEntry entry = new SessionEntry(request, listener);
        if (request.isMemoryCacheEnabled()) {
            Bitmap cached = ImageMemoryCache.getInstance().get(request.getMemCacheKey());
            if (cached != null) {
                entry.downloadContent = new DownloadContent(true, DownloadContent.TYPE_IMAGE)
                        .setDecodedBitmap(cached).setContentSource(DownloadContent.SOURCE_MEMORY_CACHE);
                notifyMessage(MSG_SUCCEED, entry);
                return;
            }
        }
        Session session;
        boolean isNew = false;
        synchronized (sessions) {
            session = sessions.get(request.getRequestKey());
            if (session == null) {
                session = new Session(request);
                sessions.put(request.getRequestKey(), session);
                isNew = true;
            }
            session.entries.add(entry);
        }
        if (isNew) {
            session.state = SessionState.RUNNING;
            startTask(session);
        }
    }

    /** Drops the listener's entries for this request; a session left with none is aborted. */
    public void abort(BaseImageRequest request, ImageDownloadListener listener) {
        Session session;
        synchronized (sessions) {
            session = sessions.get(request.getRequestKey());
            if (session == null) {
                return;
            }
            for (Iterator<SessionEntry> it = session.entries.iterator(); it.hasNext(); ) {
                SessionEntry entry = it.next();
                if (entry.request == request && entry.listener == listener) {
                    it.remove();
                }
            }
            if (!session.entries.isEmpty()) {
                return;
            }
            session.state = SessionState.FINISHED;
            sessions.remove(request.getRequestKey());
        }
        abortTask(session);
    }

    /**
     * Hands the entry's downloadContent to its listener on the main thread. A loaded bitmap is put
     * into the memory cache first when the request allows it.
     */
    protected void notifyMessage(final int what, final SessionEntry entry) {
        final DownloadContent content = entry.downloadContent;
        if (what == MSG_SUCCEED && entry.request.isMemoryCacheEnabled() && content != null
                && content.getContentSource() != DownloadContent.SOURCE_MEMORY_CACHE
                && content.getDecodedBitmap() != null) {
            ImageMemoryCache.getInstance().put(entry.request.getMemCacheKey(), content.getDecodedBitmap());
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (entry.listener == null) {
                    return;
                }
                if (what == MSG_SUCCEED) {
                    entry.listener.onDownloadSucceed(entry.request, content);
                } else if (what == MSG_FAILED) {
                    entry.listener.onDownloadFailed(entry.request, content);
                }
            }
        });
    }

    /** The rotation (0, 90, 180, 270) that the JPEG's EXIF orientation asks for. */
    protected int readPictureDegree(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * Decodes filePath, subsampled by powers of two to fit maxWidth x maxHeight (0: no limit). A
     * JPEG may use RGB_565 unless argb8888 is asked for; other formats keep their alpha. The
     * result's raw file path is originUrl.
     */
    protected DownloadContent decodeBitmap(String filePath, boolean isJPEG, String originUrl, int maxWidth, int maxHeight, boolean argb8888) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int sample = 1;
        if (options.outWidth > 0 && options.outHeight > 0) {
            while ((maxWidth > 0 && options.outWidth / (sample * 2) >= maxWidth)
                    || (maxHeight > 0 && options.outHeight / (sample * 2) >= maxHeight)) {
                sample *= 2;
            }
        }
        int originalWidth = options.outWidth;
        int originalHeight = options.outHeight;
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        options.inPreferredConfig = (isJPEG && !argb8888) ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888;
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeFile(filePath, options);
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "out of memory decoding " + filePath);
            bitmap = null;
        }
        if (bitmap == null) {
            return new DownloadContent(10003).setRawFilePath(originUrl);
        }
        DownloadContent content = new DownloadContent(true, DownloadContent.TYPE_IMAGE)
                .setDecodedBitmap(bitmap).setRawFilePath(originUrl);
        content.originalWidth = originalWidth;
        content.originalHeight = originalHeight;
        content.scale = 1f / sample;
        return content;
    }

    /** The whole file, or null when it can't be read. */
    protected byte[] getByteArrayFromFile(String path) {
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            Log.e(TAG, "can't read " + path + ": " + e);
            return null;
        }
    }

    enum SessionState {
        WAITING, RUNNING, FINISHED
    }

    /** One waiting caller: its request, its listener, and the content it will be told. */
    static class SessionEntry {
        final BaseImageRequest request;
        final ImageDownloadListener listener;
        DownloadContent downloadContent;

        SessionEntry(BaseImageRequest request, ImageDownloadListener listener) {
            this.request = request;
            this.listener = listener;
        }
    }

    /** The loading of one picture (one request key) and the callers waiting for it. */
    class Session {
        /** The request that opened the session; it names the picture. */
        final BaseImageRequest serviceRequest;
        final ConcurrentLinkedQueue<SessionEntry> entries = new ConcurrentLinkedQueue<>();
        volatile SessionState state = SessionState.WAITING;

        Session(BaseImageRequest serviceRequest) {
            this.serviceRequest = serviceRequest;
        }

        SessionState getState() {
            return state;
        }

        int getContentType() {
            return serviceRequest.getContentType();
        }

        String getOriginUrl() {
            return serviceRequest.url();
        }

        /** The largest width a waiting request asks for; 0 (no limit) if one asks for none. */
        int getMaxWidth() {
            int max = 0;
            for (SessionEntry entry : entries) {
                if (entry.request.getWidth() <= 0) {
                    return 0;
                }
                max = Math.max(max, entry.request.getWidth());
            }
            return entries.isEmpty() ? serviceRequest.getWidth() : max;
        }

        int getMaxHeight() {
            int max = 0;
            for (SessionEntry entry : entries) {
                if (entry.request.getHeight() <= 0) {
                    return 0;
                }
                max = Math.max(max, entry.request.getHeight());
            }
            return entries.isEmpty() ? serviceRequest.getHeight() : max;
        }

        boolean isARGB8888() {
            return serviceRequest.isARGB8888();
        }

        Iterator<SessionEntry> getIterator() {
            return entries.iterator();
        }

        /** Removes the iterator's current entry; the session ends with its last entry. */
        void remove(Iterator<SessionEntry> iter) {
            synchronized (sessions) {
                iter.remove();
                if (entries.isEmpty()) {
                    state = SessionState.FINISHED;
                    if (sessions.get(serviceRequest.getRequestKey()) == this) {
                        sessions.remove(serviceRequest.getRequestKey());
                    }
                }
            }
        }
    }

    /** The work of one session on the pool. */
    abstract class BaseTask implements Runnable {
        protected final Session session;

        BaseTask(Session session) {
            this.session = session;
        }
    }
}
