/*
 * Static form encoding of one query value in UTF-8, where, for example, a space becomes "+".
 */
package encoding;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Form-encodes a URL parameter value (UTF-8); null gives "".
 */
public final class UrlEncoder {
    private UrlEncoder() {
    }

    public static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this only rewraps the checked exception.
            throw new IllegalStateException(e);
        }
    }
}
