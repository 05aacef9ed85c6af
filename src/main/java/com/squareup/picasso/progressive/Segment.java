package com.squareup.picasso.progressive;

/** A copy of the bytes read so far from one okio segment: data[0, size) are valid. */
public class Segment {

    public final byte[] data;
    public final int size;

    public Segment(byte[] data, int size) {
        this.data = data;
        this.size = size;
    }
}
