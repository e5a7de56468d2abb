// Stand-in for the ad service (see README): no ad ever loads here.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/** No ad loads into it, so it stays gone and takes no room. */
public class AdView extends View implements Ad {
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        setVisibility(GONE);
    }

    /**
     * This does nothing, unlike the real AdView, which requests a banner.
     */
    public void loadAd() {
    }
}
