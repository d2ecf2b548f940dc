/*
 * Builds a non-cancelable loading dialog from the sl_tt_loading layout, showing msg in its tip
 * text. A non-null btnTxt labels the button and attaches listener; a null btnTxt hides the button
 * and ignores listener.
 */
package com.solnomex.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melredor.sdk.utils.CustomDialogShow;

public class LoadingDialog {
	public static Dialog createLoadingDialog(Context context,
			String msg, String btnTxt, View.OnClickListener listener) {

		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(ResourceHelper.getIdentifier(context, "R.layout.sl_tt_loading"), null);
		LinearLayout layout = (LinearLayout) v.findViewById(ResourceHelper.getIdentifier(context, "R.id.dialog_view"));

		TextView tipTextView = (TextView) v.findViewById(ResourceHelper.getIdentifier(context, "R.id.tipTextView"));

		tipTextView.setText(msg);

		Dialog loadingDialog = new CustomDialogShow(context, ResourceHelper.getIdentifier(context, "R.style.loading_tt_dialog"));
		loadingDialog.setCancelable(false);
		// Only the inner dialog_view layout becomes the dialog content; the button is found
		// through v, which works when it sits inside that layout.
		loadingDialog.setContentView(layout);
		Button btn = (Button) v.findViewById(ResourceHelper.getIdentifier(context, "R.id.btn"));
		if (btnTxt != null) {
			btn.setOnClickListener(listener);
			btn.setText(btnTxt);
		} else {
			btn.setVisibility(View.GONE);
		}

		return loadingDialog;

	}
}
