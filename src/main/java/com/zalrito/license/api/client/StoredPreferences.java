/*
 * Keeps license data and feature-usage counts in a java.util.prefs node named after this class,
 * usually reached through the shared instance that get() creates lazily. License data comes from
 * the encrypted entry first, then the offline activation code, and is an empty ClientLicenseData
 * when neither is stored. The encrypted entry is Base64 text that is decrypted with a bundled
 * public key and read back as XML. The offline code is a dash-separated list of Base32 fields
 * holding a feature bitmask and an expiry day count. The inner UsageData counts feature keys in
 * memory and saves them to the same node as key=value lines.
 */
package com.zalrito.license.api.client;

import com.zalrito.common.util.client.Feature;
import com.zalrito.common.util.jvm.Base32Encoding;
import com.zalrito.license.api.model.ClientLicenseActivation;
import com.zalrito.license.api.model.ClientLicenseData;

import java.beans.XMLDecoder;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.prefs.Preferences;
import java.util.stream.Collectors;

public class StoredPreferences {
	private static final String ENCRYPTED_CLIENT_LICENSE_DATA = "encrypted-client-license-data";
	private static final String OFFLINE_CLIENT_LICENSE_DATA = "offline-client-license-data";
	private static final String SESSION_USAGE_DATA = "session-usage-data";
	private static StoredPreferences _instance;

	/**
	 * Synchronized so that concurrent first calls through get() create only one instance.
	 */
	public static synchronized StoredPreferences get() {
		if (_instance == null) {
			_instance = new StoredPreferences();
		}
		return _instance;
	}

	private Preferences prefs;

	private UsageData usageData = new UsageData();

	public StoredPreferences() {
		// The system root is chosen only when the lowercased os.name is exactly "win"; any other
		// value selects the per-user root.
		if (System.getProperty("os.name").toLowerCase().equals("win")) {
			prefs = Preferences.systemRoot().node(this.getClass().getName());
		} else {
			prefs = Preferences.userRoot().node(this.getClass().getName());
		}
	}

	/**
	 * An absent entry reads as the "" default, so a length of zero means nothing is stored.
	 * Encrypted data takes precedence when both entries exist.
	 */
	public ClientLicenseData getClientLicenseData() throws Exception {
		String licenseData = getEncryptedClientLicenseData();
		if (licenseData.length() > 0) {
			return parseEncryptedClientLicenseData(licenseData);
		}
		licenseData = getOfflineClientLicenseData();
		if (licenseData.length() > 0) {
			return parseOfflineClientLicenseData(licenseData);
		}
		return new ClientLicenseData();
	}

	public String getEncryptedClientLicenseData() {
		return prefs.get(ENCRYPTED_CLIENT_LICENSE_DATA, "");
	}

	/**
	 * Loads the public_key.der resource bytes through Util, for decrypting the encrypted license
	 * entry.
	 */
	public byte[] getLicensePublicKeyBytes() {
		return Util.readClassPathResourceAsByteArray(StoredPreferences.class, "public_key.der");
	}

	public String getOfflineClientLicenseData() {
		return prefs.get(OFFLINE_CLIENT_LICENSE_DATA, "");
	}

	public UsageData getUsageData() {
		return usageData;
	}

	/**
	 * Steps: Base64-decode, decrypt with the public key, then read one object from the UTF-8 XML.
	 * Any failure, including a ClassCastException when the XML holds another type, prints the
	 * stack trace and returns an empty ClientLicenseData instead of throwing.
	 */
	public ClientLicenseData parseEncryptedClientLicenseData(String dataEncrypted) {
		try {
			EncryptionUtils encryptionUtils = new EncryptionUtils();
			byte[] licenseEncryptedBytes = Base64.getDecoder().decode(dataEncrypted);
			byte[] publicKeyBytes = getLicensePublicKeyBytes();
			encryptionUtils.setPublicKeyBytes(publicKeyBytes);
			encryptionUtils.keyPairFromBytes();
			byte[] licenseBytes = encryptionUtils.asymmetricDecryptLarge(licenseEncryptedBytes, true);
			ByteArrayInputStream stream = new ByteArrayInputStream(licenseBytes);
			XMLDecoder xmlDecoder = new XMLDecoder(stream, StandardCharsets.UTF_8);
			ClientLicenseData clientLicenseActivations = (ClientLicenseData) xmlDecoder.readObject();
			xmlDecoder.close();
			return clientLicenseActivations;
		} catch (Exception e) {
			e.printStackTrace();
			return new ClientLicenseData();
		}
	}

	/**
	 * Reads only field 0 (the feature bits) and field 2 (the expiry days). There must be at least
	 * three fields and two decoded day bytes, or an index exception propagates, because nothing
	 * here catches it.
	 */
	public ClientLicenseData parseOfflineClientLicenseData(String activationStr) {
		List<String> hashes = new ArrayList<String>(Arrays.asList(activationStr.split("-")));
		Base32Encoding base32 = new Base32Encoding();
		byte[] featureBytes = base32.decode(hashes.get(0));
		int featureInt = 0;
		if (featureBytes.length == 1) {
			// A single byte is sign-extended, so a byte at or above 0x80 yields a negative
			// featureInt.
			featureInt = (new Byte(featureBytes[0])).intValue();
		} else {
			// The high byte is shifted with its sign and the low byte is masked to 0..255. For
			// example, bytes 0x01 and 0x05 give 256 + 5 = 261.
			featureInt = (featureBytes[0] << 8) + (featureBytes[1] & 0xFF);
		}
		List<String> featureList = new ArrayList<String>();
		for (Feature featureEnum : Feature.values()) {
			// A feature is kept when its mask ANDed with featureInt is positive. For example, 261
			// has bits 0, 2 and 8 set and matches any mask containing one of them.
			if ((featureEnum.getBitMask() & featureInt) > 0) {
				featureList.add(featureEnum.toString());
			}
		}

		ClientLicenseActivation licenseActivation = new ClientLicenseActivation();
		licenseActivation.setFeatures(featureList);

		byte[] dayBytes = base32.decode(hashes.get(2));
		// Decoded the same way as two feature bytes. For example, 0x4A and 0x38 give 74 * 256 + 56
		// = 19000 days.
		int days = (dayBytes[0] << 8) + (dayBytes[1] & 0xFF);
		// The day count is taken as days since the epoch, so 19000 days becomes 19000 * 86400000
		// ms.
		Date expiryDate = new Date(TimeUnit.MILLISECONDS.convert(days, TimeUnit.DAYS));
		licenseActivation.setExpiryDate(expiryDate);
		ClientLicenseData licenseData = new ClientLicenseData();
		List<ClientLicenseActivation> activations = new ArrayList<ClientLicenseActivation>();
		activations.add(licenseActivation);
		licenseData.setClientLicenseActivations(activations);
		// offline activations are not tied to a machine id
		licenseData.setClientMachineId("0");

		return licenseData;
	}

	/**
	 * Flushes straight away so the value reaches the backing store, and rethrows a
	 * BackingStoreException unchecked.
	 */
	public void setEncryptedClientLicenseData(String encryptedData) {
		prefs.put(ENCRYPTED_CLIENT_LICENSE_DATA, encryptedData);
		try {
			prefs.flush();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Same write-and-flush pattern as the encrypted entry, under its own key.
	 */
	public void setOfflineClientLicenseData(String offlineData) {
		prefs.put(OFFLINE_CLIENT_LICENSE_DATA, offlineData);
		try {
			prefs.flush();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * A non-static inner class, so it reads and writes the enclosing instance's prefs node. Every
	 * access to counts locks on the map itself.
	 */
	public class UsageData {
		/**
		 * Insertion order is kept, so asString lists keys in the order they were first seen.
		 */
		private Map<String, Integer> counts = new LinkedHashMap<>();

		/**
		 * A new key starts at 1 and an existing key is incremented, so adding "x" twice stores
		 * x=2.
		 */
		public void add(String key) {
			synchronized (counts) {
				if (counts.containsKey(key)) {
					counts.put(key, counts.get(key) + 1);
				} else {
					counts.put(key, 1);
				}
			}
		}

		/**
		 * Produces one key=value line per entry joined by newlines, with no trailing newline; an
		 * empty map gives an empty string.
		 */
		public String asString() {
			synchronized (counts) {
				return counts.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue())
						.collect(Collectors.joining("\n"));
			}
		}

		/**
		 * Splits each stored line at its first '=' and skips lines without one. It unescapes the
		 * value before parsing it as an int, so a non-numeric value throws NumberFormatException.
		 * Stored counts overwrite in-memory counts for the same key, and other in-memory keys are
		 * kept.
		 */
		public void loadFromPreferences() {
			synchronized (counts) {
				String props = prefs.get(SESSION_USAGE_DATA, "");
				for (String line : props.split("\n")) {
					int idx = line.indexOf("=");
					if (idx != -1) {
						String value = line.substring(idx + 1).replace("\\n", "\n").replace("\\=", "=")
								.replace("\\\\", "\\");
						counts.put(line.substring(0, idx), Integer.parseInt(value));
					}
				}
			}
		}

		/**
		 * Overwrites the stored entry with the current counts and flushes.
		 */
		public void persist() {
			synchronized (counts) {
				prefs.put(SESSION_USAGE_DATA, asString());
				try {
					prefs.flush();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}

		/**
		 * Clears only the in-memory map; the stored entry stays until persist is called.
		 */
		public void reset() {
			synchronized (counts) {
				counts.clear();
			}
		}
	}
}
