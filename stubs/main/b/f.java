/*
 * Stand-in: the obfuscated certificate pinner of the HTTP client that IdgApiClient and
 * ServiceUtils call. It hands on to okhttp3.CertificatePinner.
 */
package b;

import java.util.Set;

import okhttp3.CertificatePinner;

public final class f {
    public final CertificatePinner pinner;

    /** The second argument (a chain cleaner) is not used; okhttp picks its own. */
    public f(Set<b_2> pins, Object chainCleaner) {
        CertificatePinner.Builder builder = new CertificatePinner.Builder();
        for (b_2 pin : pins) {
            builder.add(pin.host, pin.pin);
        }
        pinner = builder.build();
    }

    /** One pin: a host pattern and a "sha256/..." hash. */
    public static final class b_2 {
        public final String host;
        public final String pin;

        public b_2(String host, String pin) {
            this.host = host;
            this.pin = pin;
        }
    }
}
