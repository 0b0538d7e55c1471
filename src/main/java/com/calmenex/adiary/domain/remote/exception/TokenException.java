/*
 * ServerException subtype that carries only a message, and its statusCode stays 0 unless set.
 */
package com.calmenex.adiary.domain.remote.exception;

public class TokenException extends ServerException {

        public TokenException(String detailMessage) {
                super(detailMessage);
        }
        
        
        
}
