/*
 * ServerException subtype that takes a message and an optional cause, and its statusCode stays 0
 * unless set later.
 */
package com.calmenex.adiary.domain.remote.exception;

public class DataFormatException extends ServerException{
	
	public DataFormatException(String detailMessage) {
		super(detailMessage);
	}
	
	public DataFormatException(String message,Exception e) {
		super(message,e);
	}
	
}
