/*
 * Turns a loosely typed image source into a string form, a Uri, or a Glide request from the
 * Picasso instance's request manager. The string and Uri helpers return null for any type they do
 * not handle. getDrawableTypeRequest always builds a request, choosing the load overload that
 * matches the source's runtime type.
 */
package com.squareup.picasso;

import android.content.Context;
import android.net.Uri;

import com.bumptech.glide.DrawableTypeRequest;

import java.io.File;

class PicassoUtil {

    static String getUriString(Object source) {
        if (source == null) {
            return null;
        }

        // Integer sources have no string form here and always yield null.
        if (source instanceof Integer) {
            Integer.toHexString((Integer) source);
            return null;
        }

        return getUriStringExceptInt(source);
    }

    static Uri getUri(Object source) {
        if (source == null)
            return null;
        if (source instanceof Uri) {
            return (Uri) source;
        }
        return null;
    }

    static String getUriStringExceptInt(Object source) {
        if (source == null)
            return null;
        else if (source instanceof String)
            return (String) source;
        else if (source instanceof Uri)
            return ((Uri) source).toString();
        else if (source instanceof File) {
            return ((File) source).getAbsolutePath();
        }

        return null;
    }

    @SuppressWarnings("unchecked")
    static DrawableTypeRequest getDrawableTypeRequest(Picasso picasso, Context context, Object source) {
        if (source == null) {
            return picasso.getGlideRequestManager(context).load((String)null);
        } else if (source instanceof String) {
            return picasso.getGlideRequestManager(context).load((String) source);
        } else if (source instanceof Uri) {
            return picasso.getGlideRequestManager(context).load((Uri) source);
        } else if (source instanceof File) {
            return picasso.getGlideRequestManager(context).load((File) source);
        } else if (source instanceof Integer) {
            return picasso.getGlideRequestManager(context).load((Integer) source);
        } else if (source instanceof byte[]) {
            return picasso.getGlideRequestManager(context).load((byte[]) source);
        }

        return picasso.getGlideRequestManager(context).load(source);
    }
}
