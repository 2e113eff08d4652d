/*
 * Hashes a byte array with MD5 and returns the digest as lowercase hex text.
 */
package net.sourceforge.simcpux;

import java.security.MessageDigest;

public class MD5 {

	private MD5() {}

	// 小写十六进制的MD5摘要，出错时返回null
	public static String getMessageDigest(byte[] buffer) {
		try {
			byte[] md = MessageDigest.getInstance("MD5").digest(buffer);
			StringBuilder sb = new StringBuilder();
			for (byte b : md) {
				// Masking with 0xff keeps negative bytes as two digits, e.g. -1 becomes ff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
