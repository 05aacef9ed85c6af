// Stand-in for the Dianping Shark push library (com.dianping.sharkpush): its background service; it does nothing.
package com.dianping.sharkpush;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class SharkPushService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
