/* Stand-in for iFlytek MSC's RecognizerResult: one piece of recognised text, as JSON
 * ({"sn":1,"ls":true,"ws":[{"cw":[{"w":"<words>"}]}]}). */
package com.iflytek.cloud;

public class RecognizerResult {

	private final String mResultString;

	public RecognizerResult(String resultString) {
		mResultString = resultString;
	}

	public String getResultString() {
		return mResultString;
	}
}
