// Stand-in for the ad SDK's native ad (stubs/, not the real SDK): a load always reports a plain
// placeholder ad on the main thread, as the SDK would once its network answer arrives.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

public class l implements a_2 {
    private d listener;

    public l(Context context, String placementId) {
    }

    public void a(d listener) {
        this.listener = listener;
    }

    public void b() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.a(l.this);
            }
        });
    }

    public String f() { return "Sponsored app"; }

    public String g() { return "Placeholder ad text"; }

    public String h() { return "Install"; }

    public String i() { return "Ad"; }

    public Drawable d() { return new ColorDrawable(Color.rgb(255, 193, 7)); }

    public static void a(Drawable icon, ImageView view) {
        view.setImageDrawable(icon);
    }

    public void a(View view, List<View> clickableViews) {
    }
}
