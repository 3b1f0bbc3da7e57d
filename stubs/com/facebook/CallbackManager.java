// Stand-in for the Facebook SDK: hands the login screen's answer (extras "user_id" and "access_token") to the
// registered callback.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginResult;

public class CallbackManager {
    public static final int LOGIN_REQUEST_CODE = 64206;
    private static final long SIXTY_DAYS_MILLIS = 60L * 24 * 60 * 60 * 1000;

    private FacebookCallback<LoginResult> loginCallback;

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public void setLoginCallback(FacebookCallback<LoginResult> callback) {
        loginCallback = callback;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LOGIN_REQUEST_CODE || loginCallback == null) {
            return false;
        }
        String userId = data == null ? null : data.getStringExtra("user_id");
        String token = data == null ? null : data.getStringExtra("access_token");
        if (resultCode == Activity.RESULT_OK && userId != null && token != null) {
            // The expiry here is always sixty days from now; the Facebook SDK takes it from the
            // login answer.
            AccessToken accessToken = new AccessToken(token, FacebookSdk.applicationId, userId,
                    System.currentTimeMillis() + SIXTY_DAYS_MILLIS);
            AccessToken.setCurrentAccessToken(accessToken);
            loginCallback.onSuccess(new LoginResult(accessToken));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            loginCallback.onCancel();
        } else {
            loginCallback.onError(new FacebookException("login failed, result " + resultCode));
        }
        return true;
    }
}
