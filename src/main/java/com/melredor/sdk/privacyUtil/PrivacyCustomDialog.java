/*
 * Builds a non-cancelable agreement dialog from a style, layouts and view ids that ResourceHelper
 * looks up by name. Callers set listeners on a Builder through setPositiveButton and then call
 * create() for the two-button layout or createCommon() for the layout with service and privacy
 * links. Each build stores the dialog and its views in package-visible Builder fields, which the
 * click listener and span classes read when a tap happens. Listeners must be set before building,
 * because a build only wires a view whose listener is non-null at that moment. On any exception a
 * build prints the stack trace and returns null.
 */
package com.melredor.sdk.privacyUtil;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.solnomex.utils.ResourceHelper;

/**
 * 权限弹窗
 */
public class PrivacyCustomDialog extends Dialog {
    public PrivacyCustomDialog(Context context) {
        super(context);
    }

    public PrivacyCustomDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Holds the listeners and, after a build, the dialog and its views. The package-private fields
     * are read by the listener and span classes at click time, so they see the most recent build.
     */
    public static class Builder {
    	private Context context;
    	private String messageText = "";
    	private String noticeText = "";
    	private String titleText;
    	PrivacyCustomDialog dialog;
    	TextView okButton;
    	TextView cancelButton;
    	TextView serviceButton;
    	TextView privacyButton;
    	android.content.DialogInterface.OnClickListener okListener;
    	android.content.DialogInterface.OnClickListener serviceListener;
    	android.content.DialogInterface.OnClickListener privacyListener;
    	android.content.DialogInterface.OnClickListener cancelListener;
    	private View contentView;

    	public Builder(Context context) {
    		this.context = context;
    	}

    	public Builder(Context context,
    			String title, String message, String notice) {
    		this.context = context;
    		this.titleText = title;
    		this.messageText = message;
    		this.noticeText = notice;
    	}

    	/**
    	 * Inflates the permission layout and sets the cancel text. Each button gets a one-shot
    	 * listener that disables it on the first tap before calling back. If a resource cannot be
    	 * resolved, or btn_cancel is missing and setText throws, the result is null.
    	 */
    	public PrivacyCustomDialog create() {
    		LayoutInflater inflater = (LayoutInflater) this.context
    				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		try {
    			this.dialog = new PrivacyCustomDialog(
    					this.context,
    					ResourceHelper.getIdentifier(this.context, "R.style.Dialog_tt"));
    			this.contentView = inflater.inflate(ResourceHelper
    					.getIdentifier(this.context, "R.layout.ml_permission_dialog"), null);
    			this.dialog.addContentView(this.contentView,
    					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    			this.okButton = ((TextView) this.contentView
    					.findViewById(ResourceHelper.getIdentifier(this.context,
    							"R.id.btn_ok")));
    			this.cancelButton = ((TextView) this.contentView
    					.findViewById(ResourceHelper.getIdentifier(this.context,
    							"R.id.btn_cancel")));
    			this.cancelButton.setText("取消");
    			// A null okListener leaves the ok button with no click handler.
    			if (this.okListener != null) {
    				this.okButton
    						.setOnClickListener(new ConfirmOnceClickListener(this));
    			}
    			if (this.cancelListener != null) {
    				this.cancelButton
    						.setOnClickListener(new CancelOnceClickListener(this));
    			}
    			// Back presses and outside touches do not close the dialog; it stays open until
    			// some code dismisses it.
    			this.dialog.setCanceledOnTouchOutside(false);
    			this.dialog.setCancelable(false);
    			this.dialog.setContentView(this.contentView);
    			return this.dialog;
    		} catch (Exception exception) {
    			exception.printStackTrace();
    			return null;
    		}
    	}

    	/**
    	 * Inflates the service layout with side margins and finds the ok, cancel, service and
    	 * privacy views. It may rewrite the message as tappable agreement links, then gives each
    	 * view a listener that keeps it clickable across taps.
    	 */
    	public PrivacyCustomDialog createCommon() {
    		LayoutInflater inflater = (LayoutInflater) this.context
    				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		try {
    			this.dialog = new PrivacyCustomDialog(
    					this.context,
    					ResourceHelper.getIdentifier(this.context, "R.style.Dialog_tt"));
    			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
    					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    			this.contentView = inflater.inflate(ResourceHelper
    					.getIdentifier(this.context, "R.layout.ml_service_dialog"), null);
    			// LayoutParams margins are in pixels, so the 20 on each side does not scale with
    			// screen density.
    			layoutParams.setMargins(20, 0, 20, 0);
    			this.contentView.setLayoutParams(layoutParams);
    			this.dialog.addContentView(this.contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
    					ViewGroup.LayoutParams.WRAP_CONTENT));
    			this.okButton = ((TextView) this.contentView
    					.findViewById(ResourceHelper.getIdentifier(this.context,
    							"R.id.btn_ok")));
    			this.cancelButton = ((TextView) this.contentView
    					.findViewById(ResourceHelper.getIdentifier(this.context,
    							"R.id.btn_cancel")));
    			this.serviceButton = ((TextView) this.contentView
    					.findViewById(ResourceHelper.getIdentifier(this.context,
    							"R.id.btn_textService")));
    			this.privacyButton = ((TextView) this.contentView
    					.findViewById(ResourceHelper.getIdentifier(this.context,
    							"R.id.btn_textPrivacy")));
    			// The empty catch swallows any failure in this block, so the buttons below are
    			// still wired.
    			try {
    				String privacyText = this.context.getResources().getString(
    						ResourceHelper.getIdentifier(this.context,
    								"R.string.ml_custom_privacy_text1"));
    				// The link rewrite runs only when ml_custom_privacy_text1 is non-empty and
    				// contains 《服务协议》. Otherwise the separate text views and agreement buttons
    				// stay as the layout has them.
    				if ((!TextUtils.isEmpty(privacyText))
    						&& (privacyText.contains("《服务协议》"))) {
    					TextView messageView = (TextView) this.contentView
    							.findViewById(ResourceHelper.getIdentifier(
    									this.context,
    									"R.id.textMessage_text"));
    					TextView text3View = (TextView) this.contentView
    							.findViewById(ResourceHelper.getIdentifier(
    									this.context,
    									"R.id.textMessage_text3"));
    					TextView text1View = (TextView) this.contentView
    							.findViewById(ResourceHelper.getIdentifier(
    									this.context,
    									"R.id.textMessage_text1"));
    					TextView text2View = (TextView) this.contentView
    							.findViewById(ResourceHelper.getIdentifier(
    									this.context,
    									"R.id.textMessage_text2"));
    					// The inline links replace the three extra text lines and the two separate
    					// agreement buttons, so those views are hidden.
    					text1View.setVisibility(View.GONE);
    					text2View.setVisibility(View.GONE);
    					text3View.setVisibility(View.GONE);
    					this.serviceButton.setVisibility(View.GONE);
    					this.privacyButton.setVisibility(View.GONE);
    					SpannableStringBuilder builder = new SpannableStringBuilder();
    					builder.append(privacyText);
    					ServiceAgreementSpan serviceAgreementSpan = new ServiceAgreementSpan(this);
    					PrivacyAgreementSpan privacyAgreementSpan = new PrivacyAgreementSpan(this);
    					// i is the first 《 and j the last. In 请阅读《服务协议》和《隐私政策》 they are 3 and 10,
    					// so the spans cover 3 to 9 and 10 to 16, with the end exclusive. With
    					// only one 《, i equals j and both spans fall on the same title.
    					int i = privacyText.indexOf("《");
    					int j = privacyText.lastIndexOf("《");
    					// Each span covers 6 chars, the length of a title such as 《服务协议》 including
    					// both brackets.
    					builder.setSpan(serviceAgreementSpan, i, i + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    					builder.setSpan(new StyleSpan(Typeface.BOLD), i, i + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    					builder.setSpan(privacyAgreementSpan, j, j + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    					builder.setSpan(new StyleSpan(Typeface.BOLD), j, j + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    					messageView.setText(builder);
    					// Each title also gets a foreground colour over the same 6-character range
    					// as its click span.
    					builder.setSpan(new ForegroundColorSpan(Color
    							.parseColor("#ffff8800")), i, i + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    					// The colour span after this one starts 9 characters after the start of
    					// 权限和信息包括：, one past that marker's 8 characters, and runs to the end of
    					// the text. With the marker at 40, it covers 49 up to the text length.
    					builder.setSpan(new ForegroundColorSpan(Color
    							.parseColor("#ffff8800")), j, j + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    					// 字体颜色更改
    					builder.setSpan(new ForegroundColorSpan(Color
    							.parseColor("#ff708090")), privacyText.indexOf("权限和信息包括：") + 9, privacyText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    					// LinkMovementMethod passes taps to the ClickableSpans; without it the
    					// agreement titles would not respond.
    					messageView
    							.setMovementMethod(LinkMovementMethod.getInstance());
    					messageView.setText(builder);
    					// 去除点击后的颜色
    					messageView.setHighlightColor(Color.TRANSPARENT);
    				}
    			} catch (Exception e) {
    			}
    			// Unlike the one-shot listeners in create(), these leave each view clickable, so
    			// every tap calls back.
    			if (this.okListener != null) {
    				this.okButton.setOnClickListener(new ConfirmClickListener(this));
    			}
    			if (this.cancelListener != null) {
    				this.cancelButton.setOnClickListener(new CancelClickListener(this));
    			}
    			if (this.serviceListener != null) {
    				this.serviceButton.setOnClickListener(new ServiceTextClickListener(this));
    			}
    			if (this.privacyListener != null) {
    				this.privacyButton.setOnClickListener(new PrivacyTextClickListener(this));
    			}
    			this.dialog.setCancelable(false);
    			this.dialog.setCanceledOnTouchOutside(false);
    			this.dialog.setContentView(this.contentView);
    			return this.dialog;
    		} catch (Exception exception) {
    			exception.printStackTrace();
    			return null;
    		}
    	}

    	/**
    	 * Both overloads store the same four listeners and replace any set before. A null leaves
    	 * the matching button without a click handler in the next build.
    	 */
    	public Builder setPositiveButton(int which,
    			android.content.DialogInterface.OnClickListener okListener,
    			android.content.DialogInterface.OnClickListener cancelListener,
    			android.content.DialogInterface.OnClickListener serviceListener,
    			android.content.DialogInterface.OnClickListener privacyListener) {
    		this.okListener = okListener;
    		this.cancelListener = cancelListener;
    		this.serviceListener = serviceListener;
    		this.privacyListener = privacyListener;
    		return this;
    	}

    	public Builder setPositiveButton(
    			android.content.DialogInterface.OnClickListener okListener,
    			android.content.DialogInterface.OnClickListener cancelListener,
    			android.content.DialogInterface.OnClickListener serviceListener,
    			android.content.DialogInterface.OnClickListener privacyListener) {
    		this.okListener = okListener;
    		this.cancelListener = cancelListener;
    		this.serviceListener = serviceListener;
    		this.privacyListener = privacyListener;
    		return this;
    	}
    }
}
