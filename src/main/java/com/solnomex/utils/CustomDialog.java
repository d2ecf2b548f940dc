/*
 * Builds a themed, non-cancelable two-button dialog from a layout looked up by name, with an
 * optional message. The Builder collects context, layout name, message and two listeners;
 * createCommon inflates the layout, fills the message, wires the buttons and keeps the dialog and
 * OK button in package-visible fields for PositiveButtonListener, which receives the builder.
 * create and createCommon do the same thing. An ImmersiveUiListener is attached to the dialog's
 * decor view on every build.
 */
package com.solnomex.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

/**
 * 两个按钮的提示框：布局按名称给出（含 TextView btn_ok、btn_cancel，可选消息 textMessage_text）
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        /** 只给 Context 时是保存账号截图的提示框 */
        private String layoutName = "R.layout.ml_save_account_dialog";
        private String message;
        TextView positiveButton;
        DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;
        /**
         * Each create call replaces this; the cancel button's handler reads it at click time to
         * pass as the dialog argument.
         */
        CustomDialog dialog;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder(Context context, String layoutName, String message) {
            this.context = context;
            // A null layout name keeps the default layout.
            if (layoutName != null) {
                this.layoutName = layoutName;
            }
            this.message = message;
        }

        /**
         * Sets both listeners at once; either may be null, and a null one leaves that button
         * without a handler.
         */
        public Builder setPositiveButton(DialogInterface.OnClickListener positiveListener,
                                         DialogInterface.OnClickListener negativeListener) {
            this.positiveButtonClickListener = positiveListener;
            this.negativeButtonClickListener = negativeListener;
            return this;
        }

        public CustomDialog create() {
            return createCommon();
        }

        public CustomDialog createCommon() {
            // Style, layout and view ids are all resolved by name at run time through
            // ResourceHelper.getIdentifier.
            dialog = new CustomDialog(context, ResourceHelper.getIdentifier(context, "R.style.Dialog_tt"));
            View layout = LayoutInflater.from(context).inflate(ResourceHelper.getIdentifier(context, layoutName), null);
            TextView messageView = (TextView) layout.findViewById(ResourceHelper.getIdentifier(context, "R.id.textMessage_text"));
            // TextUtils.isEmpty covers null and "", so only a real message overwrites the layout's
            // own text.
            if (messageView != null && !TextUtils.isEmpty(message)) {
                messageView.setText(message);
            }
            // btn_ok is used without a null check, so the layout must contain it whenever an OK
            // listener is set.
            positiveButton = (TextView) layout.findViewById(ResourceHelper.getIdentifier(context, "R.id.btn_ok"));
            if (positiveButtonClickListener != null) {
                positiveButton.setOnClickListener(new PositiveButtonListener(this));
            }
            TextView negativeButton = (TextView) layout.findViewById(ResourceHelper.getIdentifier(context, "R.id.btn_cancel"));
            // btn_cancel is optional: a layout without it, or no cancel listener, leaves it
            // unwired.
            if (negativeButton != null && negativeButtonClickListener != null) {
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is not dismissed here; closing it is left to the cancel
                        // listener, which gets BUTTON_NEGATIVE.
                        negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                });
            }
            // 保持沉浸式全屏
            dialog.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new ImmersiveUiListener(this, dialog));
            // Back key and outside touches are both off, so only the buttons' listeners can close
            // the dialog.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
