// Stand-in for the Titans adapter (com.dianping.titansadapter): facts about the web container.
package com.dianping.titansadapter;

public class TitansWebManager {
    /** The HTTP user agent of this runtime. */
    public static String ua() {
        return System.getProperty("http.agent", "");
    }
}
