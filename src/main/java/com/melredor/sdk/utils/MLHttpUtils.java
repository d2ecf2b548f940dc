/*
 * Builds and sends the SDK's HTTPS requests. buildQuery turns a parameter map into a URL-encoded
 * query string, which httpGet appends to the URL and sendPost writes as a form body.
 * getHeaderParams gathers device, channel and app values into a header map that a caller can pass
 * to sendPost. Sign makes a signature over the sorted public and request parameters plus a secret
 * key. The methods keep no state between calls, and httpGet and sendPost return "", null or an
 * error string on failure.
 */
package com.melredor.sdk.utils;

import android.os.Build;
import android.util.Log;

import com.solnomex.account.MLFunc;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.MLSDKTools;
import com.melredor.sdk.log.LogUtil;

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

public class MLHttpUtils {

	/**
	 * 对参数进行UTF8编码
	 */
	private static String buildQuery(Map params) {
		// A null or empty map gives "", which callers append or send unchanged.
		if (params == null || params.size() == 0) {
			return "";
		}
		try {
			StringBuffer query = new StringBuffer();
			Set entries = params.keySet();
			boolean hasParam = false;

			Iterator it = entries.iterator();
			while (it.hasNext()) {
				// Keys and values must be Strings. Pairs follow the map's own iteration order, so
				// a HashMap gives no fixed order.
				String key = (String) it.next();

				if (hasParam) {
					query.append("&");
				}

				// A null value still adds its key, as "key=" with nothing after it.
				if (params.get(key) != null) {
					query.append(key)
							.append("=")
							.append(URLEncoder.encode((String) params.get(key), "utf-8"));
				} else {
					query.append(key).append("=");
				}
				hasParam = true;
			}
			// URLEncoder turns spaces into "+", and this swaps them for "%20": {"a":"x y"} gives
			// "a=x+y" and then "a=x%20y". A literal "+" was already encoded as "%2B", so it is
			// untouched.
			return query.toString().replaceAll("\\+", "%20");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	public static Map getHeaderParams() {
		Map headPairs = new HashMap();

		String currChannelStr = Integer.toString(MLSDK.getInstance().getCurrChannel());
		// Keeps the last two characters of the channel number, so 10233 gives "33". A channel
		// below 10 is only one character long, and substring throws for it.
		String currChannelSuffix = currChannelStr.substring(currChannelStr.length() - 2,
				currChannelStr.length());// 当前渠道SDK的后两位

		// Suffix 33 or an overseas channel sends the advertising ID and "haiwai". Otherwise the
		// OAID is sent, and suffix "02" also adds "solnomex".
		if ((Integer.valueOf(currChannelSuffix) == 33) || MLSDK.getInstance().isOverseasChannel()) // 海外添加Advertising
		{
			headPairs.put("X-App-AdvId",
					MLSDK.getInstance().getAdVertisingID(MLSDK.getInstance().getContext()));

			headPairs.put("X-App-Solnomex", "haiwai");
		} else {

			// OAID传给服务端
			headPairs.put("X-App-OAID", MLSDK.getInstance().getOAID());

			// Integer.valueOf("02") is 2, so the leading zero of the suffix does not matter.
			if (Integer.valueOf(currChannelSuffix) == 2) {
				headPairs.put("X-App-SolnoMex", "solnomex");
			}
		}

		headPairs.put("X-App-AndroidId",
				MLSDKTools.getAndroidID(MLSDK.getInstance().getContext()));

		headPairs.put("X-App-MAC", MLSDKTools.getMac());

		headPairs.put("X-App-DeviceId",
				MLSDK.getInstance().getImei(MLSDK.getInstance().getContext()));
		headPairs.put("X-App-DeviceModel", Build.MODEL);

		headPairs.put("X-App-PackId", MLSDK.getInstance().getCurrChannelBid());
		headPairs.put("X-App-BId",
				MLSDKTools.getPackageName(MLSDK.getInstance().getContext()));
		headPairs.put("X-App-OS", "Android");

		headPairs.put("X-App-OSVersion", Build.VERSION.RELEASE);
		headPairs.put("X-App-IMEI",
				MLSDK.getInstance().getImei(MLSDK.getInstance().getContext()));
		headPairs.put("X-App-NetType",
				MLSDKTools.GetNetworkType(MLSDK.getInstance().getContext()));
		// The time sent is the device clock in milliseconds plus the value returned by
		// getCurTime().
		headPairs.put("X-App-Time", ""
				+ (System.currentTimeMillis() + MLSDK.getInstance().getCurTime()));

		// 扩展参数
		String extInfo = MLSDK.getInstance().getExtInfo();
		// When ExtInfo is null or empty, the header is left out.
		if (extInfo != null && extInfo.length() > 0) {
			headPairs.put("X-App-ExtInfo", extInfo);
		}

		headPairs.put("X-App-Vists", MLSDK.getInstance().getVists() + "");

		headPairs.put("X-App-IMEI",
				MLSDK.getInstance().getImei(MLSDK.getInstance().getContext()));

		return headPairs;
	}

	public static String httpGet(String path, Map params) {
		// An empty path returns "" without a request. Any failure after this returns null, so
		// callers must handle both results.
		if (path == null || path.length() == 0) {
			return "";
		}

		// 如果是get请求，则请求参数在URL中
		String queryStr = "";
		if (params != null) {
			queryStr = buildQuery(params);
		}

		StringBuilder url = new StringBuilder(path);
		// "?" is added only when the path has none. With no params, the URL then ends in a bare
		// "?".
		if (path.indexOf("?") == -1) {
			url.append("?");
		}

		url.append(queryStr);
		path = url.toString();

		HttpsURLConnection conn = null;
		InputStreamReader inputStreamReader = null;
		try {
			URL requestUrl = new URL(path);
			// The cast needs an https URL. A plain http URL throws ClassCastException here, and
			// the catch turns that into a null result.
			conn = (HttpsURLConnection) requestUrl.openConnection();
			conn.setConnectTimeout(20000);
			// getInputStream throws IOException for error statuses such as 404, so those loads
			// also end with null.
			inputStreamReader = new InputStreamReader(conn.getInputStream());
			// 使用BufferReader包装输入流,提高输入流的读取效率
			BufferedReader reader = new BufferedReader(inputStreamReader);
			// 中间变量,便于循环赋值
			String temp = null;
			// 返回值,此时使用stringbuffer效率更高
			StringBuffer result = new StringBuffer();
			// Lines are joined without their line breaks.
			while ((temp = reader.readLine()) != null) {
				result.append(temp);
			}

			// The status is read only after the body, and only for logging.
			Log.d("MLSDK", "getcode:" + conn.getResponseCode());
			return result.toString();
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			try {
				if (inputStreamReader != null) {
					inputStreamReader.close();
				}

			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		return null;
	}

	public static String Sign(Map publicParams, Map paramsPairs, String secretKey) {
		// The TreeMap keeps keys in ascending order, so the signed string does not depend on the
		// order of the input maps. Both input maps must be non-null.
		Map privParams = new TreeMap();

		Set entries = publicParams.entrySet();

		Iterator it = entries.iterator();
		while (it.hasNext()) {
			Map.Entry element = (Map.Entry) it.next();
			// Public keys keep their case, and null or empty values are dropped.
			if (element.getValue() != null && ((String) element.getValue()).length() > 0) {
				privParams.put((String) element.getKey(), (String) element.getValue());
			}
		}

		entries = paramsPairs.entrySet();

		it = entries.iterator();
		while (it.hasNext()) {
			Map.Entry element = (Map.Entry) it.next();
			if (element.getValue() != null && ((String) element.getValue()).length() > 0) {
				// Request keys are lowercased and their values trimmed, and a matching public key
				// is replaced. A value of only spaces passes the length check but becomes "",
				// which the next loop drops.
				privParams.put(((String) element.getKey()).toLowerCase(),
						((String) element.getValue()).trim());
			}
		}

		StringBuilder sbuff = new StringBuilder();
		entries = privParams.entrySet();

		it = entries.iterator();
		while (it.hasNext()) {
			Map.Entry element = (Map.Entry) it.next();
			if (element.getValue() != null && ((String) element.getValue()).length() > 0) {

				sbuff.append((String) element.getKey());
				sbuff.append("=");
				sbuff.append((String) element.getValue());
				sbuff.append("&");

			}

		}

		// Every pair ends with "&", so the key follows the last pair directly. Public {appid=7}
		// and request {Name=" bob "} give "appid=7&name=bob&" followed by secretKey, and
		// MLFunc.getSolnomexSign works on that string.
		sbuff.append(secretKey);
		return MLFunc.getSolnomexSign(sbuff.toString());
	}

	public static String sendPost(String path, Map params, Map headPairs) {
		// Only a null path returns "" at once. An empty path fails in new URL and gives the error
		// string.
		if (path == null) {
			return "";
		}

		HttpsURLConnection conn = null;
		String result = "";

		URL url = null;
		String locale = Locale.getDefault().getLanguage() + "-"
				+ Locale.getDefault().getCountry();

		String queryStr = "";
		if (params != null) {
			queryStr = buildQuery(params);
		}

		// code stays 0 unless a status was read, so failures before a response report code 0.
		int code = 0;
		InputStreamReader in = null;
		try {

			url = new URL(path);
			// In debug builds the system proxy is used. Otherwise Proxy.NO_PROXY makes the
			// connection go direct.
			if (LogUtil.isDebug) {
				conn = (HttpsURLConnection) url.openConnection();
			} else {
				conn = (HttpsURLConnection) url.openConnection(Proxy.NO_PROXY);
			}

			// A null headPairs throws here and ends in the error string. Caller headers are set
			// first, so the Content-Type and Accept-Language set below replace any entries of the
			// same name.
			Set entries = headPairs.keySet();

			Iterator it = entries.iterator();
			while (it.hasNext()) {
				String key = (String) it.next();
				conn.setRequestProperty(key, (String) headPairs.get(key));
			}

			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setReadTimeout(20000);
			conn.setConnectTimeout(20000);

			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			conn.setRequestProperty("Accept-Language", locale);
			// writeBytes sends the low byte of each char, which matches the percent-encoded ASCII
			// that URLEncoder produces.
			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			/* 将Http请求参数写到流里面 */
			dos.writeBytes(queryStr);

			dos.flush();

			dos.close();
			// The status is read before the body so the error text can report it. For statuses of
			// 400 and above, getInputStream then throws, so the result is the error string with
			// that code.
			code = conn.getResponseCode();

			in = new InputStreamReader(conn.getInputStream());

			BufferedReader buffer = new BufferedReader(in);

			StringBuffer responseResult = new StringBuffer();

			String line = null;

			while ((line = buffer.readLine()) != null) {
				responseResult.append(line);
			}

			result = responseResult.toString();

		} catch (Exception e) {
			e.printStackTrace();
			// Callers receive this text in place of a body, and it carries the last status code
			// read.
			result = "sdkerror1: 初始化异常，请切换网络后重启游戏,code:" + code;
		} finally {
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

} // class end
