/*
 * Computes MD5 digests of strings as 32-character lowercase hex, in two variants that differ in
 * how the string is turned into bytes.
 */
package com.my.true8.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
	/**
	 * encode the input str with md5 Algorithm
	 * 
	 * @param str
	 *            input string to be encoded
	 * @return null if any exception
	 */
	public static String encode(String str) {
		String md5 = null;
		try {
			MessageDigest mMessageDigest = MessageDigest.getInstance("MD5");
			// getBytes() uses the platform default charset.
			mMessageDigest.update(str.getBytes());
			md5 = byte2hex(mMessageDigest.digest());
		} catch (NoSuchAlgorithmException e) {

		}
		return md5;
	}

	private static String byte2hex(byte[] bs) {
		String hex = "";
		String stmp = "";

		for (int n = 0; n < bs.length; n++) {

			stmp = (Integer.toHexString(bs[n] & 0XFF));
			// Pads single-digit values so each byte gives two characters, e.g. 0x0A gives 0a.
			if (stmp.length() == 1) {
				hex += ("0" + stmp);
			} else {
				hex += stmp;
			}

		}

		return hex;
	}

	public static String md5(String input) {

		String result = null;
		try {

			MessageDigest md = MessageDigest.getInstance("MD5");
			// GBK encoding makes results differ from encode for non-ASCII input; any exception,
			// including an unsupported charset, leaves the result null.
			md.update(input.getBytes("GBK"));
			StringBuffer buf = new StringBuffer();
			for (byte b : md.digest()) {
				buf.append(String.format("%02x", (b & 0XFF)));
			}
			result = buf.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
}
