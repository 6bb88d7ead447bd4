/*
 * Stand-in for the AdMob SDK, which is not served: an ad never loads, so none is shown.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
