/*
 * Edits a text that has an EmojiInputFilter and checks that the filter keeps plain characters and
 * the underline span's position while it drops the emoji.
 */
package com.sankuai.ng.common.utils;

import android.text.InputFilter;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.UnderlineSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class EmojiInputFilterTest {

    @Test
    public void typedTextIsKeptWithItsSpansAndEmojiAreDropped() {
        SpannableStringBuilder text = new SpannableStringBuilder();
        text.setFilters(new InputFilter[]{new EmojiInputFilter()});

        // A word being composed carries a span, as an input method's composing text does.
        SpannableString composing = new SpannableString("张三");
        UnderlineSpan underline = new UnderlineSpan();
        composing.setSpan(underline, 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The text is now 张三 with the span over 0..2; the next line inserts 先生, source indices
        // 1..3 of x先生y, at index 2.
        text.append(composing);
        // Only the range 1..3 of the source is inserted.
        text.replace(2, 2, "x先生y", 1, 3);
        text.append("\uD83D\uDE00好");

        assertEquals("张三先生好", text.toString());
        // Start 0 shows that the later filtered edits neither dropped nor moved the span.
        assertEquals(0, text.getSpanStart(underline));
    }
}
