/*
 * Base class for SLUser implementations: every operation is a no-op except isSupportMethod, which
 * subclasses must supply, and showAccountCenter, which reports false, so a subclass overrides only
 * the calls it handles.
 */
package com.lorrato.sdk;

public abstract class SLUserAdapter
  implements SLUser
{
  @Override
  public abstract boolean isSupportMethod(String methodName);
  
  @Override
  public void customExtraData(String extraData) {}
  
  @Override
  public void exit() {}
  
  @Override
  public void login() {}
  
  @Override
  public void loginCustom(String customData) {}
  
  @Override
  public void logout() {}
  
  @Override
  public void postGiftCode(String giftCode) {}
  
  @Override
  public void queryAntiAddiction() {}
  
  @Override
  public void realNameRegister() {}
  
  @Override
  public boolean showAccountCenter()
  {
    return false;
  }
  
  @Override
  public void submitExtraData(SLUserExtraData extraData) {}
  
  @Override
  public void switchLogin() {}
}
