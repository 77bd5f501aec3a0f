// Stand-in for the marketplace ad SDK (the maker's ad service, not rebuilt): only the members the project calls.
package com.fyber.marketplace.sdk.ads;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public class BannerAd extends MarketplaceAd {

    private static final int WIDTH = 320;
    private static final int HEIGHT = 50;

    private View view;

    public boolean canRefresh() {
        return true;
    }

    public int getWidth() {
        return WIDTH;
    }

    public int getHeight() {
        return HEIGHT;
    }

    public void show(ViewGroup container, BannerAdListener listener) {
        destroy();
        view = new View(container.getContext());
        view.setBackgroundColor(Color.rgb(0x3F, 0x51, 0xB5));
        container.addView(view, new ViewGroup.LayoutParams(WIDTH, HEIGHT));
        // as the SDK once its ad has rendered, which is once it is on screen: after show
        // returns, on the main thread
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View attached) {
                attached.removeOnAttachStateChangeListener(this);
                new Handler(Looper.getMainLooper()).post(() -> {
                    listener.onSizeChanged(WIDTH, HEIGHT);
                    listener.onDisplayed();
                });
            }

            @Override
            public void onViewDetachedFromWindow(View detached) {
            }
        });
    }

    public void destroy() {
        if (view != null) {
            ViewParent parent = view.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(view);
            }
            view = null;
        }
    }
}
