/*
 * Adapter for a list of AudioBluetoothItem rows, with AUDIO_ITEM_TYPE as their item type.
 */
package com.dianping.horai.adapter.audiolist;

import com.dianping.horai.base.view.recycleview.BaseAdapter;

import java.util.ArrayList;

public class AudioListAdapter extends BaseAdapter<AudioBluetoothItem> {
    public static final int AUDIO_ITEM_TYPE=1;


    public AudioListAdapter(ArrayList<AudioBluetoothItem> data) {
        super(data);
    }
}
