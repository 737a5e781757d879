// Stand-in for the ad SDK (stubs/): the AdChoices mark, a plain label.
package com.facebook.ads;

import android.content.Context;
import android.widget.TextView;

public class b extends TextView {
    public b(Context context, l nativeAd, boolean expandable) {
        super(context);
        setText("AdChoices");
    }
}
