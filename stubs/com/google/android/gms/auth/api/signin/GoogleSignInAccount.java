// Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin, play-services-auth is not
// served by any registry): a signed-in Google account. Only a test builds one, to stand for the
// account a user picks (see GoogleSignIn.setSignInAccount).
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public class GoogleSignInAccount {
    private final String id;
    private final String idToken;
    private final String displayName;
    private final Uri photoUrl;

    /**
     * Unlike the library's class, this constructor is public.
     */
    public GoogleSignInAccount(String id, String idToken, String displayName, Uri photoUrl) {
        this.id = id;
        this.idToken = idToken;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }
}
