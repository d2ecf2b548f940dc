/*
 * Static helper that checks runtime permissions and requests missing ones, pairing each request
 * with a callback. askForPermission calls the callback at once when every permission is already
 * granted. Otherwise it stores a PermissionRequest in pendingRequests and asks the system using
 * that request's random code. The activity must forward its permission result to
 * onRequestPermissionResult. That method finds the pending request by code, reports granted only
 * if every result is granted, and removes the request.
 */
package com.syvador.sdk.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.syvador.utils.CustomDialog;

import java.util.ArrayList;
import java.util.Arrays;

public class PermissionManager {

    private static final String TAG = PermissionManager.class.getSimpleName();
    /**
     * Holds requests that are waiting for a result. Lookups rely on PermissionRequest equality,
     * which compares only the request code.
     */
    private static ArrayList pendingRequests = new ArrayList<>();

    public static void askForPermission(Activity context, String permission, PermissionCallback permissionCallback) {
        askForPermission(context, new String[]{permission}, permissionCallback);
    }

    public static void askForPermission(Activity context, String[] permissions, PermissionCallback permissionCallback) {
        // A null callback returns without checking or requesting anything.
        if (permissionCallback == null) return;
        if (hasPermission(context, permissions)) {
            permissionCallback.permissionGranted();
        } else {
            PermissionRequest request = new PermissionRequest(new ArrayList<>(Arrays.asList(permissions)), permissionCallback);
            pendingRequests.add(request);
            ActivityCompat.requestPermissions(context, permissions, request.getRequestCode());
        }
    }



    /**
     * Below API 23, permissions are granted at install, so this returns true. From API 23 on, only
     * READ_PHONE_STATE decides.
     */
    public static boolean checkBasePermission(Activity context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        } else {
            if(checkPermission(context,Manifest.permission.READ_PHONE_STATE)){
                return true;
            }else {
                return false;
            }
        }
    }

    public static boolean checkPermission(Activity context, String permission) {
        // A null activity throws instead of returning false.
        if (context == null) {
            throw new RuntimeException("permission context is null");
        }
        return ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void customPerDialog(Activity context , String msg) {
        //创建自定义对话框

        CustomDialog.Builder customBuilder = new
                CustomDialog.Builder(context, null, msg);
        // The positive button is handled by PositiveButtonListener, which receives the activity.
        customBuilder.setPositiveButton(new PositiveButtonListener(context),
                new DismissClickListener());
        customBuilder.create().show();
    }

    /**
     * Stops at the first permission that is not granted. An empty array returns true.
     */
    public static boolean hasPermission(Activity context, String[] permissions) {
        boolean hasPermission = true;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                hasPermission = false;
                break;
            }
        }
        return hasPermission;
    }

    public static void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        // A probe that carries only the code. contains and indexOf match it against stored
        // requests by code alone.
        PermissionRequest request = new PermissionRequest(requestCode);
        if (pendingRequests.contains(request)) {
            PermissionRequest pendingRequest = (PermissionRequest) pendingRequests.get(pendingRequests.indexOf(request));
            if (pendingRequest.getPermissionCallback() != null) {
                if (verifyPermissions(grantResults)) {
                    pendingRequest.getPermissionCallback().permissionGranted();
                } else {
                    pendingRequest.getPermissionCallback().permissionRefused();
                }
            }
            // The request is removed even when its callback is null. Codes that match nothing are
            // ignored.
            pendingRequests.remove(request);
        }
    }

    public static boolean shouldShowRequestPermissionRationale(Activity context, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(context, permission);
    }

    /**
     * Stops at the first result that is not granted. An empty array counts as verified.
     */
    public static boolean verifyPermissions(int[] grantResults) {
        boolean verified = true;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                verified = false;
                break;
            }
        }
        return verified;
    }
}
