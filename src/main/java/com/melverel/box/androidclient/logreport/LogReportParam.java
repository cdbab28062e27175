package com.melverel.box.androidclient.logreport;

import java.io.Serializable;

/**
 * What a log report broadcast asks for (extra "param_logreport"): the kind of problem and a short
 * note; LogReportTask sends them with the log files.
 */
public class LogReportParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String type;
    private final String message;

    public LogReportParam(String type, String message) {
        this.type = type;
        this.message = message;
    }

    public String getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "LogReportParam{type=" + type + ", message=" + message + "}";
    }
}
