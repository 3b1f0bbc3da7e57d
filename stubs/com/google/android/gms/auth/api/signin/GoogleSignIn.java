// Stand-in for Google sign-in (Play services): the sign-in screen answers with the extras "id" and "id_token";
// an answer without an id token is a cancelled sign-in.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    private static final int SIGN_IN_CANCELLED = 12501;
    private static final long HOUR_MILLIS = 60 * 60 * 1000L;

    /**
     * Kept only in memory here; Play services remembers the last account across app launches.
     */
    static GoogleSignInAccount lastAccount;

    /**
     * The activity is ignored here.
     */
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastAccount;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra("id_token") == null) {
            return new Task<>(null, new ApiException(SIGN_IN_CANCELLED, "sign-in cancelled"));
        }
        lastAccount = new GoogleSignInAccount(data.getStringExtra("id"), data.getStringExtra("id_token"),
                System.currentTimeMillis() + HOUR_MILLIS);
        return new Task<>(lastAccount, null);
    }
}
