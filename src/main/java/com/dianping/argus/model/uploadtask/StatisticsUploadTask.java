/*
 * Uploads statistics rows in batches to the statistics endpoint, or schedules a delayed forced run
 * when the batch is not yet full. Each run first deletes statistics rows older than one day, then
 * counts the rest. At getMaxStatisticLog() rows or more, or any rows when force is set, it cancels
 * the pending forced task on the log handler, uploads all rows and deletes the sent ids on
 * success. Otherwise, if rows exist, it posts the forced task from the task pool to run after
 * getStatisticUploadInterval() seconds. It shares the log reporter with LogUploadTask.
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

public class StatisticsUploadTask implements Runnable {
    private DatabaseLogger databaseLogger;
    private boolean force;

    public StatisticsUploadTask(DatabaseLogger databaseLogger, boolean force) {
        this.databaseLogger = databaseLogger;
        this.force = force;
    }

    @Override
    public void run() {
        if (CodeArgus.isCodeEnable()) {

            IDataReporter logReporter = databaseLogger.getLogReporter();

            if (logReporter != null) {
                DatabaseHelper databaseHelper = databaseLogger.getDatabaseHelper();
                // 清理超过一天的日志
                databaseHelper.deleteLogByLevelBeforeTime(LogLevel.STATISTICS, System.currentTimeMillis() - LogConfigrator.ONE_DAY_MILLSECONDS);
                // Counting after the one-day cleanup keeps expired rows from counting toward the
                // threshold.
                int count = databaseHelper.getLogCountByLevel(LogLevel.STATISTICS);
                // 当log数量大于这个值上报一次或者强制上传
                if (count >= LogConfigrator.getMaxStatisticLog()||(force&&count>0)) {
                    // 已满，移除发送延时
                    databaseLogger.getLogHandler().removeCallbacks(databaseLogger.getTaskPool().getForceStatisticsUploadTask());
                    // The delayed forced run was cancelled just before this, because the batch is
                    // being sent now.
                    DBBlock logBlock = databaseHelper.getAllLogsByLevel(LogLevel.STATISTICS);
                    //批量上传日志
                    Response response = logReporter.reportDataSync(LogConfigrator.getStatisticUrl(), processLogBeforeUpload(logBlock).toString());
                    if (response != null && response.isSuccess()) {
                        //上传成功时,按照idList将db中的log删除(避免重复上传)
                        databaseHelper.deleteLogRowsByIds(logBlock.idList);
                    }
                } else {
                    // With the default interval of 15, the forced task is posted to run 15000 ms
                    // later and then uploads whatever rows exist.
                    if(count>0) {
                        // 未满，发送延时
                        databaseLogger.getLogHandler().postDelayed(databaseLogger.getTaskPool().getForceStatisticsUploadTask(),
                                LogConfigrator.getStatisticUploadInterval()* 1000 );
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
        // The body is only {"content":[...]}; unlike LogUploadTask, no platform or sdkVersion is
        // added.
        JSONObject uploadObject = new JSONObject();
        try {
            if (logBlock != null) {
                uploadObject.put("content", convertList2JSONArray(logBlock.itemArray));
            } else {
                uploadObject.put("content", new JSONArray());
            }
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
}
