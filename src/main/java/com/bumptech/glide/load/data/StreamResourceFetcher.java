/*
 * Supplies an Android raw resource as an InputStream for Glide's fetch step. loadData opens the
 * stream and keeps it, cleanup closes it, and getId keys the data by the resource id's decimal
 * string.
 */
package com.bumptech.glide.load.data;

import android.content.res.Resources;

import com.bumptech.glide.Priority;

import java.io.IOException;
import java.io.InputStream;

public class StreamResourceFetcher implements DataFetcher<InputStream> {
    private InputStream data;
    private final int resourceId;
    private final Resources resources;

    public StreamResourceFetcher(final Resources resources,final int resourceId) {
        this.resourceId = resourceId;
        this.resources = resources;
    }

    @Override public InputStream loadData(final Priority priority) {
        return this.data = this.resources.openRawResource(this.resourceId);
    }

    @Override
    public void cleanup() {
        // Null when loadData never opened a stream, leaving nothing to close.
        if (data != null) {
            try {
                data.close();
            } catch (IOException ex) {
                // Ignored.
            }
        }
    }

    @Override
    public String getId() {
        return String.valueOf(resourceId);
    }

    @Override
    public void cancel() {
        // Do nothing.
    }
}
