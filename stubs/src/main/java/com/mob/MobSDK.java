package com.mob;

/**
 * Stand-in for MobSDK (not served by the registry): it keeps the privacy grant the app reports.
 */
public class MobSDK {
    private static boolean policyGranted;

    public static void submitPolicyGrantResult(boolean granted, Object callback) {
        policyGranted = granted;
    }
}
