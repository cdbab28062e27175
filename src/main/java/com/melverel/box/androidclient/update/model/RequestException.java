package com.melverel.box.androidclient.update.model;

/**
 * 请求异常
 */
public class RequestException extends Exception {

    private int statusCode;


    public RequestException(String detailMessage) {
        super(detailMessage);
        statusCode = -1;
    }

    public RequestException(Exception e) {
        super(e);
        statusCode = -1;
    }

    public RequestException(String detailMessage, int statusCode) {
        super(detailMessage);
        this.statusCode = statusCode;
    }

    public RequestException(String detailMessage, Exception e) {
        super(detailMessage, e);
        statusCode = -1;
    }

    public RequestException(String detailMessage, Exception e, int statusCode) {
        super(detailMessage, e);
        this.statusCode = statusCode;
    }

    /**
     * Constructs a new {@code Exception} that includes the current stack trace.
     */
    public RequestException() {
        super();
        statusCode = -1;
    }

    /**
     * Constructs a new {@code Exception} with the current stack trace, the specified detail message
     * and the specified cause.
     * 
     * @param detailMessage the detail message for this exception.
     * @param throwable the cause of this exception.
     */
    public RequestException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
        statusCode = -1;
    }

    /**
     * Constructs a new {@code Exception} with the current stack trace and the specified cause.
     * 
     * @param throwable the cause of this exception.
     */
    public RequestException(Throwable throwable) {
        super(throwable);
        statusCode = -1;
    }

    public RequestException(int statusCode) {
        super();
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }
}
