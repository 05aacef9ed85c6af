/*
 * Runs one upload for a bee as a Runnable: prepare, start flying, upload through the given
 * uploader, then store the Response on the bee. Cancellation is checked between steps by throwing,
 * and the finally block ends the flight on every path.
 */
package com.dianping.bee;

import com.dianping.bee.uploaders.IDataUploader;
import com.dianping.bee.utils.ResponseUtils;

class UploadTask implements Runnable {
    private Bee bee;
    private IDataUploader dataReporter;

    public UploadTask(Bee bee, IDataUploader dataReporter) {
        this.bee = bee;
        this.dataReporter = dataReporter;
        bee.setUploadTask(this);

    }

    @Override
    public void run() {
        try {
            checkIfCancelled();

            if (bee.prepareFly()) {
                checkIfCancelled();

                bee.startFlying();
                checkIfCancelled();

                Response response = dataReporter.uploadDataSync(bee);
                checkIfCancelled();
                bee.setResponse(response);

            } else {
                Response response = ResponseUtils.errorResponse(-200);
                bee.setResponse(response);
            }
        } catch (Exception e) {
            // Cancellation maps to status -100, while a refused prepareFly gives -200.
            if (e instanceof CancelledException) {
                Response response = ResponseUtils.errorResponse(-100);
                bee.setResponse(response);
            } else if (bee.getResponse() == null) {
                Response response = ResponseUtils.errorResponse(400, e.getMessage());
                bee.setResponse(response);
            }
        } finally {
            bee.endFlying(true);
        }
    }

    public void checkIfCancelled() {
        if (bee.isCancelled()) {
            throw new CancelledException("Task has been cancelled.");
        }
    }
}
