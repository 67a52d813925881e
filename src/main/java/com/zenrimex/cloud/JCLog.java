/*
 * Writes SDK log lines through the engine, marking each with its level: 0 for info and 1 for
 * error.
 */
package com.zenrimex.cloud;

import java.util.Locale;

/**
 * SDK log lines, written through MtcEngine.log: "[tag] message", the message formatted with
 * String.format when arguments are given.
 */
class JCLog {

    static void info(String tag, String format, Object... args) {
        write(0, tag, format, args);
    }

    static void error(String tag, String format, Object... args) {
        write(1, tag, format, args);
    }

    private static void write(int type, String tag, String format, Object... args) {
        JCParam.Log param = new JCParam.Log();
        param.type = type;
        String message = format;
        // A pattern that does not fit its arguments falls back to the raw format text instead of
        // throwing; e.g. info(tag, "%d", "x") logs "[tag] %d".
        if (args != null && args.length > 0) {
            try {
                message = String.format(Locale.getDefault(), format, args);
            } catch (RuntimeException e) {
                message = format;
            }
        }
        param.log = "[" + tag + "] " + message;
        MtcEngine.getInstance().log(param);
    }
}
