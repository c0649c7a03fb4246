// Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin, play-services-auth is not
// served by any registry). Google Play services is not part of this build, so the account chooser
// answers as a user who cancels: the result of the sign-in intent reads as a failed task with
// ApiException 12501. Only a test's own call setSignInAccount(account) stands for a user who picks
// that account: a sign-in result that carries an Intent then gives it (null clears it).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    /** 12501, GoogleSignInStatusCodes.SIGN_IN_CANCELLED */
    public static final int SIGN_IN_CANCELLED = 12501;

    private static volatile GoogleSignInAccount pickedAccount;
    static volatile GoogleSignInAccount lastSignedInAccount;

    /**
     * For tests: the account the user picks in the chooser from now on; null = the user cancels.
     */
    public static void setSignInAccount(GoogleSignInAccount account) {
        pickedAccount = account;
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    /**
     * Kept only in memory, so it is lost when the process ends; Google Sign-In keeps the account
     * across restarts.
     */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastSignedInAccount;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInAccount account = pickedAccount;
        if (data == null || account == null) {
            return Task.forException(new ApiException(SIGN_IN_CANCELLED, "Sign-in cancelled"));
        }
        lastSignedInAccount = account;
        return Task.forResult(account);
    }
}
