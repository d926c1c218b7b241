/*
 * Holds the SDK's settings and session state as public static fields that any code can read or
 * reassign and that last as long as the process. Defaults come from SDKEnum values and literals.
 * Nothing here resets them, so a value set in one flow remains for the next.
 */
package app.idg.ui;

import com.telviren.idg.sdk.utils.SDKEnum;

import java.util.ArrayList;
import java.util.List;

public class SdkConfig {

    public static String authorization = "";
    public static String tokenId = "";
    public static String tokenKey = "";
    public static String deviceId = "";

    public static String secretKey = "YOUR_SECRET_KEY";
    public static boolean enableFaceCheck = true;
    public static Integer cameraType = SDKEnum.CameraTypeEnum.FRONT.getValue();
    /**
     * The same threshold is held as a double and as a float; keep matchThresholdFloat equal when
     * changing it.
     */
    public static double matchThreshold = 0.93;
    public static float matchThresholdFloat = 0.93f;

    public static Integer documentType = SDKEnum.DocumentTypeEnum.IDENTITY_CARD.getValue();
    public static boolean showTutorial = false;
    public static boolean debugMode = false;
    public static boolean enableSound = true;
    /**
     * Forms the prefix of the mac-address header that ServiceUtils sends, as in ANDROID-<android
     * id>.
     */
    public static String platform = "ANDROID";
    public static boolean enableVideoGuide = true;
    public static boolean skipLivenessCheck = false;
    public static boolean enableAutoCrop = true;
    public static String apiUrl = "";
    public static String apiKey = "";
    public static String documentCode = "CARD_ID";
    public static boolean enableLogging = false;
    public static String imageFilePath = "";
    public static String videoFilePath = "";
    public static String lastError = "";
    public static boolean enableCameraPreview = true;
    public static int versionType = SDKEnum.VersionSDKEnum.STANDARD.getValue();
    public static int multiFaceAuthMode = SDKEnum.MultiFaceAuthenEnum.THREE_ANGLES.getValue();
    public static boolean isFaceVerified = false;
    public static boolean isCardScanned = false;
    public static boolean isLivenessPassed = false;
    public static int cameraApi = SDKEnum.CameraEnum.CAMERA2.getValue();
    public static boolean isRecording = false;
    public static boolean isSdkInitialized = false;
    public static String customerName = "";
    public static boolean isNfcEnabled = false;
    public static boolean enableSpoofCheck = true;
    /**
     * HelpDialogRunnable applies backgroundColor only when this is true.
     */
    public static boolean useCustomBackground = false;

    public static String sessionToken = "";
    public static String transactionId = "";

    public static int retryCount = 0;
    public static int captureCount = 0;

    /**
     * Read as an ARGB int. HelpDialogRunnable uses it only when it is negative, meaning an alpha
     * byte of 0x80 or more, so the default 0 is ignored.
     */
    public static int backgroundColor = 0;

    public static int jpegQuality = 85;
    public static int frameRate = 30;

    public static boolean enableHelp = true;

    public static String language = SDKEnum.LanguageEnum.VIETNAMESE.getValue();

    /**
     * Mutable and shared by the whole process, so entries added in one session stay until
     * something clears them.
     */
    public static ArrayList<String> capturedImages = new ArrayList<>();

    public static boolean isTesting = false;
    public static String testLabel = "test1";

    public static int errorCode = 0;

    public static boolean isLoggedIn = false;

    public static boolean isCompleted = false;

    /**
     * Trade mark height in dp, applied with the custom colours; jpegQuality gives its width.
     */
    public static int height = 30;

    /**
     * PostCodeEnum values whose places are looked up after OCR. Empty means no lookup.
     */
    public static List<String> postCodeTypes = new ArrayList<>();
    public static String customTitle = "";
    public static boolean showValidation = true;
    public static boolean livenessEnabled = true;
}
