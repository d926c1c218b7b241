/*
 * Sends ID-card data to a remote gateway over HTTPS and returns the reply. uploadImageForHash
 * saves a bitmap as a temporary file, posts it as a multipart form and takes a hash string from
 * the JSON reply. addFace posts customer information as a JSON body and returns the raw reply
 * text. Both build a new OkHttpClient for each call, with a certificate pin and fixed timeouts,
 * and send the same auth headers plus a device header built from SdkConfig.platform and the
 * Android ID. Calls block on execute(), so they must run off the main thread, and any failure is
 * rethrown unchanged through sneakyThrow.
 */
package app.idcard.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.util.Log;

import app.idg.ui.SdkConfig;

import app.common.image.ImageFileUtils;

import com.telviren.idg.sdk.model.CustomerInformation;

import java.io.File;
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
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceUtils {
    /**
     * Content type of the JSON body that addFace sends.
     */
    public static final MediaType JSON_MEDIA_TYPE
            = MediaType.parse("application/json; charset=utf-8");

    /**
     * Returns the hash the file service assigns to the uploaded image. It returns an empty string
     * when the image is null or recycled, when the reply has no body, or when the reply JSON lacks
     * object.hash. Network and I/O failures propagate to the caller instead.
     */
    public static String uploadImageForHash(Context context, Bitmap image, String authorization, String tokenId, String tokenKey){
        try {
            long start = System.currentTimeMillis();
            String hash = "";
            String imageName = "img_temp";
            // Sent as the mac-address header, though it holds no hardware address: platform
            // ANDROID and Android ID 9f2c give ANDROID-9f2c.
            String macAddress = SdkConfig.platform + "-" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (image != null && ! image.isRecycled()){
                // Each thread saves to a file of its own, so calls made at the same time do not
                // overwrite each other's image.
                String tempName = imageName + "_" + Thread.currentThread().getId();
                // The request streams the saved file, not the bitmap, so the save must finish
                // before the body is built.
                ImageFileUtils.saveBitmap(image, tempName);
                String imageFilePath = ImageFileUtils.getFilePath(tempName);
                File file = new File(imageFilePath);
                String lastHashPin = "sha256/AxKqc1KojuWgLiQX2SMep8hASsxhL/2mrMBcEtvbk1Q=";

                // A single pin string is bound to gateway.example. Both methods build these pins
                // separately, so change them together.
                CertificatePinner.Builder pins = new CertificatePinner.Builder();
                for (String pin : new String[]{lastHashPin}) {
                    pins.add("gateway.example", pin);
                }
                CertificatePinner lastCertificatePinner = pins.build();

                OkHttpClient client = new OkHttpClient();
                OkHttpClient.Builder clientBuilder = client.newBuilder();
                // callTimeout caps the whole call, connecting included, at 30 seconds.
                clientBuilder.certificatePinner(lastCertificatePinner).connectTimeout(40000, TimeUnit.MILLISECONDS).readTimeout(30000, TimeUnit.MILLISECONDS).writeTimeout(30000, TimeUnit.MILLISECONDS).callTimeout(30000, TimeUnit.MILLISECONDS);
                client = clientBuilder.build();

                // A random UUID serves as the multipart boundary, so each request gets a new one.
                MultipartBody.Builder requestBody = new MultipartBody.Builder(UUID.randomUUID().toString())
                        .setType(MultipartBody.FORM);
                // The part is always named img_temp.jpg, whichever per-thread file it was read
                // from.
                requestBody.addPart(
                        MultipartBody.Part.createFormData("file", imageName+".jpg",
                                RequestBody.create(MediaType.parse("image/jpg"), file))
                );
                MultipartBody multipartBody = requestBody
                        .addFormDataPart("title", "ocr front")
                        .addFormDataPart("description", "ocr front old type")
                        .build();

                URL url = new URL("https://gateway.example/file-service/v1/addFile");
                Request request = new Request.Builder()
                        .addHeader("Content-Type", "application/json")
                        .addHeader("Authorization", authorization)
                        .addHeader("Token-id", tokenId)
                        .addHeader("Token-key", tokenKey)
                        .addHeader("mac-address", macAddress)
                        .url(url)
                        .method("POST", multipartBody)
                        .build();

                // Blocks until the reply arrives. An IOException or timeout here leaves through
                // the outer catch, not the JSONException handler.
                Response response = client.newCall(request).execute();
                try {
                    if (response.body() != null) {
                        // The body can be read only once, so the text is kept for both logging and
                        // parsing.
                        String resDataJson = response.body().string();
                        Log.d("IDG_ServiceUtils","Check Log "+ resDataJson);

                        JSONObject jsonObject=new JSONObject(resDataJson);
                        // Expects a reply shaped like {"object":{"hash":"..."}}. A missing key
                        // makes getJSONObject or getString throw JSONException, which leaves hash
                        // empty.
                        if (jsonObject.getJSONObject("object") != null && jsonObject.getJSONObject("object").getString("hash") != null)
                            hash = jsonObject.getJSONObject("object").getString("hash");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d("IDG_ServiceUtils","hash " + imageName + " : " + hash);
                Log.d("IDG_ServiceUtils","time get hash : " + (System.currentTimeMillis() - start));
            }

            return hash;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns the reply body text as it comes, whatever the HTTP status, or an empty string when
     * there is no body.
     */
    public static String addFace(Context context, CustomerInformation customerInformation, String authorization, String tokenId, String tokenKey){
        try {
            long start = System.currentTimeMillis();

            String return_data = "";
            String macAddress = SdkConfig.platform + "-" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            String lastHashPin = "sha256/AxKqc1KojuWgLiQX2SMep8hASsxhL/2mrMBcEtvbk1Q=";

            CertificatePinner.Builder pins = new CertificatePinner.Builder();
            for (String pin : new String[]{lastHashPin}) {
                pins.add("gateway.example", pin);
            }
            CertificatePinner lastCertificatePinner = pins.build();

            OkHttpClient client = new OkHttpClient();
            OkHttpClient.Builder clientBuilder = client.newBuilder();
            clientBuilder.certificatePinner(lastCertificatePinner).connectTimeout(40000, TimeUnit.MILLISECONDS).readTimeout(30000, TimeUnit.MILLISECONDS).writeTimeout(30000, TimeUnit.MILLISECONDS).callTimeout(30000, TimeUnit.MILLISECONDS);
            client = clientBuilder.build();

            URL url = new URL("https://gateway.example/face-service/face/add");
            JSONObject json_obj = new JSONObject();
            // With org.json, putting null removes the key, so bbox and landmark are left out and
            // only customer_information is sent.
            json_obj.put("bbox", null);
            json_obj.put("landmark", null);
            // A null customerInformation throws here, and the exception is rethrown to the caller.
            json_obj.put("customer_information", customerInformation.toJSON());

            RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, json_obj.toString());

            Request request = new Request.Builder()
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Authorization", authorization)
                    .addHeader("Token-id", tokenId)
                    .addHeader("Token-key", tokenKey)
                    .addHeader("mac-address", macAddress)
                    .url(url)
                    .method("POST", requestBody)
                    .build();

            Response response = client.newCall(request).execute();
            ResponseBody responseBody = response.body();
            if(responseBody != null)
                return_data = responseBody.string();
            Log.d("IDG_ServiceUtils","result add face: " + return_data);

            Log.d("IDG_ServiceUtils","time add face: " + (System.currentTimeMillis() - start));
            return return_data;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because T is erased, the cast does nothing at run time and the original throwable
        // propagates unchanged. The caller's throw statement only satisfies the compiler, since
        // this line never returns.
        throw (T) thrown;
    }

}
