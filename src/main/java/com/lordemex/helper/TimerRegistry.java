/*
 * Process-wide map from a node address to its seconds timer, shared through static methods.
 * Putting the same address again replaces the earlier timer, and an unknown address gives null.
 */
package com.lordemex.helper;

import java.util.HashMap;

public class TimerRegistry {

    private final static HashMap<String, SecondsCountDownTimer> timersByKey = new HashMap<>();
    private static TimerRegistry instance = new TimerRegistry();

    private TimerRegistry() {
    }

    public static SecondsCountDownTimer getTimer(String nodeAddress) {
        return timersByKey.get(nodeAddress);
    }

    public static void putTimer(String nodeAddress, SecondsCountDownTimer timer) {
        timersByKey.put(nodeAddress, timer);
    }
}
