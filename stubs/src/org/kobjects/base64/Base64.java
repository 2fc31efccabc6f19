/*
 * Stand-in for kobjects (org.kobjects.base64.Base64, shipped with ksoap2): standard Base64 with '='
 * padding; encode breaks lines with "\r\n" every 60 characters, decode skips whitespace.
 */
package org.kobjects.base64;

import java.io.ByteArrayOutputStream;

public class Base64 {

	private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	public static String encode(byte[] data) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < data.length; i += 3) {
			int n = (data[i] & 0xff) << 16;
			n |= i + 1 < data.length ? (data[i + 1] & 0xff) << 8 : 0;
			n |= i + 2 < data.length ? data[i + 2] & 0xff : 0;
			out.append(ALPHABET.charAt(n >> 18 & 63)).append(ALPHABET.charAt(n >> 12 & 63));
			out.append(i + 1 < data.length ? ALPHABET.charAt(n >> 6 & 63) : '=');
			out.append(i + 2 < data.length ? ALPHABET.charAt(n & 63) : '=');
			if ((i + 3) % 45 == 0 && i + 3 < data.length) {
				out.append("\r\n");
			}
		}
		return out.toString();
	}

	public static byte[] decode(String s) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int buffer = 0;
		int bits = 0;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c <= ' ') {
				continue;
			}
			if (c == '=') {
				break;
			}
			int v = ALPHABET.indexOf(c);
			if (v < 0) {
				throw new RuntimeException("unexpected character: " + c);
			}
			buffer = buffer << 6 | v;
			bits += 6;
			if (bits >= 8) {
				bits -= 8;
				out.write(buffer >> bits & 0xff);
			}
		}
		return out.toByteArray();
	}
}
