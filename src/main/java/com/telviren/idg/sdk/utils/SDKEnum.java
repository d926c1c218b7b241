/*
 * Groups the enums whose codes the SDK's settings and screens compare against. Each constant
 * carries a fixed int or string code, read through getValue, so callers compare codes, not
 * ordinals. Reordering the constants is harmless, but changing a code changes what gets matched.
 */
package com.telviren.idg.sdk.utils;

/**
 * The values the SDK's settings and screens compare against.
 */
public class SDKEnum {

    /**
     * Codes start at 1, so 0 matches no document type.
     */
    public enum DocumentTypeEnum {
        IDENTITY_CARD(1), PASSPORT(2), MILITARY_CARD(3), DRIVER_LICENSE(4);

        private final int value;

        DocumentTypeEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * The values match Camera.CameraInfo's facing constants.
     */
    public enum CameraTypeEnum {
        BACK(0), FRONT(1);

        private final int value;

        CameraTypeEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum VersionSDKEnum {
        STANDARD(1), ADVANCED(2);

        private final int value;

        VersionSDKEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum MultiFaceAuthenEnum {
        /**
         * The code equals the number of face angles asked for.
         */
        TWO_ANGLES(2), THREE_ANGLES(3);

        private final int value;

        MultiFaceAuthenEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum CameraEnum {
        CAMERA1(1), CAMERA2(2);

        private final int value;

        CameraEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum LanguageEnum {
        /**
         * The codes are the two-letter language tags vi and en.
         */
        VIETNAMESE("vi"), ENGLISH("en");

        private final String value;

        LanguageEnum(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum PostCodeEnum {
        /**
         * The codes equal JSON keys of the OCR models: issue_place and origin_location in
         * IdentityCard, birth_place in Passport.
         */
        ISSUE_PLACE("issue_place"), ORIGIN_LOCATION("origin_location"), RECENT_LOCATION("recent_location"), BIRTH_PLACE("birth_place");

        private final String value;

        PostCodeEnum(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum UIFragmentEnum {
        /**
         * Here the code also equals the ordinal, from INIT 0 to RESULT 4.
         */
        INIT(0), FRONT(1), REAR(2), PORTRAIT(3), RESULT(4);

        private final int value;

        UIFragmentEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * type_id of an identity card: the old card (CMT) or the chip card (CCCD).
     */
    public enum TypeIdCardEnum {
        /**
         * An absent type_id deserialises to 0, which matches neither constant.
         */
        CMT(1), CCCD(2);

        private final int value;

        TypeIdCardEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
