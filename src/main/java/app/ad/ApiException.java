/*
 * Checked exception whose only payload is the ErrorCode in field error.
 */
package app.ad;

public class ApiException extends Exception {

        public final ErrorCode error;

        public ApiException(ErrorCode e) {
            error = e;
        }
    }
