/*
 * String constants naming result fields: the API result, encrypted activations, the
 * expired-license date in milliseconds, and the client machine id.
 */
package com.zalrito.license.api.model;

public class ApiResultConstants {
	public static final String ENCRYPTED_ACTIVATIONS = "encrypted_activations";
	public static final String EXPIRED_LICENSE_DATE_MS_STRING = "expired_license_date_ms";
	public static final String API_RESULT = "api_result";
	public static final String CLIENT_MACHINE_ID = "client_machine_id";

}
