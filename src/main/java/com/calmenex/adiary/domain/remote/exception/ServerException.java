/*
 * Base checked exception for the remote exception classes, holding an int statusCode alongside the
 * usual message and cause. Only the (message, statusCode) constructor sets the code, and every
 * other constructor leaves it at 0 until setStatusCode is called.
 */
package com.calmenex.adiary.domain.remote.exception;

public class ServerException extends Exception {

	private int statusCode;

	public ServerException(String message, int statusCode) {
		super(message);
		this.statusCode = statusCode;
	}

	public ServerException(final String message, final Exception nestedException) {
		super(message,nestedException);
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public ServerException(Throwable throwable) {
		super(throwable);
	}

	public ServerException() {
		super();
	}

	public ServerException(String detailMessage) {
		super(detailMessage);
	}

}
