/*
 * Stand-in for the ad service's banner view (com.google.android.gms.ads), whose client no registry
 * here serves. A layout inflates it like any view; loadAd fetches nothing and shows a placeholder
 * word in the banner's place.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AdView extends TextView {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        setText(request.testDevices.isEmpty() ? "Ad" : "Test ad");
    }
}
