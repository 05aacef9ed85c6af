/*
 * Lets a type fill its own fields from an Android Parcel.
 */
package com.meituan.pos.holygrail.sdk.data;

import android.os.Parcel;

public interface ReadFromParcel {
    public void readFromParcel(Parcel source);
}
