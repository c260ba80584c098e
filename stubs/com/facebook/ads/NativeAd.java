// Stand-in for the Audience Network SDK (not served here). There is no ad service: loadAd
// answers on the main thread, after the call has returned, with a blank ad: an empty title and
// call to action and no cover image. Clicks on the registered views are reported to the listener.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.util.EnumSet;
import java.util.List;

public class NativeAd implements Ad {
    public enum MediaCacheFlag {
        IMAGE
    }

    /**
     * A cover image; a blank ad has none.
     */
    public static class Image {
    }

    private AdListener adListener;
    private List<View> registered;

    /**
     * Ignores the context and the placement id.
     */
    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Ignores the cache flags and never calls onError.
     */
    public void loadAd(EnumSet<MediaCacheFlag> cacheFlags) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener != null) adListener.onAdLoaded(this);
        });
    }

    public String getAdTitle() {
        return "";
    }

    public String getAdCallToAction() {
        return "";
    }

    public Image getAdCoverImage() {
        return null;
    }

    /**
     * Only clears the view; the SDK downloads the image into it.
     */
    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
        imageView.setImageDrawable(null);
    }

    public void registerViewForInteraction(View container, List<View> clickableViews) {
        registered = clickableViews;
        for (View view : clickableViews) {
            view.setOnClickListener(v -> {
                if (adListener != null) adListener.onAdClicked(this);
            });
        }
    }

    public void unregisterView() {
        if (registered == null) return;
        for (View view : registered) view.setOnClickListener(null);
        registered = null;
    }
}
