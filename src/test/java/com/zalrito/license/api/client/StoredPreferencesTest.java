/*
 * Checks how stored licence data is read back. An offline activation code becomes one activation,
 * and no data gives empty licence data. Encrypted data is read before the offline code, and usage
 * counts survive a persist and a reload.
 */
package com.zalrito.license.api.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalrito.license.api.model.ClientLicenseActivation;
import com.zalrito.license.api.model.ClientLicenseData;

import java.time.Instant;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;

public class StoredPreferencesTest {
	// segments: features, device, expiry day (2020-01-01)
	private static final String ONE_BYTE_FEATURES_CODE = "AM-LI6A-I5LA";
	/**
	 * SYNC's bit mask is 0x100, above the first byte, so only a two-byte features segment can hold
	 * it.
	 */
	private static final String TWO_BYTE_FEATURES_CODE = "AECQ-LI6A-I5LA";

	private final StoredPreferences prefs = StoredPreferences.get();

	@Before
	public void clearLicenseData() {
		// Both stored strings are cleared before each test so that a code set in one test can't
		// show up in the next.
		prefs.setEncryptedClientLicenseData("");
		prefs.setOfflineClientLicenseData("");
	}

	@Test
	public void offlineActivationCodeReadsBackAsOneActivation() throws Exception {
		prefs.setOfflineClientLicenseData(ONE_BYTE_FEATURES_CODE);
		ClientLicenseData data = prefs.getClientLicenseData();
		assertEquals("0", data.getClientMachineId());
		assertEquals(1, data.getClientLicenseActivations().size());
		ClientLicenseActivation activation = data.getClientLicenseActivations().get(0);
		assertEquals(Arrays.asList("BASIC", "EXPORT"), activation.getFeatures());
		assertEquals(Date.from(Instant.parse("2020-01-01T00:00:00Z")), activation.getExpiryDate());
		// The expiry day has passed, so the activation is not current.
		assertFalse(activation.provideIsCurrent());

		prefs.setOfflineClientLicenseData(TWO_BYTE_FEATURES_CODE);
		assertEquals(Arrays.asList("BASIC", "PRINT", "SYNC"),
				prefs.getClientLicenseData().getClientLicenseActivations().get(0).getFeatures());
	}

	@Test
	public void noStoredLicenseDataGivesEmptyLicenseData() throws Exception {
		ClientLicenseData data = prefs.getClientLicenseData();
		assertTrue(data.getClientLicenseActivations().isEmpty());
		assertNull(data.getClientMachineId());
	}

	@Test
	public void encryptedDataIsReadFirstAndGivesNothingWithoutVendorKey() throws Exception {
		prefs.setOfflineClientLicenseData(ONE_BYTE_FEATURES_CODE);
		// The offline code alone would give one activation, so an empty result shows that the
		// encrypted data was read first.
		prefs.setEncryptedClientLicenseData(Base64.getEncoder().encodeToString(new byte[256]));
		assertTrue(prefs.getClientLicenseData().getClientLicenseActivations().isEmpty());
	}

	@Test
	public void usageCountsPersistLoadAndReset() {
		StoredPreferences.UsageData usage = prefs.getUsageData();
		usage.reset();
		usage.add("export");
		usage.add("print");
		usage.add("export");
		usage.persist();

		// Counts are keyed in the order of their first add, so export comes first with 2 even
		// though print was added between its two uses.
		StoredPreferences.UsageData loaded = new StoredPreferences().getUsageData();
		loaded.loadFromPreferences();
		assertEquals("export=2\nprint=1", loaded.asString());
		loaded.reset();
		assertEquals("", loaded.asString());
	}
}
