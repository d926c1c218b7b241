package com.telviren.idg.sdk.model;

/**
 * Face compare answer: msg is MATCH or NOMATCH.
 */
public class CompareFaceObject {
    private String msg;

    public String getMsg() {
        return msg;
    }
}
