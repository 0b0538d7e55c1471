/*
 * Message-only ServerException subtype whose isNeedReBind always returns true, because needReBind
 * never changes.
 */
package com.calmenex.adiary.domain.remote.exception;

public class SiteBindException extends ServerException {
	
	private boolean needReBind = true;
	
	
	public SiteBindException(String detailMessage) {
		super(detailMessage);
	}
	
	public boolean isNeedReBind() {
		return needReBind;
	}
}
