/*
 * Request bean for the license API. It holds the action, API key, machine identifiers, software
 * version and a nested UsageDataArgs block. Its getters carry the runtime-retained
 * @ReachableProperty annotation with optional usage text. The nested HasJsonRepresentation
 * interface and its converter let other model types be turned into org.json objects inside
 * streams, as ApiUtils does.
 */
package com.zalrito.license.api.model;

import java.time.ZonedDateTime;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiRequest implements HasReachableProperties {

	/**
	 * Implemented by types that can render themselves as a JSONObject.
	 */
	public static interface HasJsonRepresentation {
		JSONObject asJson() throws JSONException;

	}

	/**
	 * Wraps asJson so it can be used in Stream.map, which cannot throw the checked JSONException.
	 * Any exception is rethrown as a RuntimeException.
	 */
	public static class HasJsonRepresentationToJsonConverter
			implements Function<HasJsonRepresentation, JSONObject> {

		@Override
		public JSONObject apply(HasJsonRepresentation original) {
			try {
				return original.asJson();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}

		}
	}

	private ApiRequestAction action;
	private String apiKey;
	/**
	 * Defaults to true, so non-JSON results come back as HTML unless it is turned off.
	 */
	private boolean asHtml = true;
	/**
	 * Created eagerly so callers such as SendUsageDataCaller can fill it through getUsageDataArgs
	 * without a null check.
	 */
	private UsageDataArgs usageDataArgs = new UsageDataArgs();
	/**
	 * This list and the two below stay null until their setters are called.
	 */
	private List<String> macAddresses;
	private List<String> persistedActivationKeys;
	private List<String> connectedDeviceIds;
	private String clientMachineId;

	private String softwareVersion;

	@Override
	public ApiRequestAction[] appliesToActions() {
		return new ApiRequestAction[1];
	}

	@ReachableProperty(usage = "Action to perform. Values are elements of the ApiRequestAction enum")
	public ApiRequestAction getAction() {
		return action;
	}

	@ReachableProperty(usage = "Api Key")
	public String getApiKey() {
		return apiKey;
	}

	@ReachableProperty
	public String getClientMachineId() {
		return clientMachineId;
	}

	@ReachableProperty
	public List<String> getConnectedDeviceIds() {
		return connectedDeviceIds;
	}

	@ReachableProperty
	public List<String> getMacAddresses() {
		return macAddresses;
	}

	@ReachableProperty
	public List<String> getPersistedActivationKeys() {
		return persistedActivationKeys;
	}

	@ReachableProperty
	public String getSoftwareVersion() {
		return softwareVersion;
	}

	/**
	 * Not annotated as a reachable property; the nested args carry their own annotated getters
	 * instead.
	 */
	public UsageDataArgs getUsageDataArgs() {
		return usageDataArgs;
	}

	@ReachableProperty(usage = "Return non-json results (e.g. DUMP_API, API_SAMPLES) as HTML. ")
	public boolean isAsHtml() {
		return asHtml;
	}

	/**
	 * Returns the MAC addresses one per line and an empty string for an empty list. It throws
	 * NullPointerException if setMacAddresses was never called.
	 */
	public String provideMacAddressesAsNewlineSeparated() {
		return macAddresses.stream().collect(Collectors.joining("\n"));
	}

	public void setAction(ApiRequestAction action) {
		this.action = action;
	}

	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}

	public void setAsHtml(boolean asHtml) {
		this.asHtml = asHtml;
	}

	public void setClientMachineId(String clientMachineId) {
		this.clientMachineId = clientMachineId;
	}

	public void setConnectedDeviceIds(List<String> connectedDeviceIds) {
		this.connectedDeviceIds = connectedDeviceIds;
	}

	public void setMacAddresses(List<String> macAddresses) {
		this.macAddresses = macAddresses;
	}

	public void setPersistedActivationKeys(List<String> persistedActivationKeys) {
		this.persistedActivationKeys = persistedActivationKeys;
	}

	public void setSoftwareVersion(String softwareVersion) {
		this.softwareVersion = softwareVersion;
	}

	/**
	 * Replaces the eager instance; passing null makes getUsageDataArgs return null.
	 */
	public void setUsageDataArgs(UsageDataArgs usageDataArgs) {
		this.usageDataArgs = usageDataArgs;
	}

	/**
	 * Arguments that apply only to SEND_USAGE_DATA, as appliesToActions declares.
	 */
	public static class UsageDataArgs implements HasReachableProperties {
		private ZonedDateTime appStartupDate;
		private String productBranch;
		private String productName;

		/**
		 * Holds the key=value lines that StoredPreferences.UsageData.asString produces.
		 */
		private String featureUsageData;

		@Override
		public ApiRequestAction[] appliesToActions() {
			return new ApiRequestAction[] { ApiRequestAction.SEND_USAGE_DATA };
		}

		@ReachableProperty(usage = "app startup date")
		public ZonedDateTime getAppStartupDate() {
			return appStartupDate;
		}

		@ReachableProperty(usage = "feature usage")
		public String getFeatureUsageData() {
			return featureUsageData;
		}

		@ReachableProperty(usage = "product branch")
		public String getProductBranch() {
			return productBranch;
		}

		@ReachableProperty(usage = "product name")
		public String getProductName() {
			return productName;
		}

		public void setAppStartupDate(ZonedDateTime appStartupDate) {
			this.appStartupDate = appStartupDate;
		}

		public void setFeatureUsageData(String featureUsageData) {
			this.featureUsageData = featureUsageData;
		}

		public void setProductBranch(String productBranch) {
			this.productBranch = productBranch;
		}

		public void setProductName(String productName) {
			this.productName = productName;
		}
	}

}
