/*
 * Serialises a list of parts into multipart/form-data. Builder fixes a random UUID boundary and
 * requires at least one part, and Part.createFormData adds the Content-Disposition header. For
 * each part, writeTo emits a boundary line and the part's headers. It adds Content-Type and
 * Content-Length when the part body reports them, then a blank line and the body, and ends with a
 * closing boundary. contentLength runs the same writer into memory.
 */
package com.sankuai.meituan.retrofit2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** A multipart/form-data body made of parts, each with its own headers and body. */
public final class MultipartBody extends RequestBody {
    private static final byte[] CRLF = {'\r', '\n'};
    private static final byte[] DASHDASH = {'-', '-'};

    private final String boundary;
    private final List<Part> parts;

    private MultipartBody(String boundary, List<Part> parts) {
        this.boundary = boundary;
        this.parts = new ArrayList<>(parts);
    }

    public List<Part> parts() {
        return parts;
    }

    public String boundary() {
        return boundary;
    }

    @Override
    public String contentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public long contentLength() {
        // Measures by writing everything into a buffer, so a file part's bytes are read and held
        // in memory just to be counted; an IOException yields -1, the unknown length.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            writeTo(out);
        } catch (IOException e) {
            return -1;
        }
        return out.size();
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        // For one part with header X: y and body "hi" (text/plain, length 2) the output is --B
        // CRLF, X: y CRLF, Content-Type: text/plain CRLF, Content-Length: 2 CRLF, CRLF, hi CRLF,
        // then --B-- CRLF.
        byte[] boundaryBytes = boundary.getBytes("UTF-8");
        for (Part part : parts) {
            out.write(DASHDASH);
            out.write(boundaryBytes);
            out.write(CRLF);
            for (Header header : part.headers) {
                out.write((header.getName() + ": " + header.getValue()).getBytes("UTF-8"));
                out.write(CRLF);
            }
            if (part.body.contentType() != null) {
                out.write(("Content-Type: " + part.body.contentType()).getBytes("UTF-8"));
                out.write(CRLF);
            }
            long length = part.body.contentLength();
            // A negative length means unknown, so the header is left out rather than sent as -1.
            if (length >= 0) {
                out.write(("Content-Length: " + length).getBytes("UTF-8"));
                out.write(CRLF);
            }
            out.write(CRLF);
            part.body.writeTo(out);
            out.write(CRLF);
        }
        out.write(DASHDASH);
        out.write(boundaryBytes);
        out.write(DASHDASH);
        out.write(CRLF);
    }

    public static final class Part {
        private final List<Header> headers;
        private final RequestBody body;

        private Part(List<Header> headers, RequestBody body) {
            this.headers = headers;
            this.body = body;
        }

        public static Part create(List<Header> headers, RequestBody body) {
            if (body == null) {
                throw new NullPointerException("body == null");
            }
            // A null header list becomes an empty one; a given list is kept, not copied, so later
            // changes to it show up in the part.
            return new Part(headers == null ? new ArrayList<Header>() : headers, body);
        }

        public static Part createFormData(String name, String value) {
            return createFormData(name, null, RequestBodyBuilder.build(value.getBytes(), "text/plain; charset=UTF-8"));
        }

        public static Part createFormData(String name, String filename, RequestBody body) {
            if (name == null) {
                throw new NullPointerException("name == null");
            }
            // For name pic and filename a.jpg the header value becomes form-data; name="pic";
            // filename="a.jpg".
            StringBuilder disposition = new StringBuilder("form-data; name=\"").append(name).append('"');
            if (filename != null) {
                disposition.append("; filename=\"").append(filename).append('"');
            }
            List<Header> headers = new ArrayList<>();
            headers.add(new Header("Content-Disposition", disposition.toString()));
            return create(headers, body);
        }

        public List<Header> headers() {
            return headers;
        }

        public RequestBody body() {
            return body;
        }
    }

    public static final class Builder {
        /**
         * The boundary is chosen once per builder, so every body built from the same builder
         * shares it.
         */
        private final String boundary = UUID.randomUUID().toString();
        private final List<Part> parts = new ArrayList<>();

        public Builder addPart(Part part) {
            parts.add(part);
            return this;
        }

        public MultipartBody build() {
            if (parts.isEmpty()) {
                throw new IllegalStateException("Multipart body must have at least one part.");
            }
            return new MultipartBody(boundary, parts);
        }
    }
}
