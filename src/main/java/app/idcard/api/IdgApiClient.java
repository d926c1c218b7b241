/*
 * Sends each identity-check step to a remote HTTPS service as a blocking OkHttp POST and hands
 * back the response text. The static image fields hold server file hashes. uploadFrontImage clears
 * all cached state and then fills frontImage through uploadImageFile, and later calls such as
 * extractIdInfo, compareFaces and checkFaceLiveness read frontImage, backImage and faceImage from
 * those fields. Each call picks its endpoint from ApiEndpoints when the SDK is initialized and the
 * URL is set, and otherwise uses a built-in default. Most JSON bodies carry a client_session that
 * buildClientSession builds once and reuses until resetState clears it. Two helpers map server
 * error codes to localized messages.
 */
package app.idcard.api;

import app.ekyc.sdk.core.activity.BaseOcrActivity;
import app.idg.ui.ApiEndpoints;
import app.idg.ui.AppUtils;
import app.idg.ui.SdkConfig;

import app.common.image.ImageFileUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import com.telviren.idg.sdk.R;
import com.telviren.idg.sdk.model.CustomerInformation;
import com.telviren.idg.sdk.utils.SDKEnum;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.CertificatePinner;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class IdgApiClient {
    /**
     * Media type for every JSON request body; the multipart upload sets its own type on each part
     * instead.
     */
    public static final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");
    /**
     * Pin for the API host, read each time a client is built, so changing it affects only later
     * calls.
     */
    public static String certificatePin = "sha256/AxKqc1KojuWgLiQX2SMep8hASsxhL/2mrMBcEtvbk1Q=";
    /**
     * Cached session string shared by all calls; blank means buildClientSession must build a new
     * one, and resetState empties it.
     */
    public static String clientSession = "";
    /**
     * Server hash of the uploaded front image, set by uploadFrontImage and sent as img_front by
     * the OCR and compare calls; it stays empty until an upload returns a hash.
     */
    public static String frontImage = "";
    /**
     * Back image hash, sent only by extractIdInfo and only when non-empty; apart from resetState,
     * nothing in this class assigns it, so callers set it directly.
     */
    public static String backImage = "";
    /**
     * Face image hash read by compareFaces, compareFaceWith, checkFaceLiveness and verifyFace;
     * callers assign it, and resetState clears it.
     */
    public static String faceImage = "";
    /**
     * Posts a free-text address to the postcode matching endpoint and returns the body text. A
     * network failure or timeout throws IOException, and so does a configured URL that cannot be
     * parsed, through MalformedURLException.
     */
    public static String matchPostCode(String addr) throws IOException, JSONException {
        String resultPostCode = "";
        CertificatePinner.Builder pinnerBuilder = new CertificatePinner.Builder();
        for (String str : new String[]{"ekyc-api.example"}) {
            pinnerBuilder.add(str, certificatePin);
        }
        // A new pinned client is built on every call from the current certificatePin. Because that
        // field is public and mutable, a change takes effect on the next request. The connect
        // timeout is 40000 ms; the read, write and call timeouts are 30000 ms each.
        CertificatePinner certificatePinner = pinnerBuilder.build();
        OkHttpClient client = new OkHttpClient.Builder().certificatePinner(certificatePinner).connectTimeout(40000, TimeUnit.MILLISECONDS).readTimeout(30000, TimeUnit.MILLISECONDS).writeTimeout(30000, TimeUnit.MILLISECONDS).callTimeout(30000, TimeUnit.MILLISECONDS).build();

        URL urlPostCode;
        // Rule repeated for every endpoint: the configured URL is used only when the SDK is
        // initialized and that URL is not blank, otherwise the built-in default. The API key is
        // appended as the challenge_code value exactly as it is.
        if (SdkConfig.isSdkInitialized && !AppUtils.isBlank(ApiEndpoints.postCodeUrl)) {
            urlPostCode = new URL(ApiEndpoints.postCodeUrl + "?challenge_code="+SdkConfig.apiKey);
        }
        else{
            urlPostCode = new URL("https://ekyc-api.example/ai/v1/postcode/matching?challenge_code="+SdkConfig.apiKey);
        }

        JSONObject payload = new JSONObject();
        payload.put("addr", addr);
        // Returns the cached session if there is one, so every request between two resetState
        // calls reports the same session string.
        payload.put("client_session", buildClientSession());
        payload.put("token", "YOUR_API_TOKEN");

        RequestBody requestBody = RequestBody.create(jsonMediaType, payload.toString());
        // Header values are read from SdkConfig at call time, so a change in configuration applies
        // to the next request.
        Request request = new Request.Builder().url(urlPostCode).method("POST", requestBody).addHeader("Content-Type", "application/json").addHeader("Authorization", SdkConfig.authorization).addHeader("Token-id", SdkConfig.tokenId).addHeader("Token-key", SdkConfig.tokenKey).addHeader("mac-address", SdkConfig.deviceId).build();
        // execute() blocks until the response arrives or the 30 s call timeout ends, so this must
        // run off the Android main thread.
        Response response = client.newCall(request).execute();
        // The status code is not checked. The body is returned unparsed, and the result stays ""
        // only when there is no body.
        if (response.body() != null) {
            // string() reads the whole body and closes it, so the body can be read only once.
            resultPostCode = response.body().string();
        }

        return resultPostCode;
    }
    /**
     * Sends the cached front image hash with a caller-supplied type code, passed through
     * unchanged, to the front-side OCR endpoint. If no front upload has happened, img_front goes
     * out as an empty string.
     */
    public static String extractFrontInfo(int type) throws IOException, JSONException {
        String localResult = "";
        CertificatePinner.Builder pinnerBuilder = new CertificatePinner.Builder();
        for (String str : new String[]{"ekyc-api.example"}) {
            pinnerBuilder.add(str, certificatePin);

        }
        CertificatePinner certificatePinner = pinnerBuilder.build();
        OkHttpClient client = new OkHttpClient.Builder().certificatePinner(certificatePinner).connectTimeout(40000, TimeUnit.MILLISECONDS).readTimeout(30000, TimeUnit.MILLISECONDS).writeTimeout(30000, TimeUnit.MILLISECONDS).callTimeout(30000, TimeUnit.MILLISECONDS).build();

        URL frontUrl;
        if (SdkConfig.isSdkInitialized && !AppUtils.isBlank(ApiEndpoints.frontUrl)) {
            frontUrl = new URL(ApiEndpoints.frontUrl + "?challenge_code="+SdkConfig.apiKey);
        }
        else {
            frontUrl = new URL("https://ekyc-api.example/ai/v1/ocr/id/front?challenge_code="+SdkConfig.apiKey);
        }

        JSONObject payload = new JSONObject();
        payload.put("type", type);
        // img_front carries the server hash from the earlier upload, not image bytes.
        payload.put("img_front", frontImage);
        payload.put("client_session", buildClientSession());
        payload.put("token", "YOUR_API_TOKEN");

        RequestBody requestBody = RequestBody.create(jsonMediaType, payload.toString());
        Request request = new Request.Builder().url(frontUrl).method("POST", requestBody).addHeader("Content-Type", "application/json").addHeader("Authorization", SdkConfig.authorization).addHeader("Token-id", SdkConfig.tokenId).addHeader("Token-key", SdkConfig.tokenKey).addHeader("mac-address", SdkConfig.deviceId).build();
        Response response = client.newCall(request).execute();
        if (response.body() != null) {
            localResult = response.body().string();
        }

        return localResult;
    }

    /**
     * Builds the full ID OCR request from the cached image hashes and several SdkConfig flags, and
     * returns the body text.
     */
    public static String extractIdInfo() throws IOException, JSONException {
        String result = "";
        CertificatePinner.Builder pinnerBuilder = new CertificatePinner.Builder();
        for (String str : new String[]{"ekyc-api.example"}) {
            pinnerBuilder.add(str, certificatePin);
        }
        CertificatePinner certificatePinner = pinnerBuilder.build();
        OkHttpClient client = new OkHttpClient.Builder().certificatePinner(certificatePinner).connectTimeout(40000, TimeUnit.MILLISECONDS).readTimeout(30000, TimeUnit.MILLISECONDS).writeTimeout(30000, TimeUnit.MILLISECONDS).callTimeout(30000, TimeUnit.MILLISECONDS).build();

        URL urlInfo;
        if (SdkConfig.isSdkInitialized && !AppUtils.isBlank(ApiEndpoints.idCardUrl)) {
            urlInfo = new URL(ApiEndpoints.idCardUrl + "?challenge_code=" + SdkConfig.apiKey);
        }
        else {
            urlInfo = new URL("https://ekyc-api.example/ai/v1/ocr/id?challenge_code=" + SdkConfig.apiKey);
        }

        JSONObject payload = new JSONObject();
        // Maps the configured document type to the service's numeric type: passport 5, driver
        // license 6, military card 7. For any other document type no type key is added, so the
        // body has no type field.
        if (SdkConfig.documentType == SDKEnum.DocumentTypeEnum.PASSPORT.getValue()){
            payload.put("type", 5);
        } else if (SdkConfig.documentType == SDKEnum.DocumentTypeEnum.DRIVER_LICENSE.getValue()){
            payload.put("type", 6);
        } else if (SdkConfig.documentType == SDKEnum.DocumentTypeEnum.MILITARY_CARD.getValue()){
            payload.put("type", 7);
        }
        payload.put("img_front", frontImage);
        // The back image is optional: an empty hash, as after resetState, leaves out img_back.
        // backImage must not be null, because equals would then throw NullPointerException.
        if(!backImage.equals("")){
            payload.put("img_back", backImage);
        }
        // With help enabled, the first two crop values from BaseOcrActivity are joined with a
        // comma, so 12 and 40 give "12,40". This needs cropParams to hold at least two entries.
        // Otherwise an empty string is sent, so the key is always present.
        if(SdkConfig.enableHelp){
            payload.put("crop_param", BaseOcrActivity.cropParams[0] + "," + BaseOcrActivity.cropParams[1]);
        } else {
            payload.put("crop_param", "");
        }

        // Postcode validation is requested exactly when SdkConfig.isLoggedIn is true.
        payload.put("validate_postcode", SdkConfig.isLoggedIn);
        payload.put("client_session", buildClientSession());
        payload.put("token", "YOUR_API_TOKEN");
        RequestBody requestBody = RequestBody.create(jsonMediaType, payload.toString());
        Request request = new Request.Builder().url(urlInfo).method("POST", requestBody).addHeader("Content-Type", "application/json").addHeader("Authorization", SdkConfig.authorization).addHeader("Token-id", SdkConfig.tokenId).addHeader("Token-key", SdkConfig.tokenKey).addHeader("mac-address", SdkConfig.deviceId).build();
        Response response = client.newCall(request).execute();

        if (response.body() != null) {
            result = response.body().string();
        }

        return result;
    }

    /**
     * Compares the face on the card front with the captured face by sending both cached hashes to
     * the compare endpoint.
     */
    public static String compareFaces() throws IOException, JSONException {
        String result = "";
        CertificatePinner.Builder pinnerBuilder = new CertificatePinner.Builder();
        for (String str : new String[]{"ekyc-api.example"}) {
            pinnerBuilder.add(str, certificatePin);
        }
        CertificatePinner certificatePinner = pinnerBuilder.build();
        OkHttpClient client = new OkHttpClient.Builder().certificatePinner(certificatePinner).connectTimeout(40000, TimeUnit.MILLISECONDS).readTimeout(30000, TimeUnit.MILLISECONDS).writeTimeout(30000, TimeUnit.MILLISECONDS).callTimeout(30000, TimeUnit.MILLISECONDS).build();

        URL compareUrl;
        if (SdkConfig.isSdkInitialized && !AppUtils.isBlank(ApiEndpoints.compareUrl)) {
            compareUrl = new URL(ApiEndpoints.compareUrl + "?challenge_code=" + SdkConfig.apiKey);
        }
        else{
            compareUrl = new URL("https://ekyc-api.example/ai/v1/face/compare?challenge_code=" + SdkConfig.apiKey);
        }

        JSONObject payload = new JSONObject();
        payload.put("img_front", frontImage);
        payload.put("img_face", faceImage);
        payload.put("client_session", buildClientSession());
        payload.put("token", "YOUR_API_TOKEN");

        RequestBody requestBody = RequestBody.create(jsonMediaType, payload.toString());
        Request request = new Request.Builder().url(compareUrl).method("POST", requestBody).addHeader("Content-Type", "application/json").addHeader("Authorization", SdkConfig.authorization).addHeader("Token-id", SdkConfig.tokenId).addHeader("Token-key", SdkConfig.tokenKey).addHeader("mac-address", SdkConfig.deviceId).build();
        Response response = client.newCall(request).execute();
        if (response.body() != null) {
            result = response.body().string();
        }

        return result;
    }


    /**
     * Compares the cached face with a second face hash from the caller. It uses the same endpoint
     * as compareFaces, but sends img_face2 where compareFaces sends img_front.
     */
    public static String compareFaceWith(String faceImage2) throws IOException, JSONException {
        String result = "";
        CertificatePinner.Builder pinnerBuilder = new CertificatePinner.Builder();
        for (String str : new String[]{"ekyc-api.example"}) {
            pinnerBuilder.add(str, certificatePin);
        }
        CertificatePinner certificatePinner = pinnerBuilder.build();
        OkHttpClient client = new OkHttpClient.Builder().certificatePinner(certificatePinner).connectTimeout(40000, TimeUnit.MILLISECONDS).readTimeout(30000, TimeUnit.MILLISECONDS).writeTimeout(30000, TimeUnit.MILLISECONDS).callTimeout(30000, TimeUnit.MILLISECONDS).build();

        URL compareUrl;
        if (SdkConfig.isSdkInitialized && !AppUtils.isBlank(ApiEndpoints.compareUrl)) {
            compareUrl = new URL(ApiEndpoints.compareUrl + "?challenge_code=" + SdkConfig.apiKey);
        }
        else{
            compareUrl = new URL("https://ekyc-api.example/ai/v1/face/compare?challenge_code=" + SdkConfig.apiKey);
        }

        JSONObject payload = new JSONObject();
        payload.put("img_face2", faceImage2);
        // The cached field supplies img_face, and the parameter faceImage2 supplies the second
        // face.
        payload.put("img_face", IdgApiClient.faceImage);
        payload.put("client_session", buildClientSession());
        payload.put("token", "YOUR_API_TOKEN");

        RequestBody requestBody = RequestBody.create(jsonMediaType, payload.toString());
        Request request = new Request.Builder().url(compareUrl).method("POST", requestBody).addHeader("Content-Type", "application/json").addHeader("Authorization", SdkConfig.authorization).addHeader("Token-id", SdkConfig.tokenId).addHeader("Token-key", SdkConfig.tokenKey).addHeader("mac-address", SdkConfig.deviceId).build();
        Response response = client.newCall(request).execute();
        if (response.body() != null) {
            result = response.body().string();
        }

        return result;
    }

    /**
     * Liveness check on the cached face hash. Its body puts token before client_session, which
     * leaves the JSON content unchanged.
     */
    public static String checkFaceLiveness() throws IOException, JSONException {
        String result = "";
        CertificatePinner.Builder pinnerBuilder = new CertificatePinner.Builder();
        for (String str : new String[]{"ekyc-api.example"}) {
            pinnerBuilder.add(str, certificatePin);
        }
        CertificatePinner certificatePinner = pinnerBuilder.build();
        OkHttpClient client = new OkHttpClient.Builder().certificatePinner(certificatePinner).connectTimeout(40000, TimeUnit.MILLISECONDS).readTimeout(30000, TimeUnit.MILLISECONDS).writeTimeout(30000, TimeUnit.MILLISECONDS).callTimeout(30000, TimeUnit.MILLISECONDS).build();

        URL livenessUrl;
        if (SdkConfig.isSdkInitialized && !AppUtils.isBlank(ApiEndpoints.livenessUrl)) {
            livenessUrl = new URL(ApiEndpoints.livenessUrl + "?challenge_code=" + SdkConfig.apiKey);
        }
        else{
            livenessUrl = new URL("https://ekyc-api.example/ai/v1/face/liveness?challenge_code=" + SdkConfig.apiKey);
        }

        JSONObject payload = new JSONObject();
        payload.put("img", faceImage);
        payload.put("token", "YOUR_API_TOKEN");
        payload.put("client_session", buildClientSession());

        RequestBody requestBody = RequestBody.create(jsonMediaType, payload.toString());
        Request request = new Request.Builder().url(livenessUrl).method("POST", requestBody).addHeader("Content-Type", "application/json").addHeader("Authorization", SdkConfig.authorization).addHeader("Token-id", SdkConfig.tokenId).addHeader("Token-key", SdkConfig.tokenKey).addHeader("mac-address", SdkConfig.deviceId).build();
        Response response = client.newCall(request).execute();
        if (response.body() != null) {
            result = response.body().string();
        }

        return result;
    }

    /**
     * Face verification request to the face service. Its body has no client_session and no token,
     * only the face hash plus three SdkConfig values under the id_card, id_type and unit keys,
     * read at call time.
     */
    public static String verifyFace() throws IOException, JSONException {
        String result = "";
        CertificatePinner.Builder pinnerBuilder = new CertificatePinner.Builder();
        for (String str : new String[]{"ekyc-api.example"}) {
            pinnerBuilder.add(str, certificatePin);
        }
        CertificatePinner certificatePinner = pinnerBuilder.build();
        OkHttpClient client = new OkHttpClient.Builder().certificatePinner(certificatePinner).connectTimeout(40000, TimeUnit.MILLISECONDS).readTimeout(30000, TimeUnit.MILLISECONDS).writeTimeout(30000, TimeUnit.MILLISECONDS).callTimeout(30000, TimeUnit.MILLISECONDS).build();

        URL verifyUrl;
        if (SdkConfig.isSdkInitialized && !AppUtils.isBlank(ApiEndpoints.verifyUrl)) {
            verifyUrl = new URL(ApiEndpoints.verifyUrl + "?challenge_code=" + SdkConfig.apiKey);
        }
        else{
            verifyUrl = new URL("https://ekyc-api.example/face-service/face/verify?challenge_code=" + SdkConfig.apiKey);
        }

        JSONObject payload = new JSONObject();
        payload.put("img", faceImage);
        payload.put("id_card", SdkConfig.apiUrl);
        payload.put("id_type", SdkConfig.documentCode);
        payload.put("unit", SdkConfig.testLabel);

        RequestBody body = RequestBody.create(jsonMediaType, payload.toString());
        Request request = new Request.Builder().url(verifyUrl).method("POST", body).addHeader("Content-Type", "application/json").addHeader("Authorization", SdkConfig.authorization).addHeader("Token-id", SdkConfig.tokenId).addHeader("Token-key", SdkConfig.tokenKey).addHeader("mac-address", SdkConfig.deviceId).build();
        Response response = client.newCall(request).execute();
        if (response.body() != null) {
            result = response.body().string();
        }

        return result;
    }

    /**
     * Registers a customer record with the face service and returns the body text.
     */
    public static String addFace(CustomerInformation customerInfo) throws IOException, JSONException {
        String result = "";
        CertificatePinner.Builder pinnerBuilder = new CertificatePinner.Builder();
        for (String str : new String[]{"ekyc-api.example"}) {
            pinnerBuilder.add(str, certificatePin);
        }
        CertificatePinner certificatePinner = pinnerBuilder.build();
        OkHttpClient client = new OkHttpClient.Builder().certificatePinner(certificatePinner).connectTimeout(40000, TimeUnit.MILLISECONDS).readTimeout(30000, TimeUnit.MILLISECONDS).writeTimeout(30000, TimeUnit.MILLISECONDS).callTimeout(30000, TimeUnit.MILLISECONDS).build();

        URL addFaceUrl;
        if (SdkConfig.isSdkInitialized && !AppUtils.isBlank(ApiEndpoints.addFaceUrl)) {
            addFaceUrl = new URL(ApiEndpoints.addFaceUrl + "?challenge_code="+SdkConfig.apiKey);
        }
        else {
            addFaceUrl = new URL("https://ekyc-api.example/face-service/face/add?challenge_code="+SdkConfig.apiKey);
        }

        JSONObject payload = new JSONObject();
        // org.json's put removes the key when the value is null, so neither bbox nor landmark
        // appears in the sent body.
        payload.put("bbox", null);
        payload.put("landmark", null);
        // customerInfo must be non-null, or toJSON throws NullPointerException before any request
        // is made.
        payload.put("customer_information", customerInfo.toJSON());
        payload.put("unit", SdkConfig.testLabel);

        RequestBody requestBody = RequestBody.create(jsonMediaType, payload.toString());
        Request request = new Request.Builder().url(addFaceUrl).method("POST", requestBody).addHeader("Content-Type", "application/json").addHeader("Authorization", SdkConfig.authorization).addHeader("Token-id", SdkConfig.tokenId).addHeader("Token-key", SdkConfig.tokenKey).addHeader("mac-address", SdkConfig.deviceId).build();
        Response response = client.newCall(request).execute();
        if (response.body() != null) {
            result = response.body().string();
        }

        return result;
    }

    /**
     * Mask detection on an image hash passed by the caller, not on the cached face. face_bbox and
     * face_lmark are put as null, so org.json drops them and only img and client_session are sent.
     */
    public static String checkMaskedFace(String img) throws IOException, JSONException {
        String result = "";
        CertificatePinner.Builder pinnerBuilder = new CertificatePinner.Builder();
        for (String str : new String[]{"ekyc-api.example"}) {
            pinnerBuilder.add(str, certificatePin);
        }
        CertificatePinner certificatePinner = pinnerBuilder.build();
        OkHttpClient client = new OkHttpClient.Builder().certificatePinner(certificatePinner).connectTimeout(40000, TimeUnit.MILLISECONDS).readTimeout(30000, TimeUnit.MILLISECONDS).writeTimeout(30000, TimeUnit.MILLISECONDS).callTimeout(30000, TimeUnit.MILLISECONDS).build();

        URL maskUrl;
        if (SdkConfig.isSdkInitialized && !AppUtils.isBlank(ApiEndpoints.maskUrl)) {
            maskUrl = new URL(ApiEndpoints.maskUrl + "?challenge_code="+SdkConfig.apiKey);
        }
        else{
            maskUrl = new URL("https://ekyc-api.example/ai/v1/face/mask?challenge_code="+SdkConfig.apiKey);
        }

        JSONObject payload = new JSONObject();
        payload.put("face_bbox", null);
        payload.put( "face_lmark", null);
        payload.put("img", img);
        payload.put("client_session", buildClientSession());

        RequestBody body = RequestBody.create(jsonMediaType, payload.toString());
        Request request = new Request.Builder().url(maskUrl).method("POST", body).addHeader("Content-Type", "application/json").addHeader("Authorization", SdkConfig.authorization).addHeader("Token-id", SdkConfig.tokenId).addHeader("Token-key", SdkConfig.tokenKey).addHeader("mac-address", SdkConfig.deviceId).build();
        Response response = client.newCall(request).execute();
        if (response.body() != null) {
            result = response.body().string();
        }

        return result;
    }

    /**
     * Starts a new capture flow. It clears every cached hash and the session before uploading, so
     * any earlier back or face image is dropped and the next JSON request builds a fresh
     * client_session. It returns "" when the upload yields no hash.
     */
    public static String uploadFrontImage(Bitmap bitmap) throws IOException {
        // Must come before the upload; in the reverse order the new front hash would be wiped.
        resetState();
        frontImage = uploadImageFile(bitmap, "front");

        return frontImage;
    }

    /**
     * Card liveness check on an image hash passed by the caller, with the same crop_param rule as
     * extractIdInfo.
     */
    public static String checkCardLiveness(String img) throws IOException, JSONException {
        String resultLiveness = "";

        CertificatePinner.Builder pinnerBuilder = new CertificatePinner.Builder();
        for (String str : new String[]{"ekyc-api.example"}) {
            pinnerBuilder.add(str, certificatePin);
        }
        CertificatePinner certificatePinner = pinnerBuilder.build();
        OkHttpClient client = new OkHttpClient.Builder().certificatePinner(certificatePinner).connectTimeout(40000, TimeUnit.MILLISECONDS).readTimeout(30000, TimeUnit.MILLISECONDS).writeTimeout(30000, TimeUnit.MILLISECONDS).callTimeout(30000, TimeUnit.MILLISECONDS).build();

        URL livenessCardUrl;
        if (SdkConfig.isSdkInitialized && !AppUtils.isBlank(ApiEndpoints.cardLivenessUrl)) {
            livenessCardUrl = new URL(ApiEndpoints.cardLivenessUrl + "?challenge_code="+SdkConfig.apiKey);
        }
        else {
            livenessCardUrl = new URL("https://ekyc-api.example/ai/v1/card/liveness?challenge_code="+SdkConfig.apiKey);
        }

        JSONObject payload = new JSONObject();
        payload.put("img", img);
        payload.put("client_session", buildClientSession());
        if(SdkConfig.enableHelp){
            payload.put("crop_param", BaseOcrActivity.cropParams[0] + "," + BaseOcrActivity.cropParams[1]);
        } else {
            payload.put("crop_param", "");
        }

        RequestBody body = RequestBody.create(jsonMediaType, payload.toString());
        Request request = new Request.Builder().url(livenessCardUrl).method("POST", body).addHeader("Content-Type", "application/json").addHeader("Authorization", SdkConfig.authorization).addHeader("Token-id", SdkConfig.tokenId).addHeader("Token-key", SdkConfig.tokenKey).addHeader("mac-address", SdkConfig.deviceId).build();

        Response response = client.newCall(request).execute();
        if (response.body() != null) {
            resultLiveness = response.body().string();
        }

        return resultLiveness;
    }

    /**
     * Saves the bitmap to a file named by type, uploads that file as multipart, and returns the
     * "hash" from the response's "object". It returns "" for a null or recycled bitmap, for a
     * missing body, and for any JSON error. Network IOExceptions propagate.
     */
    public static String uploadImageFile(Bitmap bitmap, String type) throws IOException {
        String hash = "";

        // This check runs before any file or network work, so a null or recycled bitmap causes no
        // disk write and no request.
        if((bitmap == null) || (bitmap.isRecycled())) {
            return "";
        }
        // The path is looked up with the same type string used to save the bitmap, so both helpers
        // must agree on that name.
        ImageFileUtils.saveBitmap(bitmap, type);
        String imagePath = ImageFileUtils.getFilePath(type);
        File file = new File(imagePath);

        CertificatePinner.Builder pinnerBuilder = new CertificatePinner.Builder();
        for (String str : new String[]{"ekyc-api.example"}) {
            pinnerBuilder.add(str, certificatePin);
        }
        CertificatePinner certificatePinner = pinnerBuilder.build();
        OkHttpClient client = new OkHttpClient.Builder().certificatePinner(certificatePinner).connectTimeout(40000, TimeUnit.MILLISECONDS).readTimeout(30000, TimeUnit.MILLISECONDS).writeTimeout(30000, TimeUnit.MILLISECONDS).callTimeout(30000, TimeUnit.MILLISECONDS).build();

        // Each upload uses a random UUID as its multipart boundary.
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder(UUID.randomUUID().toString()).setType(MultipartBody.FORM);
        // The file part is named "file" with a filename of type plus ".jpg", for example
        // "front.jpg". The title and description parts are fixed strings for every type.
        multipartBuilder.addPart(MultipartBody.Part.createFormData("file", type + ".jpg", RequestBody.create(MediaType.parse("image/jpg"), file)));
        MultipartBody multipartBody = multipartBuilder
                .addFormDataPart("title", "ocr front")
                .addFormDataPart("description", "ocr front old type")
                .build();

        URL fileUrl;

        if(SdkConfig.isSdkInitialized && !AppUtils.isBlank(ApiEndpoints.addFileUrl)) {
            // Unlike the JSON endpoints, no challenge_code query is appended to the upload URL.
            fileUrl = new URL(ApiEndpoints.addFileUrl);
        }
        else {
            fileUrl = new URL("https://ekyc-api.example/file-service/v1/addFile");
        }

        Request request = new Request.Builder().url(fileUrl).addHeader("Authorization", SdkConfig.authorization).addHeader("Token-id", SdkConfig.tokenId).addHeader("Token-key", SdkConfig.tokenKey).addHeader("mac-address", SdkConfig.deviceId).method("POST", multipartBody).build();
        Response response = client.newCall(request).execute();
        try {
            if (response.body() != null) {
                String responseData = response.body().string();
                JSONObject jsonObject = new JSONObject(responseData);
                // getJSONObject and getString throw JSONException for a missing key instead of
                // returning null, so such responses end in the catch block with hash left empty. A
                // body of {"object":{"hash":"ab12"}} returns "ab12".
                if(jsonObject.getJSONObject("object") != null && jsonObject.getJSONObject("object").getString("hash") != null) {
                    hash = jsonObject.getJSONObject("object").getString("hash");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return hash;
    }

    /**
     * Maps a compare error code to a localized message: three codes count as connection failures,
     * and any other code gets the generic compare message. errorCode must not be null, because a
     * switch on a null String throws NullPointerException.
     */
    public static String getCompareErrorMessage(Context context, String errorCode){

        String errorMessage;
        switch (errorCode){
            case "IDG-00010004":
            case "IDG-00000050":
            case "IDG-00000500":
                errorMessage = context.getResources().getString(R.string.cannot_connect_server);
                break;
            default:
                errorMessage = context.getResources().getString(R.string.other_errors_compare);
                break;
        }
        return errorMessage;
    }

    /**
     * Same mapping for calls other than compare, but only two codes count as connection failures
     * here; IDG-00000500 gets the generic message. A null errorCode throws here as well.
     */
    public static String getErrorMessage(Context context, String errorCode){

        String errorMessage;
        switch (errorCode){
            case "IDG-00010004":
            case "IDG-00000050":
                errorMessage = context.getResources().getString(R.string.cannot_connect_server);
                break;
            default:
                errorMessage = context.getResources().getString(R.string.other_errors);
                break;
        }
        return errorMessage;
    }

    public static void resetState(){
        // reset cached images and client session
        frontImage = "";
        backImage = "";
        faceImage = "";
        clientSession = "";
    }
    /**
     * Builds the session string only when the cache is blank, stores it in clientSession, and
     * returns that same value until resetState empties it.
     */
    public static String buildClientSession(){

        if(!AppUtils.isBlank(clientSession)) {
            return clientSession;
        }
        try {
            String authorization = SdkConfig.authorization;
            String osVersion = String.valueOf(Build.VERSION.SDK_INT);
            // Removes brackets, listed punctuation and spaces from the model name, so "Pixel 7
            // (Pro)" becomes "Pixel7Pro"; hyphens and underscores are kept.
            String deviceName = Build.MODEL.replaceAll("[\\[\\]^/,'*:!><~@#$%+=?|\"\\\\() ]+","");
            String deviceType = SdkConfig.isTesting ? "Simulator" : "Device";
            String sdkVersion = "2.5.6.2";

            // Joins platform, cleaned model, SDK level, device type, SDK version string,
            // authorization value and the current time in milliseconds with underscores. The
            // timestamp makes each freshly built session differ from the one before it.
            clientSession = (SdkConfig.platform + "_" + deviceName + "_" + osVersion + "_" + deviceType + "_" + sdkVersion + "_" + authorization + "_" + String.valueOf(System.currentTimeMillis()));
        } catch (Exception e) {
            // On failure the stack trace is printed and clientSession keeps its blank value, so
            // the caller gets that blank value and the next call tries again.
            e.printStackTrace();
        }
        return clientSession;
    }
}
