/*
 * Builds a SEND_USAGE_DATA request with the product name, branch, version and the current time as
 * startup date, adds the feature counts from the shared StoredPreferences store, and sends it
 * through the inherited send method.
 */
package com.zalrito.license.api.client;

import com.zalrito.license.api.model.ApiRequest;
import com.zalrito.license.api.model.ApiRequestAction;

import java.time.ZonedDateTime;

public class SendUsageDataCaller extends ClientApiCaller {

	public SendUsageDataCaller() {
	}

	public void sendUsageData(String productName, String productBranch, String softwareVersion) throws Exception {
		ApiRequest rq = new ApiRequest();
		rq.setAction(ApiRequestAction.SEND_USAGE_DATA);
		rq.setSoftwareVersion(softwareVersion);
		ApiRequest.UsageDataArgs args = rq.getUsageDataArgs();
		args.setProductName(productName);
		args.setProductBranch(productBranch);
		args.setAppStartupDate(ZonedDateTime.now());

		// Any exception from loading, sending or persisting is caught and dropped, so this method
		// never reports it.
		try {
			StoredPreferences.get().getUsageData().loadFromPreferences();
			args.setFeatureUsageData(StoredPreferences.get().getUsageData().asString());
			send(rq);
			// only reset if there wasn't an error
			StoredPreferences.get().getUsageData().reset();
			// Reset before persist writes an empty count list, so the counts just sent are not
			// sent again.
			StoredPreferences.get().getUsageData().persist();
		} catch (Exception e) {
		}
	}

}
