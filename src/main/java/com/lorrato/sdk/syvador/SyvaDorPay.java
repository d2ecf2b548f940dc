/*
 * Implements SLPay with no state of its own: the constructor ignores its Activity, isSupportMethod
 * answers true for any name, and both payment calls go on to the SyvaDorSDK singleton.
 */
package com.lorrato.sdk.syvador;

import android.app.Activity;

import com.lorrato.sdk.SLPay;
import com.lorrato.sdk.SLPayParams;

import java.util.Map;

/**
 * Payment entry for this channel; every call goes to the SyvaDorSDK singleton.
 */
public class SyvaDorPay
  implements SLPay
{
  public SyvaDorPay(Activity activity)
  {
  }

  public boolean isSupportMethod(String methodName)
  {
    return true;
  }

  public void pay(SLPayParams payParams)
  {
    // A pay request goes to the singleton's checkOrder rather than a method of the same name.
    SyvaDorSDK.getInstance().checkOrder(payParams);
  }

  public void toChannelPayExt(Activity activity, SLPayParams payParams, Map extParams)
  {
    SyvaDorSDK.getInstance().toChannelPayExt(activity, payParams, extParams);
  }
}
