// Stand-in for the Google Mobile Ads AdMob adapter (com.google.ads.mediation.admob): the key of its network extras.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
    private AdMobAdapter() {}
}
