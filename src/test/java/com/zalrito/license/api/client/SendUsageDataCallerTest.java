/*
 * Checks that sending usage data posts one request with the recorded counts and then clears those
 * counts in memory and in storage. Also checks that a failed post leaves both copies untouched.
 */
package com.zalrito.license.api.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.zalrito.license.api.model.ApiRequest;
import com.zalrito.license.api.model.ApiRequestAction;
import com.zalrito.license.api.stub.StandInLicenseServer;

import java.io.IOException;

import org.junit.Before;
import org.junit.Test;

public class SendUsageDataCallerTest {
	/**
	 * Taken from StoredPreferences.get(). The assertions expect the caller to clear this same
	 * usage data after a successful send.
	 */
	private final StoredPreferences.UsageData usage = StoredPreferences.get().getUsageData();

	@Before
	public void recordUsage() {
		// Reset first so counts from an earlier test don't add to these three uses, which give
		// export=2 and print=1.
		usage.reset();
		usage.add("export");
		usage.add("export");
		usage.add("print");
		usage.persist();
	}

	private static String persistedUsage() {
		// A fresh StoredPreferences that loads from storage, so the check sees what was persisted
		// rather than the counts held in memory.
		StoredPreferences.UsageData persisted = new StoredPreferences().getUsageData();
		persisted.loadFromPreferences();
		return persisted.asString();
	}

	@Test
	public void sendsUsageDataThenResetsCounts() throws Exception {
		StandInLicenseServer server = new StandInLicenseServer();
		ClientApiCaller.setApiPostHandler(server);
		new SendUsageDataCaller().sendUsageData("Shop", "main", "2.1");

		assertEquals(1, server.getReceived().size());
		ApiRequest rq = server.getReceived().get(0);
		assertEquals(ApiRequestAction.SEND_USAGE_DATA, rq.getAction());
		assertEquals("2.1", rq.getSoftwareVersion());
		assertEquals("Shop", rq.getUsageDataArgs().getProductName());
		assertEquals("main", rq.getUsageDataArgs().getProductBranch());
		assertNotNull(rq.getUsageDataArgs().getAppStartupDate());
		assertEquals("export=2\nprint=1", rq.getUsageDataArgs().getFeatureUsageData());
		assertEquals("", usage.asString());
		assertEquals("", persistedUsage());
	}

	@Test
	public void failedPostKeepsCounts() throws Exception {
		ClientApiCaller.setApiPostHandler(rawPostData -> {
			throw new IOException("licence server unreachable");
		});
		// The test expects the handler's IOException to be absorbed rather than thrown out of
		// sendUsageData.
		new SendUsageDataCaller().sendUsageData("Shop", "main", "2.1");

		assertEquals("export=2\nprint=1", usage.asString());
		assertEquals("export=2\nprint=1", persistedUsage());
	}
}
