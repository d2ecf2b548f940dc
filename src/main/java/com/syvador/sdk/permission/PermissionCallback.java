/*
 * Receives the outcome of a PermissionManager request: granted when every requested permission is
 * held, refused otherwise.
 */
package com.syvador.sdk.permission;

public interface PermissionCallback {
    void permissionGranted();
    void permissionRefused();
}
