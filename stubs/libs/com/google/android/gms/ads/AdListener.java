// Stand-in for Google Mobile Ads' AdListener (ad service, not served).
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
