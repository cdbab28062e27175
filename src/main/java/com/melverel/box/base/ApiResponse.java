package com.melverel.box.base;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * Envelope of every movie-library answer: a success flag and, on failure, a code and a message.
 */
public class ApiResponse {
    @JSONField(name = "state")
    public boolean state;
    @JSONField(name = "errno")
    public int errno;
    @JSONField(name = "error")
    public String error = "";

    public boolean isSuccess() {
        return state;
    }

    public String getErrorMessage() {
        return error;
    }

    public String getMessage() {
        return error;
    }

    /** An unsuccessful answer carrying only a message, for requests that never got one. */
    public static <T extends ApiResponse> T failure(T response, String message) {
        response.state = false;
        response.error = message;
        return response;
    }
}
