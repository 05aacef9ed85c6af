// Stand-in for the Meituan UUID SDK listener.
package com.meituan.uuid;

import android.content.Context;

public interface UUIDListener {
    void notify(Context context, String uuid);
}
