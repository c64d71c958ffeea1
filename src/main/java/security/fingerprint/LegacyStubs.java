/*
 * Holds one static method with an empty body, so calling it has no effect.
 */
package security.fingerprint;

public final class LegacyStubs {
    /** Does nothing. */
    public static void noop() {}
}
