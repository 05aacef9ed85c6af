/*
 * Sends a bee's info bytes as a synchronous HTTP POST to its destination URL and returns a
 * Response with the status code and raw body bytes. On success the response is also stored on the
 * bee; any exception returns the partly filled Response, and an opened connection is disconnected
 * in the finally block.
 */
package com.dianping.bee.utils;

import com.dianping.bee.Bee;
import com.dianping.bee.Response;
import com.meituan.metrics.traffic.hurl.HttpURLWrapper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class TextUploadHelper {
    public static Response execSync(Bee bee) {
        if (bee == null) {
            return null;
        }

        Response response = new Response();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) HttpURLWrapper.wrapURLConnection(new URL(bee.getDestUrl()).openConnection());
            connection.setUseCaches(false);
            // Only the read timeout is set, at 15 seconds; the connect timeout stays at its
            // default.
            connection.setReadTimeout(15000);

            Map<String, String> headers = bee.getHeaders();
            if (headers != null) {
                for (String key : headers.keySet()) {
                    connection.addRequestProperty(key, headers.get(key));
                }
            }
            // Caller headers come first; the form-urlencoded Content-Type is added only when the
            // caller supplied none.
            if (headers == null || !headers.containsKey("Content-Type")) {
                connection.addRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            }
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");

            //write postData
            connection.getOutputStream().write(bee.getInfo());
            connection.getOutputStream().flush();
            connection.getOutputStream().close();

            // read response
            response.statusCode = connection.getResponseCode();
            // HttpURLConnection throws here for error statuses such as 404, so the catch returns a
            // response with only statusCode set.
            InputStream stream = connection.getInputStream();
            response.resultObj = DataUtils.getBytesByInputStream(stream);
            stream.close();
            bee.setResponse(response);
        } catch (Exception e) {
            return response;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        return response;
    }
}
