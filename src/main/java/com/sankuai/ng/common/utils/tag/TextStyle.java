/*
 * Plain holder of one tag's settings, filled through setters with no validation and read by the
 * drawing span.
 */
package com.sankuai.ng.common.utils.tag;

/**
 * One tag drawn by StrokeBackgroundColorSpan: its text, the ${...} mark it replaces in a
 * template, and the colours (border, text, fill), corner radius, border width and relative size.
 */
public class TextStyle {
    /**
     * The placeholder text to look for in the template, e.g. "${price}".
     */
    private String mark;
    private String text;
    /**
     * Border colour; as an int field it defaults to 0, which as an Android colour is fully
     * transparent.
     */
    private int strikeColor;
    private int textColor;
    /**
     * Fill colour, likewise transparent until set.
     */
    private int bgColor;
    private int radius;
    /**
     * Border width; the default 0 means no visible border.
     */
    private int strikeWidth;
    /**
     * Starts at 1f, unlike the int fields, so a style with no size set keeps the size of the text
     * around it.
     */
    private float relativeSize = 1f;

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getStrikeColor() {
        return strikeColor;
    }

    public void setStrikeColor(int strikeColor) {
        this.strikeColor = strikeColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public int getStrikeWidth() {
        return strikeWidth;
    }

    public void setStrikeWidth(int strikeWidth) {
        this.strikeWidth = strikeWidth;
    }

    public float getRelativeSize() {
        return relativeSize;
    }

    public void setRelativeSize(float relativeSize) {
        this.relativeSize = relativeSize;
    }
}
