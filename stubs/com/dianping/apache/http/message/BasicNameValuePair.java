// Stand-in for the Dianping copy of Apache HttpCore (com.dianping.apache.http.message): a plain name/value pair.
package com.dianping.apache.http.message;

import com.dianping.apache.http.NameValuePair;

public class BasicNameValuePair implements NameValuePair {
    private final String name;
    private final String value;

    public BasicNameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
