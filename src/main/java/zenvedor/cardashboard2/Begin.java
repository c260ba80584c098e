/*
 * Runs the app's launch screen. It shows a splash with a spinning progress ring, decides whether
 * an ad-consent check is needed, then swaps in a scrollable menu whose buttons open the live
 * wallpaper picker, the publisher's store page, settings and info. onCreate measures the screen
 * and calls splashLayout, which goes straight to normalSplash or first through checkConsentStatus;
 * the consent callbacks, its timeout or the privacy screen's result then lead to normalSplash.
 * normalSplash creates MyAds and a thread that posts finalLayout once ads are ready or 3 seconds
 * pass. Flags shared between the UI thread and these threads stop the waits after destruction and
 * decide which path wins.
 */
package zenvedor.cardashboard2;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.MobileAds;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.squareup.picasso.Picasso;

public class Begin extends Activity{

    /**
     * Request codes that let onActivityResult tell the rate screen's result from the privacy
     * screen's result.
     */
    private final int REQUEST_PRIVACY = 1,REQUEST_RATE = 2 ;
    private RelativeLayout RL_TOTAL;
    private MyAds myAds;
    private PrefClass prefs;
    private NetCheck netcheck;
    private ScrollView scrollView;
    private RelativeLayout scrollContent;
    /**
     * Set only in onDestroy; the polling threads and the consent callbacks read it so they stop
     * acting on a destroyed activity.
     */
    private boolean beginDestroyed;
    /**
     * consentReady ends the consent poll once an answer arrives, timeForConsentEnded makes late
     * consent callbacks return early, and myAdsStarted records that myAds exists, so back handling
     * and disposal only touch it when set.
     */
    boolean consentReady = false,myAdsStarted = false,timeForConsentEnded = false;
    /**
     * Every size in the layouts is scaled from this pixel height, so it must be set before
     * splashLayout runs.
     */
    private int screenHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        setContentView(R.layout.begin);
        prefs = PrefClass.getInstance(this);
        MobileAds.initialize(this,getString(R.string.ADMOB_APP_ID));
        netcheck = NetCheck.getInstance(this);
        // Started early so its state is available later, when onBackPressed decides whether to
        // offer the rate screen.
        netcheck.execute("http://netcheck.example/");
        RL_TOTAL = findViewById(R.id.totalLayout);
        // The flags are reset explicitly so each new instance starts with no consent answer and no
        // ads.
        beginDestroyed = false;
        consentReady = false;
        timeForConsentEnded = false;
        myAdsStarted = false;
        // The open count stops at 21; with the modulo tests in splashLayout and onBackPressed this
        // means that once it holds at 21, 21 % 8 is 5 and 21 % 2 is 1, so neither the periodic
        // consent check nor the rate prompt fires from then on.
        if(prefs.getNrOpen() < 21)prefs.setNrOpen(prefs.getNrOpen()+1);
        scrollView = new ScrollView(this);
        scrollContent = new RelativeLayout(this);
        // scrollContent is created once here and handed to MyAds in normalSplash, so finalLayout
        // clears and refills it rather than replacing it.
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        scrollContent.setLayoutParams(param);
        splashLayout();
    }

    /**
     * Builds the splash from code, sizing each view as a fraction of screen height, then picks the
     * consent path or the direct ad path.
     */
    private void splashLayout(){
        RL_TOTAL.removeAllViews();
        RelativeLayout splash_total = new RelativeLayout(this);
        splash_total.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        ImageView logo = new ImageView(this);
        // On a 1920 px tall screen the logo is 721 by 741 px, from 1920 × 0.376 = 721.92 and 1920
        // × 0.38602415 = 741.17, each truncated by the int cast.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                (int)(screenHeight*0.376f),
                (int)(screenHeight*0.38602415f));
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        logo.setLayoutParams(lp);
        logo.setId(View.generateViewId());
        splash_total.addView(logo);
        Picasso.get().load("file:///android_asset/zenvedor.png")
                .fit()
                .into(logo);
        //icon
        ImageView icon = new ImageView(this);
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
                (int)(screenHeight*0.02625f),
                (int)(screenHeight*0.02625f));
        // The small icon and the progress ring are placed relative to the logo's top and start
        // edges, which is why the logo needs a generated id before these rules refer to it.
        lp2.addRule(RelativeLayout.ALIGN_LEFT,logo.getId());
        lp2.addRule(RelativeLayout.ALIGN_TOP,logo.getId());
        lp2.leftMargin = (int)toScreenHeight(99.2f);
        lp2.topMargin = (int)toScreenHeight(55f);
        icon.setLayoutParams(lp2);
        icon.setId(View.generateViewId());
        splash_total.addView(icon);
        Picasso.get().load("file:///android_asset/pika.png")
                .fit()
                .into(icon);
        //spinner
        CircularProgressBar progressBar = new CircularProgressBar(this,null);
        progressBar.setColor(Color.parseColor("#f05564"));
        progressBar.setBackgroundColor(Color.parseColor("#00ffffff"));
        progressBar.setProgressBarWidth(13f);
        progressBar.setBackgroundProgressBarWidth(1f);
        progressBar.enableIndeterminateMode(true);
        RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(
                (int)(screenHeight*0.255f),
                (int)(screenHeight*0.255f));
        lp3.addRule(RelativeLayout.ALIGN_TOP,logo.getId());
        lp3.addRule(RelativeLayout.ALIGN_START,logo.getId());
        lp3.topMargin = (int)toScreenHeight(33f);
        lp3.setMarginStart((int)toScreenHeight(37f));
        progressBar.setLayoutParams(lp3);
        splash_total.addView(progressBar);
        RL_TOTAL.addView(splash_total);
        // On the 7th and 15th open the consent check runs even if an answer is already stored.
        if(prefs.getNrOpen()%8 == 7){
            checkConsentStatus();
        }else{
            // The check is skipped when the user was earlier found outside the EEA (2) or a
            // personalized-consent choice is stored (nonzero); otherwise consent is requested.
            if(prefs.getEu() == 2 || (prefs.getPersonalizedConsent() != 0)){
                normalSplash();
            }else {
                checkConsentStatus();
            }
        }
    }

    /**
     * Rebuilds the menu each time it is called: all three containers are emptied first, so
     * re-adding scrollContent to scrollView and scrollView to RL_TOTAL does not hit views that
     * still have a parent.
     */
    private void finalLayout(){
        RL_TOTAL.removeAllViews();
        scrollView.removeAllViews();
        scrollContent.removeAllViews();
        //set
        ImageView set = new ImageView(this);
        set.setId(View.generateViewId());
        RelativeLayout.LayoutParams iv_lp = new RelativeLayout.LayoutParams((int)toScreenHeight(140f),(int)toScreenHeight(140f));
        iv_lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        iv_lp.topMargin = (int)toScreenHeight(125f);
        set.setLayoutParams(iv_lp);
        scrollContent.addView(set);
        Picasso.get().load("file:///android_asset/set.png")
                .fit()
                .into(set);
        set.setOnClickListener(view -> {
            clickAnim(view);
            Intent wallpaperIntent = new Intent();
            // Tries three intents in order: the live wallpaper preview for LwLauncher, then the
            // generic live wallpaper chooser with a hint toast, then a vendor wallpaper action; a
            // toast is shown only when none of them can be started.
            try {
                wallpaperIntent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                String pkgName = LwLauncher.class.getPackage().getName();
                String cname = LwLauncher.class.getCanonicalName();
                wallpaperIntent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,new ComponentName(pkgName,cname));
                wallpaperIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Begin.this.startActivityForResult(wallpaperIntent,0);
            } catch (ActivityNotFoundException e) {
                try {
                    Intent openLiveWallpaperPicker = new Intent(
                            WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
                    Begin.this.startActivityForResult(openLiveWallpaperPicker, 0);
                    Toast.makeText(getApplicationContext(), "Choose " + Begin.this.getString(R.string.app_name) + " from list", Toast.LENGTH_LONG).show();
                } catch (ActivityNotFoundException nf) {
                    try {
                        Intent nook = new Intent();
                        nook.setAction("com.bn.nook.CHANGE_WALLPAPER");
                        Begin.this.startActivityForResult(nook,0);
                    } catch (ActivityNotFoundException r) {
                        Toast.makeText(getApplicationContext(), "No live wallpaper picker", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        //more
        ImageView more = new ImageView(this);
        RelativeLayout.LayoutParams iv_lp2 = new RelativeLayout.LayoutParams((int)toScreenHeight(67f),(int)toScreenHeight(67f));
        iv_lp2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        iv_lp2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        iv_lp2.topMargin = (int)toScreenHeight(25f);
        more.setLayoutParams(iv_lp2);
        more.setId(View.generateViewId());
        scrollContent.addView(more);
        Picasso.get().load("file:///android_asset/more.png")
                .fit()
                .into(more);
        more.setOnClickListener(view -> {
            clickAnim(view);
            // A single space is the default, so a matching value means no store name has been
            // saved yet; matches(" ") succeeds only when the whole string is exactly one space.
            SharedPreferences sp = Begin.this.getSharedPreferences((String) null,MODE_PRIVATE);
            String store = sp.getString("storeName"," ");
            if(store.matches(" ")){
                Toast.makeText(getApplicationContext(), "No internet,try again", Toast.LENGTH_LONG).show();
            }else {
                try {
                    // The market URI is tried first; without an app to handle it, the Play web
                    // page is opened, and openBrowser does nothing if no browser resolves it
                    // either.
                    Intent play = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://search?q=pub:" + store));
                    play.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(play);
                } catch (ActivityNotFoundException e) {
                    openBrowser(Begin.this, "https://play.google.com/store/apps/developer?id=" + store);
                }
            }
        });

        //settings
        ImageView settings = new ImageView(this);
        RelativeLayout.LayoutParams iv_lp3 = new RelativeLayout.LayoutParams((int)toScreenHeight(67f),(int)toScreenHeight(67f));
        // Settings sits to the start of the centered more button and info to its end, each pushed
        // 50 scaled units away, so the three form a row at the top.
        iv_lp3.addRule(RelativeLayout.START_OF,more.getId());
        iv_lp3.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        iv_lp3.topMargin = (int)toScreenHeight(25f);
        iv_lp3.rightMargin = (int)toScreenHeight(50f);
        settings.setLayoutParams(iv_lp3);
        settings.setId(View.generateViewId());
        scrollContent.addView(settings);
        Picasso.get().load("file:///android_asset/settings.png")
                .fit()
                .into(settings);
        settings.setOnClickListener(view -> {
            clickAnim(view);
            Intent settings1 = new Intent();
            settings1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            settings1.setClass(getApplicationContext(), Settings.class);
            startActivity(settings1);
        });

        //info
        ImageView info = new ImageView(this);
        RelativeLayout.LayoutParams iv_lp4 = new RelativeLayout.LayoutParams((int)toScreenHeight(67f),(int)toScreenHeight(67f));
        iv_lp4.addRule(RelativeLayout.END_OF,more.getId());
        iv_lp4.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        iv_lp4.topMargin = (int)toScreenHeight(25f);
        iv_lp4.leftMargin = (int)toScreenHeight(50f);
        info.setLayoutParams(iv_lp4);
        info.setId(View.generateViewId());
        scrollContent.addView(info);
        Picasso.get().load("file:///android_asset/info_general.png")
                .fit()
                .into(info);
        info.setOnClickListener(view -> {
            clickAnim(view);
            Intent info1 = new Intent();
            info1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            info1.setClass(getApplicationContext(), InfoGeneral.class);
            startActivity(info1);
        });

        RelativeLayout.LayoutParams sv_lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        scrollView.setLayoutParams(sv_lp);
        scrollView.addView(scrollContent);
        RL_TOTAL.addView(scrollView);
        scrollView.setFocusableInTouchMode(true);
        scrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        // Focus and the scroll position are reset so the menu opens scrolled to its top.
        scrollView.fullScroll(View.FOCUS_UP);

        // The set button's id is passed to MyAds in both cases; showWhenReady covers ads that were
        // still loading when the 3-second wait ran out.
        if(myAds.isReady()){
            myAds.showAds(set.getId());
        }else {
            myAds.showWhenReady(set.getId());
        }
    }

    private void normalSplash(){
        // myAdsStarted is set right after creation, since onBackPressed, onActivityResult and
        // onDestroy call myAds only when it is true.
        myAds = new MyAds(Begin.this, this, scrollContent,"Begin");
        myAdsStarted = true;
        // wait up to 3 seconds for the ads before showing the final layout
        new Thread(() -> {
            long startTime = System.currentTimeMillis();
            boolean shouldLoop = true;
            // Each pass posts finalLayout at most once, either when ads become ready or on the
            // first pass after 3000 ms, and then ends the loop.
            while(!beginDestroyed && shouldLoop){
                if (myAds.isReady()){
                    runOnUiThread(() -> finalLayout());
                    shouldLoop=false;
                }else {
                    shouldLoop = System.currentTimeMillis() < startTime + 3000;
                    if(!shouldLoop) runOnUiThread(this::finalLayout);
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Starts a timeout thread and the consent request together; whichever settles first on the UI
     * thread leads to normalSplash or to the privacy screen.
     */
    private void checkConsentStatus(){
        // fall back to the normal splash if no consent answer arrives within 3 seconds
        new Thread(() -> {
            long startTime = System.currentTimeMillis();
            boolean shouldLoop = true;
            // Polls every 100 ms. It stops when the activity is destroyed, when consent arrives,
            // or when 3 seconds pass; only the timeout case starts normalSplash. The timeout is
            // decided on the UI thread, where the consent answer arrives, so only one of the two
            // starts normalSplash.
            while(!beginDestroyed && shouldLoop && !consentReady){
                shouldLoop = System.currentTimeMillis() < startTime + 3000;
                if(!shouldLoop && !consentReady){
                    runOnUiThread(() -> {
                        if(consentReady) return;
                        timeForConsentEnded = true;
                        normalSplash();
                    });
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        String id = getString(R.string.ADMOB_PUBLISHER_ID);
        consentInformation.requestConsentInfoUpdate(new String[]{id}, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // Ignored once the activity is destroyed or the timeout has already started
                // normalSplash, so the two paths never both run from here.
                if(beginDestroyed || timeForConsentEnded)return;
                consentReady = true;
                // Inside the EEA or an unknown location, eu is stored as 1 and an UNKNOWN status
                // opens the privacy screen, whose result starts normalSplash; outside, eu is
                // stored as 2, which lets later opens skip the check in splashLayout.
                if (ConsentInformation.getInstance(Begin.this).isRequestLocationInEeaOrUnknown()){
                    prefs.setEu(1);
                    if(consentStatus == ConsentStatus.UNKNOWN){
                        Intent i = new Intent(getBaseContext(), PrivacyPolicy.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.putExtra("CALLED_FROM_INFO",false);
                        startActivityForResult(i,REQUEST_PRIVACY);
                    }else{
                        normalSplash();
                    }
                }else{
                    prefs.setEu(2);
                    normalSplash();
                }
            }
            @Override
            public void onFailedToUpdateConsentInfo(String s) {
                if(beginDestroyed || timeForConsentEnded)return;
                consentReady = true;
                // With no answer from the server, a stored personalized-consent choice is used; if
                // none exists (0) the privacy screen asks the user.
                if(prefs.getPersonalizedConsent() == 0){
                    Intent i = new Intent(getBaseContext(), PrivacyPolicy.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtra("CALLED_FROM_INFO",false);
                    startActivityForResult(i,REQUEST_PRIVACY);
                }else{
                    normalSplash();
                }
            }
        });
    }

    /**
     * Starts the view intent only when some activity can handle it, so no
     * ActivityNotFoundException can come from here.
     */
    void openBrowser(Context ctx, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (intent.resolveActivity(ctx.getPackageManager()) != null) {
            ctx.startActivity(intent);
        }
    }

    /**
     * Scales a design value by screen height; for example toScreenHeight(100) on a 1920 px screen
     * gives 0.00145833 × 100 × 1920 ≈ 279.999, which the int casts at the call sites make 279 px.
     */
    float toScreenHeight(float a){
        return 0.00145833f*a*screenHeight;
    }

    /**
     * Gives click feedback by snapping the view to 75% scale at once, since both steps have zero
     * duration, and back to full size 51 ms later.
     */
    void clickAnim(View v){
        v.clearAnimation();
        AnimatorSet set = new AnimatorSet();
        AnimatorSet bouncer1 = new AnimatorSet();
        AnimatorSet bouncer2 = new AnimatorSet();
        bouncer1.playTogether(
                ObjectAnimator.ofFloat(v,"scaleX",0.75f),
                ObjectAnimator.ofFloat(v,"scaleY",0.75f)
        );
        bouncer1.setDuration(0);
        bouncer2.playTogether(
                ObjectAnimator.ofFloat(v,"scaleX",1f),
                ObjectAnimator.ofFloat(v,"scaleY",1f)
        );
        bouncer2.setDuration(0);
        bouncer2.setStartDelay(51);
        set.playSequentially(bouncer1,bouncer2);
        set.start();
    }

    @Override
    public void onBackPressed() {
        // Back does nothing until myAds exists; after that, when the net check state is not 3 and
        // the open count is even, the rate screen opens and ads are hidden instead of leaving.
        if(myAdsStarted){
            if(netcheck.getStato() != 3 && prefs.getNrOpen()%2 == 0){
                Intent rate = new Intent (this,RateNew.class);
                startActivityForResult(rate,REQUEST_RATE);
                myAds.setInvisibe();
            }
            else {
                myAds.dispose();
                System.gc();
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closing the rate screen ends this activity, disposing ads first if they were created.
        if(resultCode == RateNew.RESULT_RATE_CLOSE && requestCode == REQUEST_RATE){
            if(myAdsStarted){
                myAds.dispose();
                System.gc();
            }
            finish();
        }
        // Returning from the privacy screen with its result continues to the ad path, just as a
        // known consent status would.
        if (resultCode == PrivacyPolicy.RESULT_PRIVACY && requestCode == REQUEST_PRIVACY){
            normalSplash();
        }
    }

    @Override
    protected void onDestroy() {
        // Set before disposal so any running poll thread or pending consent callback sees it and
        // stops.
        beginDestroyed = true;
        if(myAdsStarted)myAds.beginDestroyed();
        super.onDestroy();
    }
}
