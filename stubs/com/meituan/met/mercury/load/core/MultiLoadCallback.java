// Stand-in for the dynamic resource loader's MultiLoadCallback: the result of loading several resources.
package com.meituan.met.mercury.load.core;

import java.util.List;

public interface MultiLoadCallback {
    void onSuccess(List<DDResource> resources);

    void onFail(Exception e);
}
