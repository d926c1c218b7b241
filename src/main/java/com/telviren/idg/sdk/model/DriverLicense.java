/*
 * Gson target for a driver licence OCR answer. Deserialisation fills the fields, and getters read
 * them. @SerializedName maps snake_case keys onto camelCase fields. Fields without it, such as
 * expire_warning, must match their key exactly.
 */
package com.telviren.idg.sdk.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * OCR result of a driver licence.
 */
public class DriverLicense {
    private String id;
    private String name;
    @SerializedName("birth_day")
    private String birthDay;
    private String gender;
    private String nationality;
    @SerializedName("recent_location")
    private String recentLocation;
    private String expire_warning;
    /**
     * Null, not empty, when the key is absent.
     */
    private List<String> warning_msg;
    /**
     * id_probs arrives as a string, unlike the float name, birth-day and location scores.
     */
    @SerializedName("id_probs")
    private String idProbs;
    @SerializedName("name_prob")
    private float nameProb;
    /**
     * The scores are primitive floats, so an absent key reads as 0.0 and cannot be told apart from
     * a real zero.
     */
    @SerializedName("birth_day_prob")
    private float birthDayProb;
    @SerializedName("recent_location_prob")
    private float recentLocationProb;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getBirthDay() {
        return birthDay;
    }

    public String getGender() {
        return gender;
    }

    public String getNationality() {
        return nationality;
    }

    public String getRecentLocation() {
        return recentLocation;
    }

    public String getExpire_warning() {
        return expire_warning;
    }

    public List<String> getWarning_msg() {
        return warning_msg;
    }

    public String getIdProbs() {
        return idProbs;
    }

    public float getNameProb() {
        return nameProb;
    }

    public float getBirthDayProb() {
        return birthDayProb;
    }

    public float getRecentLocationProb() {
        return recentLocationProb;
    }
}
