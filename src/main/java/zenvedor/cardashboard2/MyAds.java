/*
 * Loads one ad for a Begin or Settings screen, either a Facebook NativeAd drawn as a custom card
 * or an AdMob banner, and places it inside a caller's RelativeLayout. The constructor picks the
 * network from consent preferences, whether an installer package is recorded, and a stored
 * adCommand value. Load callbacks record which network succeeded in availableAd, then either
 * display it at once or set ready so that a later showAds call can display it. Every placement
 * hangs below the view id held in viewAbove, sizes scale with screen height through relativeSize,
 * and a click counter shared by both networks removes the ad on its second click.
 */
package zenvedor.cardashboard2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import static android.view.Gravity.CENTER;
import static android.widget.RelativeLayout.ALIGN_PARENT_BOTTOM;
import static android.widget.RelativeLayout.ALIGN_PARENT_END;
import static android.widget.RelativeLayout.ALIGN_PARENT_LEFT;
import static android.widget.RelativeLayout.ALIGN_PARENT_TOP;
import static android.widget.RelativeLayout.BELOW;
import static android.widget.RelativeLayout.CENTER_HORIZONTAL;

class MyAds {
    /**
     * Lets the global layout listener resize the card and start its fade-in; it is cleared once
     * the title height stops changing, so later layout passes do nothing.
     */
    private boolean update = true;
    /**
     * Counts clicks from both networks' listeners together; at 2 the ad frame is torn down.
     */
    private int adClickCount;
    private Context cntx;
    private int FAN_AD = 1;
    private int ADMOB_AD = 2;
    private boolean isLandscape;
    private TextView adTitle;
    /**
     * Set when an ad has loaded but showWhenReady was false, so the caller must display it through
     * showAds.
     */
    private boolean ready;
    private boolean showWhenReady;
    /**
     * Id of the view the ad is laid out BELOW; it stays 0 until showWhenReady or showAds supplies
     * one.
     */
    private int viewAbove;
    /**
     * Holds FAN_AD or ADMOB_AD after a successful load and stays 0 before that, so showAds does
     * nothing until a load succeeds.
     */
    private int availableAd;
    /**
     * Empty spacer, one relative unit wide, pinned top-left; the layout listener can make it
     * taller to match the card.
     */
    private TextView tall;
    private int tallH;
    /**
     * Title height from the previous layout pass; a match with the current pass means layout has
     * settled.
     */
    private int oldValue;
    private RelativeLayout parentView;
    private NativeAd nativeAd;
    private Activity act;
    private RelativeLayout container;
    /**
     * beginDestroyed lets a Begin-screen caller make later Facebook load callbacks return early.
     */
    private boolean forBegin, beginDestroyed;
    private AdView adView;
    private int screenHeight;


    MyAds(Activity act, Context cntx, RelativeLayout parentView, String screen, int ... heights) {

        // Orientation is judged from raw pixel sizes: wider than tall counts as landscape.
        screenHeight = cntx.getResources().getDisplayMetrics().heightPixels;
        isLandscape = cntx.getResources().getDisplayMetrics().widthPixels > screenHeight;

        this.parentView = parentView;
        this.cntx = cntx;
        this.act = act;
        ready = false;

        // A screen name matching neither value leaves forBegin false, so it is treated like
        // Settings.
        if (screen.matches("Settings")) {
            forBegin = false;
        } else if (screen.matches("Begin")) {
            forBegin = true;
        }

        // Settings callers must pass at least one height, otherwise heights[0] throws
        // ArrayIndexOutOfBoundsException; Settings also shows the ad as soon as it loads.
        if (!forBegin) {
            tallH = heights[0];
            showWhenReady = true;
            tall = new TextView(act);
            RelativeLayout.LayoutParams prms = new RelativeLayout.LayoutParams((int) relativeSize(1), (int) relativeSize(tallH));
            prms.addRule(ALIGN_PARENT_TOP);
            prms.addRule(ALIGN_PARENT_LEFT);
            tall.setLayoutParams(prms);
            tall.setId(View.generateViewId());
            parentView.addView(tall);
        }

        // Consent 1 or eu value 2 allows personalized requests; any other pair goes straight to a
        // non-personalized AdMob request.
        if ((PrefClass.getInstance(cntx).getPersonalizedConsent() == 1) || (PrefClass.getInstance(cntx).getEu() == 2)) {
            // An app with no recorded installer package always uses AdMob.
            if (!isInstalledFromStore(cntx)) {
                requestAdmob(true);
            } else {
                // adCommand defaults to 2: Facebook first, then AdMob on error. A value of 0 tries
                // Facebook with no fallback, 1 and 3 use AdMob only, and any other value requests
                // nothing.
                switch (cntx.getSharedPreferences((String) null, Context.MODE_PRIVATE).getInt("adCommand", 2)) {
                    case 0:
                        requestFAN();
                        break;
                    case 1:
                        requestAdmob(true);
                        break;
                    case 2:
                        requestFAN(true);
                        break;
                    case 3:
                        requestAdmob(true);
                        break;
                }
            }
        } else requestAdmob(false);
    }

    private boolean isInstalledFromStore(Context context) {
        boolean r = false;

        try {
            // A null or empty installer name gives false, and any exception thrown while asking
            // also leaves false.
            r = !TextUtils.isEmpty(context.getPackageManager().getInstallerPackageName(context.getPackageName()));
        } catch (Throwable ignored) {
        }
        return r;
    }

    /**
     * thenAdmob is an optional flag; when it is present and true, a Facebook error or a second
     * click starts an AdMob request.
     */
    private void requestFAN(final boolean... thenAdmob) {
        String placementId;
        placementId = cntx.getString(forBegin ? R.string.FAN_BEGIN : R.string.FAN_PREFS);

        nativeAd = new NativeAd(cntx, placementId);
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                if (thenAdmob.length > 0)
                    if (thenAdmob[0]) requestAdmob(true);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // After a Begin caller has called beginDestroyed, late loads are dropped so no
                // views are added.
                if (forBegin && beginDestroyed) return;
                if (ad != null) {
                    // Ignores callbacks for an ad object other than the current nativeAd;
                    // unregisterView clears any earlier registration before prepareFan registers
                    // the new card.
                    if (nativeAd == ad) {

                        nativeAd.unregisterView();
                        availableAd = FAN_AD;
                        if (showWhenReady) prepareFan();
                        else ready = true;
                    }
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                adClickCount++;
                // A second click hides and empties the card, sets container to null so
                // setAdmobVisible builds a fresh frame, and resets the counter.
                if (adClickCount >= 2) {
                    if (container != null) {
                        container.setBackground(null);
                        container.setVisibility(View.GONE);
                        container.removeAllViews();
                        container = null;
                    }
                    adClickCount = 0;
                    if (thenAdmob.length > 0)
                        if (thenAdmob[0]) requestAdmob(true);
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

        // Only images are pre-cached, which the cover image and AdChoices views draw from.
        EnumSet<NativeAd.MediaCacheFlag> cacheFlags = EnumSet.noneOf(NativeAd.MediaCacheFlag.class);
        cacheFlags.add(NativeAd.MediaCacheFlag.IMAGE);
        nativeAd.loadAd(cacheFlags);
    }

    private void requestAdmob(final boolean personalizedConsent, final boolean... thenFAN) {
        adView = new AdView(cntx);
        // Kept invisible until setAdmobVisible fades it in; MEDIUM_RECTANGLE is 300 x 250 dp,
        // which the grey frame wraps.
        adView.setVisibility(View.INVISIBLE);
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        adView.setAdUnitId(cntx.getString(forBegin ? R.string.ADMOB_BEGIN : R.string.ADMOB_PREFS));

        AdRequest adRequest;
        if (personalizedConsent) adRequest = new AdRequest.Builder()
                .build();
        else {
            // The "npa" extra set to "1" asks AdMob for non-personalized ads.
            Bundle extras = new Bundle();
            extras.putString("npa", "1");

            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        }

        adView.loadAd(adRequest);

        adView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                availableAd = ADMOB_AD;
                if (showWhenReady) setAdmobVisible();
                else ready = true;
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                if (thenFAN.length > 0)
                    if (thenFAN[0]) requestFAN();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();

                // Shares adClickCount with the Facebook listener; on the second exit the frame is
                // removed and the AdView destroyed, but the counter is not reset.
                adClickCount++;
                if (adClickCount >= 2) {
                    if (container != null) {
                        container.setBackground(null);
                        container.setVisibility(View.GONE);
                        container.removeAllViews();
                        container = null;
                    }
                    if (adView != null) adView.destroy();
                }
            }

        });
    }

    private int toPx(float dp) {
        // Converts dp to pixels with the 160 dpi baseline, e.g. 304 dp at 480 dpi gives 304 * 3 =
        // 912 px, and 253.5 dp gives 760 after truncation.
        return (int) (dp * (cntx.getResources().getDisplayMetrics().densityDpi / 160f));
    }

    boolean isReady() {
        return ready;
    }

    /**
     * Only stores the anchor; the load callbacks then display the ad on arrival instead of setting
     * ready.
     */
    void showWhenReady(int viewAbove) {
        this.viewAbove = viewAbove;
        showWhenReady = true;
    }

    /**
     * Builds the Facebook card off screen (INVISIBLE): cover image at the top, title below it,
     * call-to-action button at bottom right, and an "Ad" label with AdChoices at bottom left.
     */
    private void prepareFan() {
        container = new RelativeLayout(cntx);
        RelativeLayout.LayoutParams prms = new RelativeLayout.LayoutParams((int) relativeSize(forBegin ? 325 : 340), (int) relativeSize(320));
        // Begin uses 27 units in landscape and 68 in portrait; Settings uses 30.
        prms.topMargin = (int) relativeSize(forBegin ? (isLandscape ? 27 : 68) : 30);
        prms.addRule(BELOW, viewAbove);
        prms.addRule(CENTER_HORIZONTAL);
        container.setLayoutParams(prms);
        container.setId(View.generateViewId());

        GradientDrawable gd = new GradientDrawable();
        gd.setStroke((int) relativeSize(1.5f), Color.parseColor(forBegin ? "#d9d9d9" : "#d1d1d1"));
        gd.setCornerRadius(relativeSize(forBegin ? 3 : 7));
        gd.setColor(Color.parseColor(forBegin ? "#f5f5f5" : "#F1F1F1"));
        container.setBackground(gd);
        container.setVisibility(View.INVISIBLE);

        ImageView bigImage = new ImageView(cntx);
        RelativeLayout.LayoutParams prms2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) relativeSize(forBegin ? 172 : 176));
        prms2.addRule(CENTER_HORIZONTAL);
        prms2.addRule(ALIGN_PARENT_TOP);
        prms2.leftMargin = (int) relativeSize(4);
        prms2.topMargin = (int) relativeSize(7);
        prms2.rightMargin = (int) relativeSize(4);
        bigImage.setLayoutParams(prms2);
        bigImage.setId(View.generateViewId());
        NativeAd.downloadAndDisplayImage(nativeAd.getAdCoverImage(), bigImage);
        container.addView(bigImage);

        Button actionButton = new Button(cntx);
        RelativeLayout.LayoutParams prms3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int) relativeSize(30));
        prms3.addRule(ALIGN_PARENT_BOTTOM);
        prms3.addRule(ALIGN_PARENT_END);
        prms3.rightMargin = (int) relativeSize(10);
        prms3.bottomMargin = (int) relativeSize(5);
        actionButton.setLayoutParams(prms3);
        actionButton.setPadding(0, 0, 0, 0);
        actionButton.setId(View.generateViewId());
        setText(actionButton, relativeSize(15), Color.parseColor("#1bafcd"), "  " + nativeAd.getAdCallToAction() + "  ");
        actionButton.setAllCaps(false);

        gd = new GradientDrawable();
        gd.setStroke((int) relativeSize(1.5f), Color.parseColor("#ececec"));
        gd.setCornerRadius(relativeSize(3));
        gd.setColor(Color.parseColor("#ffffff"));
        actionButton.setBackground(gd);

        container.addView(actionButton);

        adTitle = new TextView(cntx);
        RelativeLayout.LayoutParams prms4 = new RelativeLayout.LayoutParams((int) relativeSize(forBegin ? 315 : 323), RelativeLayout.LayoutParams.WRAP_CONTENT);
        prms4.addRule(BELOW, bigImage.getId());
        prms4.addRule(CENTER_HORIZONTAL);
        prms4.topMargin = (int) relativeSize(2.5f);
        adTitle.setLayoutParams(prms4);
        adTitle.setId(View.generateViewId());
        setText(adTitle, relativeSize(20), Color.parseColor("#1bafcd"), "" + nativeAd.getAdTitle());
        container.addView(adTitle);

        // Only the button and the cover image receive clicks; the title and label are not
        // registered as clickable.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(actionButton);
        clickableViews.add(bigImage);
        nativeAd.registerViewForInteraction(container, clickableViews);

        LinearLayout ll = new LinearLayout(cntx);
        RelativeLayout.LayoutParams prms5 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        prms5.addRule(ALIGN_PARENT_BOTTOM);
        prms5.addRule(ALIGN_PARENT_LEFT);
        prms5.bottomMargin = (int) relativeSize(6);
        prms5.leftMargin = (int) relativeSize(6);
        ll.setLayoutParams(prms5);
        ll.setGravity(CENTER);

        TextView tv = new TextView(cntx);
        LinearLayout.LayoutParams prms6 = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        prms6.gravity = CENTER;
        tv.setLayoutParams(prms6);
        tv.setGravity(CENTER);
        tv.setId(View.generateViewId());
        setText(tv, relativeSize(11), Color.parseColor("#117b96"), "Ad");
        ll.addView(tv);

        AdChoicesView adChoicesView = new AdChoicesView(cntx, nativeAd, true);
        adChoicesView.setGravity(CENTER);
        ll.addView(adChoicesView);

        container.addView(ll);
        parentView.addView(container);
        // The card height depends on the wrapped title height, which is known only after layout,
        // so sizing and showFan wait for the listener.
        adTitle.getViewTreeObserver().addOnGlobalLayoutListener(new MyGlobalListenerClass());
    }

    private void showFan() {
        // Reapplies BELOW with the current viewAbove before fading the card in over 500 ms.
        RelativeLayout.LayoutParams prms = (RelativeLayout.LayoutParams) container.getLayoutParams();
        prms.addRule(BELOW, viewAbove);
        container.setLayoutParams(prms);
        container.setAlpha(0);
        container.setVisibility(View.VISIBLE);
        container.animate().alpha(1).setDuration(500).start();
    }

    /**
     * container is a grey frame 304 x 253.5 dp around the 300 x 250 dp AdView. The two are
     * siblings in parentView, not nested. If a container already exists, it is reused and shown.
     */
    private void setAdmobVisible() {

        if (container == null) {
            container = new RelativeLayout(cntx);
            RelativeLayout.LayoutParams prms = new RelativeLayout.LayoutParams(toPx(304), toPx(253.5f));
            prms.addRule(BELOW, viewAbove);
            prms.addRule(CENTER_HORIZONTAL);
            // The frame's top margin is 2 or 3 units smaller than the AdView's (28 vs 30, 68 vs
            // 70, 27 vs 30), so the grey border shows above the banner.
            prms.topMargin = (int) relativeSize(forBegin ? (isLandscape ? 27 : 68) : 28);
            container.setLayoutParams(prms);
            container.setId(View.generateViewId());
            container.setBackgroundColor(Color.parseColor("#D5D5D5"));
            container.setVisibility(View.INVISIBLE);
            container.setFocusable(false);
            parentView.addView(container);
            container.setAlpha(0);
            container.setVisibility(View.VISIBLE);
            container.animate().alpha(1).setDuration(500).start();
        } else container.setVisibility(View.VISIBLE); // shown again after setInvisibe

        if (adView != null) {
            RelativeLayout.LayoutParams prms2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            prms2.addRule(BELOW, viewAbove);
            prms2.addRule(CENTER_HORIZONTAL);
            prms2.topMargin = (int) (relativeSize(forBegin ? (isLandscape ? 30 : 70) : 30));
            adView.setLayoutParams(prms2);
            // Adding a view that already has a parent throws, so the AdView is only added on the
            // first display.
            if (parentView.indexOfChild(adView) == -1) parentView.addView(adView);
            adView.setAlpha(0);
            adView.setVisibility(View.VISIBLE);
            adView.animate().alpha(1).setDuration(500).start();
        }
    }

    /**
     * Displays an ad that loaded while showWhenReady was false; with no successful load
     * availableAd is 0 and nothing happens.
     */
    void showAds(int viewAbove) {
        this.viewAbove = viewAbove;
        if (availableAd == FAN_AD) prepareFan();
        else if (availableAd == ADMOB_AD) setAdmobVisible();
    }

    private void setText(TextView textView, float size, int color, String text) {
        Typeface typeface = Typeface.create("sans-serif", Typeface.NORMAL);
        // Sizes are given in raw pixels because relativeSize already returns pixels.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        textView.setText(text);
        textView.setTextColor(color);
        textView.setGravity(CENTER);
        textView.setTypeface(typeface);
    }

    /**
     * Acts only while the activity window's root view is shown; the frame and AdView stay in
     * parentView, and setAdmobVisible can show them again.
     */
    void setInvisibe() {
        if (container != null) {
            if (act.getWindow().getDecorView().getRootView().isShown()) {
                container.setVisibility(View.INVISIBLE);
                if (adView != null) adView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Also runs only while the window is shown; it empties the frame and destroys the AdView but
     * leaves the empty frame in parentView.
     */
    void dispose() {
        if (container != null) {
            if (act.getWindow().getDecorView().getRootView().isShown()) {
                container.removeAllViews();
                container.setBackground(null);
                if (adView != null) adView.destroy();
            }
        }
    }

    void beginDestroyed() {
        beginDestroyed = true;
    }

    /**
     * Scales a design value by screen height, e.g. 100 on a 1920 px tall screen gives 0.001458 *
     * 100 * 1920 ≈ 279.9, which callers truncate to 279 px.
     */
    private float relativeSize(float src) {
        return 0.001458f * src * screenHeight;
    }

    /**
     * Runs on every global layout pass of the title; the listener stays registered, and only the
     * update flag stops further work.
     */
    class MyGlobalListenerClass implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {
            if (update) {
                int newValue = adTitle.getHeight();
                // The card is the title height plus 230 units for the image, margins and button
                // row.
                int cardHeight = newValue + (int) relativeSize(230);
                RelativeLayout.LayoutParams prms7 = (RelativeLayout.LayoutParams) container.getLayoutParams();
                prms7.height = cardHeight;
                container.setLayoutParams(prms7);
                if (!forBegin) {
                    // A title taller than 90 units also grows the spacer to its base height plus
                    // the title plus 245 units; the new params carry no alignment rules.
                    if (newValue > relativeSize(90)) {
                        RelativeLayout.LayoutParams prms = new RelativeLayout.LayoutParams(1, (int) relativeSize(tallH) + newValue + (int) relativeSize(245));
                        tall.setLayoutParams(prms);
                    }
                }
                // show once the title height has settled between two layout passes
                if (newValue == oldValue) {
                    // E.g. a pass with a title height of 84 stores it; the next pass that also
                    // reads 84 stops updates and fades the card in once. A first pass reading 0
                    // matches the initial oldValue and shows at once.
                    update = false;
                    showFan();
                } else oldValue = newValue;

            }
        }
    }
}
