/*
 * Checked exception whose public errorCode records why an SDK operation failed.
 */
package ad.spot;

/**
 * エラー通知用Exceptionクラス
 */
public class AdException extends Exception {
    /** エラーコード */
    public ErrorCode errorCode;

    public AdException(ErrorCode code) {
        errorCode = code;
    }
}
