/*
 * Stand-in: the obfuscated request class of the HTTP client that IdgApiClient and ServiceUtils
 * call. It hands on to okhttp3.Request.
 */
package b;

import java.net.URL;

import okhttp3.Request;

public final class x {
    public final Request request;

    x(Request request) {
        this.request = request;
    }

    /** Request.Builder */
    public static final class a_2 {
        private final Request.Builder builder = new Request.Builder();

        /** url */
        public a_2 a(URL url) {
            builder.url(url);
            return this;
        }

        /** method(method, body) */
        public a_2 a(String method, a0 body) {
            builder.method(method, body == null ? null : body.body);
            return this;
        }

        /** addHeader(name, value) */
        public a_2 a(String name, String value) {
            builder.addHeader(name, value);
            return this;
        }

        /** build */
        public x a() {
            return new x(builder.build());
        }
    }
}
