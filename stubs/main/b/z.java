/*
 * Stand-in: the obfuscated file request body of the HTTP client that IdgApiClient and
 * ServiceUtils call. It hands on to okhttp3.RequestBody.create(MediaType, File).
 */
package b;

import java.io.File;

import okhttp3.RequestBody;

public final class z extends a0 {
    public z(s contentType, File file) {
        super(RequestBody.create(contentType == null ? null : contentType.mediaType, file));
    }
}
