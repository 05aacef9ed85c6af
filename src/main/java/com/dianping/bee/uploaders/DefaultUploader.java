/*
 * Picks how to send a bee's data: an empty destination URL fails at once, non-empty info bytes go
 * to TextUploadHelper, and otherwise an existing file path goes to FileUploadHelper. Each failure
 * here returns a 400 response built by ResponseUtils without touching the network.
 */
package com.dianping.bee.uploaders;

import android.text.TextUtils;

import com.dianping.bee.Bee;
import com.dianping.bee.Response;
import com.dianping.bee.utils.FileUploadHelper;
import com.dianping.bee.utils.ResponseUtils;
import com.dianping.bee.utils.TextUploadHelper;

import java.io.File;

/**
 * Default Implementation which exec sync uploading .
 * <p/>
 */
public class DefaultUploader implements IDataUploader {

    @Override
    public Response uploadDataSync(Bee bee) {
        if (TextUtils.isEmpty(bee.getDestUrl())) {
            return ResponseUtils.errorResponse("The URL is empty and bee doesn't konw where to fly.");
        } else if (bee.getInfo() == null || bee.getInfo().length == 0) {
            //文件传输
            if (!TextUtils.isEmpty(bee.getFileUrl())) {
                // The file is checked before uploading so that a missing file gives an error
                // message naming the path.
                if (!new File(bee.getFileUrl()).exists()) {
                    return ResponseUtils.errorResponse("[File: " + bee.getFileUrl() + "] not exist.");
                }
                return FileUploadHelper.execSync(bee);
            } else {
                return ResponseUtils.errorResponse("The bee has no " +
                        "legal data to transfer.");
            }
        } else {
            return TextUploadHelper.execSync(bee);
        }
    }
}
