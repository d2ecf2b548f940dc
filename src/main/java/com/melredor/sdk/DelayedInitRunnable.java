/*
 * Saves a flag in the visit preferences that delayed init has run, using a synchronous commit, and
 * then initializes the SDK with its own context.
 */
package com.melredor.sdk;

final class DelayedInitRunnable implements Runnable {
    DelayedInitRunnable(MLSDK sdk) {
        this.sdk = sdk;
    }

    private final MLSDK sdk;

    public final void run() {
        this.sdk.visitPrefs.edit().putBoolean("isExcuteDelayInit", true).commit();
        this.sdk.init(this.sdk.getContext());
    }
}
