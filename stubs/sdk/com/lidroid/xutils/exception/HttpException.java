/* Stand-in for xUtils 2's HttpException: the error handed to RequestCallBack.onFailure. */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	private static final long serialVersionUID = 1L;

	public HttpException() {
	}

	public HttpException(String message, Throwable cause) {
		super(message, cause);
	}
}
