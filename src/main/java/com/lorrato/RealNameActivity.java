/*
 * Collects a real name and an ID card number, and reports the server's answer to the user.
 * onCreate binds the views and turns the 联系客服 words in the customer-service text into a bold,
 * coloured, clickable span. It also decides needBindAccount from the launching intent and the
 * current user token. startSubmitThread runs RealNameRequestThread off the main thread.
 * handleSubmitResult parses a server response and posts its msg to RealNameHandler with code 10.
 * The back key is consumed, so the screen can only be left through its buttons or a successful
 * result.
 */
package com.lorrato;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melredor.sdk.MLSDK;
import com.melredor.sdk.ball.XFCenterActivity;
import com.lorrato.sdk.SLSDK;
import com.syvador.utils.ResourceHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNameActivity extends MLBaseActivity
{
  EditText idNameEdit;
  EditText idCardEdit;
  Button cancelButton;
  Button sureButton;
  String idCard;
  String realName;
  Handler handler = new RealNameHandler(this);
  Dialog loadingDialog;
  private TextView customServiceView;
  boolean needBindAccount;

  /**
   * Wraps the code and text in a Message for RealNameHandler. sendMessage queues it on the thread
   * the handler was created on, which lets worker threads report results. Nothing is sent if
   * handler is null.
   */
  final void postResultMessage(int code, String msg)
  {
    Message msgObj = new Message();
    msgObj.what = code;
    msgObj.obj = msg;
    if (this.handler != null)
      this.handler.sendMessage(msgObj);
  }

  // 处理实名认证的服务器返回
  static void handleSubmitResult(RealNameActivity activity, String response)
  {
    try {
      JSONObject json = new JSONObject(response);
      // Only result 200 counts as success. Both outcomes post the server msg with code 10, and
      // success also closes the screen. A missing key or a non-JSON response throws JSONException,
      // which is only printed, so nothing is posted.
      if (json.getInt("result") == 200) {
        activity.postResultMessage(10, json.getString("msg"));
        // When the launch came from login and the token asks for binding, the bind-account screen
        // opens before this one finishes.
        if (activity.needBindAccount) {
          Intent intent = new Intent(activity, XFCenterActivity.class);
          intent.putExtra("title", "\u7ed1\u5b9a\u8d26\u53f7");
          intent.putExtra("fromActivity", "bindAccount");
          activity.startActivity(intent);
        }
        activity.finish();
        // Zero animation ids make the switch to the next screen immediate.
        activity.overridePendingTransition(0, 0);
        return;
      }
      activity.postResultMessage(10, json.getString("msg"));
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  static void startSubmitThread(RealNameActivity activity, String realName, String idCard)
  {
    new RealNameRequestThread(activity, realName, idCard).start();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setContentView(ResourceHelper.getIdentifier(SLSDK.getInstance().getContext(), "R.layout.ml_real_name"));

    this.cancelButton = ((Button)findViewById(ResourceHelper.getIdentifier(SLSDK.getInstance().getContext(), "R.id.ml_btn_cancel")));
    this.sureButton = ((Button)findViewById(ResourceHelper.getIdentifier(SLSDK.getInstance().getContext(), "R.id.btn_sure")));
    this.idNameEdit = ((EditText)findViewById(ResourceHelper.getIdentifier(SLSDK.getInstance().getContext(), "R.id.edt_IDname")));
    this.idCardEdit = ((EditText)findViewById(ResourceHelper.getIdentifier(SLSDK.getInstance().getContext(), "R.id.edt_IDcard")));

    try {
      this.customServiceView = ((TextView)findViewById(ResourceHelper.getIdentifier(MLSDK.getInstance().getContext(), "R.id.edt_customservice")));

      String msg = this.customServiceView.getText().toString();
      SpannableStringBuilder style = new SpannableStringBuilder();
      style.append(msg);
      CustomerServiceSpan clickableSpan = new CustomerServiceSpan(this);

      String text = "联系客服";
      // The span covers the first occurrence of the four-character text. If it starts at index 6,
      // bstart is 6 and bend is 10. If the text is absent, indexOf gives -1 and setSpan throws;
      // the catch below absorbs this and leaves the plain text.
      int bstart = msg.indexOf(text);
      int bend = bstart + 4;
      style.setSpan(clickableSpan, bstart, bend, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

      style.setSpan(new StyleSpan(Typeface.BOLD), bstart, bend, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      this.customServiceView.setText(style);

      // The second setText below re-applies the builder after the colour span and the link
      // movement method are added.
      style.setSpan(new ForegroundColorSpan(Color.parseColor("#ff4953ab")), bstart, bend, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

      this.customServiceView.setMovementMethod(LinkMovementMethod.getInstance());
      this.customServiceView.setText(style);
      // A transparent highlight removes the background that LinkMovementMethod draws on the
      // pressed span.
      this.customServiceView.setHighlightColor(Color.TRANSPARENT);
    } catch (Exception e) {
      e.printStackTrace();
    }

    this.needBindAccount = false;
    Intent intent = getIntent();
    // needBindAccount becomes true only when fromActivity equals login (ignoring case) and a user
    // token exists with its bind flag set. Any missing piece leaves it false.
    if ((intent != null) && (intent.getStringExtra("fromActivity") != null) && (SLSDK.getInstance().getUToken() != null) && (SLSDK.getInstance().getUToken().getBindUserFlag()) && (intent.getStringExtra("fromActivity").equalsIgnoreCase("login")))
      this.needBindAccount = true;

    this.cancelButton.setOnClickListener(new BindAccountClickListener(this));
    this.sureButton.setOnClickListener(new RealNameSubmitListener(this));
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // Back is consumed, so pressing it never closes this screen.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }
}
