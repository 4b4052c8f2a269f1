package com.lormebex.sdk;

import static org.junit.Assert.assertEquals;

import com.lormebex.server.StandInServer;

import org.junit.Test;

public class GumpSDKTest extends SdkTestBase {
	@Test
	public void initReadsParamsAndReportsActive() throws Exception {
		initSdk();
		assertEquals(GumpSDK.CODE.OK, (int) initCode);
		assertEquals(StandInServer.FB_ID, GumpSDK.fbId);
		assertEquals(StandInServer.VK_ID, GumpSDK.vkId);
		waitFor(() -> server.events.size() == 1);
		assertEquals("active", server.events.get(0).get("event"));
		assertEquals("device-1", server.events.get(0).get("device_id"));
	}
}
