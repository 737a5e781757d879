// Stand-in for the ad SDK (stubs/): the ad's cover image, a plain coloured area.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class MediaView extends View {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNativeAd(l nativeAd) {
        setBackgroundColor(Color.rgb(255, 224, 130));
    }
}
