/*
 * Checks GameActivity's app-wide effects under Robolectric: what it logs under the Adjust and
 * AppEvents tags at start and at pause, and whether billing is ready. It also covers the debug
 * switch tied to a dLog folder, the intent that function 6120 starts, and how Utils.GetPackeHash
 * hashes signing certificates. Most tests start the activity through UnityHost, then read results
 * from ShadowLog, the shadow activity and the shadow package manager. Reads such as get(0) assume
 * each test begins with an empty log, which Robolectric resets between tests.
 */
package com.galvator.xq.abroad.agf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.util.Base64;

import com.galvator.xq.abroad.agf.way.MyGoogle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * A new UnityHost for each test instance; only tests that call host.start() have an activity
     * in it.
     */
    private final UnityHost host = new UnityHost();

    /**
     * Keeps just the message texts logged under the tag, oldest first, so tests can compare plain
     * strings by index.
     */
    private static List<String> log(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void startStartsTheServicesAndDestroyEndsBilling() {
        // setup() runs create, start and resume, so start-up has already logged activateApp and
        // the Adjust start line, and billing has connected.
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        assertEquals("activateApp com.galvator.xq.abroad.agf", log("AppEvents").get(0));
        assertEquals("start token=adjust-app-token-placeholder environment=production logLevel=DEBUG", log("Adjust").get(0));
        assertTrue(MyGoogle.getInstance().isReady());

        // After pause and destroy, Adjust entries 1 and 2 must be onResume from setup and then
        // onPause, after the start line at entry 0, and billing must no longer be ready.
        game.pause().destroy();
        assertEquals(Arrays.asList("onResume", "onPause"), log("Adjust").subList(1, 3));
        assertFalse(MyGoogle.getInstance().isReady());
    }

    @Test
    public void debugLogFolderTurnsDebugOnAndGetsADatedHeader() throws Exception {
        // The folder does not exist at first, so the first start must leave IsDebug false.
        File folder = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(""), "dLog");
        host.start();
        assertFalse(GameActivity.IsDebug);
        assertFalse(Utils.CheckFolder(host.activity, "dLog"));

        assertTrue(folder.mkdirs());
        // IsDebug is static, so it holds the answer of the latest start, which now sees the
        // folder.
        host.start();
        assertTrue(GameActivity.IsDebug);
        assertTrue(Utils.CheckFolder(host.activity, "dLog"));
        Calendar now = Calendar.getInstance();
        String log = new String(Files.readAllBytes(new File(folder, "Log.txt").toPath()), "UTF-8");
        // Only year and month are matched, and Calendar.MONTH counts from 0, so MONTH 2 (March)
        // must appear as "3M".
        assertTrue(log, log.contains("--------------------- " + now.get(Calendar.YEAR) + "Y " + (now.get(Calendar.MONTH) + 1) + "M "));
    }

    @Test
    public void storePageOpensInThePlayStoreElseOnTheWeb() throws Exception {
        host.start();
        host.send("UnityExcFunction {\"func\":6120}");
        // With no Play Store resolvable, the call falls back to the web URL.
        Intent web = shadowOf(host.activity).getNextStartedActivity();
        assertEquals("http://play.google.com/store/apps/details?id=com.galvator.xq.abroad.agf", web.getDataString());

        ResolveInfo playStore = new ResolveInfo();
        playStore.activityInfo = new ActivityInfo();
        playStore.activityInfo.packageName = "com.android.vending";
        playStore.activityInfo.name = "com.android.vending.AssetBrowserActivity";
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.android.vending");
        shadowOf(host.activity.getPackageManager()).addResolveInfoForIntent(launcher, playStore);
        host.send("UnityExcFunction {\"func\":6120}");
        Intent store = shadowOf(host.activity).getNextStartedActivity();
        assertEquals("market://details?id=com.galvator.xq.abroad.agf", store.getDataString());
        assertEquals("com.android.vending", store.getComponent().getPackageName());
    }

    @Test
    public void sentFriendRequestIsAnAppEvent() throws Exception {
        host.start();
        host.send("logSentFriendRequestEvent");
        // Entry 0 of AppEvents is activateApp from start-up, so this event is entry 1.
        assertEquals("sentFriendRequest", log("AppEvents").get(1));
    }

    @Test
    public void packageHashIsTheBase64Sha1OfEachSigningCertificate() throws Exception {
        host.start();
        PackageInfo info = shadowOf(host.activity.getPackageManager())
                .getInternalMutablePackageInfo(host.activity.getPackageName());
        // Two made-up certificates, so the expected string covers more than one entry.
        info.signatures = new Signature[] {new Signature(new byte[] {1, 2, 3}), new Signature(new byte[] {4, 5})};
        String expected = "";
        for (Signature signature : info.signatures) {
            byte[] sha1 = MessageDigest.getInstance("SHA1").digest(signature.toByteArray());
            // Base64 with DEFAULT flags already ends in a newline, and each entry then adds " \n";
            // GetPackeHash must build exactly this concatenation, in signature order.
            expected += Base64.encodeToString(sha1, Base64.DEFAULT) + " \n";
        }
        assertEquals(expected, Utils.GetPackeHash(host.activity, host.activity.getPackageName()));
    }
}
