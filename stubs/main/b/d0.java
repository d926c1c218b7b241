/*
 * Stand-in: the obfuscated response body class of the HTTP client that IdgApiClient and
 * ServiceUtils call. It hands on to okhttp3.ResponseBody.
 */
package b;

import java.io.IOException;

import okhttp3.ResponseBody;

public final class d0 {
    private final ResponseBody body;

    d0(ResponseBody body) {
        this.body = body;
    }

    /** string(): reads and closes the body. */
    public String l() throws IOException {
        return body.string();
    }
}
