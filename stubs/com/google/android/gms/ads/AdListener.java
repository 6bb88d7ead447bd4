/*
 * Stand-in for the AdMob SDK, which is not served: an ad never loads, so none is shown.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
