/*
 * Checks that a list of JSON-representable elements becomes an array of their JSON in order. Also
 * checks that a map becomes an object with each key bound to its element's JSON.
 */
package com.zalrito.license.api.model;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;

public class ApiUtilsTest {

	private static ApiRequest.HasJsonRepresentation named(String name) {
		return () -> new JSONObject().put("name", name);
	}

	@Test
	public void listAndMapBecomeTheJsonOfTheirElements() throws Exception {
		assertEquals("[{\"name\":\"a\"},{\"name\":\"b\"}]",
				ApiUtils.repsToJsonArray(Arrays.asList(named("a"), named("b"))).toString());
		assertEquals("{\"first\":{\"name\":\"a\"}}",
				ApiUtils.map(Collections.singletonMap("first", named("a"))).toString());
	}
}
