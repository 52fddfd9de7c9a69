package app.ad;

public enum ErrorCode {
    UNKNOWN
}
