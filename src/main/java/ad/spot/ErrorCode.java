package ad.spot;

/**
 * The ad SDK's error codes: a bad request URL, a bad or
 * failed answer, an answer refusing access (HTTP 401/403), anything else.
 */
public enum ErrorCode {
    PARAM, RESPONSE, AUTHORITY, UNKNOWN
}
