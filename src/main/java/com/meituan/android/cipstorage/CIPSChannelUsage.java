/*
 * Plain mutable holder of five usage totals, split into user, non-user, cache and public external.
 * toString prints them under short keys.
 */
package com.meituan.android.cipstorage;

public final class CIPSChannelUsage {

    public long userStorage;

    public long userCache;

    public long nonUserStorage;

    public long nonUserCache;

    public long publicExternalStorage;

    @Override
    public String toString() {
        return "us: " + userStorage + " uc: " + userCache + " ns: " + nonUserStorage + " nc: " + nonUserCache +
                " es: " + publicExternalStorage;
    }
}
