/*
 * Checks the mapper that turns a request's reachable properties into JSON and back. A plain
 * request and a subclass both survive a round trip, and unknown keys are refused. Id lists are
 * parsed to positive longs, and properties are grouped by the action they belong to, with the null
 * key holding the common ones.
 */
package com.zalrito.license.api.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Test;

public class ReachablePropertyMapperTest {

	@Test
	public void requestComesBackWholeFromItsJson() throws Exception {
		ApiRequest rq = new ApiRequest();
		rq.setAction(ApiRequestAction.SEND_USAGE_DATA);
		rq.setSoftwareVersion("2.1");
		// Set to false because true is the default, and a default would pass without being read
		// back.
		rq.setAsHtml(false);
		rq.setMacAddresses(Arrays.asList("00:11:22:33:44:55", "66:77:88:99:aa:bb"));
		rq.getUsageDataArgs().setProductName("Shop");
		rq.getUsageDataArgs().setAppStartupDate(ZonedDateTime.parse("2020-01-01T00:00Z[UTC]"));
		rq.getUsageDataArgs().setFeatureUsageData("export=2");
		String json = new ReachablePropertyMapper(rq).toJson(rq).toString();

		ApiRequest back = new ApiRequest();
		new ReachablePropertyMapper(back).map(new JSONObject(json));
		assertEquals(ApiRequestAction.SEND_USAGE_DATA, back.getAction());
		assertEquals("2.1", back.getSoftwareVersion());
		assertFalse(back.isAsHtml());
		assertEquals(rq.getMacAddresses(), back.getMacAddresses());
		// Never set, so it must come back null rather than with any value.
		assertNull(back.getApiKey());
		assertEquals("Shop", back.getUsageDataArgs().getProductName());
		assertEquals(rq.getUsageDataArgs().getAppStartupDate(), back.getUsageDataArgs().getAppStartupDate());
		assertEquals("export=2", back.getUsageDataArgs().getFeatureUsageData());
	}

	public static class IdRequest extends ApiRequest {
		private long[] ids;

		/**
		 * An annotated getter plus a setter, so the round trip below tests a long array declared
		 * in a subclass.
		 */
		@ReachableProperty
		public long[] getIds() {
			return ids;
		}

		public void setIds(long[] ids) {
			this.ids = ids;
		}
	}

	@Test
	public void subclassWithIdArrayComesBackWhole() throws Exception {
		IdRequest rq = new IdRequest();
		rq.setSoftwareVersion("2.1");
		rq.setIds(new long[] { 3, 7 });
		String json = new ReachablePropertyMapper(rq).toJson(rq).toString();

		IdRequest back = new IdRequest();
		new ReachablePropertyMapper(back).map(new JSONObject(json));
		assertEquals("2.1", back.getSoftwareVersion());
		assertArrayEquals(rq.getIds(), back.getIds());
	}

	@Test
	public void unknownKeyIsRefusedAndEmptyJsonMapsNothing() throws Exception {
		ApiRequest rq = new ApiRequest();
		ReachablePropertyMapper mapper = new ReachablePropertyMapper(rq);
		// The mapper refuses a key it doesn't know, licenseKey here, with
		// IllegalArgumentException. An empty object sets nothing, leaving action null and asHtml
		// at its default of true.
		assertThrows(IllegalArgumentException.class, () -> mapper.map(new JSONObject("{\"licenseKey\":\"x\"}")));
		mapper.map(new JSONObject());
		assertNull(rq.getAction());
		assertTrue(rq.isAsHtml());
	}

	@Test
	public void idListToLongsKeepsPositiveIds() {
		// Zero and negative ids are dropped, so [3, 0, -2, 7] gives 3 and 7. Round brackets are
		// accepted as well, null and empty give an empty list, and a non-number fails with
		// NumberFormatException.
		assertEquals(Arrays.asList(3L, 7L), ReachablePropertyMapper.idListToLongs("[3, 0, -2, 7]"));
		assertEquals(Arrays.asList(4L), ReachablePropertyMapper.idListToLongs("(4)"));
		assertTrue(ReachablePropertyMapper.idListToLongs(null).isEmpty());
		assertTrue(ReachablePropertyMapper.idListToLongs("").isEmpty());
		assertThrows(NumberFormatException.class, () -> ReachablePropertyMapper.idListToLongs("[1, x]"));
	}

	@Test
	public void eachActionListsItsPropertiesUnderTheirOwnNames() {
		ReachablePropertyMapper mapper = new ReachablePropertyMapper(new ApiRequest());
		// SEND_USAGE_DATA lists only the usage arguments, while the null key holds the properties
		// common to every request.
		assertEquals(Arrays.asList("appStartupDate", "featureUsageData", "productBranch", "productName"),
				sourceNames(mapper, ApiRequestAction.SEND_USAGE_DATA));
		assertEquals(Arrays.asList("action", "apiKey", "asHtml", "clientMachineId", "connectedDeviceIds",
				"macAddresses", "persistedActivationKeys", "softwareVersion"), sourceNames(mapper, null));
	}

	private static List<String> sourceNames(ReachablePropertyMapper mapper, ApiRequestAction action) {
		// Each property under the action is turned into the name it has in the JSON.
		return mapper.actionLookup.get(action).stream().map(mapper::getSourceName).collect(Collectors.toList());
	}
}
