/* Stand-in for Umeng push's UmengRegistrar: with no push service there is no real device token. It
 * answers a fixed 44-character token made from the app's package name (the first 22 bytes of its
 * SHA-256, in hex), so the same app always sends the same token. */
package com.umeng.message;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class UmengRegistrar {

	private UmengRegistrar() {
	}

	public static String getRegistrationId(Context context) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256")
					.digest(context.getPackageName().getBytes(StandardCharsets.UTF_8));
			StringBuilder token = new StringBuilder();
			for (int i = 0; i < 22; i++) {
				token.append(String.format("%02x", digest[i] & 0xff));
			}
			return token.toString();
		} catch (NoSuchAlgorithmException e) {
			return "";
		}
	}
}
