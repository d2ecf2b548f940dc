/*
 * Calls MLHttpUtils and HttpProxy directly against the backend stub, using the SDK's main URL,
 * channel and app key. Both post and user sign the params and headers with MLHttpUtils.Sign and
 * put the result in X-App-Sign before sending. The tests check that a signed body arrives
 * unchanged, that changing a value after signing is refused, and that a registered account logs in
 * only with its password. Passwords are RSA-encrypted with the public key returned by /v2/Init.
 */
package com.melredor.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import backend.BackendStub;

import com.melredor.sdk.MLSDK;
import com.solnomex.utils.HttpProxy;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's signed requests reach the backend (its stand-in) by the host name of the settings,
 * and the backend answers from what it was sent.
 */
@RunWith(RobolectricTestRunner.class)
public class MLHttpUtilsTest {

    private BackendStub backend;
    private String url;
    private String channel;

    @Before
    public void setUp() {
        backend = BackendStub.start();
        url = MLSDK.getInstance().getMainURL();
        // The channel number is sent as its decimal string, as the account screens send it.
        channel = Integer.toString(MLSDK.getInstance().getCurrChannel());
    }

    /** Signs body and headers with the app key as the SDK does, and posts them. */
    private JSONObject post(String path, Map<String, String> params) throws Exception {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("X-App-OS", "Android");
        // X-App-OS is added before Sign is called, and Sign receives the headers map as well as
        // the params.
        headers.put("X-App-Sign", MLHttpUtils.Sign(params, headers, MLSDK.getInstance().getAppKey()));
        return new JSONObject(MLHttpUtils.sendPost(url + path, params, headers));
    }

    @Test
    public void signedPostArrivesIntactAndTamperedOneIsRefused() throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("channelId", channel);
        // A non-ASCII value with a space and a plus sign checks that encoding and decoding keep it
        // exactly.
        params.put("roleName", "勇者 1+1");

        JSONObject reply = post("/v2/Init", params);

        // the backend checks the sign over the values it decoded, so the 200 means they arrived as sent
        assertEquals(200, reply.getInt("result"));
        BackendStub.Request got = backend.requests("/v2/Init").get(backend.requests("/v2/Init").size() - 1);
        assertEquals("勇者 1+1", got.params.get("roleName"));
        assertEquals("Android", got.headers.get("x-app-os"));

        Map<String, String> headers = new HashMap<String, String>();
        // The sign covers the original channel. The channel is then changed to channel + "0" (12
        // becomes 120), so the stub answers 403.
        headers.put("X-App-Sign", MLHttpUtils.Sign(params, headers, MLSDK.getInstance().getAppKey()));
        params.put("channelId", channel + "0");
        assertEquals(403, new JSONObject(MLHttpUtils.sendPost(url + "/v2/Init", params, headers)).getInt("result"));
    }

    /** Register and Login as the account screens send them, through HttpProxy. */
    private JSONObject user(String op, Map<String, String> params) throws Exception {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("X-App-Sign", MLHttpUtils.Sign(params, headers, MLSDK.getInstance().getAppKey()));
        // HttpProxy.sendPost must return true; the reply body is then read back through
        // HttpProxy.getResult.
        assertTrue(HttpProxy.sendPost(HttpProxy.getLoginUrl() + op, params, headers));
        return new JSONObject(HttpProxy.getResult());
    }

    @Test
    public void registeredAccountLogsInOnlyWithItsPassword() throws Exception {
        Map<String, String> init = new HashMap<String, String>();
        init.put("channelId", channel);
        // The public key from Init is used to encrypt each password below.
        String publicKey = post("/v2/Init", init).getJSONObject("data").getString("publicKey");
        // A nanoTime suffix gives each run an account name that has not been registered before.
        String name = "player" + System.nanoTime();
        Map<String, String> params = new HashMap<String, String>();
        params.put("channelId", channel);
        params.put("userName", name);
        params.put("password", RSAUtils.encrypt("secret1", publicKey, "utf-8"));
        assertEquals(200, user("/Register", params).getInt("result"));

        params.put("password", RSAUtils.encrypt("secret2", publicKey, "utf-8"));
        // A wrong password gives result 402 with the message 账号或密码错误.
        JSONObject refused = user("/Login", params);
        assertEquals(402, refused.getInt("result"));
        assertEquals("账号或密码错误", refused.getString("msg"));

        params.put("password", RSAUtils.encrypt("secret1", publicKey, "utf-8"));
        JSONObject accepted = user("/Login", params);
        assertEquals(200, accepted.getInt("result"));
        // A successful login returns the registered name in data.userName.
        assertEquals(name, accepted.getJSONObject("data").getString("userName"));
    }
}
