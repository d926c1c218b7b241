/*
 * Stand-in: the obfuscated media type class of the HTTP client that IdgApiClient and ServiceUtils
 * call. It hands on to okhttp3.MediaType.
 */
package b;

import okhttp3.MediaType;

public final class s {
    public final MediaType mediaType;

    s(MediaType mediaType) {
        this.mediaType = mediaType;
    }

    /** MediaType.parse: null for a string that is no media type. */
    public static s b(String string) {
        MediaType parsed = MediaType.parse(string);
        return parsed == null ? null : new s(parsed);
    }
}
