/*
 * Pairs a list of permissions with its callback under a random request code. Equality and hash use
 * that code alone, so PermissionManager can find a pending request from the code the system
 * returns.
 */
package com.syvador.sdk.permission;

import java.util.ArrayList;
import java.util.Random;

public class PermissionRequest {

    private ArrayList permissions;
    private PermissionCallback callback;
    private int requestCode;
    private static Random random;

    /**
     * Used only for lookups; its permissions and callback stay null.
     */
    public PermissionRequest(int requestCode) {
        this.requestCode = requestCode;
    }

    public PermissionRequest(ArrayList<String> permissions, PermissionCallback callback) {
        this.permissions = permissions;
        this.callback = callback;
        // A single Random is created on the first full request and shared by every later one.
        if (random == null) {
            random = new Random();
        }
        // Codes fall in the range 0 to 32767 inclusive.
        this.requestCode = random.nextInt(32768);
    }

    @Override
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        }
        if (object instanceof PermissionRequest) {
            return ((PermissionRequest) object).requestCode == requestCode;
        }
        return false;
    }

    public PermissionCallback getPermissionCallback() {
        return callback;
    }

    public ArrayList getPermissions() {
        return permissions;
    }

    public int getRequestCode() {
        return requestCode;
    }

    @Override
    public int hashCode() {
        return requestCode;
    }
}
