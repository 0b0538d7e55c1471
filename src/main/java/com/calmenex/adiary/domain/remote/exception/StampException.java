/*
 * ServerException subtype with no message, cause or extra state, and its statusCode stays 0.
 */
package com.calmenex.adiary.domain.remote.exception;

public class StampException extends ServerException {
	
	public StampException() {
		super();
	}
	
}
