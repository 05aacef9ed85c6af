/*
 * Prints each log call to standard output as one line: a timestamp at UTC+8, the level, the tag,
 * then the arguments in order. Every level passes the filter, so only calls with no arguments are
 * dropped.
 */
package com.sankuai.ng.common.log;

import com.sankuai.ng.commonutils.StringUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ConsoleLogger implements ILogger {

    private static final String LOG_SPEC = "|";

    private DateFormat mLogDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ", Locale.CHINA);

    public ConsoleLogger() {
        // Pins the zone so the trailing Z field prints +0800 on any host.
        mLogDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
    }

    @Override
    public void log(LogLevel logLevel, String tag, Object... args) {
        if (args == null || args.length == 0) {
            return;
        }

        if (!isTraceEnabled(logLevel)) {
            return;
        }

        // Example: tag "Net" with args ("ok", 200) builds "<time>|<level>|Net:ok 200 ", where the
        // level text comes from the level's toString().
        StringBuilder content = new StringBuilder();
        content.append(mLogDateFormat.format(new Date(System.currentTimeMillis())));
        content.append(LOG_SPEC);
                content.append(logLevel.toString());
        content.append(LOG_SPEC);
        content.append(tag);
        content.append(":");

        for (Object arg : args) {
            // Null arguments leave no placeholder; a Throwable starts a new line with its stack
            // trace and gets no trailing space.
            if (null == arg) {
                continue;
            }

            if (arg instanceof Throwable) {
                content.append("\n");
                content.append(StringUtils.getStackTraceString((Throwable) arg));
            } else {
                content.append(arg);
                content.append(" ");
            }
        }

        // println adds a second line break, so each entry is followed by an empty line.
        content.append("\n");
        System.out.println(content);
    }

    @Override
    public boolean isTraceEnabled(LogLevel logLevel) {
        return true;
    }
}
