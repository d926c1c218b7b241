package app.idg.ui;

/**
 * Server URLs for IdgApiClient. Blank means the built-in default. A value is used only once
 * SdkConfig.isSdkInitialized is set; every URL but addFileUrl gets "?challenge_code=" appended.
 */
public class ApiEndpoints {
    public static String postCodeUrl = "";
    public static String frontUrl = "";
    public static String idCardUrl = "";
    public static String compareUrl = "";
    public static String livenessUrl = "";
    public static String verifyUrl = "";
    public static String addFaceUrl = "";
    public static String maskUrl = "";
    public static String cardLivenessUrl = "";
    public static String addFileUrl = "";
}
