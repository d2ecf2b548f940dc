/*
 * Sends form-encoded POST requests over HTTPS and keeps the last response body in a static field.
 * sendPost builds the body with buildQuery, copies the caller's headers onto the connection, adds
 * the content type and the device language, then reads the whole reply. Callers check the returned
 * boolean and read the text through getResult. The base URL comes from SLSDK's main URL when the
 * class is first loaded.
 */
package com.syvador.utils;

import com.lorrato.sdk.SLSDK;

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
	/**
	 * Shared by all calls and overwritten only on success, so after a failed call getResult still
	 * returns the previous body.
	 */
	private static String result;
	private static int timeout = 10000;
	private static String apiBaseUrl = SLSDK.getInstance().getMainURL() + "/v2/";
	private static String userPath = "User";

	
	/**
	 * Joins entries as key=value pairs with &, URL-encoding values but not keys; a null value
	 * becomes empty. For example, {a="1 2", b=null} gives a=1+2&b= in the map's iteration order.
	 */
	private static String buildQuery(Map<String, String> paramMap) {
		if (paramMap == null){
			return "";
		}
		try {
			StringBuffer params = new StringBuffer();
			for (String key : paramMap.keySet())
			{
				if (params.length() != 0)
				{
					params.append("&");
				}
				params.append(key);
				params.append("=");
				String fv = paramMap.get(key);
				if(fv == null){
					fv = "";
				}else{
					fv = URLEncoder.encode(fv, "utf-8");
				}
				params.append(fv);
			}
			return params.toString();
		} catch (UnsupportedEncodingException e) {
		}
		return "";
	}
	
	public static String getLoginUrl(){
		return apiBaseUrl + userPath;
	}

	public static String getResult() {
		return result;
	}
	
	public static boolean sendPost(String url, Map<String, String> params, Map<String, String> header)
	  {
	    DataOutputStream printout;
	    InputStreamReader reader = null;
	    HttpsURLConnection conn = null;
	    boolean success = true;
	    try
	    {
		  String query = "";
		  if (params != null) {
			query = buildQuery(params);
		  }
	      URL postUrl = new URL(url);
	      // The cast accepts only HTTPS connections. An http URL throws here, and the catch turns
	      // that into a false result.
	      conn = (HttpsURLConnection)postUrl.openConnection();
	      // header must not be null; a null map throws and the call returns false.
	      Iterator iter = header.keySet().iterator();
	      while (iter.hasNext()) {
	    	String keystr = (String)iter.next();
	    	conn.setRequestProperty(keystr, header.get(keystr));
	      }
	      conn.setDoInput(true);
	      conn.setDoOutput(true);
	      conn.setUseCaches(false);
	      // The connect timeout is timeout plus 2000, which is 12000 ms.
	      conn.setConnectTimeout(timeout+2000);
	      conn.setRequestMethod("POST");
	      conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
	      Locale locale = Locale.getDefault(); 
	      // For example, en-US. A locale without a country gives a trailing dash, such as en-.
	      String lang = locale.getLanguage() + "-" + locale.getCountry();  
	      conn.setRequestProperty("Accept-Language", lang);
	      printout = new DataOutputStream(conn.getOutputStream());
	      printout.writeBytes(query);
	      printout.flush();
	      printout.close();
	      reader = new InputStreamReader(conn.getInputStream());
	      BufferedReader in = new BufferedReader(reader);
	      StringBuffer sb = new StringBuffer();
	      String str;
	      // readLine drops line breaks, so a multi-line body is joined into one string.
	      while ((str = in.readLine()) != null) {
	        sb.append(str);
	      }
	      result = sb.toString();
	    } catch (Exception e) {
	      success = false;
	      e.printStackTrace();
	      if (conn != null) {
	        conn.disconnect();
	      }
	      if (reader != null) {
	        try {
	          reader.close();
	        } catch (IOException closeException) {
	          closeException.printStackTrace();
	        }
	      }
	    }
	    finally
	    {
	      // Cleanup runs after both success and failure, so it repeats the cleanup already done in
	      // the catch.
	      if (conn != null) {
	        conn.disconnect();
	      }
	      if (reader != null) {
	        try {
	          reader.close();
	        } catch (IOException closeException) {
	          closeException.printStackTrace();
	        }
	      }
	    }
	    return success;
	  }
}
