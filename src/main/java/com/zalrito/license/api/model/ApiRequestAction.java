/*
 * Actions a license API request can name; only DUMP_API permits GET.
 */
package com.zalrito.license.api.model;

public enum ApiRequestAction {
	DUMP_API, SEND_USAGE_DATA,

	UPDATE_CLIENT_ACTIVATIONS;

	public boolean permitsGet() {
		switch (this) {
		case DUMP_API:
			return true;
		default:
			return false;
		}
	}

}
