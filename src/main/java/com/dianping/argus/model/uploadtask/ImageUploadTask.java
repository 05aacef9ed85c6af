/*
 * Uploads screenshot files recorded in the database, one request per image, and clears rows once
 * they are handled. A run reads every image row through DatabaseHelper. It drops rows whose file
 * is gone and deletes both file and row when the screenshot is seven days old or more. Otherwise
 * it sends the path and tag through the image reporter to the image endpoint. Only a successful
 * response removes the row and the file, so failed uploads stay for a later run. Nothing happens
 * when CodeArgus.isCodeEnable() is false or no image reporter is set.
 */
package com.dianping.argus.model.uploadtask;

import com.dianping.argus.CodeArgus;
import com.dianping.argus.logger.DatabaseLogger;
import com.dianping.argus.model.DBBlock;
import com.dianping.argus.model.LogConfigrator;
import com.dianping.argus.model.Response;
import com.dianping.argus.util.DatabaseHelper;
import com.dianping.argus.util.datauploader.IDataReporter;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

public class ImageUploadTask implements Runnable {
    private DatabaseLogger databaseLogger;

    public ImageUploadTask(DatabaseLogger databaseLogger) {
        this.databaseLogger = databaseLogger;
    }

    @Override
    public void run() {
        if (CodeArgus.isCodeEnable()) {

            DatabaseHelper databaseHelper = databaseLogger.getDatabaseHelper();
            IDataReporter imageReporter = databaseLogger.getImageReporter();

            if (imageReporter != null) {
                DBBlock imageBlock = databaseHelper.getAllImages();
                if (imageBlock.hasData()) {
                    // idList and itemArray are read with the same index, so entry i of each must
                    // describe the same row.
                    List<Integer> idList = imageBlock.idList;
                    int listSize = idList.size();
                    for (int index = 0; index < listSize; index++) {
                        JSONObject imgObj = imageBlock.itemArray.get(index);
                        String imagePath = imgObj.optString("path");
                        String imageTag = imgObj.optString("tag");
                        // optLong gives 0 when "time" is missing, so such a row fails the age
                        // check below and is deleted.
                        long imageTime = imgObj.optLong("time");

                        File file = new File(imagePath);
                        if (!file.exists()) {
                            // Only the row is removed here, since there is no file left to upload
                            // or delete.
                            databaseHelper.deleteImageRowById(idList.get(index));
                        } else {
                            // 超过七天的图片不再上传
                            boolean isValid = imageTime > System.currentTimeMillis() - 7 * 24 * 3600 * 1000L;
                            // The cutoff subtracts 7*24*3600*1000L = 604,800,000 ms; the L suffix
                            // makes the product long.
                            if (!isValid) {
                                file.delete();
                                databaseHelper.deleteImageRowById(idList.get(index));
                            } else {
                                Response response = imageReporter.reportDataSync(LogConfigrator.getImageUploadUrl(), imagePath, imageTag);
                                if (response != null && response.isSuccess()) {
                                    //上传成功时,按照idList将db中的图片的Path删除(避免重复上传)
                                    databaseHelper.deleteImageRowById(idList.get(index));
                                    // The row is deleted before the file, so the image is not
                                    // queued again even if the file stays on disk.
                                    file.delete();
                                }
                            }
                        }
                    }
                }

            }
        }
    }

}
