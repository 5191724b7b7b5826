package com.torbedor.iReader.thirdplatform.oauth2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Percent-encoding of OAuth parameters (RFC 3986): only letters, digits and "-._~" stay as they
 * are; a space becomes "%20".
 */
public class PercentEncoder {

    public static String encode(String s) {
        if (s == null) {
            return "";
        }
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
