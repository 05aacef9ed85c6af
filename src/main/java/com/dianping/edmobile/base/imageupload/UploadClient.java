/*
 * Runs image uploads on a BeeHive line named "default", whose size is fixed when the shared client
 * is built. uploadFile takes a bee and gives it a listener whose flyPrepare checks the
 * credentials, compresses the file if needed and sets the URL, file and auth headers; the progress
 * and end callbacks are posted to the main thread. On completion the JSON reply is turned into a
 * Photo or an error and sent to the task's own listener, which always gets onUploadEnd last.
 */
package com.dianping.edmobile.base.imageupload;

import android.os.Handler;
import android.os.Looper;

import com.dianping.bee.Bee;
import com.dianping.bee.BeeHive;
import com.dianping.bee.BeeLine;
import com.dianping.bee.FlyListener;
import com.dianping.bee.Response;
import com.dianping.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UploadClient {
    /**
     * Read only when the shared client is first created, so setThreadCount must run before the
     * first getUploadClient call to take effect.
     */
    private static int threadCount = 3;
    private static UploadClient uploadClient;
    /**
     * Kept and exposed through the accessors below; uploads report to each task's own listener,
     * not to this list.
     */
    private List<UploadListener> uploadListeners = new ArrayList<UploadListener>();
    /**
     * Created lazily on the main looper by checkHanlder before any upload starts, and used to post
     * every listener callback except onUploadStarted.
     */
    private Handler handler;

    /**
     * The line's maximum bee count is the constructor argument captured here, not the static
     * field, so later setThreadCount calls do not resize this line.
     */
    public UploadClient(final int threadCount) {
        BeeHive.init();
        BeeHive.establishBeeLine("default", new BeeLine.BeeLineBuilder() {
            @Override
            public int getMaxBees() {
                return threadCount;
            }
        });
    }

    /**
     * Builds the shared client on the first call using the current threadCount; later calls return
     * that same instance.
     */
    public static UploadClient getUploadClient() {
        if (uploadClient == null) {
            uploadClient = new UploadClient(threadCount);
        }
        return uploadClient;
    }

    private void checkHanlder() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
    }

    /**
     * Each task is started on its own, reporting through its own listener, so one task's failure
     * does not stop the others.
     */
    public void uploadFiles(final BaseVenusConfig baseVenusConfig, List<UploadTask> uploadTasks) {
        checkHanlder();
        for (UploadTask task : uploadTasks) {
            uploadFile(baseVenusConfig, task);
        }

    }

    public void uploadFile(final BaseVenusConfig baseVenusConfig, final UploadTask task) {
        checkHanlder();

        Bee bee = BeeHive.getBeeLine("default").catchABee();
        bee.setFlyListener(new FlyListener() {
            @Override
            public boolean flyPrepare(Bee bee) {
                // A null config throws from flyPrepare, not from uploadFile, while a null task
                // just returns false with no callback because there is no listener to reach.
                if (baseVenusConfig == null) {
                    throw new IllegalArgumentException("VenusConfig should not be null");
                }
                if (task == null) {
                    return false;
                }

                // Credentials are checked only when checkisValid() is true; on failure the
                // listener gets code -1 on the main thread with a "token expired, retry" message
                // in BA mode or a "login expired, log in again" message otherwise.
                if (baseVenusConfig.checkisValid() && !baseVenusConfig.isValid()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            task.getUploadListener().onUploadFailed(task,
                                    -1,
                                    baseVenusConfig.useBAToken() ? "token失效，请重试" : "登录失效，请重新登录");
                        }
                    });
                    return false;
                }
                // A task's own compressor always runs; without one, files over 2000000 bytes get
                // BaseImageCompress, which is also stored on the task. For example, a 3000000-byte
                // file is replaced by its temp JPEG path, while a 1500000-byte file is sent
                // unchanged.
                if (task.getCompressImage() != null) {
                    task.setPath(task.getCompressImage().compressImage(task.getPath()));
                } else {
                    File file = new File(task.getPath());
                    if (FileUtils.getBytes(file).length > 2000000) {
                        task.setCompressImage(new BaseImageCompress());
                        task.setPath(task.getCompressImage().compressImage(task.getPath()));
                    }
                }

                // This runs after the path is replaced, so the compressed file is the one sent. BA
                // mode sends the token as Authorization and expiredTime as time; user mode sends
                // client-id and token.
                bee.setDestUrl(baseVenusConfig.getServerUrl());
                bee.setFileUrl(task.getPath());
                if (baseVenusConfig.useBAToken()) {
                    bee.addHeader("Authorization", baseVenusConfig.getbAToken().token);
                    bee.addHeader("time", String.valueOf(baseVenusConfig.getbAToken().expiredTime));
                } else {
                    bee.addHeader("client-id", baseVenusConfig.getUserToken().clientId);
                    bee.addHeader("token", baseVenusConfig.getUserToken().userToken);
                }
                return true;
            }

            @Override
            public void flyStart(Bee bee) {
                // Called directly on whatever thread the bee starts on, not through the handler.
                task.getUploadListener().onUploadStarted(task);
            }

            @Override
            public void flying(Bee bee, final int uploadedSize, final int totalSize) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Total size is passed before uploaded size to match the listener's
                        // (total, progress) order.
                        task.getUploadListener().onUploadProgress(task, totalSize, uploadedSize);
                    }
                });
            }

            @Override
            public void flyEnd(final Bee bee) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Response response = bee.getResponse();
                        // A successful response can still hold a server error in its JSON, which
                        // handleSuccess sorts out.
                        if (response.isSuccess()) {
                            handleSuccess(task, response);
                        } else {
                            if (task.getUploadListener() != null) {
                                task.getUploadListener().onUploadFailed(task, response.statusCode, null);
                            }
                        }
                        // Runs after either outcome, so onUploadEnd is always the last callback
                        // for the task.
                        task.getUploadListener().onUploadEnd();
                    }
                });
            }
        }).fly();
    }

    /**
     * A "data" object means success; "data" that is not an object reports failure only when
     * "error" is present, otherwise the listener gets no success or failure call, only
     * onUploadEnd; no "data" at all goes to callbackFail.
     */
    private static void handleSuccess(UploadTask task, Response response) {
        JSONObject result = response.getJsonResult();
        if (result.has("data")) {
            JSONObject data = result.optJSONObject("data");
            // After compression the path is the temp file, so the Photo's width and height are
            // those of the uploaded image.
            Photo photo = new Photo(task.getPath());
            if (data != null) {
                callbackSuccessed(task, data, photo);
            } else {
                if (result.has("error")) {
                    callbackFail(task, result);
                }
            }
        } else {
            callbackFail(task, result);
        }
    }

    /**
     * Missing keys become empty strings or 0 because of optString and optInt.
     */
    private static void callbackSuccessed(UploadTask task, JSONObject data, Photo photo) {
        photo.photoKey = data.optString("fileKey");
        photo.photoUrl = data.optString("originalLink");
        photo.originalFileName = data.optString("originalFileName");
        photo.photoUrl = data.optString("originalLink");
        photo.originalFileSize = data.optInt("originalFileSize");
        task.getUploadListener().onUploadSucceed(task, photo);
    }

    /**
     * Only an "error" object is reported; for example {"error":{"code":401,"message":"x"}} gives
     * onUploadFailed(task, 401, "x"), while a reply with no error object reports nothing.
     */
    private static void callbackFail(UploadTask task, JSONObject result) {
        JSONObject error = result.optJSONObject("error");
        if (error != null) {
            String errorMessage = error.optString("message");
            int errorCode = error.optInt("code");
            if (task.getUploadListener() != null) {
                task.getUploadListener().onUploadFailed(task, errorCode, errorMessage);
            }
        }
    }

    public static int getThreadCount() {
        return threadCount;
    }

    /**
     * Only affects a client built after this call.
     */
    public static void setThreadCount(int threadCount) {
        UploadClient.threadCount = threadCount;
    }

    public List<UploadListener> getUploadListeners() {
        return uploadListeners;
    }

    public void addUploadListener(UploadListener uploadListener) {
        this.uploadListeners.add(uploadListener);
    }

    public void setUploadListeners(List<UploadListener> uploadListeners) {
        this.uploadListeners = uploadListeners;
    }

}
