/*
 * Creates a loading dialog through the solnomex LoadingDialog, passing null for its last two
 * arguments.
 */
package com.melredor.sdk.utils;

import android.app.Dialog;
import android.content.Context;

/**
 * 只有提示文字、没有按钮的加载框
 */
public class LoadingDialog {
    public static Dialog createLoadingDialog(Context context, String msg) {
        return com.solnomex.utils.LoadingDialog.createLoadingDialog(context, msg, null, null);
    }
}
