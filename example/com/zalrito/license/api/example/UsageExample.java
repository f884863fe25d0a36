/*
 * Runs the licence client against an in-process server object that records each post: feature uses
 * from the command line are counted, stored and sent as usage data, what the server got is
 * printed, and then an offline activation code is stored and read back as licence data. The post
 * handler must be set before any send, and at least four arguments are needed.
 */
package com.zalrito.license.api.example;

import com.zalrito.license.api.client.ClientApiCaller;
import com.zalrito.license.api.client.SendUsageDataCaller;
import com.zalrito.license.api.client.StoredPreferences;
import com.zalrito.license.api.model.ApiRequest;
import com.zalrito.license.api.model.ClientLicenseActivation;
import com.zalrito.license.api.model.ClientLicenseData;
import com.zalrito.license.api.stub.StandInLicenseServer;

/**
 * Arguments: product branch version activation-code feature-use...
 */
public class UsageExample {

	public static void main(String[] args) throws Exception {
		StandInLicenseServer server = new StandInLicenseServer();
		ClientApiCaller.setApiPostHandler(server);

		StoredPreferences prefs = StoredPreferences.get();
		// Arguments from index 4 on are feature uses, and each add counts one use of that name.
		for (int i = 4; i < args.length; i++) {
			prefs.getUsageData().add(args[i]);
		}
		prefs.getUsageData().persist();
		new SendUsageDataCaller().sendUsageData(args[0], args[1], args[2]);
		for (ApiRequest rq : server.getReceived()) {
			ApiRequest.UsageDataArgs usage = rq.getUsageDataArgs();
			System.out.printf("licence server received %s: %s %s %s, started %s%n%s%n", rq.getAction(),
					usage.getProductName(), usage.getProductBranch(), rq.getSoftwareVersion(),
					usage.getAppStartupDate(), usage.getFeatureUsageData());
		}
		System.out.println("usage counts left: '" + prefs.getUsageData().asString() + "'");

		prefs.setOfflineClientLicenseData(args[3]);
		ClientLicenseData licenseData = prefs.getClientLicenseData();
		System.out.println("machine id: " + licenseData.getClientMachineId());
		for (ClientLicenseActivation activation : licenseData.getClientLicenseActivations()) {
			System.out.printf("features %s, expires %s, current: %b%n", activation.getFeatures(),
					activation.getExpiryDate(), activation.provideIsCurrent());
		}
	}
}
