/*
 * Holds a client's machine id and its licence activations. The getter returns the live list, so
 * callers see changes and make them in place.
 */
package com.zalrito.license.api.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ClientLicenseData implements Serializable {
	static final transient long serialVersionUID = 1;
	private List<ClientLicenseActivation> clientLicenseActivations = new ArrayList<>();

	/**
	 * Stays null until set, and the tests expect null when no licence data is stored.
	 */
	private String clientMachineId;

	public List<ClientLicenseActivation> getClientLicenseActivations() {
		return clientLicenseActivations;
	}

	public String getClientMachineId() {
		return clientMachineId;
	}

	public void setClientLicenseActivations(List<ClientLicenseActivation> clientLicenseActivations) {
		this.clientLicenseActivations = clientLicenseActivations;
	}

	public void setClientMachineId(String clientMachineId) {
		this.clientMachineId = clientMachineId;
	}

}
