package com.sankuai.ng.common.utils;

import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;

import org.xml.sax.XMLReader;

public class HtmlUtils {
    /**
     * Mark the opening tag by placing a Strikethrough object on the Editable.
     *
     * @param text   编辑
     * @param mark   标记
     */
    private static void start(Editable text, Object mark) {
        int len = text.length();
        // A zero-length SPAN_MARK_MARK span at the current end records where the tag opened, and
        // it keeps that start as text is appended.
        text.setSpan(mark, len, len, Spannable.SPAN_MARK_MARK);
    }

    /**
     * Modify the specified Span after HTML parsing is finished.
     *
     * @param text 编辑
     * @param kind 标签类型
     * @param repl 替换字段
     */
    private static void end(Editable text, Class kind,
            Object repl) {
        int len = text.length();
        // Closes the most recent open mark, so nested tags are paired innermost first.
        Object obj = getLast(text, kind);
        if (obj != null) {
            setSpanFromMark(text, obj, repl);
        }
    }

    /**
     * 获得最后的标签
     *
     * @param text  编辑
     * @param kind 标签类型
     * @param <T> 标签泛型
     * @return 标签
     */
    private static <T> T getLast(Spanned text, Class<T> kind) {
        /*
         * This knows that the last returned object from getSpans()
         * will be the most recently added.
         */
        T[] objs = text.getSpans(0, text.length(), kind);
        if (objs.length == 0) {
            return null;
        } else {
            return objs[objs.length - 1];
        }
    }

    /**
     * 把原有标签替换成新的标签
     *
     * @param text
     *            文本
     * @param mark
     *            标记 原标签
     * @param replaces
     *            替换类型 替换标签
     */
    private static void setSpanFromMark(Spannable text, Object mark, Object... replaces) {
        int where = text.getSpanStart(mark);
        text.removeSpan(mark);
        int len = text.length();
        // A tag pair with no text between open and close gets no strikethrough span.
        if (where != len) {
            for (Object replace : replaces) {
                text.setSpan(replace, where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * Private marker type, so getLast only finds marks this class placed.
     */
    private static class Strikethrough {
    }

    /**
     * 将删除线标签转化成span
     *
     * @param htmlText
     * @return
     */
    public static Spanned fromHtml(String htmlText, Html.ImageGetter imageGetter) {
        // The tag handler turns s and strike pairs into StrikethroughSpan; htmlText must not be
        // null.
        return Html.fromHtml(htmlText.toString(), imageGetter, new Html.TagHandler() {

            @Override
            public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
                if (tag.equalsIgnoreCase("s") || tag.equalsIgnoreCase("strike")) {
                    if (opening) {
                        start(output, new Strikethrough());
                    } else {
                        end(output, Strikethrough.class, new StrikethroughSpan());
                    }
                }
            }
        });
    }
}
