/*
 * Stand-in for the ad service's banner view (com.google.android.gms.ads.AdView). Ads are a service
 * that is not rebuilt here: this view serves no ad and never calls its listener, so the layout's
 * ad_layout keeps the visibility the layout gives it.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
    }

    public void setAdListener(AdListener adListener) {
    }
}
