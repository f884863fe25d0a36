/*
 * Turns a request into JSON by its reachable properties, posts the text through one static handler
 * shared by every caller, which must be set first, and parses the reply as a JSON object.
 */
package com.zalrito.license.api.client;

import com.zalrito.license.api.model.ApiRequest;
import com.zalrito.license.api.model.ReachablePropertyMapper;

import org.json.JSONObject;

public class ClientApiCaller {
	private static ApiPostHandler apiPostHandler;

	/**
	 * The library's caller hands in how requests reach the licence server.
	 */
	public static void setApiPostHandler(ApiPostHandler apiPostHandler) {
		ClientApiCaller.apiPostHandler = apiPostHandler;
	}

	protected JSONObject send(ApiRequest rq) throws Exception {
		String rawPostData = new ReachablePropertyMapper(rq).toJson(rq).toString();
		return new JSONObject(apiPostHandler.post(rawPostData));
	}

}
