package com.ibm.collaboration.realtime.util;

/**
 * Base64 decoding of byte arrays (RFC 2045: line breaks in the input are skipped).
 */
public class Base64 {

	/**
	 * The MIME decoder also skips any other character outside the Base64 alphabet.
	 */
	public static byte[] decodeByteArray(byte[] bytes) {
		return java.util.Base64.getMimeDecoder().decode(bytes);
	}
}
