// Stand-in for the Google Mobile Ads SDK (not served here): there is no ad service to send a
// request's network extras (such as "npa" for non-personalized ads) to, so they are dropped.
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
