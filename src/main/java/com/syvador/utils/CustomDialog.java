/*
 * Builds a non-cancelable dialog with OK and cancel buttons from a layout named at run time, plus
 * an optional message. Settings go in through the constructors, setLayoutAndMessage and
 * setPositiveButton; createCommon then inflates the layout, fills the message and wires both
 * buttons. The built dialog and OK view stay in package-visible fields, so DialogButtonListener,
 * which receives the builder, can reach them. create is the same as createCommon.
 */
package com.syvador.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

/**
 * 两个按钮的提示框：布局按名称给出（含 btn_ok、btn_cancel，可选消息 textMessage_text）
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        /** 没有指定布局时是保存账号截图的提示框 */
        private String layoutName = "R.layout.ml_save_account_dialog";
        private String message;
        View positiveButton;
        DialogInterface.OnClickListener positiveButtonClickListener;
        DialogInterface.OnClickListener negativeButtonClickListener;
        CustomDialog dialog;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder(Context context, String layoutName, String message) {
            this.context = context;
            // Routing through setLayoutAndMessage gives both setup paths the same null rule.
            setLayoutAndMessage(layoutName, message);
        }

        public Builder setLayoutAndMessage(String layoutName, String message) {
            // A null name keeps ml_save_account_dialog; the message is stored as given, null
            // included.
            if (layoutName != null) {
                this.layoutName = layoutName;
            }
            this.message = message;
            return this;
        }

        /**
         * Sets both listeners in one call; null for either leaves that button unwired.
         */
        public Builder setPositiveButton(DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
            this.positiveButtonClickListener = okListener;
            this.negativeButtonClickListener = cancelListener;
            return this;
        }

        public CustomDialog create() {
            return createCommon();
        }

        // 不可取消，只能点按钮关闭
        public CustomDialog createCommon() {
            dialog = new CustomDialog(context, ResourceHelper.getIdentifier(context, "R.style.Dialog_tt"));
            View contentView = LayoutInflater.from(context).inflate(ResourceHelper.getIdentifier(context, layoutName), null);
            TextView messageView = (TextView) contentView.findViewById(ResourceHelper.getIdentifier(context, "R.id.textMessage_text"));
            // Only a non-empty message replaces the layout's text; null or "" keeps it.
            if (messageView != null && message != null && message.length() > 0) {
                messageView.setText(message);
            }
            // btn_ok has no null check, so with an OK listener the layout must define it.
            positiveButton = contentView.findViewById(ResourceHelper.getIdentifier(context, "R.id.btn_ok"));
            if (positiveButtonClickListener != null) {
                // The click goes to DialogButtonListener, which is given the builder rather than
                // the listener itself.
                positiveButton.setOnClickListener(new DialogButtonListener(this));
            }
            View negativeButton = contentView.findViewById(ResourceHelper.getIdentifier(context, "R.id.btn_cancel"));
            // btn_cancel is optional; without it, or without a cancel listener, nothing is
            // attached.
            if (negativeButton != null && negativeButtonClickListener != null) {
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // dialog is read from the builder at click time, and it stays open unless
                        // the cancel listener dismisses it.
                        negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                });
            }
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(contentView);
            return dialog;
        }
    }
}
