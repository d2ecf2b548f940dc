/*
 * Checks the device identity headers on the channel-verify request that a full game login sends.
 * The test sets the Android ID in the secure settings and logs in through GameFlow. It then takes
 * the newest /v2/User/VerifyChannel request the backend stub recorded and asserts the ID headers,
 * and that the OAID is absent or empty both in the headers and in OAIDUtils.
 */
package com.melredor.sdk.deviceUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import backend.BackendStub;

import com.solmevio.qszc.solnomex.GameFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdsTest {

    @Test
    public void requestsCarryTheDeviceIdsAndNoOaidWithoutAProvider() throws Exception {
        // The ID is written before GameFlow builds the game activity, so the value is already in
        // place when the game and its SDK start.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        GameFlow flow = new GameFlow();
        flow.login();
        List<BackendStub.Request> sent = flow.backend.requests("/v2/User/VerifyChannel");
        BackendStub.Request verify = sent.get(sent.size() - 1);
        assertEquals("a1b2c3d4e5f60718", verify.headers.get("x-app-androidid"));
        assertTrue(verify.headers.get("x-app-deviceid").length() > 0);
        // The device ID header must be non-empty, and the IMEI header must carry exactly the same
        // value.
        assertEquals(verify.headers.get("x-app-deviceid"), verify.headers.get("x-app-imei"));
        // 本机没有 MSA 提供方：OAID 为空，不随请求发送
        String oaid = verify.headers.get("x-app-oaid");
        assertTrue(oaid == null || oaid.isEmpty());
        assertTrue(OAIDUtils.getMsaId() == null || OAIDUtils.getMsaId().isEmpty());
    }
}
