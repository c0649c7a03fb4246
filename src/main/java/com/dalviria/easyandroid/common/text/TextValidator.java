package com.dalviria.easyandroid.common.text;

import android.text.TextUtils;

public class TextValidator {
    /** Login passwords need at least 8 characters, as the login screen checks. */
    private static final int LPWD_MIN_LENGTH = 8;

    public static boolean isLpwdLengthValid(String password) {
        // A null password is invalid.
        return password != null && password.length() >= LPWD_MIN_LENGTH;
    }

    /**
     * A mainland mobile number: 11 digits starting with 1.
     */
    public static boolean isValidPhone(String phone) {
        // matches needs the whole string to fit, so 12 digits, spaces or a leading + fail.
        return !TextUtils.isEmpty(phone) && phone.matches("1\\d{10}");
    }
}
