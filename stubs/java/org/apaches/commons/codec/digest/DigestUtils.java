// Stand-in for the repackaged commons-codec DigestUtils: hands on to org.apache.commons.codec.
package org.apaches.commons.codec.digest;

public class DigestUtils {
	/** SHA-1 of the string's UTF-8 bytes as 40 lowercase hex digits. */
	public static String shaHex(String data) {
		return org.apache.commons.codec.digest.DigestUtils.sha1Hex(data);
	}
}
