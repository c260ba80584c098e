/*
 * Lets the user move and resize the dashboard, wheel and pedal images over the selected
 * background, then either store the result or restore the defaults. onCreate reads the screen size
 * and orientation once. It loads the asset background through Picasso into the target field and
 * builds three Transformation objects from the PrefClass values for the current orientation. Save
 * writes each object's size and position back under the landscape or portrait keys, and Reset
 * calls PrefClass.resetDefault. Both set Settings.newSettings before finishing, while Back clears
 * the three objects and writes nothing.
 */
package zenvedor.cardashboard2;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * Allows the user to change the size of the dashboard, tire and pedal
 * also allows to move them around the screen
 */

public class PositionSize extends Activity {

    private Transformation wheel;
    private Transformation dash;
    private Transformation pedal;
    private PrefClass prefs;
    /**
     * Measured once in onCreate; scaleToScreen and the portrait dashboard size conversion both
     * depend on it, so neither can run before that point.
     */
    private int screenHeight;
    private RelativeLayout rootLayout;
    /**
     * A square screen also counts as landscape, since the test is width >= height; this flag
     * decides which set of preference keys is read and written.
     */
    boolean isLandscape;

    /**
     * Picasso keeps only a weak reference to a Target, so holding it in a field keeps the callback
     * alive until the bitmap arrives.
     */
    Target target = new Target() {

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // use the loaded picture as the background
            if(rootLayout != null)
                rootLayout.setBackground(new BitmapDrawable(getResources(), bitmap));
        }

        // Load errors are ignored, leaving the layout's existing background in place.
        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.pos_size); //set the layout for the main activity

        /* Gets the device screen width and height */
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        int screenWidth = displayMetrics.widthPixels;
        isLandscape = screenWidth>=screenHeight;

        prefs = PrefClass.getInstance(this);
        // set the background from the assets
        int ind = prefs.getBackInd();
        // get and modify the actual background
        rootLayout = findViewById(R.id.p_and_s_layout_6);
        new Refresh(rootLayout);

        // The asset path picks the land/ or port/ folder plus the stored background index, e.g.
        // index 3 in portrait gives "port/3.jpg".
        setBitmapBack((isLandscape? "land/":"port/") +ind+".jpg", screenWidth, screenHeight);

        // portrait dashboard size is scaled with the screen proportions
        float yAnchor = 0.5f * screenHeight * (float) Math.pow(2*screenWidth/(float) screenHeight, 0.4f);
        // The ternary binds the multiplication only to the portrait branch: landscape uses the
        // stored size as is, portrait scales it by yAnchor/screenHeight. Example 1080x1920
        // portrait: 2*1080/1920 = 1.125, 1.125^0.4 ≈ 1.048, yAnchor ≈ 1006, so the default 0.7
        // becomes about 0.367.
        float size = isLandscape ? prefs.getSizeLandDash() : prefs.getSizePortDash() * yAnchor/screenHeight;
        // Width is derived from height with a fixed ratio, e.g. a height of 0.367 gives a width of
        // about 0.534.
        float widthAnchor = size * 1.4563f;

        dash = new Transformation.TransformationBuilder(this, rootLayout, screenWidth, screenHeight)
                .withPicPng("cruscot/cruscot.png")
                .withPosition(isLandscape ? prefs.getXposLanddash():prefs.getXposPortdash(),
                        isLandscape ? prefs.getYposLanddash() :prefs.getYposPortdash())
                .withSize(widthAnchor, size)
                .withButtons("left up", "Dashb. size",isLandscape ?0.35f:0.25f, isLandscape ?0.8f:0.5f)
                .build();

        // The wheel gets the same value for width and height, and its image is picked by the
        // stored wheel index.
        wheel = new Transformation.TransformationBuilder(this, rootLayout, screenWidth, screenHeight)
                .withPicPng("gommat/" + prefs.getWheelInd() + ".png")
                .withPosition(isLandscape ? prefs.getXposLandWheel() : prefs.getXposPortwheel(),
                        isLandscape ? prefs.getYposLandWheel() : prefs.getYposPortWheel())
                .withSize(isLandscape ? prefs.getSizeLandWheel():prefs.getSizePortWheel(),
                        isLandscape ? prefs.getSizeLandWheel():prefs.getSizePortWheel())
                .withButtons("center", "Wheel size",0.08f, 0.35f)
                .build();


        float pedSize = isLandscape ? prefs.getSizeLandPedal() : prefs.getSizePortPedal();
        // Pedal width is 0.37 times its height, e.g. the default 0.13 gives about 0.048.
        float pedalWidthAnchor = pedSize * 0.37f;

        pedal = new Transformation.TransformationBuilder(this, rootLayout, screenWidth, screenHeight)
                .withPicPng("cruscot/pedal.png")
                .withPosition(isLandscape ? prefs.getXposLandPedal() : prefs.getXposPortPedal(),
                        isLandscape ? prefs.getYposLandPedal() : prefs.getYposPortPedal())
                .withSize(pedalWidthAnchor, isLandscape ? prefs.getSizeLandPedal() : prefs.getSizePortPedal())
                .withButtons("right up", "Pedal size",0.04f, 0.23f)
                .build();

        // two buttons to save and reset position/size to default
        Button save = new Button(this);
        Button reset = new Button(this);
        // paramateres of display save button
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                (int) scaleToScreen(isLandscape?200:137), (int) scaleToScreen(isLandscape?50:35));
        // Save sits at the end side of the view with id ceneterAppearance and Reset at its start
        // side, both on the bottom edge; sizes and margins go through scaleToScreen, so they grow
        // with screen height.
        params.addRule(RelativeLayout.END_OF, R.id.ceneterAppearance);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.bottomMargin = (int) scaleToScreen(isLandscape?35:20);
        params.setMarginStart((int)scaleToScreen(isLandscape?13:8));
        // The text size is passed in pixels, because scaleToScreen already returns pixels.
        setText(save, (int) scaleToScreen(isLandscape?25:18), Color.parseColor("#117b96"),
                "Save", Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        save.setLayoutParams(params);
        // set the shape of the button, meaning rounded corners
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(scaleToScreen(8));
        gradientDrawable.setColor(Color.parseColor("#CCFFFFFF"));
        // This same GradientDrawable instance is also set on the Reset button below.
        save.setBackground(gradientDrawable);
        save.setPadding(0, 0, 0, 0);
        save.setId(View.generateViewId());
        rootLayout.addView(save);

        // other button from below
        params = new RelativeLayout.LayoutParams(
                (int) scaleToScreen(isLandscape?200:137), (int) scaleToScreen(isLandscape?50:35));
        params.addRule(RelativeLayout.START_OF, R.id.ceneterAppearance);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.bottomMargin = (int) scaleToScreen(isLandscape?35:20);
        params.setMarginEnd((int)scaleToScreen(isLandscape?13:8));
        setText(reset, (int) scaleToScreen(isLandscape?25:18), Color.parseColor("#117b96"),
                "Reset", Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        reset.setLayoutParams(params);
        reset.setBackground(gradientDrawable);
        reset.setPadding(0, 0, 0, 0);
        reset.setId(View.generateViewId());
        rootLayout.addView(reset);

        // what happens on click
        save.setOnClickListener(view -> {
            // The animation starts, but finish() follows at once in the same handler.
            clickAnimation(view);
            // save the size/position depending on the orientation in which is started
            if (isLandscape) {
                // Only the current orientation's keys are written; the other orientation keeps its
                // stored values.
                prefs.setSizeLandDash(dash.getSize());
                prefs.setXposLandDash(dash.getX());
                prefs.setYposLandDash(dash.getY());
                prefs.setSizeLandPedal(pedal.getSize());
                prefs.setXposLandPedal(pedal.getX());
                prefs.setYposLandPedal(pedal.getY());
                prefs.setSizeLandWheel(wheel.getSize());
                prefs.setXposLandWheel(wheel.getX());
                prefs.setYposLandWheel(wheel.getY());
            } else {
                // This is the inverse of the scaling applied on load: dividing by
                // yAnchor/screenHeight turns the on-screen size back into the stored form, e.g.
                // 0.367 * 1920 / 1006 ≈ 0.7.
                prefs.setSizePortDash(dash.getSize()*screenHeight/yAnchor);
                prefs.setXposPortDash(dash.getX());
                prefs.setYposPortDash(dash.getY());
                prefs.setSizePortPedal(pedal.getSize());
                prefs.setXposPortPedal(pedal.getX());
                prefs.setYposPortPedal(pedal.getY());
                prefs.setSizePortWheel(wheel.getSize());
                prefs.setXposPortWheel(wheel.getX());
                prefs.setYposPortWheel(wheel.getY());
            }
            // Raised on both Save and Reset before the activity finishes.
            Settings.newSettings = true;
            finish();
        });

        // what happens on click
        reset.setOnClickListener(view -> {
            clickAnimation(view);
            // Restores only position and size values; the background, wheel index and other
            // settings stay as they are.
            prefs.resetDefault(); // reset everything to default
            Settings.newSettings = true;
            finish();
        });
    }

    /**
     * Converts a design value to pixels in proportion to screen height, e.g. 200 at a height of
     * 1080 gives 200*0.00145833*1080 ≈ 315 px.
     */
    float scaleToScreen(float old){
        float percent = 0.00145833f;
        return old*percent*screenHeight;
    }

    /**
     * simulate onClick animation
     * @param v which view to be clicked
     */
    void clickAnimation(View v){
        v.clearAnimation();
        AnimatorSet clickAnim = new AnimatorSet();
        AnimatorSet animatorZoomIn = new AnimatorSet();
        AnimatorSet animatorZoomOut = new AnimatorSet();
        // The zoom-in has zero duration, so the view jumps to 75% at once; the zoom-out returns it
        // to full size after a 50 ms start delay, played in sequence.
        animatorZoomIn.playTogether(ObjectAnimator.ofFloat(v, "scaleX", 0.75f),
                ObjectAnimator.ofFloat(v, "scaleY", 0.75f));
        animatorZoomIn.setDuration(0);
        animatorZoomOut.playTogether(ObjectAnimator.ofFloat(v, "scaleX", 1f),
                ObjectAnimator.ofFloat(v, "scaleY", 1f));
        animatorZoomOut.setDuration(0);
        animatorZoomOut.setStartDelay(50);
        clickAnim.playSequentially(animatorZoomIn, animatorZoomOut);
        clickAnim.start();
    }

    /** set the image as the background
     * @param path picture's name
     * @param width screen Width
     * @param height screen Height
     */
    void setBitmapBack(String path, int width, int height){
        Picasso.get().load("file:///android_asset/" + path)
                .resize(width, height).onlyScaleDown().into(target);

    }
    /**
     *  Modified TextView
     */
    void setText(TextView tv, float textSize, int color, String txt, int gravity){
        Typeface typeface = Typeface.create("sans-serif-light", Typeface.BOLD);
        // COMPLEX_UNIT_PX makes textSize a pixel value, not sp.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        tv.setText(txt);
        tv.setTextColor(color);
        tv.setGravity(gravity);
        tv.setTypeface(typeface);
    }

    @Override
    public void onBackPressed() {
        // Back leaves without writing any preference, so moves and resizes made here are
        // discarded; clearing the three objects and the background first drops their images before
        // the activity closes.
        dash.clear();
        wheel.clear();
        pedal.clear();
        rootLayout.setBackground(null);

        System.gc(); //free memory
        super.onBackPressed();
    }
}
