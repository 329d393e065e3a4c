// Stand-in for Firebase Authentication (not served): a signed-in user.
package com.google.firebase.auth;

import androidx.annotation.NonNull;

/**
 * A final class here, unlike Firebase's abstract FirebaseUser.
 */
public final class FirebaseUser {
    private final String uid;
    private final boolean anonymous;

    FirebaseUser(String uid, boolean anonymous) {
        this.uid = uid;
        this.anonymous = anonymous;
    }

    @NonNull
    public String getUid() {
        return uid;
    }

    public boolean isAnonymous() {
        return anonymous;
    }
}
