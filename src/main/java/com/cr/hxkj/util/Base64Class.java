package com.cr.hxkj.util;

import android.util.Base64;

/**
 * Base64编解码，flags 与 android.util.Base64 相同（0 = DEFAULT）
 */
public class Base64Class {

	public static byte[] decode(String str, int flags) {
		return Base64.decode(str, flags);
	}

	public static String encodeToString(byte[] input, int flags) {
		return Base64.encodeToString(input, flags);
	}
}
