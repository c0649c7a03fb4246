// Stand-in for the Sigmob ad SDK's WindAdError (com.sigmob.windad, not served by any registry):
// the error a failed load reports.
package com.sigmob.windad;

public enum WindAdError {
    ERROR_AD_LOAD_FAIL_NO_AD(600100, "no ad");

    private final int errorCode;
    private final String message;

    WindAdError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
