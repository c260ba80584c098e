/*
 * Shows a consent screen that asks whether ads may be personalized. It builds most of its widgets
 * in code inside the inflated RelativeLayout and sizes every one from the screen height through
 * scaleToScreen. onCreate reads the display height first, because layout() and each size helper
 * depend on it. Yes and No each write the answer both to PrefClass and to the Google consent
 * library's ConsentInformation, then set RESULT_PRIVACY and finish. The CALLED_FROM_INFO extra
 * switches to a second mode that adds a close button, allows the back key and offers a link to
 * reset the answer instead of pointing to the Info section.
 */
package zenvedor.cardashboard2;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

public class PrivacyPolicy extends Activity {
    /**
     * Display height in pixels, read in onCreate. scaleToScreen multiplies by it, so it must be
     * set before layout() runs or every computed size comes out zero.
     */
    private int screenHeight;
    /**
     * Result code set when the user picks Yes or No. The close button finishes without setting it,
     * so the caller then sees the Activity's default result, RESULT_CANCELED.
     */
    static final int RESULT_PRIVACY = 30;
    /**
     * True only when the launching Intent carries CALLED_FROM_INFO set to true. It stays false
     * when the Intent has no extras at all.
     */
    boolean fromInfo;

    @Override
    @SuppressLint("ResourceType")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenHeight = metrics.heightPixels;

        // Builds the whole screen. Nothing is restored from the Bundle, because
        // onSaveInstanceState stores nothing, so a recreated activity rebuilds from the Intent
        // alone.
        layout();

    }//fine onCreate

    // state is intentionally not saved
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {    }

    //fine SaveInstance

    //START LAYOUT ----------------------------------------------------------------------------

    private void layout() {

        // Views created below are appended after any children from the layout file, so the child
        // at index 0 that Refresh toggles is one of those children, unless the file has none.
        final RelativeLayout layout = findViewById(R.id.policy_layout);
        new Refresh(layout); //forces a re-layout of the first child

        // getBoolean returns false when the key is absent, so extras without CALLED_FROM_INFO keep
        // the normal mode.
        if (getIntent().getExtras() != null) {
            fromInfo = getIntent().getExtras().getBoolean("CALLED_FROM_INFO");
        }

        //...CENTER---------------------------------------------------------------------------------------------
        TextView centerPolicy = findViewById(R.id.ceneterPolicy);
        // Stretches the XML centre view to 480 scaled units. For example, on a 1920 px tall
        // display 480 × 0.001458333 × 1920 ≈ 1344 px.
        RelativeLayout.LayoutParams centerPolicyLP = (RelativeLayout.LayoutParams) centerPolicy.getLayoutParams();
        centerPolicyLP.height = (int) scaleToScreen(480);
        centerPolicy.setLayoutParams(centerPolicyLP);

        //.............................. TXT POLICY.....

        final TextView textPolicy = new TextView(this);
        // Fixed width of 267 units with wrap-content height, so the paragraph wraps at that width
        // and the buttons anchored below follow its real height.
        RelativeLayout.LayoutParams textPolicyLP = new RelativeLayout.LayoutParams((int) scaleToScreen(267), RelativeLayout.LayoutParams.WRAP_CONTENT);
        textPolicyLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        textPolicyLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        textPolicyLP.topMargin = (int) (scaleToScreen(25));
        textPolicy.setLayoutParams(textPolicyLP);

        // The span offsets below are character indices into this literal and must be recounted
        // whenever the text changes.
        SpannableString ss = new SpannableString("Dear user!\n\nWe use Google AdMob and Facebook Audience Network to show ads. These ads support our work and enable further development of this app. In line with the new European General Data Protection Regulation (GDPR), we need your consent to serve ads tailored to you.\nCan your data be used to show ads customized for you?");
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // openBrowser starts the intent only if some app can handle it, so a tap does
                // nothing when no browser is installed.
                openBrowser(PrivacyPolicy.this, "https://support.google.com/admob/answer/6128543?hl=en");
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // Colours the link blue after the default styling, which keeps ClickableSpan's
                // underline.
                ds.setColor(Color.BLUE);

            }
        };
        // Characters 19 to 31 are "Google AdMob": "Dear user!" and the two newlines take indices
        // 0–11, and "We use " takes 12–18.
        ss.setSpan(clickableSpan, 19, 31, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                openBrowser(PrivacyPolicy.this, "https://www.facebook.com/policy.php");
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.BLUE);

            }
        };
        // Characters 36 to 61 are "Facebook Audience Network", the 25 characters that follow " and
        // ".
        ss.setSpan(clickableSpan, 36, 61, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Applies size, colour, gravity and the regular font first. The empty text this sets is
        // replaced by the spannable on the next line.
        setText(textPolicy, scaleToScreen(15), Color.parseColor("#444444"), "", Gravity.START, false);
        textPolicy.setText(ss);
        // LinkMovementMethod routes taps to the ClickableSpans. Without it the links are drawn but
        // do not respond.
        textPolicy.setMovementMethod(LinkMovementMethod.getInstance());
        // A generated id lets the Yes button be placed BELOW this code-built view.
        int textPolicyID = View.generateViewId();
        textPolicy.setId(textPolicyID);
        layout.addView(textPolicy);
        //................................BUTTON X (just info)
        if (fromInfo) {
            final Button buttonX = new Button(this);
            RelativeLayout.LayoutParams buttonXLP = new RelativeLayout.LayoutParams((int) scaleToScreen(40), (int) scaleToScreen(40));
            buttonXLP.topMargin = (int) (scaleToScreen(2));
            buttonXLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            buttonXLP.addRule(RelativeLayout.ALIGN_PARENT_END);
            buttonX.setLayoutParams(buttonXLP);
            buttonX.setId(View.generateViewId());
            buttonX.setBackgroundResource(R.drawable.exit);
            layout.addView(buttonX);

            buttonX.setOnClickListener(v -> {
                clickAnim(buttonX);
                finish();
            });
        }

        //....................BUTTON YES I AGREE
        final Button buttonYes = new Button(this);
        RelativeLayout.LayoutParams buttonYesLP = new RelativeLayout.LayoutParams((int) scaleToScreen(270), (int) scaleToScreen(60));
        // Anchored under the paragraph, so a longer text pushes every following widget down.
        buttonYesLP.addRule(RelativeLayout.BELOW, textPolicyID);
        buttonYesLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        buttonYesLP.topMargin = (int) (scaleToScreen(15));
        setText(buttonYes, scaleToScreen(21), Color.parseColor("#ffffff"), "YES, I AGREE", Gravity.CENTER, true);
        buttonYes.setLayoutParams(buttonYesLP);
        GradientDrawable gdBtnYes = new GradientDrawable();
        gdBtnYes.setCornerRadius(scaleToScreen(8));
        gdBtnYes.setColor(Color.parseColor("#3cb879"));
        buttonYes.setBackground(gdBtnYes);
        // Zero padding lets the label use the whole fixed 270 × 60 unit box.
        buttonYes.setPadding(0, 0, 0, 0);
        int buttonYesID = View.generateViewId();
        buttonYes.setId(buttonYesID);
        layout.addView(buttonYes);

        buttonYes.setOnClickListener(v -> {
            clickAnim(buttonYes);
            // Answer 1 is stored together with PERSONALIZED. The No and reset paths pair 2 with
            // NON_PERSONALIZED and 0 with UNKNOWN, and each path updates both stores together so
            // they stay consistent.
            PrefClass.getInstance(this).setPersonalizedConsent(1);
            ConsentInformation.getInstance(this).setConsentStatus(ConsentStatus.PERSONALIZED);
            Toast.makeText(getBaseContext(), "Thank you for your choice", Toast.LENGTH_SHORT).show();
            // Yes and No return the same result code, so the caller cannot tell the two answers
            // apart from the code alone.
            setResult(RESULT_PRIVACY);
            finish();


        });
        //...............TXT "ADS MAY INTEREST YOU"
        final TextView textInt = new TextView(this);
        RelativeLayout.LayoutParams textIntLP = new RelativeLayout.LayoutParams((int) scaleToScreen(267), RelativeLayout.LayoutParams.WRAP_CONTENT);
        // ALIGN_BOTTOM with a 3-unit bottom margin places this caption over the lower part of the
        // Yes button, where it reads as a second line inside it.
        textIntLP.addRule(RelativeLayout.ALIGN_BOTTOM, buttonYesID);
        textIntLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        textIntLP.bottomMargin = (int) (scaleToScreen(3));
        textInt.setLayoutParams(textIntLP);
        setText(textInt, scaleToScreen(14), Color.parseColor("#AAffffff"), "(ads may interest you)", Gravity.CENTER, false);
        layout.addView(textInt);

        //............BUTTON NO THANK YOU
        final Button buttonNo = new Button(this);
        // The No button is smaller (150 × 25 units) and its background colour has alpha 00, so it
        // looks like plain text.
        RelativeLayout.LayoutParams buttonNoLP = new RelativeLayout.LayoutParams((int) scaleToScreen(150), (int) scaleToScreen(25));
        buttonNoLP.addRule(RelativeLayout.BELOW, buttonYesID);
        buttonNoLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        buttonNoLP.topMargin = (int) (scaleToScreen(15));
        setText(buttonNo, scaleToScreen(14), Color.parseColor("#444444"), "NO, THANK YOU", Gravity.CENTER, true);
        buttonNo.setLayoutParams(buttonNoLP);
        GradientDrawable gdBtnNo = new GradientDrawable();
        gdBtnNo.setCornerRadius(scaleToScreen(8));
        gdBtnNo.setColor(Color.parseColor("#00ffffff"));
        buttonNo.setBackground(gdBtnNo);
        buttonNo.setPadding(0, 0, 0, 0);
        int buttonNoID = View.generateViewId();
        buttonNo.setId(buttonNoID);
        layout.addView(buttonNo);
        buttonNo.setOnClickListener(v -> {
            clickAnim(buttonNo);
            PrefClass.getInstance(this).setPersonalizedConsent(2);
            ConsentInformation.getInstance(this).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
            setResult(RESULT_PRIVACY);

            finish();

        });

        //...............TXT "ADS MAY NOT INTEREST YOU"
        final TextView textNInt = new TextView(this);
        RelativeLayout.LayoutParams textNIntLP = new RelativeLayout.LayoutParams((int) scaleToScreen(267), RelativeLayout.LayoutParams.WRAP_CONTENT);
        textNIntLP.addRule(RelativeLayout.ALIGN_BOTTOM, buttonNoID);
        textNIntLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // A negative margin of -12 units with ALIGN_BOTTOM pushes this caption below the No
        // button's bottom edge instead of inside it. At 1920 px that is -12 × 2.8 ≈ -33 px.
        textNIntLP.bottomMargin = (int) (scaleToScreen(-12));
        textNInt.setLayoutParams(textNIntLP);
        setText(textNInt, scaleToScreen(14), Color.parseColor("#88000000"), "(ads will be random and boring)", Gravity.CENTER, false);
        layout.addView(textNInt);

        //...............TXT "GDPR POLICY INFO"
        final TextView textInfo = new TextView(this);
        RelativeLayout.LayoutParams textInfoLP = new RelativeLayout.LayoutParams((int) scaleToScreen(267), RelativeLayout.LayoutParams.WRAP_CONTENT);
        textInfoLP.addRule(RelativeLayout.BELOW, buttonNoID);
        textInfoLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The 33-unit top margin leaves room for the caption that hangs below the No button.
        textInfoLP.topMargin = (int) (scaleToScreen(33));
        textInfo.setLayoutParams(textInfoLP);
        setText(textInfo, scaleToScreen(13), Color.parseColor("#88000000"), "", Gravity.START, false);

        String info = "You can always change this answer from \"Info\" section within the app. Learn how your data is used";
        // Info mode swaps in a different message, which also moves the spans. Each branch below
        // uses offsets that match its own string.
        if (fromInfo) info = "You can Reset the answer to an unknown value. Learn how your data is used";
        SpannableString ssInfo = new SpannableString(info);
        // Privacy-policy link whose URL comes from the R.string.Privacy_Policy resource.
        clickableSpan = new ClickableSpan() {

            @Override
            public void onClick(@NonNull View widget) {
                openBrowser(PrivacyPolicy.this, getString(R.string.Privacy_Policy));

            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.BLUE);

            }
        };

        if (fromInfo) {
            // Covers "Learn how your data is used" at 46–73 in the Info string. It must be
            // attached before clickableSpan is reassigned below, because setSpan keeps the object
            // it was given at call time.
            ssInfo.setSpan(clickableSpan, 46, 73, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            clickableSpan = new ClickableSpan() {

                @Override
                public void onClick(@NonNull View widget) {
                    // The reset runs only from the dialog's Yes button, while No just cancels the
                    // dialog. Afterwards the activity stays open and no result is set.
                    new AlertDialog.Builder(PrivacyPolicy.this)
                            .setMessage("If you reset your \"Ad personalization\" preference to an unknown value, it will be asked to you again when the app restarts. Do you want to continue?")
                            .setNegativeButton("No", (dialog, which) -> dialog.cancel()).setPositiveButton("Yes", (dialog, which) -> {
                        ConsentInformation.getInstance(PrivacyPolicy.this).setConsentStatus(ConsentStatus.UNKNOWN);
                        PrefClass.getInstance(PrivacyPolicy.this).setPersonalizedConsent(0);
                        Toast.makeText(getBaseContext(), "Value changed to \"unknown\"", Toast.LENGTH_LONG).show();

                    }).show();
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Color.BLUE);

                }
            };
            // Characters 8–13 are "Reset", right after "You can ".
            ssInfo.setSpan(clickableSpan, 8, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {

            // Outside Info mode the policy link covers characters 70–97, the closing phrase "Learn
            // how your data is used".
            ssInfo.setSpan(clickableSpan, 70, 97, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }


        textInfo.setText(ssInfo);
        textInfo.setMovementMethod(LinkMovementMethod.getInstance());
        layout.addView(textInfo);


    }//fine layout

    //END LAYOUT -----------------------------------------------------------------------------

    void openBrowser(final Context context, String url) {

        final Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // resolveActivity returns null when no installed app handles the URL, so the method does
        // nothing instead of throwing ActivityNotFoundException.
        if (browser.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(browser);
        }
    }//openBrowser



    /**
     * Gives a brief press effect. It snaps the view to 75% scale instantly, then after 50 ms snaps
     * it back to full size.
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
        // Both sets have zero duration, so this 50 ms delay is the only timing and each scale
        // change is instant.
        bigSet.setStartDelay(50);

        animatorSet.playSequentially(smallSet, bigSet);
        animatorSet.start();

    } //fine clickAnim

    //FUNZIONE SET TESTO
    void setText(TextView tv, float size, int colorRgb, String text, int gravity, boolean bold) {
        // Only the bold flag varies the font; the family is always sans-serif.
        Typeface font = Typeface.create("sans-serif", bold ? Typeface.BOLD : Typeface.NORMAL);
        // Size is in raw pixels because callers pass values already converted by scaleToScreen.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        tv.setText(text);
        tv.setTextColor(colorRgb);
        tv.setGravity(gravity);
        tv.setTypeface(font);
    }

    //funzione ridimensionamento
    float scaleToScreen(float dimension) {

        // Scales linearly with screen height. 15 units at 1920 px gives 15 × 0.001458333 × 1920 ≈
        // 42 px, and the same 15 units at 960 px gives about 21 px.
        return dimension * 0.001458333f * screenHeight;
    }//fine scaleToScreen

    @Override
    public void onBackPressed() {
    // Back leaves only in Info mode. Otherwise it is ignored, so the user has to pick Yes or No to
    // get past the screen.
    if (fromInfo) super.onBackPressed();
    }

}
