package com.calmenex.adiary.domain.remote.exception;

/**
 * The social site refused the request; the message is the site's own.
 */
public class SNSSiteException extends ServerException {

	public SNSSiteException(int status, String desc) {
		super(desc, status);
	}
}
