package app.ad;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;

import encoding.UrlEncoder;

/**
 * A URL query string whose parameters can be read and set; it keeps their order.
 */
public class QueryParams {
    private final LinkedHashMap<String, String> params = new LinkedHashMap<>();

    /** Parses the query; null or empty gives no parameters. */
    public QueryParams(String query) {
        if (query == null) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), pair.substring(eq + 1));
            } else if (!pair.isEmpty()) {
                params.put(pair, "");
            }
        }
    }

    /** Sets the parameter, replacing any value it had. */
    public void put(String name, String value) {
        params.put(name, UrlEncoder.encode(value));
    }

    public void put(String name, int value) {
        params.put(name, Integer.toString(value));
    }

    /** The parameter's decoded value; NoSuchElementException when the query doesn't hold it. */
    public String get(String name) {
        String value = params.get(name);
        if (value == null) {
            throw new NoSuchElementException(name);
        }
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(param.getKey()).append('=').append(param.getValue());
        }
        return sb.toString();
    }
}
