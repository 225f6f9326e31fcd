/*
 * A plain stand-in for Unity's player, which Unity supplies in a game: only the two members that
 * UnityActivity reaches by reflection. It keeps every message that it is sent, in order, so that the
 * example and the tests can read what Unity received.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;
    /** Each message as "gameObject/methodName/message". */
    public static final List<String> messages = new ArrayList<>();

    /**
     * Only records the message; Unity's player calls that GameObject's method instead.
     */
    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        messages.add(gameObject + "/" + methodName + "/" + message);
    }
}
