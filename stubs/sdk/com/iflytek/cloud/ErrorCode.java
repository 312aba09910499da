/* Stand-in for iFlytek MSC's ErrorCode: only the code this app compares with. */
package com.iflytek.cloud;

public class ErrorCode {

	public static final int SUCCESS = 0;

	private ErrorCode() {
	}
}
