/*
 * Wraps a download stream so each read reports running progress to the shared Progress listener
 * and, for JPEG data, passes copied bytes to a ProgressiveDecode. Data flows from the raw stream
 * through a forwarding source that counts and decodes, then a buffered source, then back out as an
 * InputStream. The four-argument wrap adds an ImageInputStream layer only when asked to.
 */
package com.squareup.picasso;

import android.text.TextUtils;

import com.bumptech.glide.load.resource.bitmap.ImageInputStream;
import com.squareup.picasso.model.RemoteConfig;
import com.squareup.picasso.progressive.OkioAdaptor;
import com.squareup.picasso.progressive.ProgressiveDecode;
import com.squareup.picasso.progressive.Segment;

import java.io.IOException;
import java.io.InputStream;

import okio.Buffer;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public class InputStreamWrapperImpl implements InputStreamWrapper {

    private static OkioAdaptor okioAdaptor = new OkioAdaptor();

    @Override
    public InputStream wrap(String key, long contentLength, InputStream stream) {
        // A null or empty key means no progress tracking or decoding, so the caller gets its own
        // stream back.
        if (TextUtils.isEmpty(key)) {
            return stream;
        }
        // Any failure while building the chain falls back to the unwrapped stream. This includes
        // errors from the listener's initial update inside source().
        try {
            return Okio.buffer(source(Okio.source(stream), key, contentLength)).inputStream();
        } catch (Throwable e) {
            return stream;
        }
    }

    @Override
    public InputStream wrap(String key, long contentLength, InputStream stream, int framCount) {
        if (framCount == 0) {
            return wrap(key, contentLength, stream);
        }
        // A nonzero frame count matters only when a remote config exists and its serverAlphaSwitch
        // is on. Otherwise the plain wrapper is returned.
        RemoteConfig remoteConfig = Picasso.getRemoteConfig();
        if (remoteConfig != null && remoteConfig.serverAlphaSwitch) {
            return new ImageInputStream(wrap(key, contentLength, stream), framCount);
        }
        return wrap(key, contentLength, stream);
    }

    private Source source(Source source, final String url, final long contentLength) {
        final ProgressiveDecode progressiveDecode = new ProgressiveDecode(url, contentLength);
        final Progress.ProgressListener progressListener = Progress.getInstance();
        // Reports zero bytes before any read, so listeners see the download start.
        progressListener.update(url, 0, contentLength, false);
        return new ForwardingSource(source) {
            long totalBytes = 0;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                // The running total skips the -1 end marker. For example, reads of 8192 and 4000
                // followed by -1 report 8192, 12192, and then 12192 with done set.
                long bytesRead = super.read(sink, byteCount);
                totalBytes += (bytesRead != -1 ? bytesRead : 0);
                progressListener.update(url, totalBytes, contentLength, bytesRead == -1);
                if (progressiveDecode != null && progressiveDecode.isJpeg()) {
                    Segment segment = null;
                    try {
                        // Copies the readable bytes of the sink's first segment. On
                        // OutOfMemoryError the decoder switches to its file mode and the copy is
                        // retried once; a second error escapes read.
                        segment = okioAdaptor.bufferToSegment(sink);
                    } catch (OutOfMemoryError e) { //jpeg倒退
                        progressiveDecode.setFileDecode();
                        segment = okioAdaptor.bufferToSegment(sink);
                    }
                    if (progressiveDecode != null && segment != null) {
                        progressiveDecode.decode(segment);
                    }
                }
                return bytesRead;
            }
        };
    }
}
