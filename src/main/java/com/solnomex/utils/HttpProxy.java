/*
 * Sends form-encoded HTTPS POST requests and keeps the last response body. sendPost builds the
 * body with buildQuery, sets any caller headers plus content-type and Accept-Language, writes the
 * body, and joins the response lines into the static result, returning true only when all of this
 * succeeds. Callers then read the body with getResult. Because result is static, it holds
 * whichever call succeeded last, from any thread.
 */
package com.solnomex.utils;

import com.melredor.sdk.MLSDK;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class HttpProxy {

  private static final String CHARSET_UTF8 = "utf-8";
  /**
   * Evaluated once, when the class is first loaded, from the SDK's main URL at that moment.
   */
  private static String apiBaseUrl = MLSDK.getInstance().getMainURL()+"/v2/";
  private static String loginPath = "User";
  private static int timeout = 10 * 1000;
  
  private static String result;
  
  /**
   * Only values are URL-encoded and a null value yields "name="; for example, fsu=android_sdk and
   * phone "1 2" give "fsu=android_sdk&phone=1+2", in the map's iteration order.
   */
  private static String buildQuery(Map<String, String> params) {
    if (params == null) {
      return "";
    }
    try {
      StringBuffer sb = new StringBuffer();
      for (String name : params.keySet()) {
        if (sb.length() != 0) {
          sb.append("&");
        }
        if (params.get(name) != null) {
          sb.append(name);
          sb.append("=");
          sb.append(URLEncoder.encode(params.get(name), CHARSET_UTF8));
        } else {
          sb.append(name);
          sb.append("=");
        }
      }
      return sb.toString();
    } catch (UnsupportedEncodingException e) {
      return "";
    }
  }

  public static String getLoginUrl() {
    return apiBaseUrl + loginPath;
  }

  public static String getResult(){
    return result;
  }

  public static boolean sendPost(String urlString, Map<String, String> params,Map<String, String> headers) {
    String postData = "";
    if (params != null) {
      postData = buildQuery(params);
    }


    Locale locale = Locale.getDefault();

    // For example, an English–United States locale sends "en-US".
    String language = locale.getLanguage()+"-"+locale.getCountry();

    HttpsURLConnection connection = null;
    InputStreamReader reader = null;
    try {
      URL url = new URL(urlString);
      connection = (HttpsURLConnection) url.openConnection();

      // A null headers map throws here, and the catch turns that into a false return.
      Iterator<String> it =	headers.keySet().iterator();
      while(it.hasNext()){
        String key = it.next();
        String value = headers.get(key);
        connection.setRequestProperty(key, value);
      }
      connection.setDoInput(true);
      connection.setDoOutput(true);
      connection.setUseCaches(false);
      connection.setConnectTimeout(12000);
      connection.setRequestMethod("POST");
      connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
      connection.setRequestProperty("Accept-Language", language);
      DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
      // writeBytes keeps only the low byte of each char, which is exact for the ASCII text
      // URLEncoder produces for values.
      wr.writeBytes(postData);
      wr.flush();
      wr.close();
      reader = new InputStreamReader(connection.getInputStream());
      BufferedReader bufferReader = new BufferedReader(reader);
      StringBuffer buffer = new StringBuffer();
      String line = null;
      // readLine strips line terminators, so a multi-line body is joined with no separators.
      while ((line = bufferReader.readLine()) != null) {
        buffer.append(line);
      }
      result = buffer.toString();
      return true;
    } catch (Exception e) {
    	e.printStackTrace();
    } finally {
    	if(connection!=null) {
            connection.disconnect();
        }
      if(reader != null){
        try {
          reader.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return false;
  }
}
