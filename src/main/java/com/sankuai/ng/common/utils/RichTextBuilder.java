/*
 * Appends text pieces to one SpannableStringBuilder, attaching each given span to exactly the
 * range the piece occupies, and chains calls by returning itself.
 */
package com.sankuai.ng.common.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

/**
 * Builds styled text piece by piece; each piece may carry spans covering just that piece.
 */
public class RichTextBuilder {
    private final SpannableStringBuilder builder = new SpannableStringBuilder();

    public static RichTextBuilder from() {
        return new RichTextBuilder();
    }

    public RichTextBuilder append(CharSequence text, Object... spans) {
        if (text == null) {
            return this;
        }
        // The start is recorded before appending, so the span range runs from the old length to
        // the new one, e.g. "ab" then "cde" gives 2 to 5.
        int start = builder.length();
        builder.append(text);
        if (spans != null) {
            for (Object span : spans) {
                if (span != null) {
                    // The exclusive-exclusive flag stops text appended later from joining this
                    // span; a span object already set is moved to the new range.
                    builder.setSpan(span, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return this;
    }

    public SpannableStringBuilder build() {
        // Returns the live builder, not a copy, so later appends also change what was returned.
        return builder;
    }

    @Override
    public String toString() {
        return builder.toString();
    }
}
