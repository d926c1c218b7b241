package com.telviren.idg.sdk.model;

import java.util.List;

/**
 * The envelope of every eKYC answer: message is "IDG-00000000" on success, an IDG error code
 * otherwise; object holds the answer of that call.
 */
public class BaseResultResponse<T> {
    private String message;
    private T object;
    private String server_version;
    private List<String> errors;

    public String getMessage() {
        return message;
    }

    public T getObject() {
        return object;
    }

    public String getServer_version() {
        return server_version;
    }

    public List<String> getErrors() {
        return errors;
    }
}
