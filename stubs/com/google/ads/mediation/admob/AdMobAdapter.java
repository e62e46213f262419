// Stand-in for the ad library, which no registry here serves: the class that keys AdMob's network
// extras in an AdRequest.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
