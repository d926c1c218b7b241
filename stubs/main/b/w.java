/*
 * Stand-in: the obfuscated call class of the HTTP client that IdgApiClient and ServiceUtils call.
 * It hands on to okhttp3.Call.
 */
package b;

import java.io.IOException;

import okhttp3.Call;

public final class w {
    private final Call call;

    w(Call call) {
        this.call = call;
    }

    /** execute; a timeout throws an InterruptedIOException. */
    public b0 a() throws IOException {
        return new b0(call.execute());
    }
}
