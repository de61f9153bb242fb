/*
 * Maps share result codes to user-facing messages. Only code 1 is registered, and every other code
 * returns one fixed fallback message.
 */
package com.quatania.guguxinge.share;

import java.util.Hashtable;

public final class Failures {
    private static Hashtable<Integer, String> failures;
    static {
        failures = new Hashtable<>();
        failures.put(1, "暂不支持该类型");
    }
    public static String getMessage(int result) {
        if (failures.containsKey(result)) {
            return failures.get(result);
        } else {
            return "未知错误, 请与客服联系";
        }
    }
}
