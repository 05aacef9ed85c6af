/*
 * Shares one RecyclerView view pool, which is null until resetPool replaces it with a new pool
 * keeping up to 50 views of type 1.
 */
package com.dianping.horai.utils;

import android.support.v7.widget.RecyclerView;

public class QueueItemPoolUtil {
    public static RecyclerView.RecycledViewPool recycledViewPool ;

    public static void resetPool(){
        recycledViewPool = new RecyclerView.RecycledViewPool() ;
        recycledViewPool.setMaxRecycledViews(1,50);
    }
}
