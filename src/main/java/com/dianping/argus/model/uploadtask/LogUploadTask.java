/*
 * Batches stored info and error logs into single upload requests to the log endpoint. A run
 * handles info rows first, then error rows. If a level has more than MAX_LOG_RECORD_STAY_IN_DB
 * rows, all of them are dropped without upload. Otherwise info rows go out once they reach
 * getMaxInfoLog(), or at any nonzero count when force is set, and error rows go out whenever at
 * least one exists. On a 2xx response the uploaded ids are deleted and any "config" object in the
 * reply goes to the configure change listener.
 */
package com.dianping.argus.model.uploadtask;

import com.dianping.argus.CodeArgus;
import com.dianping.argus.logger.DatabaseLogger;
import com.dianping.argus.model.DBBlock;
import com.dianping.argus.model.LogConfigrator;
import com.dianping.argus.model.LogLevel;
import com.dianping.argus.model.Response;
import com.dianping.argus.util.DatabaseHelper;
import com.dianping.argus.util.datauploader.IDataReporter;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogUploadTask implements Runnable {
    private DatabaseLogger databaseLogger;
    /**
     * When true, info logs are sent below the threshold as long as one exists; error logs do not
     * use it because any nonzero count already triggers them.
     */
    private boolean force;

    public LogUploadTask(DatabaseLogger databaseLogger, boolean force) {
        this.databaseLogger = databaseLogger;
        this.force = force;
    }

    @Override
    public void run() {
        if (CodeArgus.isCodeEnable()) {

            IDataReporter logReporter = databaseLogger.getLogReporter();

            if (logReporter != null) {
                DatabaseHelper databaseHelper = databaseLogger.getDatabaseHelper();
                int count = databaseHelper.getLogCountByLevel(LogLevel.INFO);
                // With the limit of 100, 101 stored rows are all deleted unsent, while 100 rows
                // stay and may be uploaded.
                if (count > LogConfigrator.MAX_LOG_RECORD_STAY_IN_DB) {
                    //log数量在db里超过最大值时直接清空
                    databaseHelper.deleteLogRowsByLevel(LogLevel.INFO);
                } else {
                    // 当log数量大于这个值上报一次或者强制上传
                    if (count >= LogConfigrator.getMaxInfoLog()||(force&&count>0)) {
                        // Deletion below uses logBlock.idList rather than the level, so only the
                        // rows read here are removed after upload.
                        DBBlock logBlock = databaseHelper.getAllLogsByLevel(LogLevel.INFO);
                        //批量上传日志
                        Response response = logReporter.reportDataSync(LogConfigrator.getLogUrl(), processLogBeforeUpload(logBlock).toString());
                        if (response != null && response.isSuccess()) {
                            //上传成功时,按照idList将db中的log删除(避免重复上传)
                            databaseHelper.deleteLogRowsByIds(logBlock.idList);
                            // Runs only after a successful upload, so a failed request never
                            // changes the configuration.
                            readConfigFromResponse(response);
                        }

                    }
                }

                // count is reused for the error level, which follows the same overflow rule but
                // has no threshold.
                count = databaseHelper.getLogCountByLevel(LogLevel.ERROR);
                if (count > LogConfigrator.MAX_LOG_RECORD_STAY_IN_DB) {
                    databaseHelper.deleteLogRowsByLevel(LogLevel.ERROR);
                } else {
                    // 当日志数量大于0时就上报
                    if (count > 0) {
                        DBBlock logBlock = databaseHelper.getAllLogsByLevel(LogLevel.ERROR);
                        Response response = logReporter.reportDataSync(LogConfigrator.getLogUrl(), processLogBeforeUpload(logBlock).toString());
                        if (response != null && response.isSuccess()) {
                            //上传成功时,按照idList将db中的log删除(避免重复上传)
                            databaseHelper.deleteLogRowsByIds(logBlock.idList);
                            readConfigFromResponse(response);
                        }
                    }
                }
            }
        }
    }

    /**
     * 日志上报前，需要将日志JSONArray，转换为JSONObject，固定接口
     *
     * @param logBlock 为null时上报空的content
     * @return JSONObject
     */
    private JSONObject processLogBeforeUpload(DBBlock logBlock) {
        // Produces {"content":[...],"platform":"Android","sdkVersion":100}, the body sent to the
        // log endpoint.
        JSONObject uploadObject = new JSONObject();
        try {
            if (logBlock != null) {
                uploadObject.put("content", convertList2JSONArray(logBlock.itemArray));
            } else {
                // A null block still yields a well-formed body with an empty content array.
                uploadObject.put("content", new JSONArray());
            }
            uploadObject.put("platform", "Android");
            uploadObject.put("sdkVersion", LogConfigrator.ARGUS_VERSION);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return uploadObject;
    }

    private JSONArray convertList2JSONArray(List<JSONObject> list) {
        JSONArray jsonArray = new JSONArray();
        for (JSONObject jsonObject : list) {
            jsonArray.put(jsonObject);
        }
        return jsonArray;
    }

    /**
     * Returns early when no listener is set, so the response body is not parsed for nothing.
     */
    private void readConfigFromResponse(Response response) {
        if (databaseLogger.getConfigureChangeListener() == null) return;
        if (response != null && response.isSuccess() && response.getJsonResult() != null) {
            // optJSONObject returns null when "config" is missing or not an object, and then no
            // callback is made.
            JSONObject configObject = response.getJsonResult().optJSONObject("config");
            if (configObject != null) {
                databaseLogger.getConfigureChangeListener().configChanged(configObject);
            }
        }
    }
}
