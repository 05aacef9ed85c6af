package com.dianping.horai.printdecoder;

import java.io.IOException;
import java.io.StringReader;

import freemarker.template.Configuration;
import freemarker.template.Template;

/**
 * Turns the text of a ticket template (FreeMarker) into a Template that printing fills with data.
 */
public class PrintDecoder {

    private static Configuration configuration;

    public static synchronized void init() {
        if (configuration == null) {
            Configuration config = new Configuration(Configuration.VERSION_2_3_31);
            config.setDefaultEncoding("UTF-8");
            config.setNumberFormat("computer");
            configuration = config;
        }
    }

    public static Template getTemplate(String content) throws IOException {
        init();
        return new Template("print", new StringReader(content == null ? "" : content), configuration);
    }
}
