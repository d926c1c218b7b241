/*
 * Gson target for a passport OCR answer. Unlike the other card models, it keeps birth_day and
 * birth_place under their JSON names, so the getter is getBirth_day, not getBirthDay. Only
 * id_probs and the scores are renamed.
 */
package com.telviren.idg.sdk.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * OCR result of a passport.
 */
public class Passport {
    private String id;
    private String passport_no;
    private String name;
    private String birth_day;
    private String gender;
    private String birth_place;
    private String nationality;
    private String expire_warning;
    private List<String> warning_msg;
    @SerializedName("id_probs")
    private String idProbs;
    @SerializedName("name_prob")
    private float nameProb;
    /**
     * The scores are primitive floats, so an absent key reads as 0.0.
     */
    @SerializedName("birth_day_prob")
    private float birthDayProb;

    public String getId() {
        return id;
    }

    public String getPassport_no() {
        return passport_no;
    }

    public String getName() {
        return name;
    }

    public String getBirth_day() {
        return birth_day;
    }

    public String getGender() {
        return gender;
    }

    public String getBirth_place() {
        return birth_place;
    }

    public String getNationality() {
        return nationality;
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
}
