/*
 * Small string helpers for urls: an empty check, form-style URL encoding, byte-wise
 * percent-encoding of a whole url, and cleanup of urls that arrive with blanks or backslashes.
 */
package com.yz.tv.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public final class StringUtils {
	/** The characters that may stand in a url as they are; anything else is percent-encoded. */
	private static final String URL_SAFE = "-._~:/?#[]@!$&'()*+,;=%";

	/** True for null and for "". */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** URL-encodes s in the given charset; null gives "", an unknown charset leaves s as it is. */
	public static String encode(String s, String charset) {
		if (s == null) {
			return "";
		}
		try {
			// URLEncoder does form encoding, so a space becomes '+' here but '%20' in encodeUrl.
			return URLEncoder.encode(s, charset);
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	/**
	 * Percent-encodes (UTF-8) every character that may not stand in a url, such as spaces and
	 * non-ASCII letters. '%' is kept, so an already encoded url comes back unchanged.
	 */
	public static String encodeUrl(String url) {
		if (url == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(url.length());
		for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
			// Masks the signed byte to 0..255. For example, 'é' gives the bytes 0xC3 and 0xA9,
			// which come out as "%C3%A9".
			int c = b & 0xff;
			// Bytes of 0x80 and above belong to multi-byte characters and are always encoded.
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
					|| (c < 0x80 && URL_SAFE.indexOf(c) >= 0)) {
				sb.append((char) c);
			} else {
				// forDigit gives lowercase hex, so each digit is raised to upper case; a space,
				// 0x20, becomes "%20".
				sb.append('%').append(Character.toUpperCase(Character.forDigit(c >> 4, 16)))
						.append(Character.toUpperCase(Character.forDigit(c & 0xf, 16)));
			}
		}
		return sb.toString();
	}

	/**
	 * Fixes up a url from the server: surrounding blanks go and backslashes become slashes. Its own
	 * output comes back unchanged; null stays null.
	 */
	public static String normalizeUrl(String url) {
		if (url == null) {
			return null;
		}
		return url.trim().replace('\\', '/');
	}
}
