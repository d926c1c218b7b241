package com.telviren.idg.sdk.model;

/**
 * The card hashes sent with the customer information.
 */
public class ExtraInfoObject {
    private String hash_front;
    private String hash_rear;

    public void setHash_front(String hash_front) {
        this.hash_front = hash_front;
    }

    public void setHash_rear(String hash_rear) {
        this.hash_rear = hash_rear;
    }
}
