/*
 * Pairs an error kind with a message, mapping the integer codes received in AR broadcasts to enum
 * values through a linear scan of the enum.
 */
package jp.obnotia.vamp.ar;

public final class ARError {
    private ErrorCode errorCode;

    private String message;

    public enum ErrorCode {
        NO_ERROR(0),
        CLOSE(1),
        OPEN_LINK(2),
        NETWORK_ERROR(3),
        INVALID_PARAMETER(4),
        CACHE_SERVICE_ERROR(5),
        PERMISSION_ERROR(6),
        UNKNOWN(10);

        private final int code;

        ErrorCode(int code) {
            this.code = code;
        }

        /**
         * The value that fromCode compares incoming integers against.
         */
        public final int getInt() {
            return code;
        }
    }

    public ARError(int code, String message) {
        this.errorCode = fromCode(code);
        this.message = message;
    }

    public ARError(ErrorCode code, String message) {
        this.errorCode = code;
        this.message = message;
    }

    private static ErrorCode fromCode(int code) {
        for (ErrorCode value : ErrorCode.values()) {
            if (value.getInt() == code) {
                return value;
            }
        }
        // Codes with no entry, such as 7 or 11, give null rather than UNKNOWN, which only matches
        // the code 10.
        return null;
    }

    public final ErrorCode getErrorCode() {
        return this.errorCode;
    }

    public final String getMessage() {
        return this.message;
    }
}
