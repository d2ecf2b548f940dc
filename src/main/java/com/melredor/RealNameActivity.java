/*
 * Collects a name and ID number for real-name verification and reacts to the server's reply.
 * submitRealName starts a RealNameSubmitThread. onRealNameResult parses a reply and posts its
 * message to RealNameHandler via sendHandlerMessage with what 10; on result 200 it also finishes,
 * first opening the bind-account screen when bindAccount is set. Back and Home key presses are
 * consumed.
 */
package com.melredor;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melredor.sdk.MLSDK;
import com.melredor.sdk.ball.XFCenterActivity;
import com.melredor.sdk.utils.ResourceHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNameActivity extends MLBaseActivity {

	Handler handler = new RealNameHandler(this);
	EditText nameInput;
	EditText idCardInput;
	String fullName;
	String idCard;
	Button cancelButton;
	Button sureButton;
	private TextView customServiceView;

	/**
	 * Builds a new Message each call; if the handler is null the message is dropped.
	 */
	final void sendHandlerMessage(int id,String msg){
		Message m = new Message();
		m.what = id;
		m.obj = msg;
		if(handler!=null)
			handler.sendMessage(m);
	}
	Dialog loadingDialog;
	boolean bindAccount;

	// Handles the server response of a real-name submission
	static void onRealNameResult(RealNameActivity activity, String response){
		try{
			JSONObject json = new JSONObject(response);
			// Both outcomes post "msg" with what 10. A missing field throws JSONException, which
			// is caught, so nothing is posted and the screen stays.
			if(json.getInt("result") == 200){
				activity.sendHandlerMessage(10, json.getString("msg"));
				if(activity.bindAccount){
					Intent intent = new Intent(activity, XFCenterActivity.class);
					intent.putExtra("title", "绑定账号");
					intent.putExtra("fromActivity", "bindAccount");
					activity.startActivity(intent);
				}
				activity.finish();
				// Zero animation ids close the screen without a transition.
				activity.overridePendingTransition(0, 0);
				return;
			}
			activity.sendHandlerMessage(10, json.getString("msg"));
		}catch (JSONException e){
			e.printStackTrace();
		}
	}

	static void submitRealName(RealNameActivity activity, String name, String idNumber){
		new RealNameSubmitThread(activity, name, idNumber).start();
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and view ids are resolved through the SDK context rather than this activity.
        setContentView(ResourceHelper.getIdentifier(MLSDK.getInstance().getContext(), "R.layout.ml_real_name"));
        cancelButton = (Button) findViewById(ResourceHelper.getIdentifier(MLSDK.getInstance().getContext(), "R.id.ml_btn_cancel"));
        sureButton = (Button) findViewById(ResourceHelper.getIdentifier(MLSDK.getInstance().getContext(), "R.id.btn_sure"));
        nameInput = (EditText) findViewById(ResourceHelper.getIdentifier(MLSDK.getInstance().getContext(), "R.id.edt_IDname"));
        idCardInput = (EditText) findViewById(ResourceHelper.getIdentifier(MLSDK.getInstance().getContext(), "R.id.edt_IDcard"));
		try{
			customServiceView = (TextView) findViewById(ResourceHelper.getIdentifier(MLSDK.getInstance().getContext(), "R.id.edt_customservice"));
			String text = customServiceView.getText().toString();
			SpannableStringBuilder builder = new SpannableStringBuilder();
			builder.append(text);
			ServiceLinkSpan clickSpan = new ServiceLinkSpan(this);
			// The span covers the four characters of that phrase. If the phrase is absent, indexOf
			// gives -1, setSpan throws and the catch leaves the text unstyled.
			int start = text.indexOf("联系客服");
			int end = start +4;
			builder.setSpan(clickSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
			builder.setSpan(styleSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			customServiceView.setText(builder);
			ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#ff4953ab"));
			builder.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			customServiceView.setMovementMethod(LinkMovementMethod.getInstance());
			// Set again after the color span is added so the shown text includes it.
			// LinkMovementMethod makes the click span respond.
			customServiceView.setText(builder);
			// A transparent highlight hides the flash when the link is tapped.
			customServiceView.setHighlightColor(Color.TRANSPARENT);
		}catch (Exception e){
			e.printStackTrace();
		}

		bindAccount = false;
        Intent intent = getIntent();
		// All conditions must hold: launched with fromActivity "login" (any case, e.g. "Login"),
		// and the token exists with its bind flag set.
		if (intent!=null && intent.getStringExtra("fromActivity")!=null && MLSDK.getInstance().getUToken()!=null && MLSDK.getInstance().getUToken().getBindUserFlag() && intent.getStringExtra("fromActivity").equalsIgnoreCase("login")){
			bindAccount = true;
		}
        cancelButton.setOnClickListener(new ExitClickListener(this));
        sureButton.setOnClickListener(new RealNameSubmitListener(this));
    }
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the key, so Back cannot dismiss the screen.
		if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME){
    		return true;
    	}
		return super.onKeyDown(keyCode, event);
	}

}
