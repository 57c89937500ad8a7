/*
 * Stand-in for the wrapper's request encryption (com.solsatra.android.wrapper.Crypto). The ad
 * request is posted as "enc=1&data=<encrypted>", split on '&' and '=', so the text must hold
 * neither: this stand-in writes the payload as unpadded URL-safe Base64, which the loopback ad
 * server (stubs/loopback/AdServer.java) reads back.
 */
package com.solsatra.android.wrapper;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public final class Crypto {
    private Crypto() {
    }

    public static String encrypt(String text) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }
}
