// Stand-in for Google sign-in (Play services): the signed-in account.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String id;
    private final String idToken;
    private final long expiresAt;

    GoogleSignInAccount(String id, String idToken, long expiresAt) {
        this.id = id;
        this.idToken = idToken;
        this.expiresAt = expiresAt;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expiresAt;
    }

    // The library's obfuscated member is only logged by the game: it gives the account's fields.
    public String zad() {
        return "id=" + id + " idToken=" + idToken + " expiresAt=" + expiresAt;
    }
}
