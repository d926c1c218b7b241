/*
 * Stand-in: the obfuscated multipart body of the HTTP client that IdgApiClient and ServiceUtils
 * call. It hands on to okhttp3.MultipartBody.
 */
package b;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;

public final class t extends a0 {
    /** multipart/form-data */
    public static final s f = new s(MultipartBody.FORM);

    t(MultipartBody body) {
        super(body);
    }

    /** MultipartBody.Part */
    public static final class b_2 {
        public final MultipartBody.Part part;

        b_2(MultipartBody.Part part) {
            this.part = part;
        }

        /** Part.createFormData(name, filename, body) */
        public static b_2 a(String name, String filename, a0 body) {
            return new b_2(MultipartBody.Part.createFormData(name, filename, body.body));
        }
    }

    /** MultipartBody.Builder; parts added to c_3 go in first, in order. */
    public static final class a_2 {
        public final List<b_2> c_3 = new ArrayList<>();
        private final MultipartBody.Builder builder;

        public a_2(String boundary) {
            builder = new MultipartBody.Builder(boundary);
        }

        /** setType */
        public a_2 a(s type) {
            builder.setType(type.mediaType);
            return this;
        }

        /** addFormDataPart(name, value) */
        public a_2 a(String name, String value) {
            c_3.add(new b_2(MultipartBody.Part.createFormData(name, value)));
            return this;
        }

        /** build */
        public t a() {
            for (b_2 part : c_3) {
                builder.addPart(part.part);
            }
            return new t(builder.build());
        }
    }
}
