package com.zalrito.license.api.stub;

import com.zalrito.license.api.client.ApiPostHandler;
import com.zalrito.license.api.model.ApiRequest;
import com.zalrito.license.api.model.ReachablePropertyMapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Stand-in for the licence server, which cannot be had here. It reads each post as the server side
 * does, with the project's own mapper, keeps the request and answers with an empty JSON object. A post
 * that the mapper refuses fails with the mapper's exception.
 */
public class StandInLicenseServer implements ApiPostHandler {
	private final List<ApiRequest> received = new ArrayList<>();

	@Override
	public String post(String rawPostData) throws Exception {
		ApiRequest rq = new ApiRequest();
		new ReachablePropertyMapper(rq).map(new JSONObject(rawPostData));
		received.add(rq);
		return new JSONObject().toString();
	}

	public List<ApiRequest> getReceived() {
		return received;
	}
}
