/*
 * KNB web fragment that BaseWebActivity hosts; its onCreate only defers to the KNB base class.
 */
package com.dianping.edmobile.base.knb;

import android.os.Bundle;

import com.sankuai.meituan.android.knb.KNBWebFragment;

public class BaseWebFragment extends KNBWebFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
