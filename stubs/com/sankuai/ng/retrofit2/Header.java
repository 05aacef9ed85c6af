// Stand-in for the Sankuai NG retrofit fork's Header: one HTTP header as a name and a value.
package com.sankuai.ng.retrofit2;

public final class Header {
    private final String name;
    private final String value;

    public Header(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return name + ": " + value;
    }
}
