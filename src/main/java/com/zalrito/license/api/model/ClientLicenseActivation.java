/*
 * Serializable record of one license activation: its feature names, expiry date, activation key
 * and numeric activation id. The position constants index the dash-separated fields of an offline
 * activation code; StoredPreferences reads positions 0 and 2.
 */
package com.zalrito.license.api.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class ClientLicenseActivation implements Serializable {
	static final transient long serialVersionUID = 1;
	public static final int OFFLINE_HASH_LEN = 4;
	public static final int FEATURE_SET_POSITION = 0;
	public static final int DEVICE_HASH_POSITION = 1;
	public static final int EXPIRY_DATE_POSITION = 2;
	public static final int MAC_HASH_START_POSITION = 3;
	private List<String> features;

	private Date expiryDate;

	private String activationKey;

	private long apdmActivationId;

	public long getApdmActivationId() {
		return apdmActivationId;
	}

	public void setApdmActivationId(long apdmActivationId) {
		this.apdmActivationId = apdmActivationId;
	}

	public String getActivationKey() {
		return activationKey;
	}

	public Date getExpiryDate() {
		return expiryDate;
	}

	public List<String> getFeatures() {
		return features;
	}

	public void setActivationKey(String activationKey) {
		this.activationKey = activationKey;
	}

	public void setExpiryDate(Date expiryDate) {
		this.expiryDate = expiryDate;

	}

	public void setFeatures(List<String> features) {
		this.features = features;
	}

	/**
	 * True only while expiryDate is strictly after the current clock time. A null expiryDate
	 * throws NullPointerException.
	 */
	public boolean provideIsCurrent() {
		if (expiryDate.getTime() > System.currentTimeMillis()) {
			return true;
		}
		return false;
	}

}
