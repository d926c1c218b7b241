/*
 * Gson target for a liveness answer. The liveness, eye and blur values come as strings. The fake
 * and face-swap flags are primitive booleans that read false when absent.
 */
package com.telviren.idg.sdk.model;

/**
 * Card or face liveness answer.
 */
public class LivenessResult {
    private String liveness;
    private String liveness_msg;
    private String is_eye_open;
    private String blur_face;
    private boolean fake_liveness;
    private boolean face_swapping;

    public String getLiveness() {
        return liveness;
    }

    public String getLiveness_msg() {
        return liveness_msg;
    }

    public String getIs_eye_open() {
        return is_eye_open;
    }

    public String getBlur_face() {
        return blur_face;
    }

    public boolean isFake_liveness() {
        return fake_liveness;
    }

    public boolean isFace_swapping() {
        return face_swapping;
    }
}
