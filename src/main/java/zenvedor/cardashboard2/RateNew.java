/*
 * Shows a rating prompt in one of two forms, chosen once in onCreate. If the NetCheck singleton
 * reports a picture ready, it shows a promotion with that bitmap and three buttons; otherwise it
 * shows a two-step "enjoying / rate us" prompt for this app. Both forms are built in code inside
 * the inflated RelativeLayout and sized from the screen height through scaleToScreen. The buttons
 * that decline or open the store set NetCheck's ignore flag and call setStato(3) before leaving,
 * while the later buttons leave NetCheck untouched. Every button that closes the screen, and the
 * back key, sets RESULT_RATE_CLOSE.
 */
package zenvedor.cardashboard2;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class RateNew extends Activity{
    /**
     * Display height in pixels, read in onCreate. scaleToScreen multiplies by it.
     */
    private int screenHeight;
    /**
     * Shared NetCheck instance from getInstance. It supplies the picture, its size and its
     * package, and receives the ignore and state updates.
     */
    private NetCheck nChk;
    /**
     * Tracks the two-step Yes flow in normalView. False shows the first question; true means the
     * next Yes opens the store. It is not kept if the activity is recreated.
     */
    boolean afterYes=false;
    /**
     * Result code returned to the caller by every path that closes this screen.
     */
    static final int RESULT_RATE_CLOSE=20;

    @Override
    @SuppressLint("ResourceType")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ratenew);

        DisplayMetrics metrics= new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenHeight= metrics.heightPixels;

        nChk = NetCheck.getInstance(this);
        // The choice is made once here, so a picture that becomes ready later does not switch the
        // view.
        if(nChk.isPicReady()) homeAdView();
        else normalView();

    }//fine onCreate

    private void homeAdView() {
        final RelativeLayout layout = findViewById(R.id.ratenew_layout);
        new Refresh(layout);

        //...CENTER------------------------------------------------------------------------------------------------
        TextView centerRate = findViewById(R.id.ceneterRate);
        RelativeLayout.LayoutParams centerRateLP = (RelativeLayout.LayoutParams) centerRate.getLayoutParams();
        // The centre block grows with the picture. With getAdHeight() returning 100 it is 270
        // units, about 756 px on a 1920 px display.
        centerRateLP.height = (int) scaleToScreen(170+nChk.getAdHeight());
        centerRate.setLayoutParams(centerRateLP);
        //................................TXT RATE
        final TextView textRate = findViewById(R.id.textRate);
        setText(textRate, scaleToScreen(22), Color.parseColor("#117b96"), "Have a look at our last effort");
        RelativeLayout.LayoutParams textRateLP = (RelativeLayout.LayoutParams) textRate.getLayoutParams();
        textRateLP.topMargin = (int) (scaleToScreen(10));
        textRateLP.height = (int) scaleToScreen(60);
        textRate.setLayoutParams(textRateLP);

        //.............picture
        final ImageView adView = new ImageView(this);
        // The box size comes from NetCheck's width and height in layout units, scaled like every
        // other size, not from the bitmap itself.
        RelativeLayout.LayoutParams adViewLP = new RelativeLayout.LayoutParams((int) scaleToScreen(nChk.getAdWidth()), (int) scaleToScreen(nChk.getAdHeight()));
        adViewLP.addRule(RelativeLayout.BELOW, R.id.textRate);
        adViewLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        adViewLP.topMargin = (int) (scaleToScreen(15));
        adView.setLayoutParams(adViewLP);
        adView.setImageBitmap(nChk.getBitmap());
        adView.setId(View.generateViewId());
        layout.addView(adView);

        //.............Later
        final Button later= new Button(this);
        // Later is centred under the picture. No and Check it! are placed START_OF and END_OF it,
        // so Later's id must be assigned before their rules are built.
        RelativeLayout.LayoutParams laterLP = new RelativeLayout.LayoutParams((int) scaleToScreen(93), (int) scaleToScreen(35));
        laterLP.addRule(RelativeLayout.BELOW, adView.getId());
        laterLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        laterLP.topMargin = (int) (scaleToScreen(30));
        setText(later, scaleToScreen(17), Color.parseColor("#99117b96"), "Later");
        later.setAllCaps(false);
        later.setLayoutParams(laterLP);
        GradientDrawable gdLater = new GradientDrawable();
        gdLater.setCornerRadius(scaleToScreen(8));
        gdLater.setColor(Color.parseColor("#CCFFFFFF"));
        later.setBackground(gdLater);
        later.setPadding(0, 0, 0, 0);
        later.setId(View.generateViewId());
        layout.addView(later);

        //...............No Thanks

        final Button no= new Button(this);
        RelativeLayout.LayoutParams noLP = new RelativeLayout.LayoutParams((int) scaleToScreen(93), (int)scaleToScreen(35));
        noLP.addRule(RelativeLayout.START_OF, later.getId());
        noLP.addRule(RelativeLayout.BELOW, adView.getId());
        noLP.topMargin = (int) (scaleToScreen(30));
        noLP.rightMargin=(int)scaleToScreen(12);
        setText(no, scaleToScreen(17), Color.parseColor("#99117b96"), "No, thanks");
        no.setAllCaps(false);
        no.setLayoutParams(noLP);
        // Reuses the Later drawable instance, so both buttons share one background object.
        no.setBackground(gdLater);
        no.setPadding(0, 0, 0, 0);
        no.setId(View.generateViewId());
        layout.addView(no);

        //...............Check it!

        final Button ok= new Button(this);
        RelativeLayout.LayoutParams okLP = new RelativeLayout.LayoutParams((int) scaleToScreen(93), (int)scaleToScreen(35));
        okLP.addRule(RelativeLayout.END_OF, later.getId());
        okLP.addRule(RelativeLayout.BELOW, adView.getId());
        okLP.topMargin = (int) (scaleToScreen(30));
        okLP.leftMargin =(int) scaleToScreen(12);
        setText(ok, scaleToScreen(17), Color.parseColor("#117b96"), "Check it!");
        ok.setAllCaps(false);
        ok.setLayoutParams(okLP);
        GradientDrawable gdCheck = new GradientDrawable();
        gdCheck.setCornerRadius(scaleToScreen(8));
        gdCheck.setColor(Color.parseColor("#ffffff"));
        ok.setBackground(gdCheck);
        ok.setPadding(0, 0, 0, 0);
        ok.setId(View.generateViewId());
        layout.addView(ok);

        later.setOnClickListener(v -> {
            clickAnim(later);
            setResult(RESULT_RATE_CLOSE);
            finish();
        });

        no.setOnClickListener(v -> {
            clickAnim(no);
            // Declining marks the promotion as ignored and moves NetCheck to state 3. Later
            // changes neither.
            nChk.setIgnore(true);
            nChk.setStato(3);
            setResult(RESULT_RATE_CLOSE);
            finish();
        });

        ok.setOnClickListener(v -> {
            clickAnim(ok);
            nChk.setIgnore(true);
            nChk.setStato(3);
            try {
                // The market URI opens the store app. If no app handles it, startActivity throws
                // ActivityNotFoundException and the web store page is tried through openBrowser,
                // which in turn does nothing if no browser exists.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + nChk.getAdPackage())));
            } catch (ActivityNotFoundException anfe) {
                openBrowser(RateNew.this, "https://play.google.com/store/apps/details?id=" + nChk.getAdPackage());
            }
            setResult(RESULT_RATE_CLOSE);
            finish();
        });

    }//end homeAdView

    private void normalView() {
        final RelativeLayout layout = findViewById(R.id.ratenew_layout);
        new Refresh(layout);

        //...CENTER------------------------------------------------------------------------------------------------
        TextView centerRate = findViewById(R.id.ceneterRate);
        RelativeLayout.LayoutParams centerRateLP = (RelativeLayout.LayoutParams) centerRate.getLayoutParams();
        // A fixed 245-unit centre block, since this view has no picture.
        centerRateLP.height = (int) scaleToScreen(245);
        centerRate.setLayoutParams(centerRateLP);
        //................................TXT RATE
        final TextView textRate = findViewById(R.id.textRate);
        setText(textRate, scaleToScreen(22), Color.parseColor("#117b96"), "Enjoying this live wallpaper?");
        RelativeLayout.LayoutParams textRateLP = (RelativeLayout.LayoutParams) textRate.getLayoutParams();
        textRateLP.topMargin = (int) (scaleToScreen(10));
        textRateLP.height = (int) scaleToScreen(60);
        textRate.setLayoutParams(textRateLP);

        //....................YES
        final Button yes = new Button(this);
        RelativeLayout.LayoutParams yesLP = new RelativeLayout.LayoutParams((int) scaleToScreen(160), (int) scaleToScreen(35));
        yesLP.addRule(RelativeLayout.BELOW, R.id.textRate);
        yesLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        yesLP.topMargin = (int) (scaleToScreen(20));
        setText(yes, scaleToScreen(18), Color.parseColor("#117b96"), "Yes!");
        yes.setAllCaps(false);
        yes.setLayoutParams(yesLP);
        GradientDrawable gdYes = new GradientDrawable();
        gdYes.setCornerRadius(scaleToScreen(8));
        gdYes.setColor(Color.parseColor("#ffffff"));
        yes.setBackground(gdYes);
        yes.setPadding(0, 0, 0, 0);
        // Yes, Ask me later and Not really are stacked through BELOW rules on these generated ids.
        int yesID = View.generateViewId();
        yes.setId(yesID);
        layout.addView(yes);

        //...........Ask me later
        final Button later = new Button(this);
        RelativeLayout.LayoutParams laterLP = new RelativeLayout.LayoutParams((int) scaleToScreen(160), (int) scaleToScreen(35));
        laterLP.addRule(RelativeLayout.BELOW, yesID);
        laterLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        laterLP.topMargin = (int) (scaleToScreen(15));
        setText(later, scaleToScreen(16), Color.parseColor("#99117b96"), "Ask me later");
        later.setAllCaps(false);
        later.setLayoutParams(laterLP);
        GradientDrawable gdLater = new GradientDrawable();
        gdLater.setCornerRadius(scaleToScreen(8));
        gdLater.setColor(Color.parseColor("#CCFFFFFF"));
        later.setBackground(gdLater);
        later.setPadding(0, 0, 0, 0);
        int laterID = View.generateViewId();
        later.setId(laterID);
        layout.addView(later);

        //...............Not really

        final Button no = new Button(this);
        RelativeLayout.LayoutParams noLP = new RelativeLayout.LayoutParams((int) scaleToScreen(160), (int) scaleToScreen(35));
        noLP.addRule(RelativeLayout.BELOW, laterID);
        noLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        noLP.topMargin = (int) (scaleToScreen(15));
        setText(no, scaleToScreen(16), Color.parseColor("#99117b96"), "Not really");
        no.setAllCaps(false);
        no.setLayoutParams(noLP);
        // Shares the Ask me later drawable instance.
        no.setBackground(gdLater);
        no.setPadding(0, 0, 0, 0);
        no.setId(View.generateViewId());
        layout.addView(no);

        later.setOnClickListener(v -> {
            clickAnim(later);
            setResult(RESULT_RATE_CLOSE);
            finish();
        });

        no.setOnClickListener(v -> {
            clickAnim(no);
            nChk.setStato(3);
            nChk.setIgnore(true);
            setResult(RESULT_RATE_CLOSE);
            finish();
        });

        yes.setOnClickListener(v -> {
            clickAnim(yes);
            // The first tap only rewrites the four labels and fades them in. It then sets
            // afterYes, so the second tap takes the store branch.
            if (!afterYes) {
                textRate.setText("How about a rating in the app store then?");
                yes.setText("Ok, sure.");
                later.setText("Maybe later");
                no.setText("No, thanks");
                alpha(textRate);
                alpha(yes);
                alpha(later);
                alpha(no);
                afterYes = true;
            } else {
                nChk.setStato(3);
                nChk.setIgnore(true);
                try {
                    // Opens the store page for this app's own package, not the promoted one.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                } catch (ActivityNotFoundException anfe) {
                    openBrowser(RateNew.this, "https://play.google.com/store/apps/details?id=" + getPackageName());
                }

                setResult(RESULT_RATE_CLOSE);
                finish();
            }
        });
    }//end normalView

    private void alpha(View v){
        // Starts fully transparent and visible, then fades to opaque over 500 ms, so the
        // relabelled widgets appear to reload.
        v.setAlpha(0f);
        v.setVisibility(View.VISIBLE);
        v.animate().alpha(1f).setDuration(500).start();
    }

    void openBrowser(final Context context, String url) {

        final Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (browser.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(browser);
        }
    }//openBrowser



    /**
     * Snaps the view to 75% scale at once, then after a 50 ms start delay snaps it back to full
     * size.
     */
    void clickAnim(View v) {
        v.clearAnimation();
        AnimatorSet animatorSet = new AnimatorSet();
        AnimatorSet smallSet = new AnimatorSet();
        AnimatorSet bigSet = new AnimatorSet();

        smallSet.playTogether(
                ObjectAnimator.ofFloat(v, "scaleX", 0.75f),
                ObjectAnimator.ofFloat(v, "scaleY", 0.75f)
        );
        smallSet.setDuration(0);

        bigSet.playTogether(
                ObjectAnimator.ofFloat(v, "scaleX", 1f),
                ObjectAnimator.ofFloat(v, "scaleY", 1f)
        );
        bigSet.setDuration(0);
        bigSet.setStartDelay(50);

        animatorSet.playSequentially(smallSet, bigSet);
        animatorSet.start();

    } //fine clickAnim

    //FUNZIONE SET TESTO
    void setText(TextView tv, float size, int colorRgb, String text){
        // Every label on this screen is bold, centred and sans-serif. The size is in pixels that
        // callers have already scaled.
        Typeface font = Typeface.create("sans-serif" , Typeface.BOLD);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        tv.setText(text);
        tv.setTextColor(colorRgb);
        tv.setGravity(Gravity.CENTER);
        tv.setTypeface(font);
    }
    //funzione ridimensionamento
    float scaleToScreen(float dimension) {

        // For example, a 35-unit button height on a 1280 px display gives 35 × 0.001458333 × 1280
        // ≈ 65 px.
        return dimension * 0.001458333f * screenHeight;
    }//fine scaleToScreen

    @Override
      public void onBackPressed() {
        // Sets the result before super finishes the activity, so back returns the same code as the
        // buttons.
        setResult(RESULT_RATE_CLOSE);
        super.onBackPressed();
    }

    // state is intentionally not saved
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {    }

    //fine SaveInstance


}
