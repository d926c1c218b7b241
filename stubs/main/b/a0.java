/*
 * Stand-in: the obfuscated request body class of the HTTP client that IdgApiClient and
 * ServiceUtils call. It hands on to okhttp3.RequestBody.
 */
package b;

import okhttp3.RequestBody;

public class a0 {
    public final RequestBody body;

    a0(RequestBody body) {
        this.body = body;
    }

    /** RequestBody.create(contentType, content). */
    public static a0 a(s contentType, String content) {
        return new a0(RequestBody.create(contentType == null ? null : contentType.mediaType, content));
    }
}
