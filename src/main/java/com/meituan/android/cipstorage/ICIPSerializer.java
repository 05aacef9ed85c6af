package com.meituan.android.cipstorage;

/** Turns a value into the text kept in storage and back. */
public interface ICIPSerializer<T> {
    T deserializeFromString(String object);

    String serializeAsString(T object);
}
