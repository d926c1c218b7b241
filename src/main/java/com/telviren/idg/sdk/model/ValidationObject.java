/*
 * Collects the check outcomes through setters only. With no getters, its values can be read only
 * by reflection, under the field names as spelled, sampe included.
 */
package com.telviren.idg.sdk.model;

/**
 * The check results returned to the host as VALIDATION_RESULT.
 */
public class ValidationObject {
    /**
     * Every flag is a primitive boolean, so a check that was never set reads false rather than
     * missing.
     */
    private boolean expire_card;
    private boolean liveness_card;
    private boolean liveness_face;
    private boolean masked_face;
    private boolean number_card_valid;
    private boolean sampe_type_card;
    private boolean show_ocr_success;
    private boolean show_sampe_type;
    /**
     * The only non-boolean field; it stays null until set.
     */
    private String version_server;

    public void setExpire_card(boolean expire_card) {
        this.expire_card = expire_card;
    }

    public void setLiveness_card(boolean liveness_card) {
        this.liveness_card = liveness_card;
    }

    public void setLiveness_face(boolean liveness_face) {
        this.liveness_face = liveness_face;
    }

    public void setMasked_face(boolean masked_face) {
        this.masked_face = masked_face;
    }

    public void setNumber_card_valid(boolean number_card_valid) {
        this.number_card_valid = number_card_valid;
    }

    public void setSampe_type_card(boolean sampe_type_card) {
        this.sampe_type_card = sampe_type_card;
    }

    public void setShow_ocr_success(boolean show_ocr_success) {
        this.show_ocr_success = show_ocr_success;
    }

    public void setShow_sampe_type(boolean show_sampe_type) {
        this.show_sampe_type = show_sampe_type;
    }

    public void setVersion_server(String version_server) {
        this.version_server = version_server;
    }
}
