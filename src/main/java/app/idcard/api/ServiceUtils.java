package app.idcard.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.util.Log;

import b.a0;
import b.b0;
import b.d0;
import b.f;
import b.s;
import b.t;
import b.u;
import b.w;
import b.x;
import b.z;

import app.idg.ui.SdkConfig;

import app.common.image.ImageFileUtils;

import com.telviren.idg.sdk.model.CustomerInformation;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceUtils {
    public static final s JSON_MEDIA_TYPE
            = s.b("application/json; charset=utf-8");

    /**
     * Uploads the bitmap as a multipart file and returns the "hash" field of the reply. Returns ""
     * when the image is null or recycled, because no request is sent then.
     */
    public static String uploadImageForHash(Context context, Bitmap image, String authorization, String tokenId, String tokenKey){
        try {
            long start = System.currentTimeMillis();
            // Stays "" unless the reply parses and carries object.hash.
            String hash = "";
            String imageName = "img_temp";
            // With the default platform this is "ANDROID-" followed by the device's ANDROID_ID. It
            // is not a hardware MAC address.
            String macAddress = SdkConfig.platform + "-" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (image != null && ! image.isRecycled()){
                // Each thread saves to a file of its own, so calls made at the same time do not
                // overwrite each other's image.
                String tempName = imageName + "_" + Thread.currentThread().getId();
                ImageFileUtils.saveBitmap(image, tempName);
                String imageFilePath = ImageFileUtils.getFilePath(tempName);
                File file = new File(imageFilePath);
                String lastHashPin = "sha256/AxKqc1KojuWgLiQX2SMep8hASsxhL/2mrMBcEtvbk1Q=";

                // A single pin string is bound to gateway.example. Both methods build this list
                // separately, so change them together.
                List<f.b_2> pins = new ArrayList<>();
                for (String pin : new String[]{lastHashPin}) {
                    pins.add(new f.b_2("gateway.example", pin));
                }
                f lastCertificatePinner = new f(new LinkedHashSet<f.b_2>(pins), null);

                // Each call builds its own client with identical settings, so a timeout change
                // must be made in both methods.
                u client = new u();
                u.b_2 clientBuilder = new u.b_2(client);
                clientBuilder.a(lastCertificatePinner).a(40000, TimeUnit.MILLISECONDS).b(30000, TimeUnit.MILLISECONDS).c(30000, TimeUnit.MILLISECONDS).d(30000, TimeUnit.MILLISECONDS);
                client = new u(clientBuilder);

                // A random UUID gives each request a fresh boundary string.
                t.a_2 requestBody = new t.a_2(UUID.randomUUID().toString())
                        .a(t.f);
                requestBody.c_3.add(
                        t.b_2.a("file", imageName+".jpg",
                                new z(s.b("image/jpg"), file))
                );
                t multipartBody = requestBody
                        .a("title", "ocr front")
                        .a("description", "ocr front old type")
                        .a();

                URL url = new URL("https://gateway.example/file-service/v1/addFile");
                x request_1 = new x.a_2()
                        .a("Content-Type", "application/json")
                        .a("Authorization", authorization)
                        .a("Token-id", tokenId)
                        .a("Token-key", tokenKey)
                        .a("mac-address", macAddress)
                        .a(url)
                        .a("POST", multipartBody)
                        .a();

                b0 response_1 = ((w) client.a(request_1)).a();
                try {
                    if (response_1.g != null) {
                        String resDataJson = response_1.g.l();
                        Log.d("IDG_ServiceUtils","Check Log "+ resDataJson);

                        JSONObject jsonObject=new JSONObject(resDataJson);
                        if (jsonObject.getJSONObject("object") != null && jsonObject.getJSONObject("object").getString("hash") != null)
                            hash = jsonObject.getJSONObject("object").getString("hash");
                    }
                } catch (JSONException e) {
                    // A malformed reply or a missing "object" or "hash" key ends up here and
                    // leaves hash as "". Network and I/O failures go to the outer catch instead.
                    e.printStackTrace();
                }
                Log.d("IDG_ServiceUtils","hash " + imageName + " : " + hash);
                Log.d("IDG_ServiceUtils","time get hash : " + (System.currentTimeMillis() - start));
            }

            return hash;
        } catch (Throwable thrown) {
            // Checked exceptions reach the caller unwrapped even though the method declares none.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Posts the customer information as JSON and returns the raw reply text, or "" when the reply
     * carries nothing.
     */
    public static String addFace(Context context, CustomerInformation customerInformation, String authorization, String tokenId, String tokenKey){
        try {
            long start = System.currentTimeMillis();

            String return_data = "";
            String macAddress = SdkConfig.platform + "-" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            String lastHashPin = "sha256/AxKqc1KojuWgLiQX2SMep8hASsxhL/2mrMBcEtvbk1Q=";

            List<f.b_2> pins = new ArrayList<>();
            for (String pin : new String[]{lastHashPin}) {
                pins.add(new f.b_2("gateway.example", pin));
            }
            f lastCertificatePinner = new f(new LinkedHashSet<f.b_2>(pins), null);

            u client = new u();
            u.b_2 clientBuilder = new u.b_2(client);
            clientBuilder.a(lastCertificatePinner).a(40000, TimeUnit.MILLISECONDS).b(30000, TimeUnit.MILLISECONDS).c(30000, TimeUnit.MILLISECONDS).d(30000, TimeUnit.MILLISECONDS);
            client = new u(clientBuilder);

            URL url = new URL("https://gateway.example/face-service/face/add");
            JSONObject json_obj = new JSONObject();
            // In org.json, put with a null value removes the key, so neither bbox nor landmark
            // appears in the body sent.
            json_obj.put("bbox", null);
            json_obj.put("landmark", null);
            json_obj.put("customer_information", customerInformation.toJSON());

            a0 requestBody = a0.a(JSON_MEDIA_TYPE, json_obj.toString());

            x request_1 = new x.a_2()
                    .a("Content-Type", "application/json")
                    .a("Authorization", authorization)
                    .a("Token-id", tokenId)
                    .a("Token-key", tokenKey)
                    .a("mac-address", macAddress)
                    .a(url)
                    .a("POST", requestBody)
                    .a();

            b0 response_1 = ((w) client.a(request_1)).a();
            d0 responseBody = response_1.g;
            if(responseBody != null)
                return_data = responseBody.l();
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
        // The cast is erased and does nothing at runtime, so the original exception propagates
        // unchanged and this method never returns normally.
        throw (T) thrown;
    }

}
