package com.melredor.sdk.privacyUtil;

import android.app.Dialog;
import android.content.Context;

/**
 * 权限弹窗
 */
public class PrivacyCustomDialog extends Dialog {
    /**
     * Plain dialog subclass; the layout and buttons are wired by its Builder.
     */
    public PrivacyCustomDialog(Context context) {
        super(context);
    }

    public PrivacyCustomDialog(Context context, int theme) {
        super(context, theme);
    }
}
