/*
 * Implements SLUserAdapter on top of the SyvaDorSDK singleton; the constructor runs initSDK with
 * the parameters held by SLSDK, so the singleton is set up when this adapter is built, before any
 * call is passed on.
 */
package com.lorrato.sdk.syvador;

import android.app.Activity;

import com.lorrato.sdk.SLSDK;
import com.lorrato.sdk.SLUserAdapter;
import com.lorrato.sdk.SLUserExtraData;
import com.lorrato.sdk.utils.Arrays;

/**
 * User adapter that passes login, logout and exit calls to the SyvaDorSDK singleton.
 */
public class SyvaDorUser extends SLUserAdapter
{
  /**
   * Names accepted by isSupportMethod; the match uses equals, so it is exact and case-sensitive.
   */
  private String[] supportedMethods = { "login", "switchLogin", "logout", "loginResponse", "submitExtraData", "exit" };

  public SyvaDorUser(Activity activity)
  {
    SyvaDorSDK.getInstance().initSDK(activity, SLSDK.getInstance().getSDKParams());
  }

  public void exit()
  {
    SyvaDorSDK.getInstance().exit();
  }

  public boolean isSupportMethod(String methodName)
  {
    return Arrays.contain(this.supportedMethods, methodName);
  }

  public void login()
  {
    SyvaDorSDK.getInstance().login();
  }

  public void loginResponse(String response)
  {
    SyvaDorSDK.getInstance().loginResponse(response);
  }

  public void logout()
  {
    SyvaDorSDK.getInstance().logout();
  }

  public void submitExtraData(SLUserExtraData extraData)
  {
  }

  /**
   * Switching accounts reuses the ordinary login call.
   */
  public void switchLogin()
  {
    SyvaDorSDK.getInstance().login();
  }
}
