/*
 * Checks that Base64Encoder.encode gives the same padded text as java.util.Base64, with both
 * encoding the same default-charset bytes of each input.
 */
package com.garnera.config;

import static org.junit.Assert.assertEquals;

import java.util.Base64;

import org.junit.Test;

/** The credentials the app stores and sends are Base64 text made by this encoder. */
public class Base64EncoderTest {

	@Test
	public void encodesWithPaddingLikeTheStandard() {
		// Inputs of length 0 to 3 cover an empty result, two padding signs, one padding sign and
		// none. The longer string adds a colon and other symbols.
		for (String s : new String[] { "", "a", "ab", "abc", "user:pa55w0rd!" }) {
			assertEquals(Base64.getEncoder().encodeToString(s.getBytes()),
					new String(Base64Encoder.encode(s.getBytes())));
		}
	}
}
