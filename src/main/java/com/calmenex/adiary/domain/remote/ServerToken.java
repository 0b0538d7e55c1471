/*
 * Key and secret pair used to identify and stamp requests, with a pipe-joined string form that
 * parse reads back.
 */
package com.calmenex.adiary.domain.remote;

public class ServerToken {

    /**
     * An anonymous subclass, so BaseServerAPI can spot it by reference; equals still treats it as
     * equal to any token whose two fields are null.
     */
    public static final ServerToken EMPTY = new ServerToken(null, null) {
    };

    private String key;

    private String secret;

    public ServerToken(String key, String secret) {
        this.key = key;
        this.secret = secret;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    @Override
    public String toString() {
        return key + "|" + secret;
    }

    /**
     * Needs exactly two parts: "ab|cd" gives key ab and secret cd. "ab|" splits to one part
     * because split drops trailing empties, and a pipe inside a key or secret gives three parts,
     * so both throw IllegalArgumentException.
     */
    public static ServerToken parse(String raw) {
        String[] data = raw.split("\\|");
        if (data.length != 2) {
            throw new IllegalArgumentException("please check raw strign " + raw);
        }
        return new ServerToken(data[0], data[1]);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ServerToken)) return false;

        ServerToken that = (ServerToken) o;

        if (key != null ? !key.equals(that.key) : that.key != null) return false;
        if (secret != null ? !secret.equals(that.secret) : that.secret != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = key != null ? key.hashCode() : 0;
        result = 31 * result + (secret != null ? secret.hashCode() : 0);
        return result;
    }
}
