// Stand-in for the SSO login SDK's connectivity receiver: logs network changes.
package com.meituan.ssologin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class NetworkReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("SsoNetworkReceiver", "network changed: " + (intent == null ? null : intent.getAction()));
    }
}
