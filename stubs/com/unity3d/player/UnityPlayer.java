package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Unity engine's UnityPlayer (the engine is not rebuilt here): UnitySendMessage
 * records and prints each message that the game would receive.
 */
public class UnityPlayer {
    /** Each message as {gameObject, method, message}, oldest first. */
    public static final List<String[]> received = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        received.add(new String[]{gameObject, method, message});
        System.out.println("Unity received " + gameObject + "." + method + "(\"" + message + "\")");
    }
}
