package com.zalrito.license.api.client;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

class Util {

	/**
	 * @return the bytes of a class-path resource, named relative to the class
	 */
	static byte[] readClassPathResourceAsByteArray(Class<?> clazz, String name) {
		try (InputStream in = clazz.getResourceAsStream(name)) {
			if (in == null) {
				throw new IllegalStateException("class path resource not found: " + name);
			}
			return in.readAllBytes();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
