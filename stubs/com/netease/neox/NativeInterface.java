// Stand-in for the native game engine's JNI bridge (the engine is not rebuilt): it records and
// prints each call, so a run shows what the engine was told.
package com.netease.neox;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NativeInterface {
    /** Every call the engine got, oldest first, as "Name(arg, ...)". */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    public static void record(String call) {
        calls.add(call);
        System.out.println("engine <- " + call);
    }

    public static void NativeOnBLEEvent(int eventId, String peer, byte[] d1, byte[] d2) {
        record("NativeOnBLEEvent(" + eventId + ", " + peer + ", " + text(d1) + ", " + text(d2) + ")");
    }

    public static void NativeOnRegisterPushService(String devId) {
        record("NativeOnRegisterPushService(" + devId + ")");
    }

    private static String text(byte[] b) {
        return b == null ? "null" : new String(b, StandardCharsets.UTF_8);
    }
}
