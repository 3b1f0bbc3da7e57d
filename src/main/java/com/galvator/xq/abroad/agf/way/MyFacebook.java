/*
 * Handles Facebook login and app-event logging through a lazily created singleton. SetAutoLog
 * initializes the SDK and turns on automatic event and advertiser-ID collection. Init must run
 * next with the activity: it stores the activity, creates the event logger and registers a login
 * callback with the shared CallbackManager. Login either reports an existing unexpired token
 * straight to the LoginInterface set by SetLoginInterface, or starts the SDK login, whose result
 * comes back through onActivityResult into that callback. Both paths produce the same JSON holding
 * uid, token and loginType 1.
 */
package com.galvator.xq.abroad.agf.way;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.galvator.xq.abroad.agf.GameActivity;
import com.galvator.xq.abroad.agf.Utils;
import com.galvator.xq.abroad.agf.listener.LoginInterface;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * facebook 登陆
 */

public class MyFacebook {

    private static MyFacebook __instance__;

    public static MyFacebook getInstance() {
        if ( __instance__ == null ) {
            __instance__ = new MyFacebook();
        }
        return __instance__;
    }

    /**
     * 自动日志
     */
    public void SetAutoLog(Application application) {
        FacebookSdk.sdkInitialize(application.getApplicationContext());
        AppEventsLogger.activateApp(application);
        FacebookSdk.setAutoLogAppEventsEnabled(true);
        FacebookSdk.setAdvertiserIDCollectionEnabled(true);
    }

    private MyFacebook() {
    }

    Activity myActivity;
    /**
     * Created along with the instance; it only delivers login results once onActivityResult passes
     * them in.
     */
    CallbackManager callbackManager = CallbackManager.Factory.create();
    LoginInterface pLoginInterface;
    AppEventsLogger logger;

    public void Init(Activity activity) {
        myActivity = activity;
        logger = AppEventsLogger.newLogger(myActivity);
        // Each outcome reaches the LoginInterface only if one has been set; otherwise it is only
        // logged.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                AccessToken token = result.getAccessToken();
                JSONObject jo = new JSONObject();
                // If a put throws, the partly filled object is still sent as a success.
                try {
                    jo.put("uid", token.getUserId());
                    jo.put("token", token.getToken());
                    jo.put("loginType",1);
                    FLog( "登录 uid " + token.getUserId() );
                    FLog( "登录 ApplicationId " + token.getApplicationId() );
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (pLoginInterface != null)
                    pLoginInterface.LoginSuccessed(jo.toString());
                FLog("登录成功:" + token.getUserId());
            }
            @Override
            public void onCancel() {
                if (pLoginInterface != null)
                    pLoginInterface.LoginCancel();
                FLog("取消登录");
            }
            @Override
            public void onError(FacebookException error) {
                if (pLoginInterface != null)
                    pLoginInterface.LoginFailed();
                FLog("登录错误:" + error.toString());
            }
        });
    }

    public void SetLoginInterface(LoginInterface loginInterface) {
        this.pLoginInterface = loginInterface;
    }

    private void FLog(String log) {
        if ( isDebug ||  GameActivity.IsDebug ) {
            Utils.Log( " MyFacebook " + log );
        }
    }

    /**
     * Static, so SetDebug turns logging on for the whole class.
     */
    static boolean isDebug = false;

    public void SetDebug() {
        isDebug = true;
    }

    public boolean IsLogin() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // A token that exists but has expired counts as logged out.
        return accessToken != null && !accessToken.isExpired();
    }

    public void Login() {
        FLog("My facebook - Login");
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
        FLog("登录 " + isLoggedIn + "");
        // A cached valid token skips the SDK flow, so LoginSuccessed fires synchronously inside
        // this call.
        if (accessToken != null && isLoggedIn) {
            FLog( "登录 uid " + accessToken.getUserId() );
            FLog( "登录 ApplicationId " + accessToken.getApplicationId() );
            JSONObject jo = new JSONObject();
            try {
                jo.put("uid", accessToken.getUserId());
                jo.put("token", accessToken.getToken());
                jo.put("loginType",1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (pLoginInterface != null)
                pLoginInterface.LoginSuccessed(jo.toString());
            FLog("登录成功:" + accessToken.getUserId());
        } else {
            // Starts the SDK login with an empty permission list and needs Init to have stored
            // myActivity; the result arrives later through onActivityResult and the callback
            // registered in Init.
            LoginManager.getInstance().logInWithReadPermissions(myActivity, Arrays.asList(new String[0]));
        }
    }

    public void LogOff() {
        // Clears the SDK's current token, so the next Login goes through the SDK flow again.
        LoginManager.getInstance().logOut();
    }

    public void logSentFriendRequestEvent() {
        // The logger is null until Init has run.
        logger.logEvent("sentFriendRequest");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The host activity must forward its results here, or the login callback registered in
        // Init never fires.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

}
