/*
 * Stand-in for the Xiaomi TV pay SDK's exception (com.xiaomi.mitv.exception.MitvCommonException).
 */
package com.xiaomi.mitv.exception;

public class MitvCommonException extends Exception {
    public MitvCommonException(String message) {
        super(message);
    }
}
