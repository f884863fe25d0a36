package com.zalrito.common.util.jvm;

import org.apache.commons.codec.binary.Base32;

/**
 * RFC 4648 Base32, as the segments of an offline activation code are written.
 */
public class Base32Encoding {

	public byte[] decode(String encoded) {
		return new Base32().decode(encoded);
	}
}
