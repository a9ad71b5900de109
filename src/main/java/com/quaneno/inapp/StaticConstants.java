/*
 * Supplies a public key string kept as twelve segments and a 20-byte salt array. getPublicKey
 * joins the segments in index order. InApp.nativeStart reads the result and passes it to
 * InApp.start.
 */
package com.quaneno.inapp;

public class StaticConstants {

    /**
     * Protected, so other classes in this package can read the segments directly.
     */
    protected static final String[] BASE64_PUBLIC_KEY = {
            "aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa",
            "aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa",
            "aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa",
            "aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa",
            "aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa",
            "aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa",
            "aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa",
            "aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa",
            "aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa",
            "aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa",
            "aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa",
            "aaaaaaaaaaaaaaaaaa"
    };

    private static final byte[] SALT = new byte[]{
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };

    public static String getPublicKey() {
        return BASE64_PUBLIC_KEY[0] +
                BASE64_PUBLIC_KEY[1] +
                BASE64_PUBLIC_KEY[2] +
                BASE64_PUBLIC_KEY[3] +
                BASE64_PUBLIC_KEY[4] +
                BASE64_PUBLIC_KEY[5] +
                BASE64_PUBLIC_KEY[6] +
                BASE64_PUBLIC_KEY[7] +
                BASE64_PUBLIC_KEY[8] +
                BASE64_PUBLIC_KEY[9] +
                BASE64_PUBLIC_KEY[10] +
                BASE64_PUBLIC_KEY[11];
    }

    /**
     * Returns the same array instance on every call, so a change made by one caller is seen by
     * later callers.
     */
    public static byte[] getSALT() {
        return SALT;
    }
}
