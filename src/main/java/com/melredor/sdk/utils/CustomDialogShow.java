/*
 * Dialog subclass whose only addition is taking a theme resource id when it is built.
 */
package com.melredor.sdk.utils;

import android.app.Dialog;
import android.content.Context;

/**
 * 使用指定主题的对话框
 */
public class CustomDialogShow extends Dialog {
    public CustomDialogShow(Context context, int theme) {
        super(context, theme);
    }
}
