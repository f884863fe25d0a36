/*
 * Package-private helpers that turn string lists, maps and lists of HasJsonRepresentation objects
 * into org.json values by calling asJson on each element.
 */
package com.zalrito.license.api.model;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ApiUtils {

	public static JSONArray toJsonArray(List<String> strings) {
		return new JSONArray(strings);
	}

	/**
	 * Stores each value's asJson result under its map key; the first JSONException stops the loop
	 * and propagates.
	 */
	public static JSONObject map(Map<String, ? extends ApiRequest.HasJsonRepresentation> map) throws JSONException {
		JSONObject obj = new JSONObject();
		for (Map.Entry<String, ? extends ApiRequest.HasJsonRepresentation> entry : map.entrySet()) {
			obj.put(entry.getKey(), entry.getValue().asJson());
		}
		return obj;
	}

	/**
	 * Uses the converter, so asJson failures surface as a RuntimeException rather than the
	 * declared JSONException.
	 */
	public static JSONArray repsToJsonArray(List<? extends ApiRequest.HasJsonRepresentation> hasJsonRepresentations)
			throws JSONException {
		return new JSONArray(hasJsonRepresentations
				.stream().map(new ApiRequest.HasJsonRepresentationToJsonConverter()).collect(Collectors.toList()));
	}
}
