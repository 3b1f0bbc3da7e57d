// Stand-in for the Unity engine's player: a message to a GameObject is written to the Android log
// under tag "Unity" as "GameObject.Method content".
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static void UnitySendMessage(String gameObject, String method, String content) {
        // Nothing reaches a GameObject here; Unity calls the GameObject's method.
        Log.i("Unity", gameObject + "." + method + " " + content);
    }
}
