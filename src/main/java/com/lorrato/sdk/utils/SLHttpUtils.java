/*
 * Builds the SDK's HTTP traffic: getHeaderParams collects device and app headers, Sign turns two
 * parameter maps and a secret into a signature, and sendPost posts form-encoded parameters over
 * HTTPS. A caller builds the headers, adds the signature as a header, then posts, as
 * SyvaDorSDK.isPaid does. Responses come back as text, and transport failures are folded into an
 * error string instead of being thrown.
 */
package com.lorrato.sdk.utils;

import android.os.Build;

import com.lorrato.sdk.SLSDK;
import com.lorrato.sdk.SLSDKTools;
import com.syvador.account.SLFunc;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.net.ssl.HttpsURLConnection;

public class SLHttpUtils {

	/**
	 * 对参数进行UTF8编码
	 */
	private static String buildQuery(Map params) {
		// Null or empty params produce an empty body.
		if (params == null || params.size() == 0) {
			return "";
		}
		try {
			StringBuffer query = new StringBuffer();
			boolean hasParam = false;
			Iterator it = params.keySet().iterator();
			while (it.hasNext()) {
				String key = (String) it.next();
				// Pairs appear in the map's own iteration order, separated by &.
				if (hasParam) {
					query.append("&");
				}
				query.append(key).append("=");
				// A null value still writes the key, so {a=null} becomes "a=".
				if (params.get(key) != null) {
					query.append(URLEncoder.encode((String) params.get(key), "utf-8"));
				}
				hasParam = true;
			}
			// URLEncoder turns spaces into +, which becomes %20 here, so "a b" is sent as "a%20b";
			// a literal plus was already encoded as %2B and is untouched.
			return query.toString().replaceAll("\\+", "%20");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	public static Map getHeaderParams() {
		Map headPairs = new HashMap();
		SLSDK sdk = SLSDK.getInstance();

		String currChannelStr = Integer.toString(sdk.getCurrChannel());
		// Takes the last two digits of the channel, so 1033 gives "33"; the channel needs at least
		// two digits or substring throws.
		String currChannelSuffix = currChannelStr.substring(currChannelStr.length() - 2);// 当前渠道SDK的后两位

		// Integer.valueOf parses the suffix, so "02" matches 2; suffix 33 sends advertising-ID
		// headers in place of the OAID, and suffix 2 adds one more header on top of the OAID.
		if (Integer.valueOf(currChannelSuffix) == 33) {
			headPairs.put("X-App-AdvId", sdk.getAdVertisingID(sdk.getContext()));
			headPairs.put("X-App-Solnomex", "haiwai");
		} else {
			// OAID传给服务端
			headPairs.put("X-App-OAID", sdk.getOAID());
			if (Integer.valueOf(currChannelSuffix) == 2) {
				headPairs.put("X-App-SolnoMex", "solnomex");
			}
		}
		headPairs.put("X-App-AndroidId", SLSDKTools.getAndroidID(sdk.getContext()));
		headPairs.put("X-App-MAC", SLSDKTools.getMac());
		headPairs.put("X-App-DeviceId", sdk.getImei(sdk.getContext()));
		headPairs.put("X-App-DeviceModel", Build.MODEL);
		headPairs.put("X-App-PackId", sdk.getCurrChannelBid());
		headPairs.put("X-App-OS", "Android");
		headPairs.put("X-App-OSVersion", Build.VERSION.RELEASE);
		// The same getImei value is sent under two header names.
		headPairs.put("X-App-IMEI", sdk.getImei(sdk.getContext()));
		headPairs.put("X-App-NetType", SLSDKTools.GetNetworkType(sdk.getContext()));
		// SLSDK's getCurTime value is added to the local clock in milliseconds.
		headPairs.put("X-App-Time", "" + (System.currentTimeMillis() + sdk.getCurTime()));
		// 扩展参数
		String extInfo = sdk.getExtInfo();
		// Left out entirely when null or empty instead of being sent blank.
		if (extInfo != null && extInfo.length() > 0) {
			headPairs.put("X-App-ExtInfo", extInfo);
		}
		headPairs.put("X-App-Vists", sdk.getVists() + "");
		return headPairs;
	}

	/**
	 * 非空的公共参数原样、请求参数键转小写值去空格，按键排序拼成 k=v&...，末尾接 secretKey，再取签名
	 */
	public static String Sign(Map publicParams, Map paramsPairs, String secretKey) {
		// TreeMap sorts the keys, so the signed string does not depend on either map's iteration
		// order.
		Map privParams = new TreeMap();
		Iterator it = publicParams.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry element = (Map.Entry) it.next();
			// Null and empty values are left out of the signature.
			if (element.getValue() != null && ((String) element.getValue()).length() > 0) {
				privParams.put((String) element.getKey(), (String) element.getValue());
			}
		}
		it = paramsPairs.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry element = (Map.Entry) it.next();
			if (element.getValue() != null && ((String) element.getValue()).length() > 0) {
				// Keys from the second map are lowercased and values trimmed; they are added
				// second, so they overwrite an equal key from the first map. {orderId=7} with
				// {X-App-OS=Android} and secret k give "orderId=7&x-app-os=Android&k".
				privParams.put(((String) element.getKey()).toLowerCase(), ((String) element.getValue()).trim());
			}
		}
		StringBuilder sbuff = new StringBuilder();
		it = privParams.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry element = (Map.Entry) it.next();
			// Every pair ends with &, so the secret follows the last & directly.
			sbuff.append(element.getKey()).append("=").append(element.getValue()).append("&");
		}
		sbuff.append(secretKey);
		// The joined string is passed to SLFunc.getSyvaDorSign, and its result is returned as is.
		return SLFunc.getSyvaDorSign(sbuff.toString());
	}

	/**
	 * 成功返回应答正文，失败返回 "sdkerror1:" 开头的信息
	 */
	public static String sendPost(String path, Map params, Map headPairs) {
		// A null path returns "" instead of the error-string form.
		if (path == null) {
			return "";
		}
		HttpsURLConnection conn = null;
		String result = "";
		// Sent as Accept-Language, for example "zh-CN"; an empty country gives a value such as
		// "en-".
		String locale = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
		String queryStr = buildQuery(params);
		int code = 0;
		InputStreamReader in = null;
		try {
			conn = (HttpsURLConnection) new URL(path).openConnection(Proxy.NO_PROXY);
			Set entries = headPairs.keySet();
			Iterator it = entries.iterator();
			while (it.hasNext()) {
				String key = (String) it.next();
				// Caller headers are set first, so the Content-Type and Accept-Language set below
				// replace any header with the same name.
				conn.setRequestProperty(key, (String) headPairs.get(key));
			}
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			// Connecting and each read can wait up to 20 seconds before throwing.
			conn.setReadTimeout(20000);
			conn.setConnectTimeout(20000);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			conn.setRequestProperty("Accept-Language", locale);
			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			// writeBytes writes only the low eight bits of each char, so the body is sent as the
			// bytes of the query string built above.
			dos.writeBytes(queryStr);
			dos.flush();
			dos.close();
			// A status of 400 or more makes getInputStream throw, so error bodies are not read and
			// the status appears in the error string, for example ",code:500".
			code = conn.getResponseCode();
			in = new InputStreamReader(conn.getInputStream());
			BufferedReader buffer = new BufferedReader(in);
			StringBuffer responseResult = new StringBuffer();
			String line = null;
			while ((line = buffer.readLine()) != null) {
				// Lines are joined with their line breaks removed.
				responseResult.append(line);
			}
			result = responseResult.toString();
		} catch (Exception e) {
			e.printStackTrace();
			result = "sdkerror1: " + e.getMessage() + ",code:" + code;
		} finally {
			// Runs on success and on failure; the connection is disconnected before the reader is
			// closed.
			if (conn != null) {
				conn.disconnect();
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
}
