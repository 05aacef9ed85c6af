/*
 * A minimal drop-down item whose display text is the name given to its constructor.
 */
package com.meituan.epassport.base.widgets.dropdown;

public class BaseDropModel implements DropModelInterface {

    private String name;

    public BaseDropModel( String name ) {
        this.name = name;
    }

    @Override
    public String getShowName() {
        return name;
    }
}
