/*
 * Builds a styled SpannableStringBuilder from a list of TextStyle tags, drawing each tag's text
 * with a StrokeBackgroundColorSpan. With no template, every tag is appended in list order. With a
 * template, literal text is copied, and each ${...} placeholder is replaced by the tag whose mark
 * equals it, or by all tags for ${ALL}. Tags are padded so each has a space before it and one
 * after; for example, "Hi ${VIP}!" with VIP text "V" yields "Hi V !".
 */
package com.sankuai.ng.common.utils.tag;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.sankuai.ng.common.utils.RichTextBuilder;
import com.sankuai.ng.common.utils.StrokeBackgroundColorSpan;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TagSpannableBuilder {

    /**
     * Non-greedy, so "${A}x${B}" gives two marks rather than one spanning both; the matched mark
     * includes "${" and "}".
     */
    private final static String PLACE_HOLDER_MARK_PATTERN = "\\$\\{.+?\\}";
    private final static String PLACE_HOLDER_MARK_ALL = "${ALL}";

    private String mStringTemplate;
    private List<TextStyle> mTextStyleList;

    private TagSpannableBuilder(List<TextStyle> textStyleList) {
        mTextStyleList = textStyleList;
    }

    private TagSpannableBuilder(List<TextStyle> textStyleList, String textTemplate) {
        mTextStyleList = textStyleList;
        mStringTemplate = textTemplate;
    }

    public static TagSpannableBuilder create(List<TextStyle> reasonsText) {
        return new TagSpannableBuilder(reasonsText);
    }

    public static TagSpannableBuilder create(List<TextStyle> reasonsText, String template) {
        return new TagSpannableBuilder(reasonsText, template);
    }

    /**
     * Compares the full matched text, so TextStyle marks must include the "${" and "}" delimiters.
     * On duplicates the first match wins, and null means no tag has that mark.
     */
    private TextStyle getByMark(String mark) {
        for (TextStyle s : mTextStyleList) {
            if (TextUtils.equals(mark, s.getMark())) {
                return s;
            }
        }
        return null;
    }

    /**
     * Adds a leading space unless the builder already ends with one, and always adds a trailing
     * space, so neighbouring tags share one space. Two tags "A" and "B" on an empty builder give "
     * A B ".
     */
    private RichTextBuilder buildAll(RichTextBuilder builder) {
        for (TextStyle s : mTextStyleList) {
            if (!builder.toString().endsWith(" ")) {
                builder.append(" ");
            }
            builder.append(s.getText(), new StrokeBackgroundColorSpan(s));
            builder.append(" ");
        }
        return builder;
    }

    public SpannableStringBuilder build() {
        RichTextBuilder richBuilder = RichTextBuilder.from();

        // A null or empty template falls back to appending every tag.
        if (TextUtils.isEmpty(mStringTemplate)) {
            return buildAll(richBuilder).build();
        }

        Pattern pattern = Pattern.compile(PLACE_HOLDER_MARK_PATTERN);
        Matcher matcher = pattern.matcher(mStringTemplate);

        int last = 0;

        // Walks placeholders left to right; a mark with no matching TextStyle is dropped,
        // producing neither text nor spaces.
        while (matcher.find()) {
            String mark = matcher.group();
            int start = matcher.start();
            int end = matcher.end();

            if (start > last) {
                richBuilder.append(mStringTemplate.substring(last, start));
            }

            TextStyle ts = getByMark(mark);

            // ${ALL} is tested after the lookup and wins even if a tag is registered with that
            // exact mark.
            if (TextUtils.equals(mark, PLACE_HOLDER_MARK_ALL)) {
                // 拼接所有标签
                richBuilder = buildAll(richBuilder);
            } else if (ts != null) {
                if (!richBuilder.toString().endsWith(" ")) {
                    richBuilder.append(" ");
                }
                richBuilder.append(ts.getText(), new StrokeBackgroundColorSpan(ts));
                richBuilder.append(" ");
            }


            last = end;
        }

        // Copies any literal text that follows the last placeholder.
        if (last < mStringTemplate.length()) {
            // 无标识文字部分拼接
            richBuilder.append(mStringTemplate.substring(last));
        }

        return richBuilder.build();
    }


}
