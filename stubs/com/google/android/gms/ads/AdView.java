// Stand-in for the Google Mobile Ads SDK banner, which no registry here serves: an empty view
// that takes ad requests and shows no ads.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Hidden from the start, unlike the real AdView.
        setVisibility(GONE);
    }

    public void loadAd(AdRequest request) {
    }
}
