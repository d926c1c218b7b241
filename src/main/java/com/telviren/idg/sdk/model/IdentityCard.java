/*
 * Gson target for identity or military card OCR answers, read through getters only. Keys with
 * @SerializedName map onto camelCase fields. The rest keep the JSON's own snake_case names.
 */
package com.telviren.idg.sdk.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * OCR result of an identity or military card.
 */
public class IdentityCard {
    private String id;
    private String name;
    @SerializedName("birth_day")
    private String birthDay;
    private String gender;
    private String nationality;
    @SerializedName("origin_location")
    private String originLocation;
    @SerializedName("recent_location")
    private String recentLocation;
    @SerializedName("issue_place")
    private String issuePlace;
    /**
     * Compared with TypeIdCardEnum codes, 1 for the old card and 2 for the chip card. An absent
     * key leaves 0, which matches neither.
     */
    @SerializedName("type_id")
    private int typeId;
    /**
     * Null, not empty, when the key is absent, because Gson leaves an unmatched field untouched.
     */
    private List<String> warning_msg;
    private String back_expire_warning;
    private String expire_warning;
    /**
     * id_probs is a string, while the other scores are floats that read 0.0 when missing.
     */
    @SerializedName("id_probs")
    private String idProbs;
    @SerializedName("name_prob")
    private float nameProb;
    @SerializedName("birth_day_prob")
    private float birthDayProb;
    @SerializedName("origin_location_prob")
    private float originLocationProb;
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

    public String getOriginLocation() {
        return originLocation;
    }

    public String getRecentLocation() {
        return recentLocation;
    }

    public String getIssuePlace() {
        return issuePlace;
    }

    public int getTypeId() {
        return typeId;
    }

    public List<String> getWarning_msg() {
        return warning_msg;
    }

    public String getBack_expire_warning() {
        return back_expire_warning;
    }

    public String getExpire_warning() {
        return expire_warning;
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

    public float getOriginLocationProb() {
        return originLocationProb;
    }

    public float getRecentLocationProb() {
        return recentLocationProb;
    }
}
