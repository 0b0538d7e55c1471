/*
 * Numeric status codes of the server's response envelope. check in BaseServerAPI maps OK and six
 * others to results or exceptions, and the rest fall to its generic ServerException.
 */
package com.calmenex.adiary.domain.remote;

public interface ErrorCode {
    public int OK = 0;

    public int TOKEN_ERROR = 10;

    public int DIGEST_ERROR = 20;

    public int EMPTY_STAMP = 21;

    public int ERROR_STAMP = 22;

    public int BIND_ERROR = 30;

    /**
     * 不需要检查详细错误，内部错误，请求和回复的格式错误
     */
    public int SERVER_UNKNOWN = 1;

    public int DIARY_NOT_EXIST = 40;


    public int NETWORK_ERROR = 50;

    public int SNS_SITE_ERROR = 100;

    public int TOO_FREQUENT = 110;

    public int NOT_LEGAL=120;

    public int API_LIMITED = 999;
}
