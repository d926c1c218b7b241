package com.telviren.idg.sdk.model;

/**
 * Mask check answer: masked is "yes" or "no".
 */
public class MaskedObject {
    private String masked;

    public String getMasked() {
        return masked;
    }
}
