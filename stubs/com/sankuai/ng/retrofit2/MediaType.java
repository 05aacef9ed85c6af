// Stand-in for the Sankuai NG retrofit fork's MediaType: a content type, parsed by okhttp3.MediaType.
package com.sankuai.ng.retrofit2;

public final class MediaType {
    private final String mediaType;

    private MediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    /** The media type, or null when the text is not one. */
    public static MediaType parse(String string) {
        return string != null && okhttp3.MediaType.parse(string) != null ? new MediaType(string) : null;
    }

    @Override
    public String toString() {
        return mediaType;
    }
}
