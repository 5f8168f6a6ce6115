package net.zallanor.utils;

import java.security.MessageDigest;

public class MD5Utils {

    /**
     * Lower-case hex MD5 of the string's bytes in the default charset, "" on failure.
     */
    public static String getStringMD5(String content) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(content.getBytes());
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
