/*
 * Abstract peer lookup on top of BaseServerAPI: subclasses find peers near a location and
 * destination, or peers similar to a given diary.
 */
package com.calmenex.adiary.domain.remote;

import com.calmenex.adiary.DiaryApp;
import com.calmenex.adiary.domain.Diary;
import com.calmenex.adiary.domain.Location;
import com.calmenex.adiary.domain.PeerInfo;

import java.util.List;

public abstract class DiscoveryAPI extends BaseServerAPI {

    protected DiscoveryAPI(DiaryApp context) {
        super(context);
    }

    public abstract List<PeerInfo> findNearby(Location location,Location destination);

    public abstract List<PeerInfo> findSimilar(Diary diary);
}
