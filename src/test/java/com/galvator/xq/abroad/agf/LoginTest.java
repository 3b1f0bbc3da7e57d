/*
 * Drives the Facebook and Google logins through UnityHost as Unity would: a UnityLogin line opens
 * the channel's screen, and a result line answers that screen. The activity must then report
 * success, cancel or error with a single AbroadSdkBridge message. Login state lives in the
 * MyFacebook and MyGoogle singletons, and a logged-in channel answers the next UnityLogin from its
 * cache without opening a screen. UnityLogOff acts on whichever channel logged in last.
 */
package com.galvator.xq.abroad.agf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.galvator.xq.abroad.agf.way.MyFacebook;
import com.galvator.xq.abroad.agf.way.MyGoogle;
import com.unity3d.player.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * A 100-character token (25 copies of "tok."), which the Google login accepts, whereas "short"
     * is refused.
     */
    private static final String LONG_ID_TOKEN = String.join("", Collections.nCopies(25, "tok."));
    private final UnityHost host = new UnityHost();

    @Before
    public void start() throws Exception {
        host.start();
        // The channels' logins outlive an activity, as on a phone: each test begins logged out.
        MyFacebook.getInstance().LogOff();
        MyGoogle.getInstance().LogOff();
    }

    @Test
    public void facebookLoginAnswersFromTheScreenThenFromTheCachedToken() throws Exception {
        // The first login only opens the Facebook screen, so Unity hears nothing until the result
        // line.
        assertEquals(Collections.emptyList(), host.send("UnityLogin Facebook"));
        String success = "AbroadSdkBridge.ReciveLoginSuccess {\"uid\":\"42\",\"token\":\"abc\",\"loginType\":1}";
        // The user_id and access_token extras become uid and token; loginType 1 marks Facebook.
        assertEquals(Arrays.asList(success), host.send("result OK user_id=42 access_token=abc"));
        assertTrue(MyFacebook.getInstance().IsLogin());

        // Once logged in, the same login answers at once from the cached token.
        assertEquals(Arrays.asList(success), host.send("UnityLogin Facebook"));
        assertEquals(null, shadowOf(host.activity).getNextStartedActivityForResult());
    }

    @Test
    public void facebookLoginCancelledOrFailed() throws Exception {
        host.send("UnityLogin Facebook");
        // CANCELED gives ReciveLoginCancel with an empty argument, hence the trailing space.
        assertEquals(Arrays.asList("AbroadSdkBridge.ReciveLoginCancel "), host.send("result CANCELED"));
        host.send("UnityLogin Facebook");
        // OK without user_id and access_token counts as an error, not a success.
        assertEquals(Arrays.asList("AbroadSdkBridge.ReciveLoginError "), host.send("result OK"));
        assertFalse(MyFacebook.getInstance().IsLogin());
    }

    @Test
    public void googleSignInAsksForAnIdTokenAndAnswersThenFromTheCachedAccount() throws Exception {
        host.send("UnityLogin Google");
        // The sign-in screen must carry the server_client_id string resource as an extra.
        assertEquals(host.activity.getString(R.string.server_client_id),
                shadowOf(host.activity).peekNextStartedActivityForResult().intent.getStringExtra("server_client_id"));
        String success = "AbroadSdkBridge.ReciveLoginSuccess {\"uid\":\"7\",\"token\":\"" + LONG_ID_TOKEN + "\",\"loginType\":2}";
        // The id and id_token extras become uid and token; loginType 2 marks Google.
        assertEquals(Arrays.asList(success), host.send("result OK id=7 id_token=" + LONG_ID_TOKEN));
        assertTrue(MyGoogle.getInstance().IsLogin());

        assertEquals(Arrays.asList(success), host.send("UnityLogin Google"));
        assertEquals(null, shadowOf(host.activity).getNextStartedActivityForResult());
    }

    @Test
    public void googleSignInCancelledOrWithAShortIdToken() throws Exception {
        host.send("UnityLogin Google");
        // Unlike Facebook, a cancelled Google sign-in is reported as an error.
        assertEquals(Arrays.asList("AbroadSdkBridge.ReciveLoginError "), host.send("result CANCELED"));
        host.send("UnityLogin Google");
        assertEquals(Arrays.asList("AbroadSdkBridge.ReciveLoginError "), host.send("result OK id=7 id_token=short"));
        // A short token is no login: the next login opens the screen again.
        host.send("UnityLogin Google");
        assertTrue(shadowOf(host.activity).getNextStartedActivityForResult() != null);
    }

    @Test
    public void anotherLoginNameIsAnErrorWithAToast() throws Exception {
        // An unknown channel name answers an error and shows a toast, and a single send collects
        // both.
        assertEquals(Arrays.asList("AbroadSdkBridge.ReciveLoginError ", "toast: 错误，请重新登录 (error,Re login)"),
                host.send("UnityLogin Nobody"));
    }

    @Test
    public void logOffLogsOutOfTheChannelUsedLast() throws Exception {
        host.send("UnityLogin Facebook");
        host.send("result OK user_id=42 access_token=abc");
        host.send("UnityLogin Google");
        host.send("result OK id=7 id_token=" + LONG_ID_TOKEN);

        // Google logged in last, so this logs off Google and leaves Facebook logged in.
        host.send("UnityLogOff x");
        assertFalse(MyGoogle.getInstance().IsLogin());
        assertTrue(MyFacebook.getInstance().IsLogin());
        // With Google logged off, the next login opens the screen again and answers nothing yet.
        assertEquals(Collections.emptyList(), host.send("UnityLogin Google"));
        assertTrue(shadowOf(host.activity).getNextStartedActivityForResult() != null);

        // A Facebook login answered from the cache still makes Facebook the last channel used, so
        // this log-off ends it.
        host.send("UnityLogin Facebook");
        host.send("UnityLogOff x");
        assertFalse(MyFacebook.getInstance().IsLogin());
    }
}
