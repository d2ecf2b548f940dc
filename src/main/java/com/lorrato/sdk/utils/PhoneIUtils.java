/*
 * Gathers device identifiers: a generated default ID, an IMEI or MEID read in a way chosen by
 * Android API level, the first IPv4 address, the IMSI, and an MSA ID got through a helper class
 * loaded by reflection. getIMEI keeps its result in SLSDK's cache, so telephony is queried only
 * while that cache is empty. The static msaClass is shared: initMsaId has to load it first, and
 * until then getMsaId returns null and setMsaId does nothing.
 */
package com.lorrato.sdk.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.lorrato.sdk.SLSDK;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Enumeration;
import java.util.UUID;

public class PhoneIUtils
{
  private static final String LOG_TAG = PhoneIUtils.class.getSimpleName();
  static Class msaClass = null;

  public static String getDefaultId()
  {
    // "35" plus one digit for each Build field, that field's length mod 10, giving 15 digits.
    // Example: a BOARD of length 14 adds 4.
    String power = "35" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10 + Build.CPU_ABI.length() % 10 + Build.DEVICE.length() % 10 + Build.DISPLAY.length() % 10 + Build.HOST.length() % 10 + Build.ID.length() % 10 + Build.MANUFACTURER.length() % 10 + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10 + Build.TAGS.length() % 10 + Build.TYPE.length() % 10 + Build.USER.length() % 10;
    // Returned alone whenever no advertising ID can be used, so each such call gives a new random
    // value.
    String appendID = UUID.randomUUID().toString().toUpperCase();
    try {
      String adID = SLSDK.getInstance().getAdVertisingID(SLSDK.getInstance().getContext());
      if (adID == null)
        return appendID;
      if (adID.length() == 0)
        return appendID;
      // Keeps the last 12 chars of the advertising ID; an ID shorter than 12 makes substring
      // throw, and the catch then returns the UUID instead.
      appendID = adID.substring(adID.length() - 12, adID.length());
      power = power + appendID;
    }
    catch (Exception e)
    {
      return appendID;
    }
    Log.d(LOG_TAG, power);
    return power;
  }

  public static String getIMEI(Context context, int cardID)
  {
    String result = "";
    // An empty cache means no lookup yet; "None" marks a lookup that found nothing, so later calls
    // return "" without querying again.
    if (TextUtils.isEmpty(SLSDK.getInstance().getCache("ImeiCache"))) {
      // Below M the default-slot device ID is used and cardID is ignored; from M up to O system
      // properties are read; from O on getImei is called.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        result = getImeiOrMeid(context);
      else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
        result = getImeiAndroidM(context, cardID);
      else
        result = getIMEIAndroidO(context, cardID);
      if (TextUtils.isEmpty(result)) {
        SLSDK.getInstance().setCache("ImeiCache", "None");
        result = "";
      } else {
        SLSDK.getInstance().setCache("ImeiCache", result);
      }
    }
    else if (!SLSDK.getInstance().getCache("ImeiCache").equals("None")) {
      result = SLSDK.getInstance().getCache("ImeiCache");
    }

    return result;
  }

  @TargetApi(Build.VERSION_CODES.O)
  public static String getIMEIAndroidO(Context context, int cardID) {
    try { String imei = "";
      TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
      imei = telephonyManager.getImei(cardID);
      // With no IMEI for the slot, the MEID is used instead; getMeid takes no slot argument here.
      if (TextUtils.isEmpty(imei)) {
        Log.e(LOG_TAG, "Meid：" + telephonyManager.getMeid());
        imei = telephonyManager.getMeid(); } return imei; } catch (Exception e) {
    }
    // Any exception ends in null, which getIMEI treats as empty and caches as "None".
    return null;
  }

  public static String getIPAddress()
  {
    try
    {
      Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
      // Returns the first non-loopback IPv4 address in interface enumeration order, skipping IPv6;
      // no match or any exception gives an empty string.
      for (NetworkInterface networkInterface : Collections.list(en))
        for (InetAddress inetAddress : Collections.list(networkInterface.getInetAddresses()))
          if (!inetAddress.isLoopbackAddress()) {
            boolean isIPv4 = inetAddress instanceof Inet4Address;
            String ipv4 = inetAddress.getHostAddress().toUpperCase();
            if (isIPv4)
              return ipv4;
          }
    }
    catch (Exception e)
    {
    }
    return "";
  }

  @TargetApi(Build.VERSION_CODES.M)
  public static String getImeiAndroidM(Context context, int cardID)
  {
    TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
    try {
      // android.os.SystemProperties is hidden, so its get(key, default) is reached by reflection;
      // reflection failures end in an empty string.
      Class c = Class.forName("android.os.SystemProperties");
      Method get = c.getMethod("get", new Class[] { String.class, String.class });
      String imei = (String)get.invoke(null, new Object[] { "ril.gsm.imei", "" });
      get.invoke(null, new Object[] { "ril.cdma.meid", "" });
      if (!TextUtils.isEmpty(imei)) {
        // The property may list one IMEI per slot, separated by commas, and with more than one
        // entry cardID picks it. A value made only of commas splits to an empty array, so
        // TelephonyManager is asked instead.
        String[] imeiArray = imei.split(",");
        if ((imeiArray != null) && (imeiArray.length > 0)) {
          if (imeiArray.length > 1)
            return imeiArray[cardID];
          return imeiArray[0];
        }
        return telephonyManager.getDeviceId(cardID);
      }
      return telephonyManager.getDeviceId(cardID);
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
    } catch (NoSuchMethodException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    }
    return "";
  }

  public static String getImeiOrMeid(Context context)
  {
    TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
    // No telephony service gives null rather than an exception.
    if (tm != null)
      return tm.getDeviceId();
    return null;
  }

  public static String getImsi(Context context)
  {
    TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
    if (tm != null)
      return tm.getSubscriberId();
    return null;
  }

  public static String getMsaId()
  {
    if (msaClass == null) {
      return null;
    }
    try
    {
      // Exceptions print a stack trace and other throwables are dropped silently; both cases
      // return null.
      Method method = msaClass.getDeclaredMethod("getMsaId");
      return (String)method.invoke(msaClass);
    }
    catch (Exception e) {
      e.printStackTrace(); } catch (Throwable t) {
    }
    return null;
  }

  public static void initMsaId(Context context)
  {
    try
    {
      // The class is looked up by name at runtime; if it is absent, Class.forName throws, the
      // assignment never happens and the trace is printed.
      msaClass = Class.forName("com.melredor.sdk.deviceUtils.OAIDUtils");
      if (msaClass != null){
        Method method = msaClass.getDeclaredMethod("initMsaId", new Class[] { Context.class });
        method.invoke(msaClass, new Object[] { context });
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    catch (Throwable t)
    {
    }
  }

  public static void setMsaId(String msaId) {
    if (msaClass == null) {
      return;
    }
    try
    {
      // Passes msaId to the loaded class's setMsaId, handling failures the same way as initMsaId.
      Method method = msaClass.getDeclaredMethod("setMsaId", new Class[] { String.class });
      method.invoke(msaClass, new Object[] { msaId });
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    catch (Throwable t)
    {
    }
  }
}
