package com.melredor.sdk;

import java.security.Permission;

/**
 * Turns System.exit into a SecurityException for the length of a test and keeps its status: the
 * app ends itself on a closing notice and after a crash report. The exiting thread drops the
 * exception quietly (the caller's own thread sees it thrown).
 */
final class ExitGuard extends SecurityManager {
    volatile Integer status;

    static ExitGuard install() {
        ExitGuard guard = new ExitGuard();
        // Replaces any manager already set. remove() sets none, not the earlier one.
        System.setSecurityManager(guard);
        return guard;
    }

    void remove() {
        System.setSecurityManager(null);
    }

    /**
     * Every other check is allowed, so only exit changes.
     */
    @Override
    public void checkPermission(Permission perm) {
    }

    @Override
    public void checkExit(int status) {
        this.status = status;
        // Set before throwing, so the exiting thread's SecurityException never reaches the default
        // handler, which is the crash handler.
        Thread.currentThread().setUncaughtExceptionHandler((t, e) -> { });
        throw new SecurityException("System.exit(" + status + ")");
    }
}
