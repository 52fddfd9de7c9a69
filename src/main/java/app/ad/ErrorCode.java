package app.ad;

/**
 * The SDK's error codes (ApiException, ErrorReporter); only UNKNOWN is named.
 */
public enum ErrorCode {
    UNKNOWN
}
