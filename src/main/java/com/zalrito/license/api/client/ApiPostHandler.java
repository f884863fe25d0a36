/*
 * Single-method contract that posts raw request text and returns the reply as a string.
 */
package com.zalrito.license.api.client;

public interface ApiPostHandler {
	String post(String rawPostData) throws Exception;
}
