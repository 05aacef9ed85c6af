// Stand-in for the dynamic resource loader's load strategies.
package com.meituan.met.mercury.load.core;

public enum DDLoadStrategy {
    NET_ONLY,
    LOCAL_DOWNLOAD
}
