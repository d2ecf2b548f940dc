/*
 * Static helper around Android runtime permissions. askForPermission either answers the callback
 * at once when every permission is held, or stores a PermissionRequest in a shared static list and
 * asks the system. The host activity must pass the system's answer to onRequestPermissionResult.
 * That method finds the stored request by its code, reports granted or refused, and removes it.
 * The other methods are single checks against the activity, plus a dialog built with CustomDialog.
 */
package com.melredor.sdk.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.solnomex.utils.CustomDialog;
import com.syvador.sdk.permission.PermissionCallback;
import com.syvador.sdk.permission.PermissionRequest;

import java.util.ArrayList;
import java.util.Arrays;

public class PermissionManager
{
    private static final String TAG = PermissionManager.class.getSimpleName();
    /**
     * Requests waiting for a system answer, shared by every caller; an entry stays until a result
     * with its request code is passed in.
     */
    private static ArrayList<PermissionRequest> pendingRequests = new ArrayList<PermissionRequest>();
    
    public static void askForPermission(final Activity activity, final String permission, final PermissionCallback permissionCallback) {
        askForPermission(activity, new String[] { permission }, permissionCallback);
    }
    
    public static void askForPermission(final Activity activity, final String[] permissions, final PermissionCallback permissionCallback) {
        // With no callback nothing is requested, since no one could receive the answer.
        if (permissionCallback == null) {
            return;
        }
        // An empty array passes hasPermission, so the callback fires as granted without any system
        // request.
        if (hasPermission(activity, permissions)) {
            permissionCallback.permissionGranted();
        }
        else {
            final PermissionRequest permissionRequest = new PermissionRequest(new ArrayList(Arrays.asList(permissions)), permissionCallback);
            PermissionManager.pendingRequests.add(permissionRequest);
            activity.requestPermissions(permissions, permissionRequest.getRequestCode());
        }
    }
    
    public static boolean checkBasePermission(final Activity activity) {
        // A null activity is only logged here; on API 23 and up it then reaches checkPermission,
        // which throws a RuntimeException.
        if (activity == null) {
            Log.e(PermissionManager.TAG, "activity is null");
        }
        // Below API 23 permissions are granted at install, so true is returned; otherwise
        // READ_PHONE_STATE alone decides.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (checkPermission(activity, "android.permission.READ_PHONE_STATE")) {
            return true;
        }
        return false;
    }
    
    public static boolean checkPermission(final Activity activity, final String permission) {
        if (activity == null) {
            throw new RuntimeException("permission context is null");
        }
        return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
    
    public static void customPerDialog(final Activity activity, final String title) {
        final CustomDialog.Builder builder = new CustomDialog.Builder(activity, "R.layout.ml_permission_dialog", "");
        builder.setPositiveButton(new PermissionDialogPositiveListener(activity), new PermissionDialogClickListener(activity));
        builder.createCommon().show();
    }
    
    public static boolean hasPermission(final Activity activity, final String[] permissions) {
        // Stops at the first permission that is not granted.
        for (int length = permissions.length, i = 0; i < length; ++i) {
            if (activity.checkSelfPermission(permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
    
    public static void onRequestPermissionResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // The probe carries only the request code, so contains and indexOf depend on
        // PermissionRequest equality to find the stored entry; codes with no stored entry are
        // ignored.
        final PermissionRequest permissionRequest = new PermissionRequest(requestCode);
        if (!PermissionManager.pendingRequests.contains(permissionRequest)) {
            return;
        }
        final PermissionRequest pendingRequest = PermissionManager.pendingRequests.get(PermissionManager.pendingRequests.indexOf(permissionRequest));
        if (pendingRequest.getPermissionCallback() != null) {
            if (verifyPermissions(grantResults)) {
                pendingRequest.getPermissionCallback().permissionGranted();
            }
            else {
                pendingRequest.getPermissionCallback().permissionRefused();
            }
        }
        // Removal runs after the callback and also when the callback is null, so the entry is
        // cleared either way.
        PermissionManager.pendingRequests.remove(permissionRequest);
    }
    
    public static boolean shouldShowRequestPermissionRationale(final Activity activity, final String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
    
    /**
     * One denial gives false, e.g. {0, -1} gives false because -1 is PERMISSION_DENIED; an empty
     * array gives true.
     */
    public static boolean verifyPermissions(final int[] grantResults) {
        for (int length = grantResults.length, i = 0; i < length; ++i) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
