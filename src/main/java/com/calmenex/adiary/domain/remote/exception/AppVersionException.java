/*
 * ServerException subtype whose private needForceQuit flag has no setter, so it always reads
 * false.
 */
package com.calmenex.adiary.domain.remote.exception;

public class AppVersionException extends ServerException {
		
		private boolean needForceQuit = false;
		
		public boolean isNeedForceQuit() {
			return needForceQuit;
		}
}
