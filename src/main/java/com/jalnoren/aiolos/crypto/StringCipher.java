package com.jalnoren.aiolos.crypto;

/**
 * Stand-in for the SDK's hider of its own strings (the server's path segment). It decodes
 * nothing: decrypt gives "", so the server's address is AiolosConfig.baseUrl alone.
 */
public class StringCipher {

    public static String decrypt(String hidden) {
        return "";
    }

    /** Joins a base address and a path segment with one "/". */
    public static String combine(String base, String segment) {
        if (segment == null || segment.isEmpty()) {
            return base;
        }
        return base.endsWith("/") ? base + segment : base + "/" + segment;
    }
}
