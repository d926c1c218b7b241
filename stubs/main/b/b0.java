/*
 * Stand-in: the obfuscated response class of the HTTP client that IdgApiClient and ServiceUtils
 * call. It hands on to okhttp3.Response.
 */
package b;

import okhttp3.Response;

public final class b0 {
    /** the body, null when the response has none */
    public final d0 g;

    b0(Response response) {
        g = response.body() == null ? null : new d0(response.body());
    }
}
