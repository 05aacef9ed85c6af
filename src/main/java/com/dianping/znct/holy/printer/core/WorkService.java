package com.dianping.znct.holy.printer.core;

import android.app.IntentService;

/**
 * Base of the printer's background service: requests are handled one at a time on a worker thread.
 */
public abstract class WorkService extends IntentService {

    public WorkService(String name) {
        super(name);
    }
}
