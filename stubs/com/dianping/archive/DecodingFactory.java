// Stand-in for the Dianping archive library (com.dianping.archive): makes model instances (by 16-bit type hash) and arrays.
package com.dianping.archive;

public interface DecodingFactory<T> {
    T[] createArray(int size);

    /** Returns null when the archived type is not one this factory makes. */
    T createInstance(int type);
}
