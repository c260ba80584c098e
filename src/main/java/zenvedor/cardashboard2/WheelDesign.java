/*
 * Builds a wheel picker at runtime on top of the wheel_design layout: one shared image view shows
 * the wheel at index ind, arrows and swipes step ind with wrap-around over the wheels list, and a
 * Set button saves it. Every size passes through scaleToScreen, so screenHeight must be read
 * before any view is sized. The index is loaded from PrefClass at start and written back only by
 * Set, which also sets Settings.newSettings to true and closes the activity.
 */
package zenvedor.cardashboard2;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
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

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * Lets the user browse six wheel images and save the chosen index; nothing is stored
 * unless Set is pressed.
 */
public class WheelDesign extends Activity {
    private PrefClass prefs;
    /**
     * screenHeight is the display height in pixels used by scaleToScreen; ind is the current wheel
     * index, changed by arrows and swipes and persisted only on Set.
     */
    private int screenHeight, ind;
    private ArrayList<String> wheels=new ArrayList<>();
    private ImageView scene;

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onCreate(Bundle saveInst){
        super.onCreate(saveInst);
        setContentView(R.layout.wheel_design);
        prefs=PrefClass.getInstance(this);
        // The stored index must lie in 0..5, or wheels.get(ind) below throws.
        ind=prefs.getWheelInd();

        // This must run before the first scaleToScreen call, or every size comes out as zero.
        DisplayMetrics dm=new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenHeight=dm.heightPixels;


        // Files 0.png to 5.png; the wrap-around in the handlers follows wheels.size(), so
        // adding images needs no other change.
        for (int i=0;i<6;i++){
            wheels.add("/android_asset/gommat/"+i+".png");
        }

        RelativeLayout rl=findViewById(R.id.wheelDesignLayout);
        new Refresh(rl);
        TextView igtextview=findViewById(R.id.ceneterBackgroundWD);
        RelativeLayout.LayoutParams igparams=(RelativeLayout.LayoutParams)igtextview.getLayoutParams();
        igparams.height=(int)scaleToScreen(280);
        igtextview.setLayoutParams(igparams);
        scene=new ImageView(this);
        RelativeLayout.LayoutParams iglayoutParams=new RelativeLayout.LayoutParams((int)scaleToScreen(290),(int) scaleToScreen(190));
        iglayoutParams.addRule(RelativeLayout.ALIGN_TOP);
        iglayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        iglayoutParams.topMargin=(int)scaleToScreen(15);
        scene.setLayoutParams(iglayoutParams);
        // The generated id lets the arrows and the Set button position themselves relative to
        // scene, so it must be set before their layout rules are built.
        scene.setId(View.generateViewId());

        rl.addView(scene);
        // scene is assigned just above, so changeWheel has a target; this shows the saved wheel on
        // open.
        changeWheel(wheels.get(ind));

        final ImageView backArrow=new ImageView(this);
        RelativeLayout.LayoutParams leftparams=new RelativeLayout.LayoutParams((int)(scaleToScreen(30)),(int)(scaleToScreen(48)));
        leftparams.addRule(RelativeLayout.ALIGN_START,scene.getId());
        leftparams.topMargin=(int)scaleToScreen(80);
        backArrow.setLayoutParams(leftparams);
        // The same arrow drawable is rotated 180 degrees to point backward.
        Picasso.get().load(R.drawable.arrow).rotate(180).fit().into(backArrow);

        rl.addView(backArrow);

        final ImageView nextArrow=new ImageView(this);
        RelativeLayout.LayoutParams rightparams=new RelativeLayout.LayoutParams((int)(scaleToScreen(30)),(int)(scaleToScreen(48)));
        rightparams.addRule(RelativeLayout.ALIGN_END,scene.getId());
        rightparams.topMargin=(int)scaleToScreen(80);
        nextArrow.setLayoutParams(rightparams);
        Picasso.get().load(R.drawable.arrow).fit().into(nextArrow);
        rl.addView(nextArrow);

        backArrow.setOnClickListener(v -> {clickAnim(v);

            // Stepping back from 0 first jumps to size (6), so the decrement lands on 5, the last
            // wheel.
            if (ind == 0) {
                ind = wheels.size();
            }
            ind--;
            changeWheel(wheels.get(ind));
        });
        nextArrow.setOnClickListener(v -> {clickAnim(v);
            // Stepping forward from 5 gives 6, which equals size and resets to 0.
            ind++;
            if (ind ==wheels.size()){
                ind = 0;
            }
            changeWheel(wheels.get(ind));
        });
        scene.setOnTouchListener(new OnSwipeTouchListener(this) {
            @Override
            public void onSwipeLeft() {
                // A left swipe steps backward exactly like the back arrow, and a right swipe steps
                // forward like the next arrow, with the same wrap-around.
                if (ind == 0) {
                    ind = wheels.size();
                }
                ind--;
                changeWheel(wheels.get(ind));
            }
            @Override
            public void onSwipeRight() {
                ind++;
                if (ind ==wheels.size()){
                    ind = 0;
                }
                changeWheel(wheels.get(ind));
            }
        });
        Button set=new Button(this);
        RelativeLayout.LayoutParams sb=new RelativeLayout.LayoutParams((int)scaleToScreen(160),(int) scaleToScreen(35));
        sb.addRule(RelativeLayout.BELOW,scene.getId());
        sb.addRule(RelativeLayout.CENTER_HORIZONTAL);
        sb.topMargin=(int)scaleToScreen(30);
        // The size is already in pixels from scaleToScreen, which is why setText applies it with
        // COMPLEX_UNIT_PX.
        setText(set,(int)scaleToScreen(20),Color.parseColor("#117b96"),"Set",Gravity.CENTER);
        set.setLayoutParams(sb);

        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(scaleToScreen(8));
        // Alpha CC gives a white fill about 80% opaque.
        gd.setColor(Color.parseColor("#CCFFFFFF"));
        set.setBackground(gd);
        set.setPadding(0,0,0,0);
        set.setId(View.generateViewId());
        rl.addView(set);
        set.setOnClickListener(v -> {clickAnim(v);
            // The only place the chosen index is saved; leaving by Back keeps the old value.
            prefs.setWheelInd(ind);
            Settings.newSettings=true;
            finish();
        });
    }
    // Scales a design size proportionally to the screen height.
    float scaleToScreen(float size){
        // With a 1080 pixel high screen, 280 becomes 280 × 0.001458333 × 1080 ≈ 441 pixels.
        return size*0.001458333f*screenHeight;
    }
    private void changeWheel(String asset){
        Picasso.get().load(Uri.fromFile(new File(asset))).memoryPolicy(MemoryPolicy.NO_CACHE).into(scene);
    }

    void clickAnim(View v){
        // Snaps the view to 75% scale at once, then after 50 ms snaps it back to full size, giving
        // a brief press flash; clearing first drops any running view animation.
        v.clearAnimation();

        AnimatorSet animatorSet1=new AnimatorSet();
        AnimatorSet animatorSet2=new AnimatorSet();
        AnimatorSet animatorSet3=new AnimatorSet();

        ObjectAnimator cx=ObjectAnimator.ofFloat(v,"scaleX",0.75f);
        ObjectAnimator cy=ObjectAnimator.ofFloat(v,"scaleY",0.75f);
        animatorSet2.playTogether(cx,cy);
        animatorSet2.setDuration(0);
        ObjectAnimator px=ObjectAnimator.ofFloat(v,"scaleX",1f);
        ObjectAnimator py=ObjectAnimator.ofFloat(v,"scaleY",1f);
        animatorSet3.playTogether(px,py);
        animatorSet3.setDuration(0);
        animatorSet3.setStartDelay(50);

        animatorSet1.playSequentially(animatorSet2,animatorSet3);
        animatorSet1.start();
    }

    @Override
    public void onBackPressed() {
        // Drops the shown bitmap from scene and requests a collection before the activity closes.
        scene.setImageDrawable(null);
        System.gc();
        super.onBackPressed();
    }

    void setText(TextView tv,float textsize, int color, String text, int gravity){
        // A light sans-serif face in bold is created on each call and applied along with size,
        // text, color and gravity.
        Typeface mTypeface = Typeface.create("sans-serif-light",Typeface.BOLD);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,textsize);
        tv.setText(text);
        tv.setTextColor(color);
        tv.setGravity(gravity);
        tv.setTypeface(mTypeface);
    }
    }
