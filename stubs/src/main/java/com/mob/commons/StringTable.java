package com.mob.commons;

/**
 * Stand-in for MobSDK's hidden string table (not served by the registry). It holds no table: the hidden strings
 * stay hidden, so every index gives null.
 */
public class StringTable {
    public static String get(int index) {
        return null;
    }
}
