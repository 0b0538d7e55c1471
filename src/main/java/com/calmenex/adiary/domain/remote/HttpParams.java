/*
 * Ordered list of query parameters built by chained put calls; getHttpURI encodes it into the
 * query string.
 */
package com.calmenex.adiary.domain.remote;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HttpParams {
    private ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

    /**
     * Values are stored as strings through toString, so a null value throws NullPointerException.
     * Repeated keys are kept as separate pairs.
     */
    public HttpParams put(String key, Object value) {
        this.params.add(new BasicNameValuePair(key, value.toString()));
        return this;
    }

    public HttpParams put(String key, int value) {
        this.params.add(new BasicNameValuePair(key, String.valueOf(value)));
        return this;
    }

    public HttpParams put(String key, boolean value) {
        this.params.add(new BasicNameValuePair(key, String.valueOf(value)));
        return this;
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<NameValuePair> getParams() {
        return params;
    }
}
