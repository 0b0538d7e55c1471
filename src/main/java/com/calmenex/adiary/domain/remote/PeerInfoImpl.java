/*
 * Plain mutable holder implementing PeerInfo, the element type of DiscoveryAPI results; getters
 * return fields exactly as set, with no checks.
 */
package com.calmenex.adiary.domain.remote;

import com.calmenex.adiary.domain.PeerInfo;

public class PeerInfoImpl implements PeerInfo{
    /**
     * avatarUrl and screenName have no setters here. Only subclasses or same-package code can
     * assign them; otherwise they stay null.
     */
    protected String avatarUrl;

    /**
     * Stored as ints exactly as given, with no conversion here.
     */
    protected int latitude,longitude;
    protected byte matchPoint;
    protected String screenName;
    protected String weather,serverUID;

    @Override
    public int getLatitude() {
        return latitude;
    }

    public void setLatitude(int latitude){
        this.latitude=latitude;
    }

    @Override
    public int getLongitude() {
        return longitude;
    }

    public void setLongitude(int longitude){
        this.longitude=longitude;
    }

    @Override
    public String getAvatarUrl() {
        return avatarUrl;
    }

    @Override
    public String getWeather() {
        return weather;
    }

    public void setWeather(String weather) {
        this.weather = weather;
    }

    @Override
    public String getServerUID() {
        return serverUID;
    }

    public void setServerUID(String serverUID) {
        this.serverUID = serverUID;
    }

    @Override
    public byte getMatchPoint() {
        return matchPoint;
    }

    public void setMatchPoint(byte matchPoint){
        this.matchPoint=matchPoint;
    }

    @Override
    public String getScreenName() {
        return screenName;
    }
}
