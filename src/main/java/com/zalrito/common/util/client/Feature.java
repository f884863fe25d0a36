package com.zalrito.common.util.client;

/**
 * The licensed features, one bit each in the feature segment of an offline activation code.
 */
public enum Feature {
	BASIC(0x1), EXPORT(0x2), PRINT(0x4), SYNC(0x100);

	private final int bitMask;

	Feature(int bitMask) {
		this.bitMask = bitMask;
	}

	public int getBitMask() {
		return bitMask;
	}
}
