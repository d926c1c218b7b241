/*
 * Stand-in: the obfuscated client class of the HTTP client that IdgApiClient and ServiceUtils
 * call. It hands on to okhttp3.OkHttpClient.
 */
package b;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public final class u {
    public final OkHttpClient client;

    public u() {
        client = new OkHttpClient();
    }

    public u(b_2 builder) {
        client = builder.builder.build();
    }

    /** newCall */
    public w a(x request) {
        return new w(client.newCall(request.request));
    }

    /** OkHttpClient.Builder */
    public static final class b_2 {
        final OkHttpClient.Builder builder;

        public b_2(u client) {
            builder = client.client.newBuilder();
        }

        /** certificatePinner */
        public b_2 a(f pinner) {
            builder.certificatePinner(pinner.pinner);
            return this;
        }

        /** connectTimeout */
        public b_2 a(long timeout, TimeUnit unit) {
            builder.connectTimeout(timeout, unit);
            return this;
        }

        /** readTimeout */
        public b_2 b(long timeout, TimeUnit unit) {
            builder.readTimeout(timeout, unit);
            return this;
        }

        /** writeTimeout */
        public b_2 c(long timeout, TimeUnit unit) {
            builder.writeTimeout(timeout, unit);
            return this;
        }

        /** callTimeout */
        public b_2 d(long timeout, TimeUnit unit) {
            builder.callTimeout(timeout, unit);
            return this;
        }
    }
}
