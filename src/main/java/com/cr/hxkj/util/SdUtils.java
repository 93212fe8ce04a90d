/*
 * Two static converters; hex output is uppercase, and hex input is read two characters per byte.
 */
package com.cr.hxkj.util;

/**
 * 十六进制字符串与字节数组互转
 */
public class SdUtils {

	public static String bytesToHexString(byte[] src) {
		StringBuilder sb = new StringBuilder();
		if (src == null) {
			return null;
		}
		for (byte b : src) {
			// Masking with 0xFF turns byte -1 into 255, giving "FF" rather than a sign-extended
			// value.
			sb.append(String.format("%02X", b & 0xFF));
		}
		return sb.toString();
	}

	public static byte[] hexStringToByteArray(String s) {
		int len = s.length();
		byte[] data = new byte[len / 2];
		// Stopping at len - 1 drops a trailing odd character: "0A1" yields the single byte 0x0A.
		for (int i = 0; i < len - 1; i += 2) {
			data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i + 1), 16));
		}
		return data;
	}
}
