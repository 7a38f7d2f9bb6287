// Stand-in for the ads SDK's ad request (an ad service, which fetches no ads here): it carries
// nothing.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
