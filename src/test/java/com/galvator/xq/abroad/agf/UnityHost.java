/*
 * UnityHost is both a JUnit entry point that replays standard input and a helper that other tests
 * create for each test: start() builds the activity, then each line goes through send(). unitySeen
 * and toastsSeen are cursors into the Unity log and the toast count, so each send answers only
 * what happened since the previous one.
 */
package com.galvator.xq.abroad.agf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: plays Android's part (Robolectric builds GameActivity, so GameApplication runs first)
 * and Unity's part. Each line of standard input is "Method argument", a call of GameActivity's
 * public method as Unity makes it, or "result OK|CANCELED key=value ...", the answer of the screen
 * the activity last opened for a result. What a line made Unity receive, and its toasts, is
 * printed; the Android log goes to standard error.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {
    /**
     * Null until start(); a send that reaches the activity before then fails.
     */
    GameActivity activity;
    /**
     * How many Unity-tagged log entries have already been returned.
     */
    private int unitySeen;
    /**
     * The toast count at the last send; only the latest toast is reported, so two toasts in one
     * send give one line.
     */
    private int toastsSeen;

    @Test
    public void run() throws Exception {
        start();
        // Reads UTF-8 lines until end of input and prints each line's output in order.
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            for (String out : send(line)) {
                System.out.println(out);
            }
        }
    }

    void start() throws Exception {
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // The empty send idles the looper and marks start-up's Unity messages and toasts as seen,
        // so later sends don't return them.
        send("");
    }

    /** Carries out one line; answers the Unity messages and toasts that it produced. */
    List<String> send(String line) throws Exception {
        // Splits at the first space only, so in "UnityPay {...}" any spaces in the JSON stay in
        // the argument, and "UnityLogOff x" gives method UnityLogOff with argument "x".
        String[] words = line.trim().split(" ", 2);
        String rest = words.length > 1 ? words[1] : "";
        if (words[0].equals("result")) {
            finishScreen(rest.split(" "));
        } else if (!words[0].isEmpty()) {
            // Every public method with this name is invoked: a one-parameter overload gets the
            // rest as a String, any other is invoked with no arguments, and an unknown name does
            // nothing.
            for (Method method : GameActivity.class.getMethods()) {
                if (method.getName().equals(words[0])) {
                    if (method.getParameterCount() == 1) {
                        method.invoke(activity, rest);
                    } else {
                        method.invoke(activity);
                    }
                }
            }
        }
        // Runs whatever the call posted to the main looper, such as billing results, before output
        // is collected.
        shadowOf(Looper.getMainLooper()).idle();

        List<String> out = new ArrayList<>();
        List<ShadowLog.LogItem> unity = ShadowLog.getLogsForTag("Unity");
        // Advances the cursor so that each message is returned only once.
        for (; unitySeen < unity.size(); unitySeen++) {
            out.add(unity.get(unitySeen).msg);
        }
        // Only a rise in the toast count adds a line, and that line holds only the latest toast's
        // text.
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            out.add("toast: " + ShadowToast.getTextOfLatestToast());
        }
        return out;
    }

    /**
     * Answers the last screen started for a result; earlier ones are drained and dropped.
     */
    private void finishScreen(String[] codeAndExtras) {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult screen = null;
        for (ShadowActivity.IntentForResult next = shadow.getNextStartedActivityForResult(); next != null;
                next = shadow.getNextStartedActivityForResult()) {
            screen = next;
        }
        if (screen == null) {
            System.err.println("no screen is open");
            return;
        }
        Intent answer = new Intent();
        // Extras start at index 1; split stops at the first "=", so "k=a=b" keeps "a=b" as the
        // value, and a bare key gets "".
        for (int i = 1; i < codeAndExtras.length; i++) {
            String[] pair = codeAndExtras[i].split("=", 2);
            answer.putExtra(pair[0], pair.length > 1 ? pair[1] : "");
        }
        // Anything but "OK", a typo included, counts as RESULT_CANCELED.
        int code = codeAndExtras[0].equals("OK") ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
        // Reuses the started screen's request code, so the activity can match the answer to the
        // screen it opened.
        shadow.callOnActivityResult(screen.requestCode, code, answer);
    }
}
