package com.dianping.argus.util.datauploader;

import android.util.Log;

import com.dianping.argus.model.Response;

/**
 * Uploads images of the log database. There is no log server: each upload is written to the
 * log and answered as not delivered, so the data stays in the database.
 */
public class ImageUploader implements IDataReporter {
    private static final String TAG = "ImageUploader";

    @Override
    public Response reportDataSync(String data, String key) {
        Log.i(TAG, "not uploaded (" + key + "): " + data);
        return notDelivered();
    }

    @Override
    public Response reportDataSync(String url, String data, String method) {
        Log.i(TAG, "not uploaded to " + url + " (" + method + "): " + data);
        return notDelivered();
    }

    private static Response notDelivered() {
        Response response = new Response();
        response.statusCode = -1;
        return response;
    }
}
