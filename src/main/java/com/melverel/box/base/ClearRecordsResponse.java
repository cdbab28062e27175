package com.melverel.box.base;

/**
 * Answer to clearing the watch history.
 */
public class ClearRecordsResponse extends ApiResponse {
}
