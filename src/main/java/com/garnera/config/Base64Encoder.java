/*
 * Encodes bytes as standard Base64 with '=' padding and no line breaks. The alphabet and
 * reverse-lookup tables are filled once, when the class loads.
 */
package com.garnera.config;

public final class Base64Encoder {

	private static final String LINE_SEPARATOR = System
			.getProperty("line.separator");

	private static final char[] ALPHABET = new char[64];

	static {
		char c = 'A';
		int i = 0;
		for (; c <= 'Z'; c++) {
			ALPHABET[i++] = c;
		}
		for (c = 'a'; c <= 'z'; c++) {
			ALPHABET[i++] = c;
		}
		for (c = '0'; c <= '9'; c++) {
			ALPHABET[i++] = c;
		}
		ALPHABET[i++] = '+';
		ALPHABET[i++] = '/';
	}

	private static final byte[] DECODE_TABLE = new byte[128];

	static {
		for (int i = 0; i < DECODE_TABLE.length; i++) {
			// Entries for characters outside the alphabet stay -1.
			DECODE_TABLE[i] = -1;
		}

		for (int i = 0; i < 64; i++) {
			DECODE_TABLE[ALPHABET[i]] = (byte) i;
		}
	}

	public static char[] encode(byte[] data) {
		return encode(data, 0, data.length);
	}

	public static char[] encode(byte[] data, int off, int len) {
		// Four output chars for each started group of three bytes: len 4 gives (4+2)/3*4 = 8.
		char[] out = new char[((len + 2) / 3) * 4];

		// we process 0 to (len - 3) bytes in steps of 3,
		// padding becomes important just after that
		int i = off;
		int end = off + len;
		// For len 4 the unpadded length is (16+2)/3 = 6, so the last two of the eight chars become
		// '='.
		int b0, unpaddedLength = (len * 4 + 2) / 3;// output length without padding
		for (int outIndex = 0; i < end;) {
			// encode the first byte
			b0 = data[i++] & 0xff;
			int b1 = 0, b2 = 0;
			if (i < end) {
				b1 = data[i++] & 0xff;
				if (i < end) {
					b2 = data[i++] & 0xff;
				}
			}
			// Splits the 24 bits of three bytes into four 6-bit indexes; missing bytes count as
			// zero.
			int o1 = b0 >>> 2;
			int o2 = ((b0 & 0x3) << 4) | (b1 >>> 4);
			int o3 = ((b1 & 0xf) << 2) | (b2 >>> 6);
			int o4 = b2 & 0x3f;

			out[outIndex++] = ALPHABET[o1];
			out[outIndex++] = ALPHABET[o2];
			// positions past the unpadded length get '='
			out[outIndex] = outIndex < unpaddedLength ? ALPHABET[o3] : '=';
			outIndex++;
			out[outIndex] = outIndex < unpaddedLength ? ALPHABET[o4] : '=';
			outIndex++;
		}
		return out;
	}

}
