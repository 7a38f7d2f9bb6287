// Stand-in for the ads SDK's banner (an ad service, which fetches no ads here): a plain view
// that shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The stub only paints a light grey box.
        setBackgroundColor(Color.LTGRAY);
    }

    /**
     * Does nothing here, unlike the ads SDK, which requests and shows an ad.
     */
    public void loadAd(AdRequest request) {
    }
}
