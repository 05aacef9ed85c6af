// Stand-in for the Dianping util library (com.dianping.util): remembers the url schema of the page last resumed.
package com.dianping.util;

public class SchemaHelper {
    private static volatile String resumedUrlSchema;

    public static void putUrlSchemaOnResume(String urlSchema) {
        resumedUrlSchema = urlSchema;
    }
}
