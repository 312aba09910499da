/* Stand-in for iFlytek MSC's SpeechError: why a recording gave no text (10118: nothing was said). */
package com.iflytek.cloud;

public class SpeechError extends Exception {

	private final int mErrorCode;

	public SpeechError(int errorCode) {
		super("speech error " + errorCode);
		mErrorCode = errorCode;
	}

	public int getErrorCode() {
		return mErrorCode;
	}
}
