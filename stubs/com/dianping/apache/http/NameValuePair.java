// Stand-in for the Dianping copy of Apache HttpCore (com.dianping.apache.http): a name/value pair (a header or form field).
package com.dianping.apache.http;

public interface NameValuePair {
    String getName();

    String getValue();
}
