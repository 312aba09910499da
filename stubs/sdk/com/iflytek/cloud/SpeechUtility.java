/* Stand-in for iFlytek MSC's SpeechUtility: there is no speech service to sign in to, so creating the
 * utility only hands back the one instance. */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

	private static SpeechUtility sUtility;

	private SpeechUtility() {
	}

	public static synchronized SpeechUtility createUtility(Context context, String params) {
		if (sUtility == null) {
			sUtility = new SpeechUtility();
		}
		return sUtility;
	}
}
