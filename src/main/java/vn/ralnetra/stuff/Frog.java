package vn.ralnetra.stuff;

import android.content.Context;

import java.security.MessageDigest;

public final class Frog {

    /**
     * The api_token that the media service asks for: the MD5 of the app's package name, in
     * lowercase hex.
     */
    public static String getApiToken(Context context) {
        try {
            // An MD5 digest is always 16 bytes, which makes the token 32 characters. Any exception
            // yields an empty token instead.
            byte[] digest = MessageDigest.getInstance("MD5").digest(context.getPackageName().getBytes("UTF-8"));
            StringBuilder token = new StringBuilder();
            for (byte b : digest) {
                // %02x keeps leading zeros, and a negative byte formats as its unsigned value: 10
                // gives "0a", -1 gives "ff".
                token.append(String.format("%02x", b));
            }
            return token.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
