/*
 * Holds the customer's card fields, the card hashes and the check outcomes. It is filled through
 * setters and turned into a JSONObject through Gson. The JSON keys are the field names exactly as
 * written, since no field is renamed.
 */
package com.telviren.idg.sdk.model;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The customer record built from the card and the check results, sent by add face. The host may
 * pass one in as the CUSTOMER_INFO extra.
 */
public class CustomerInformation {
    private String title;
    private String card_id;
    private String military_id;
    private String passport_id;
    private String driver_license_id;
    private String fullname;
    private String dob;
    private String gender;
    private String address;
    private String nationality;
    private String hometown;
    /**
     * Fields left null are left out of the JSON by Gson's default settings.
     */
    private String ipfs;
    /**
     * Written as a nested object with hash_front and hash_rear, or left out when null.
     */
    private ExtraInfoObject extra_info;
    private boolean ocrSuccess;
    private boolean compareSuccess;
    private boolean livenessSuccess;
    /**
     * The key reads markedSucess in the JSON too, since Gson takes the field name as it stands.
     */
    private boolean markedSucess;

    /**
     * Gson writes the object to a string, then org.json parses it back, so a failed parse surfaces
     * as JSONException. The four primitive booleans are always present and read false when not
     * set.
     */
    public JSONObject toJSON() throws JSONException {
        return new JSONObject(new Gson().toJson(this));
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCard_id(String card_id) {
        this.card_id = card_id;
    }

    public void setMilitary_id(String military_id) {
        this.military_id = military_id;
    }

    public void setPassport_id(String passport_id) {
        this.passport_id = passport_id;
    }

    public void setDriver_license_id(String driver_license_id) {
        this.driver_license_id = driver_license_id;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setNationality(String nationality) {
        this.nationality = nationality;
    }

    public void setHometown(String hometown) {
        this.hometown = hometown;
    }

    public void setIpfs(String ipfs) {
        this.ipfs = ipfs;
    }

    public void setExtra_info(ExtraInfoObject extra_info) {
        this.extra_info = extra_info;
    }

    public void setOcrSuccess(boolean ocrSuccess) {
        this.ocrSuccess = ocrSuccess;
    }

    public boolean isCompareSuccess() {
        return compareSuccess;
    }

    public void setCompareSuccess(boolean compareSuccess) {
        this.compareSuccess = compareSuccess;
    }

    public boolean isLivenessSuccess() {
        return livenessSuccess;
    }

    public void setLivenessSuccess(boolean livenessSuccess) {
        this.livenessSuccess = livenessSuccess;
    }

    public boolean isMarkedSucess() {
        return markedSucess;
    }

    public void setMarkedSucess(boolean markedSucess) {
        this.markedSucess = markedSucess;
    }
}
