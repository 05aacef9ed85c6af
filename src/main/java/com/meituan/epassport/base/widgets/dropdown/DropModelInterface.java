package com.meituan.epassport.base.widgets.dropdown;

/**
 * An item of a drop-down list: the text it shows.
 */
public interface DropModelInterface {

    String getShowName();
}
